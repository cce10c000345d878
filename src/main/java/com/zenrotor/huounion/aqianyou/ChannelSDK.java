/*
 * Bridges the union SDK's user, payment and role-report calls to the channel SDK singleton, and
 * turns the channel's callbacks back into union results. sdkInitWrapper must run first. It
 * registers this object as the activity listener and hands one ISdkListener to jyInit, and that
 * listener then receives every later login, logout and payment result. A login success is passed
 * on at once, while a background thread checks the token with the channel server and, if it
 * passes, stores the confirmed userId that submitRoleEvent reports later. The orderId saved by pay
 * is what onPaySuc reports, so only the latest order is tracked.
 */
package com.zenrotor.huounion.aqianyou;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.gson.Gson;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

public class ChannelSDK implements IActivityListener {

    /**
     * Written by the verify thread and read by submitRoleEvent on the caller's thread, hence
     * volatile. It stays empty until a verification answers with the success status, so role
     * reports sent before then carry an empty channel uid.
     */
    private volatile String userId = "";
    /**
     * Passed to accountResult when a login or switch fails for lack of network. UserImpl sets it
     * before each login, logout or switch call.
     */
    private boolean isSwitchAccount = false;
    /**
     * Game order id from the latest pay call, reported back by onPaySuc. A second pay before the
     * first callback replaces it.
     */
    private String orderId;

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class.
     */
    public static class SingletonHolder{
        private static final ChannelSDK instance = new ChannelSDK();
    }

    public static ChannelSDK getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * sdk 初始化
     */
    public void sdkInitWrapper() {

        // Registered before sdkInit so the listener stays in place even when sdkInit returns early
        // for a missing activity.
        HuoUnionSDK.getInstance().setActivityListener(this);
        sdkInit();
    }

    /**
     * 游戏退出
     */
    public void exitGame() {

        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if (mainActivity == null) {
            return;
        }

        // No union result is sent here; the outcome arrives through the listener's onExit.
        JyCommonSdk.getInstance().jyExit(mainActivity);
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        LogUtils.d("sdk_aqianyou on switchAccount");
        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if (mainActivity == null) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }

