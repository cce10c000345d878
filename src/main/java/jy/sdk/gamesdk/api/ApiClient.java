/*
 * Builds and sends signed POST requests to the SDK backend, and builds signed query-string URLs
 * for the web pages. Each request method except commonHttp starts from a fresh getBaseParam map
 * and adds its own fields. It then computes an MD5 sign over a fixed, per-endpoint ordered subset
 * of those fields, followed by "||" and Global.APP_KEY, stores it under "sign", and hands the map
 * to doInThread. doInThread posts inside a Runnable given to ThreadManager and gives the callback
 * a JSONObject: the parsed reply, or one holding only "msg" when the body does not parse. The
 * class is a lazily created singleton and reads shared static state from Global and
 * GameService.currentUser.
 */
package jy.sdk.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.encode.UrlEncoder;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Volatile so that a thread reading a non-null reference in the unlocked check of getInstance
     * also sees a fully constructed object.
     */
    private static volatile ApiClient instance;

    private ApiClient() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static ApiClient getInstance() {
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * 通用post请求
     */
    public void commonHttp(Activity context, String url, final Map<String, String> params, final IApiCallBack apiCallBack) {
        // Posts params exactly as given: no base fields and no sign are added here, so the caller
        // must supply whatever the endpoint expects.
        doInThread(context, url, params, apiCallBack);
    }

    /**
     * Shared sender for every request method; the network call, the parsing and the callback all
     * run inside the queued Runnable rather than on the caller's thread, so the callback must not
     * assume it is on the UI thread.
     */
    private void doInThread(final Context context, final String url, final Map<String, String> params, final IApiCallBack apiCallBack) {
        ThreadManager.getInstance().execute(new Runnable() {
            public void run() {
                // The raw body comes back as a String; the branch below treats a reply beginning
                // with "httpCode" as a transport failure rather than a server reply.
                String response = HttpRequest.post(url, params);
                if (apiCallBack != null) {
                    JSONObject resultJson = null;
                    try {
                        // Trimming first lets a body with surrounding whitespace or a trailing
                        // newline still parse as JSON.
                        resultJson = new JSONObject(response.trim());
                    } catch (Exception exception) {
                        // Fallback when parsing fails: the callback still receives an object,
                        // carrying only "msg". A body beginning with "httpCode" yields "检查到网络不畅 "
                        // followed by that body; any other unparsable body yields "server form
                        // error".
                        try {
                            resultJson = new JSONObject();
                            String errorMsg = "server form error";
                            if (response.startsWith("httpCode")) {
                                errorMsg = "检查到网络不畅 " + response;
                                resultJson.put("msg", "检查到网络不畅 " + response);
                            } else {
                                resultJson.put("msg", errorMsg);
                            }
                            // The toast is shown only for an Activity; sdkDataUpload passes the
                            // application context, so its failures show no toast.
                            if (context instanceof Activity) {
                                UIUtil.toastOnMain((Activity) context, errorMsg);
                            }
                        } catch (Exception jsonException) {
                            jsonException.printStackTrace();
                            exception.printStackTrace();
                        }
                    }
                    // Reached on both the parsed and the fallback path, so a non-null callback is
                    // invoked once per request, and callers can read "msg" in either case.
                    apiCallBack.onFinish(resultJson);
                }
            }
        });
    }

    /**
     * Returns a new HashMap on each call, so each request method can add and overwrite keys
     * without affecting other requests. ip and ext are empty strings here, so the signatures that
     * include them contain "&ip=" and "&ext=" with nothing after.
     */
    public Map<String, String> getBaseParam(Context context) {

        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("mac", PhoneInfo.getInstance(context).mac);
        hashMap.put("ip", "");
        hashMap.put("platformType", "2");
        hashMap.put("version", "3.0.8");
        hashMap.put("imei", PhoneInfo.getInstance(context).IMEI);
        hashMap.put("type", "4");
        hashMap.put("appId", Global.APP_ID);
        hashMap.put("channel", INFChannel.getChannel(context));
        hashMap.put("otherSubServerInfo", INFChannel.getOtherSubServerInfo());
        hashMap.put("ext", "");
        hashMap.put("uuid", PhoneInfo.getInstance(context).uuidstr);
        hashMap.put("device_uuid", PhoneInfo.getInstance(context).device_UUID);
        hashMap.put("android_id", PhoneInfo.getInstance(context).android_Id);
        hashMap.put("brand", PhoneInfo.brand);
        hashMap.put("model", PhoneInfo.model);
        // The int level is turned into a String with + "" because the map holds only String
        // values.
        hashMap.put("androidLevel", PhoneInfo.getInstance(context).androidLevel + "");
        hashMap.put("androidVersion", PhoneInfo.getInstance(context).androidVersion);
        hashMap.put("otherInfo", INFChannel.getOtherInfo(context));
        return hashMap;
    }

    /**
     * 方法名sdkAutoLogin 调用方式Post
     */
    public void sdkAutoLogin(Activity activity, String token, IApiCallBack apiCallBack) {
        // The token is both sent as a field and included in the signed string, between type and
        // ext.
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("token", token);
        // The whole concatenation is hashed as one string, so the set and order of fields must
        // stay exactly as written. Example input:
        // "appId=<id>&type=4&token=<token>&ext=&version=<v>&ip=&mac=<mac>&imei=<imei>&channel=<ch>||"
        // + APP_KEY. Base fields that are not listed, such as uuid or brand, are sent but not
        // signed.
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") + "&token=" +
                token + "&ext=" + baseParam.get("ext") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") +
                "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);

        // The sign is added only after hashing, so it is never part of its own input.
        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getAutoLogin(), baseParam, apiCallBack);
    }


    /**
     * 广告点击以及查询活动信息上传接口
     */

    public void sdkDataUpload(Context context, DataInfo dataInfo) {
        // Fire-and-forget overload: with a null callback, doInThread still posts but skips parsing
        // the reply.
        sdkDataUpload(context, dataInfo, null);
    }


    /**
     * 广告点击以及查询活动信息上传接口
     */
    public void sdkDataUpload(Context context, DataInfo dataInfo, IApiCallBack iApiCallBack) {
        // A null context sends nothing and returns silently.
        if (context == null) {
            return;
        }
        Map<String, String> baseParam = getBaseParam(context);
        // The numeric ids become strings with + "", while the extend values are put as returned by
        // DataInfo.
        baseParam.put("moduleId", dataInfo.getModuleId() + "");
        baseParam.put("optCode", dataInfo.getOptCode() + "");
        baseParam.put("extend1", dataInfo.getExtend1());
        baseParam.put("extend2", dataInfo.getExtend2());
        baseParam.put("extend3", dataInfo.getExtend3());
        baseParam.put("extend4", dataInfo.getExtend4());
        baseParam.put("extend5", dataInfo.getExtend5());
        baseParam.put("extend6", dataInfo.getExtend6());
        baseParam.put("extend7", dataInfo.getExtend7());
        baseParam.put("extend8", dataInfo.getExtend8());
        baseParam.put("extend9", dataInfo.getExtend9());
        baseParam.put("extend10", dataInfo.getExtend10());
        baseParam.put("packageName", context.getPackageName());
        // With no logged-in user, sid is the empty string, so the signature then contains "&sid="
        // with nothing after.
        String sid = GameService.currentUser != null ? GameService.currentUser.getSid() : "";
        baseParam.put("sid", sid);
        // The send time in milliseconds is both a field and part of the signed string, so every
        // upload has a distinct sign.
        baseParam.put("appOptTime", System.currentTimeMillis() + "");

        // The ten extend fields and packageName are sent but not signed. appId is taken from
        // Global.APP_ID directly, which is the same value getBaseParam stored.
        String sign = MD5Provider.md5string(
                "appId=" + Global.APP_ID +
                        "&type=" + baseParam.get("type") +
                        "&sid=" + baseParam.get("sid") +
                        "&channel=" + baseParam.get("channel") +
                        "&moduleId=" + baseParam.get("moduleId") +
                        "&optCode=" + baseParam.get("optCode") +
                        "&platformType=" + baseParam.get("platformType") +
                        "&appOptTime=" + baseParam.get("appOptTime") +
                        "&androidVersion=" + baseParam.get("androidVersion") +
                        "&version=" + baseParam.get("version") +
                        "&ip=" + baseParam.get("ip") +
                        "&mac=" + baseParam.get("mac") +
                        "&imei=" + baseParam.get("imei") +
                        "||" + Global.APP_KEY
        );
        baseParam.put("sign", sign);
        // The application context is passed instead of the caller's context, so no Activity is
        // referenced by the background task, and by the check in doInThread no toast is shown.
        doInThread(context.getApplicationContext(), ApiConstants.getRecordSdkDataInfo(), baseParam, iApiCallBack);
    }

    /**
     * 方法名sdkExit 调用方式Post
     */
    public void sdkExit(Context context, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        // The exit request signs only appId, channel, mac, ip and imei, in that order.
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&channel=" + baseParam.get("channel") +
                "&mac=" + baseParam.get("mac") + "&ip=" + baseParam.get("ip") + "&imei=" + baseParam.get("imei") + "||" + Global.APP_KEY);

        baseParam.put("sign", sign);
        doInThread(context, ApiConstants.getExitAd(), baseParam, apiCallBack);
    }

    /**
     * 方法名sdkFastReg 快速注册 调用方式Post
     */
    public void sdkFastReg(Activity activity, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        // "1" appears both as the sent field and as a literal in the signed string; changing one
        // without the other makes the sign disagree with the sent value.
        baseParam.put("FastType", "1");
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&FastType=1" +
                "&version=" + baseParam.get("version") + "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getFastRegAndLogin(), baseParam, apiCallBack);
    }

    /**
     * 方法名sdkFindPassCheckVerify 找回密码-校验 调用方式Post
     */
    public void sdkFindPassCheckVerify(Activity activity, String mobile, String vcode, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("mobile", mobile);
        baseParam.put("vcode", vcode);
        // codeType "2" is likewise duplicated as a field and as a signed literal.
        baseParam.put("codeType", "2");
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type")
                + "&mobile=" + mobile + "&vcode=" + vcode + "&codeType=2" +
                "&ext=" + baseParam.get("ext") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getFindPassCheck(), baseParam, apiCallBack);
    }

    /**
     * 方法名sdkFindPassReset 找回密码-重设 调用方式Post
     */
    public void sdkFindPassReset(Activity activity, String mobile, String vcode, String password, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("mobile", mobile);
        baseParam.put("vcode", vcode);
        baseParam.put("password", password);
        // mobile, vcode and password are all signed in this order after type, and all are sent as
        // fields.
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type")
                + "&mobile=" + mobile + "&vcode=" + vcode + "&password=" + password +
                "&ext=" + baseParam.get("ext") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getFindPassReset(), baseParam, apiCallBack);
    }

    /**
     * 方法名sdkGetBuoyCenterUrl 用户中心地址
     *
     * @param indexType 页面类型
     * @param ext       扩展参数
     * @return 带签名的用户中心地址
     */
    public String sdkGetBuoyCenterUrl(Activity activity, int indexType, String ext) {
        // Returns a URL instead of posting. It requires GameService.currentUser to be set, because
        // getSid is called on it without a check, both here and in the sign below.
        StringBuffer stringBuffer = new StringBuffer()
                .append(ApiConstants.getBupyUrl() + "?")
                .append("appId=").append(Global.APP_ID).append("&")
                .append("channel=").append(INFChannel.getChannel(activity)).append("&")
                .append("platformType=").append(2).append("&")
                .append("imei=").append(PhoneInfo.getInstance(activity).IMEI).append("&")
                .append("type=").append("4").append("&")
                .append("token=").append(GameService.currentUser.getSid()).append("&")
                .append("otherInfo=").append(INFChannel.getOtherInfo(activity)).append("&");
        // Only appId, channel, platformType, imei, type and token are signed. For example, the
        // input is "appId=<id>&channel=<ch>&platformType=2&imei=<imei>&type=4&token=<sid>||" +
        // APP_KEY. The remaining query fields are unsigned.
        String sign = MD5Provider.md5string("appId=" + Global.APP_ID +
                "&channel=" + INFChannel.getChannel(activity) +
                "&platformType=" + 2 +
                "&imei=" + PhoneInfo.getInstance(activity).IMEI +
                "&type=" + "4" +
                "&token=" + GameService.currentUser.getSid() +
                "||" + Global.APP_KEY);

        // The sign sits in the middle of the query string; position there does not matter, because
        // the digest covers only the concatenation above.
        stringBuffer.append("sign=").append(sign).append("&")
                .append("indexType=").append(indexType).append("&")
                .append("ext=").append(UrlEncoder.getInstance().encode(ext)).append("&")
                .append("mac=").append(PhoneInfo.getInstance(activity).mac).append("&")
                .append("uuid=").append(PhoneInfo.getInstance(activity).uuidstr).append("&")
                .append("device_uuid=").append(PhoneInfo.getInstance(activity).device_UUID).append("&")
                .append("android_id=").append(PhoneInfo.getInstance(activity).android_Id).append("&")
                .append("brand=").append(PhoneInfo.brand).append("&")
                .append("model=").append(PhoneInfo.model).append("&")
                .append("androidLevel=").append(PhoneInfo.getInstance(activity).androidLevel).append("&")
                .append("androidVersion=").append(PhoneInfo.getInstance(activity).androidVersion).append("&")
                .append("version=").append("3.0.8");

        return stringBuffer.toString();
    }


    /**
     * 方法名：sdkGetLastGame 调用方式Post
     */
    public void sdkGetLastGame(Context context, String userList, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        baseParam.put("userList", userList);
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&userList=" + userList +
                "&version=" + baseParam.get("version") + "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(context, ApiConstants.getLastGame(), baseParam, apiCallBack);
    }

    /**
     * 获取订单页面地址
     */
    public String sdkGetOrderUrl(Activity activity, JyPayParams jyPayParams) {
        // The price comes from getTotalPrice via + "", and cpOrderId comes from the order's msg.
        // This URL carries no sign, and only goodsName is URL-encoded.
        String price = jyPayParams.getTotalPrice() + "";
        String msg = jyPayParams.getJyOrder().getMsg();
        String goodsName = jyPayParams.getProductName();
        // Like sdkGetBuoyCenterUrl, this requires GameService.currentUser to be set, since uid is
        // read from it directly.
        StringBuffer stringBuffer = new StringBuffer()
                .append(ApiConstants.getPayUrl() + "?")
                .append("appId=").append(Global.APP_ID).append("&")
                .append("channel=").append(INFChannel.getChannel(activity)).append("&")
                .append("price=").append(price).append("&")
                .append("cpOrderId=").append(msg).append("&")
                .append("goodsName=").append(UrlEncoder.getInstance().encode(goodsName)).append("&")
                .append("uid=").append(GameService.currentUser.getSid()).append("&")
                .append("serverId=").append(jyPayParams.getServerId()).append("&")
                .append("roleId=").append(jyPayParams.getRoleId()).append("&")
                .append("type=").append("4").append("&")
                .append("version=").append("3.0.8").append("&")
                .append("ip=").append("").append("&")
                .append("mac=").append(PhoneInfo.getInstance(activity).mac).append("&")
                .append("imei=").append(PhoneInfo.getInstance(activity).IMEI).append("&")
                .append("otherInfo=").append(INFChannel.getOtherInfo(activity)).append("&")
                .append("platformType=").append(2);
        return stringBuffer.toString();

    }

    /**
     * Selects which verification-code endpoint sdkGetVerify posts to; the signed fields are the
     * same for both.
     */
    public enum Vtype {
        PHONE_LOGIN,
        RESET_PASS
    }


    /**
     * 方法名sdkGetVerify 获取验证码 调用方式Post
     */
    public void sdkGetVerify(Activity activity, Vtype requestType, IApiCallBack apiCallBack, String... strings) {
        // The switch covers both constants, so url is replaced for every Vtype value.
        String url = "";
        switch (requestType) {
            case PHONE_LOGIN:
                url = ApiConstants.getVerifyCode1();
                break;
            case RESET_PASS:
                url = ApiConstants.getVerifyCode2();
                break;
        }

        // The first vararg is used as the mobile number, so at least one value must be passed; any
        // further values are not read.
        String mobile = strings[0];
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("mobile", mobile);
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type")
                + "&mobile=" + mobile + "&ext=" + baseParam.get("ext") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(activity, url, baseParam, apiCallBack);
    }

    /**
     * Init request: jyAppKey is sent as appToken, and versionCode and gameVersion come from the
     * host app's manifest via ManifestUtil.
     */
    public void sdkInit(final Context context, String jyAppKey, final IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        baseParam.put("packageName", context.getPackageName());
        // This re-puts otherInfo from the same call getBaseParam already made, overwriting the
        // value in the map.
        baseParam.put("otherInfo", INFChannel.getOtherInfo(context));
        baseParam.put("appToken", jyAppKey);
        baseParam.put("versionCode", ManifestUtil.getVersionCode(context) + "");
        baseParam.put("gameVersion", ManifestUtil.getVersionName(context));
        // Unlike most requests, channel is not part of the init signature; packageName and
        // appToken are.
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") +
                "&packageName=" + baseParam.get("packageName") + "&appToken=" + baseParam.get("appToken") +
                "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "||" + Global.APP_KEY);

        baseParam.put("sign", sign);
        doInThread(context, ApiConstants.getInitUrl(), baseParam, apiCallBack);
    }

    public void sdkNormalLogin(Activity activity, String account, String password, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("account", account);
        baseParam.put("password", password);
        // account and password are signed between type and ext and are also sent as fields.
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") +
                "&account=" + account + "&password=" + password + "&ext=" + baseParam.get("ext") +
                "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") +
                "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);

        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalLogin(), baseParam, apiCallBack);
    }

    /**
     * Two chained requests: the first obtains a uid from the NormalRegUid endpoint, then the
     * registration is sent from inside its callback, reusing and mutating the same captured map.
     */
    public void sdkNormalReg(final Activity activity, final String username, final String password, final IApiCallBack apiCallBack) {
        final Map<String, String> baseParam = getBaseParam(activity);
        // The first step signs no user input, only base fields, in the same order as
        // sdkNormalRegUid.
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") +
                "&ext=" + baseParam.get("ext") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalRegUid(), baseParam, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject obj) {
                // An empty or missing uid ends the chain: the caller receives a new object holding
                // only the "生成uid失败~" message, and no registration is sent.
                if (TextUtils.isEmpty(obj.optString("uid"))) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("msg", "生成uid失败~");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiCallBack.onFinish(jsonObject);

                } else {
                    // The uid from the first reply, the desired account name (sent as newAccount)
                    // and the password are added to the map before re-signing.
                    baseParam.put("uid", obj.optString("uid"));
                    baseParam.put("newAccount", username);
                    baseParam.put("password", password);

                    // The signed string now includes uid, password and newAccount, in that order,
                    // between type and ext.
                    String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") +
                            "&uid=" + baseParam.get("uid") + "&password=" + baseParam.get("password") + "&newAccount=" + baseParam.get("newAccount")
                            + "&ext=" + baseParam.get("ext") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                            "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") +
                            "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
                    // This overwrites the first step's sign, which is still in the reused map.
                    baseParam.put("sign", sign);
                    // The caller's callback is attached only to this second request, so it sees
                    // either the registration reply or the uid failure message, never the uid
                    // reply itself.
                    doInThread(activity, ApiConstants.getNormalReg(), baseParam, apiCallBack);
                }
            }
        });

    }

    /**
     * 获取普通用户的唯一uid
     */
    public void sdkNormalRegUid(Activity activity, final IApiCallBack apiCallBack) {
        // Signs the same fields as the first step of sdkNormalReg and posts to the same endpoint;
        // the reply goes to the empty callback below.
        Map<String, String> baseParam = getBaseParam(activity);
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") +
                "&ext=" + baseParam.get("ext") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalRegUid(), baseParam, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject obj) {

            }
        });

    }

    /**
     * sdkNoticeRecord
     *
     * @param pushType    推送类型
     * @param noticeId    公告id
     * @param apiCallBack 回调
     */
    public void sdkNoticeRecord(Context context, int pushType, int noticeId, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        // Both ids are turned into strings with + "", and action_type is the fixed value "2".
        baseParam.put("push_type", pushType + "");
        baseParam.put("notice_id", noticeId + "");
        baseParam.put("action_type", "2");
        // The notice signature covers appId, channel, push_type, notice_id, action_type and imei,
        // but not ip or mac.
        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&channel=" + baseParam.get("channel") +
                "&push_type=" + baseParam.get("push_type") + "&notice_id=" + baseParam.get("notice_id") +
                "&action_type=" + baseParam.get("action_type") + "&imei=" + baseParam.get("imei") + "||" + Global.APP_KEY);

        baseParam.put("sign", sign);
        doInThread(context, ApiConstants.getNoticeRecord(), baseParam, apiCallBack);
    }


    public void sdkPayQuery(Context context, String outTradeNo, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        baseParam.put("out_trade_no", outTradeNo);
        // pay_type is sent empty, and the signed string hardcodes that same empty value, giving
        // "appId=<id>&out_trade_no=<no>&pay_type=||" + APP_KEY.
        baseParam.put("pay_type", "");
        String sign = MD5Provider.md5string("appId=" + Global.APP_ID + "&out_trade_no=" + outTradeNo + "&pay_type=" + "" + "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(context, ApiConstants.getPayQuery(), baseParam, apiCallBack);
    }


    public void sdkPhoneLogin(Activity activity, String mobile, String vcode, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("mobile", mobile);
        baseParam.put("vcode", vcode);
        // The password is sent as an empty field and appears as "password=&" in the signed string.
        baseParam.put("password", "");

        // A StringBuilder is used so the signed fields can be logged before the key is appended.
        StringBuilder sb = new StringBuilder();

        sb.append("appId=").append(baseParam.get("appId")).append("&")
                .append("type=").append(baseParam.get("type")).append("&")
                .append("mobile=").append(mobile).append("&")
                .append("vcode=").append(vcode).append("&")
                .append("password=").append("").append("&")
                .append("ext=").append(baseParam.get("ext")).append("&")
                .append("version=").append(baseParam.get("version")).append("&")
                .append("ip=").append(baseParam.get("ip")).append("&")
                .append("mac=").append(baseParam.get("mac")).append("&")
                .append("imei=").append(baseParam.get("imei")).append("&")
                .append("channel=").append(baseParam.get("channel"));

        // the key is appended after logging so it never reaches the log
        FLogger.d("jy_sdk", sb.toString());

        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());

        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getPhoneLogin(), baseParam, apiCallBack);
    }

    /**
     * 方法名：sdkRealName 实名认证 调用方式Post
     */
    public void sdkRealName(Activity activity, String sid, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        // The sid is taken from the caller, not from GameService.currentUser, so real-name checks
        // can be made for a session not yet stored there.
        baseParam.put("sid", sid);

        String sign = MD5Provider.md5string("appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") + "&sid=" + baseParam.get("sid")
                + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") +
                "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "&channel=" + baseParam.get("channel") + "||" + Global.APP_KEY);

        baseParam.put("sign", sign);
        doInThread(activity, ApiConstants.getShouldRealName(), baseParam, apiCallBack);

    }

    /**
     * 角色信息上传
     */
    public void sdkRecordRoleInfo(Context context, JyUserExtraData jyUserExtraData, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        baseParam.put("userId", jyUserExtraData.getJyUid());
        // This re-puts Global.APP_ID, the same value getBaseParam stored.
        baseParam.put("appId", Global.APP_ID);
        baseParam.put("roleId", jyUserExtraData.getRoleId());
        baseParam.put("roleName", jyUserExtraData.getRoleName());
        baseParam.put("zoneId", jyUserExtraData.getServerId() + "");
        baseParam.put("zoneName", jyUserExtraData.getServerName());
        baseParam.put("roleLevel", jyUserExtraData.getRoleLevel() + "");
        // Maps the event constants to the numeric codes sent to the server: enter game 1, create
        // role 2, level up 3, and any other value 0. For example, a TYPE_LEVEL_UP event is sent as
        // dataType "3".
        int dataType = jyUserExtraData.getDataType();
        int dt;
        switch (dataType) {
            case JyUserExtraData.TYPE_ENTER_GAME:
                dt = 1;
                break;
            case JyUserExtraData.TYPE_CREATE_ROLE:
                dt = 2;
                break;
            case JyUserExtraData.TYPE_LEVEL_UP:
                dt = 3;
                break;
            default:
                dt = 0;
                break;
        }
        baseParam.put("dataType", dt + "");
        // ext is reset to the empty string, matching the base value.
        baseParam.put("ext", "");

        // userId is sent but not signed. The signed values come straight from the getters, and the
        // numeric ones render the same digits as the + "" conversions stored in the map above.
        String sign = MD5Provider.md5string("appId=" + Global.APP_ID +
                "&roleId=" + jyUserExtraData.getRoleId() +
                "&roleName=" + jyUserExtraData.getRoleName() +
                "&roleLevel=" + jyUserExtraData.getRoleLevel() +
                "&zoneId=" + jyUserExtraData.getServerId() +
                "&zoneName=" + jyUserExtraData.getServerName() +
                "&dataType=" + dt +
                "||" + Global.APP_KEY);
        baseParam.put("sign", sign);
        doInThread(context, ApiConstants.getRecordRoleInfo(), baseParam, apiCallBack);
    }


}
