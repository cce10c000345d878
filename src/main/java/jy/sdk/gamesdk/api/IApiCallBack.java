package jy.sdk.gamesdk.api;

import org.json.JSONObject;

/**
 * API接口回调方法
 *
 */
public interface IApiCallBack {

    /**
     * 结束
     * @param returnJson 返回JSON
     */
    void onFinish(JSONObject returnJson);

}