        // Checked before calling the channel so a network failure is reported as an account result
        // tagged with the switch flag.
        if (!PhoneUtil.isNetworkAvailable()) {
            HuoUnionUserFetcher.accountResult(-1, "网络不给力", isSwitchAccount);
            return;
        }
        // Passing true asks for a logout followed by relogin; the result comes back through the
        // listener's onLogout, not here.
        JyCommonSdk.getInstance().jyLogout(mainActivity, true);

    }

    /**
     * 登出
     */
    public void logout() {

    	final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
    	if (mainActivity == null) {
            HuoUnionUserFetcher.onLogoutFinished(-1);
            return;
		}

    	// With false the channel logs out without relogin; completion is reported by onLogout
    	// rather than by this method.
    	JyCommonSdk.getInstance().jyLogout(mainActivity, false);

    }

    /**
     * 支付
     *
     * @param ext 支付参数json
     */
    public void pay(PayInfoWrapper payInfoWrapper, String ext, UserToken memInfo) {
        LogUtils.d("sdk_aqianyou pay");
        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if(mainActivity == null){
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        try {
            // An empty ext cannot be parsed into channel parameters, so the call fails before the
            // channel is touched.
            if (TextUtils.isEmpty(ext)) {
                HuoUnionPayFetcher.onChannelPayResult(-1, "获取支付参数失败");
                return;
            }

            JSONObject jsonObject = new JSONObject(ext);
            JyPayParams jyPayParams = new JyPayParams();
            // Saved before the other fields are read. If a later getString throws, the field still
            // holds this order's id even though no payment starts.
            this.orderId = jsonObject.getString("orderId");

            // getString and getInt throw on a missing key, which sends control to the catch as a
            // failed payment, while optInt falls back to 0. So totalPrice, buyNum, per_price, time
            // and roleLevel may be absent, but ratio, remainCoinNum and every string field are
            // required.
            jyPayParams.setJyUid(jsonObject.getString("jyUid"));
            // 商品总价
            jyPayParams.setTotalPrice(jsonObject.optInt("totalPrice"));
            // 扩展字段
            jyPayParams.setExtension(jsonObject.getString("extension"));
            // 游戏订单号
            jyPayParams.setOrderId(jsonObject.getString("orderId"));
            // 角色ID
            jyPayParams.setRoleId(jsonObject.getString("roleId"));
            // 角色名
            jyPayParams.setRoleName(jsonObject.getString("roleName"));
            // 服务器id
            jyPayParams.setServerId(jsonObject.getString("serverId"));
            // 服务器名称
            jyPayParams.setServerName(jsonObject.getString("serverName"));
            // 商品id
            jyPayParams.setProductId(jsonObject.getString("productId"));
            // 商品名
            jyPayParams.setProductName(jsonObject.getString("productName"));
            // 商品描述
            jyPayParams.setProductDesc(jsonObject.getString("productDesc"));
            // 购买数量
            jyPayParams.setBuyNum(jsonObject.optInt("buyNum"));
            // 单价
            jyPayParams.setPer_price(jsonObject.optInt("per_price"));
            // 回调地址
            jyPayParams.setCallBackUrl(jsonObject.getString("callBackUrl"));
            // 公会名
            jyPayParams.setPartyName(jsonObject.getString("partyName"));
            // 比率
            jyPayParams.setRatio(jsonObject.getInt("ratio"));
            // 剩余元宝总数
            jyPayParams.setRemainCoinNum(jsonObject.getInt("remainCoinNum"));
            jyPayParams.setTime(jsonObject.optInt("time"));
            // 玩家当前等级
            jyPayParams.setRoleLevel(jsonObject.optInt("roleLevel"));
            // 是否VIP
            jyPayParams.setVip(jsonObject.getString("vip"));

            LogUtils.d("sdk_aqianyou 支付参数:", jyPayParams.toString());

            // The outcome arrives later through onPaySuc or onPayFail on the listener given to
            // jyInit.
            JyCommonSdk.getInstance().jyPay(mainActivity, jyPayParams);

        } catch (Exception e) {
            LogUtils.d("sdk_aqianyou pay Exception errorMsg:" + e.getMessage());
            e.printStackTrace();
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败");
        }

    }

    /**
     * sdk 初始化
     */
    private void sdkInit() {

        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if (mainActivity == null) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }

        // This one listener handles the init, login, logout, exit and pay callbacks that follow.
        JyCommonSdk.getInstance().jyInit(mainActivity, new ISdkListener() {

            @Override
            public void initFailed(String msg) {
                LogUtils.e("sdk_aqianyou " + "初始化失败" + msg);
                HuoUnionAppFetcher.onResult(-1, "初始化失败" + msg);
            }

            @Override
            public void initSuc(String msg) {
                LogUtils.i("sdk_aqianyou " + "初始化成功" + msg);
                HuoUnionAppFetcher.onResult(1, "初始化成功" + msg);
            }

            @Override
            public void onExit() {
                LogUtils.e("sdk_aqianyou onExit " + "收到退出游戏失败");
                // Forwards the channel's exit callback to the union layer with code 1.
                HuoUnionAppFetcher.onExistResult(1);
            }

            @Override
            public void onLoginFailed(String reason) {
                LogUtils.e("sdk_aqianyou " + "登录失败:" + reason);
                HuoUnionUserFetcher.accountResult(-1, "登录失败", false);
            }

            @Override
            public void onLoginSuc(String userData) {
                try {
                    // Missing keys read as empty strings through optString. Malformed JSON, or any
                    // throw further down, reaches the catch and is reported as a login failure.
                    JSONObject jsonObject = new JSONObject(userData);
                    String sid = jsonObject.optString("sid");
                    String userIdTmp = jsonObject.optString("userId");
                    String gameId = jsonObject.optString("gameId");
                    String version = jsonObject.optString("version");
                    String channel = jsonObject.optString("channel");
                    String ext = jsonObject.optString("ext");

                    // The channel's userId becomes the member id and its sid the token. The
                    // remaining fields travel as a JSON string in the member's ext.
                    Mem memInfo = new Mem();
                    memInfo.setSdkMemId(userIdTmp);
                    memInfo.setSdkToken(sid);

                    // json形式,供扩展字段使用
                    Map map = new HashMap();
                    map.put("userIdTmp",userIdTmp);
                    map.put("gameId",gameId);
                    map.put("version",version);
                    map.put("channel",channel);
                    map.put("ext",ext);

                    memInfo.setSdkExt(new Gson().toJson(map));

                    // Success is reported before server verification, so the union login does not
                    // wait on the network. Verification only affects the userId used later for
                    // role reports.
                    HuoUnionUserFetcher.accountSuccess(memInfo);
                    LogUtils.i("sdk_aqianyou "+ "登录成功:" + new Gson().toJson(memInfo));

                    /**
                     * 向渠道服务器验证登录令牌：
                     *    sign = MD5(gameId|channel|userIdtmp|sid|version|appkey)
                     * 请求数据：userId、gameId、channel、version、sid、sign
                     * 返回 status 为 YHYZ_000 时验证通过
                     */
                    verify(sid, userIdTmp, gameId,version,channel,ext);

                } catch (Exception e) {
                    LogUtils.i("sdk_aqianyou " + "登录失败:", e);
                    e.printStackTrace();
                    HuoUnionUserFetcher.accountResult(-1, "登录失败", false);
                }

            }

            @Override
            public void onLogout(boolean isLogin) {
                LogUtils.i("sdk_aqianyou " + "收到回调登出 shouldReLogin=" + isLogin);

                // isLogin true maps to logout code 1 and false to code 0.
                if (isLogin) {                                        //切换账号
                    LogUtils.e("sdk_aqianyou " + "切换登录");
                    HuoUnionUserFetcher.onLogoutFinished(1);
                } else {   //退出登录
                    LogUtils.e("sdk_aqianyou " + "切换登录");
                    HuoUnionUserFetcher.onLogoutFinished(0);
                }
            }

            @Override
            public void onPayFail(String msg) {
                LogUtils.e("sdk_aqianyou onPayFail 收到回调支付失败  msg=" + msg);
                HuoUnionPayFetcher.onChannelPayResult(-1, "支付回调失败");
            }

            @Override
            public void onPaySuc(String msg) {
                LogUtils.i("sdk_aqianyou onPaySuc 收到回调支付成功  msg=" + msg);
                // Reports the orderId saved by the last pay call, not anything parsed from msg.
                HuoUnionPayFetcher.onChannelPaySuccess(orderId);
            }

            @Override
            public void onResult(int resultCode, String msg) {
                LogUtils.e("sdk_aqianyou onResult 收到回调其他 code=" + resultCode+" msg="+msg);
            }

        });

    }

    protected void verify(String sid , String userIdtmp ,String gameId, String version ,String channel ,String ext){
        // 提交渠道服务器进行验签
        new Thread(() -> {
            final String appkey = VerifyTool.getMetaString(HuoUnionSDK.getInstance().getContext(),"jy_appkey");
            String result =VerifyTool.verify(sid,  userIdtmp,gameId,version,  channel,ext,appkey);

            LogUtils.i("sdk_aqianyou "+ "验证结果:" + result);
            try {
                // The sleep comes after the request, so it only delays the userId update by 600
                // ms.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try{
                // An empty or non-JSON result throws and is swallowed, and any status other than
                // the success value is ignored. In both cases userId keeps its previous value.
                JSONObject jsonObject = new JSONObject(result);
                if("YHYZ_000".equals(jsonObject.getString("status"))){
                    userId = jsonObject.getString("userId");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean onBackPressed() {
        // With no activity, false leaves the back press to default handling. Otherwise the channel
        // exit is requested and true marks the press as handled.
        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if(mainActivity == null){
            return false;
        }
        exitGame();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if(mainActivity == null){
            return;
        }
        LogUtils.i("onRequestPermissionsResult requestCode="+ requestCode);
        // Forwards the permission result so the channel SDK can finish any request it started.
        JyCommonSdk.getInstance().onRequestPermissionsResult(mainActivity, requestCode, permissions, grantResults);
    }


    public void setSwitchAccount(boolean isSwitchAccount){
        this.isSwitchAccount = isSwitchAccount;
    }


    public void submitRoleEvent(HuoUnionUserInfo userInfo) {
        try {
            LogUtils.e("sdk_aqianyou updateGameData 开始上报角色信息...");

            final Activity mainActivity = HuoUnionSDK.getInstance().getContext();

            JyUserExtraData jyUserExtraData = new JyUserExtraData();

            // Both a null reference and the literal text "null" become an empty uid.
            jyUserExtraData.setJyUid(userId == null || "null".equals(userId) ? "": userId );

            // 将事件类型转换为渠道的上报类型，默认为 3
            if (userInfo.getEvent() != null) {
                String event = userInfo.getEvent();

                if ("3".equals(event)) {
                    event = "4";
                } else if ("4".equals(event)) {
                    event = "5";
                } else {
                    event = "3";
                }

                jyUserExtraData.setDataType(Integer.parseInt(event));

            } else {
                jyUserExtraData.setDataType(JyUserExtraData.TYPE_ENTER_GAME);
            }


            // Normalises the caller's own userInfo object, so the empty server id is also visible
            // to it after this call.
            if (userInfo.getServerId() == null || "null".equals(userInfo.getServerId()) ) {
                userInfo.setServerId("");
            }
            jyUserExtraData.setServerId(userInfo.getServerId());

            jyUserExtraData.setServerName(userInfo.getServerName());
            jyUserExtraData.setRoleId(userInfo.getRoleId());

            jyUserExtraData.setRoleName(userInfo.getRoleName());
            jyUserExtraData.setRoleLevel(userInfo.getRoleLevel());
            jyUserExtraData.setBanlance("0");

            // Success is reported as soon as this call returns. Only exceptions thrown while
            // building or submitting the data count as failure.
            JyCommonSdk.getInstance().jySubmitData(mainActivity, jyUserExtraData);

            HuoUnionUserFetcher.onSubmitRoleEventResult(1, "上报成功");
            LogUtils.e("sdk_aqianyou updateGameData 上报角色结束...");

        } catch (Exception e) {
            LogUtils.e("sdk_aqianyou 上报角色信息错误\nuserInfo", userInfo, "\nException", e);
            HuoUnionUserFetcher.onSubmitRoleEventResult(-1, "上报失败");
        }
    }


    public void hideFloatButton(){
    }

    public void showFloatButton(){

    }
    public void showAccountCenter(){

    }

    /**
     * sdk 登录
     */
    public void sdkLogin() {
        LogUtils.d("sdk_aqianyou on sdkLogin");
        final Activity mainActivity = HuoUnionSDK.getInstance().getContext();
        if(mainActivity == null){
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        // Same no-network rule as switchAccount, tagged with the current switch flag.
        if (!PhoneUtil.isNetworkAvailable()) {
            HuoUnionUserFetcher.accountResult(-1, "网络不给力", isSwitchAccount);
            return;
        }

        // The result arrives through onLoginSuc or onLoginFailed on the init listener.
        JyCommonSdk.getInstance().jyLogin(mainActivity);

    }


}
