/*
 * Callback that receives a login JSON object and may throw any exception.
 */
package jy.sdk.common.abs.innercallbacks;

import org.json.JSONObject;

public interface INotifyListener {
    void onNotifySuccess(JSONObject loginObj) throws Exception;
}
