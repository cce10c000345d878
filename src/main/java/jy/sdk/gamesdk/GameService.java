/*
 * Keeps the SDK's session state in static fields and runs the work around login. getInitData must
 * run first: it sets context, the app id and key, the server URLs and InitInfo.ht, which signing
 * and the heartbeat read. dologinedTask shows the init notice and floating window, then starts a
 * heartbeat driven by a static Handler. Each successful beat schedules the next one and updates
 * the notice red dot. onCpDestroy and onCpLogout drop pending messages and clear the user and
 * unread count, while syncUser records a login in the user database and preferences.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding returns null, and nearly every member is static, so callers use the class methods
 * without an instance.
 */
public class GameService extends Service {

    /**
     * Session user. ht only beats while it is non-null with a non-empty sid. loadAutoUser seeds it
     * with the saved sid, syncUser replaces it on login and onCpDestroy sets it to null.
     */
    public static UserInfo currentUser;

    public static InitInfo initInfo;

    /**
     * Application context, assigned only in getInitData; the heartbeat thread and the error upload
     * read it.
     */
    public static Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Message codes for the static handler: HT runs one beat and the three NOTICE codes update the
     * floating window's red dot.
     */
    private static final int HT = 0x110;

    private static final int NOTICE_NEW = 0x111;

    private static final int NOTICE_OLD = 0x112;

    private static final int NOTICE_NONE = 0x113;

    /**
     * Unread notice count from the previous beat, compared with the next reply to choose
     * NOTICE_NEW or NOTICE_OLD; onCpDestroy resets it to 0.
     */
    public static int last_NoticeUnreadNum = 0;

    /**
     * A Handler built without a Looper binds to the thread that first loads this class. The worker
     * thread posts notice codes to it, and delayed HT messages keep the cycle going.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HT) {
                ht();
            }else   if (msg.what == NOTICE_NEW) {
                // Red-dot updates apply only while the floating window is shown; otherwise the
                // message is dropped.
                if(FloatWindowManager.hasShowFloatView()){
                    // Only NOTICE_NEW shows the news tip; NOTICE_OLD just refreshes the dot with
                    // the stored count.
                    FloatWindowManager.showNewsTips(1);
                    FloatWindowManager.checkRedDot(1,last_NoticeUnreadNum);
                }

            }else   if (msg.what == NOTICE_NONE) {
                if(FloatWindowManager.hasShowFloatView()){
                    FloatWindowManager.checkRedDot(-1);
                }

            }else   if (msg.what == NOTICE_OLD) {
                if(FloatWindowManager.hasShowFloatView()){
                    FloatWindowManager.checkRedDot(1,last_NoticeUnreadNum);
                }

            }
        }

        // Sends one signed beat on a pooled thread so the HTTP call stays off the handler's
        // thread. Rescheduling happens in the worker after the reply. With no sid the chain ends
        // here until startHt runs again.
        private void ht() {
            if (currentUser != null && !TextUtils.isEmpty(currentUser.getSid())) {
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The sign string reads appId, type, version, ip, mac and imei from the
                        // base params plus the sid added here. A key absent from the map is
                        // concatenated as the text null.
                        Map<String,String> param = ApiClient.getInstance().getBaseParam(context);
                        param.put("sid",currentUser.getSid());
                        // Field order and separators are part of what gets hashed; the MD5 of this
                        // string plus || and APP_KEY is sent as sign.
                        String userSign = "appId=" + param.get("appId") +
                                "&type=" + param.get("type") +
                                "&sid=" + param.get("sid") +
                                "&version=" + param.get("version") +
                                "&ip=" + param.get("ip") +
                                "&mac=" + param.get("mac") +
                                "&imei=" + param.get("imei");
                        param.put("sign", MD5Provider.md5string(userSign+"||"+ Global.APP_KEY));
                        String res = HttpRequest.post(ApiConstants.getHt(), param);
                        // A reply beginning with httpCode is treated as a failed request, not as
                        // JSON.
                        if(res.startsWith("httpCode")){
                            FLogger.w("jy_sdk","ht res empty "+res);
                            // a failed beat does not end the heartbeat: try again next period
                            if(InitInfo.ht > 0){
                                // With ht set to 2, the retry fires after 2 * 60 * 1000 = 120000
                                // ms; a non-positive ht ends the chain.
                                handler.sendEmptyMessageDelayed(HT, InitInfo.ht * 60 * 1000);
                            }
                            return;
                        }
                        // The user may have logged out while the request was in flight; returning
                        // without a reschedule ends the cycle.
                        if (currentUser == null || TextUtils.isEmpty(currentUser.getSid())) {
                            FLogger.w("jy_sdk","current is not login ht stop!");
                            return;
                        }
                        try {
                            JSONObject resObj = new JSONObject(res);
                            final String htStatus = resObj.optString("status");
                            // HF_HB_002 logs the user out, and no further beat is scheduled.
                            if("HF_HB_002".equals(htStatus)){
                                FLogger.v("jy_sdk","ht final...");
                                LoginActivity.onLogout(false);
                            }else if("HF_HB_000".equals(htStatus)){
                                //心跳继续
                                FLogger.v("jy_sdk","ht again...");
                                // Unlike startHt there is no one-minute fallback, so a
                                // non-positive ht stops the cycle here.
                                int htS = InitInfo.ht * 60 * 1000;
                                if(htS <= 0){
                                    return;
                                }
                                //循环发送消息
                                handler.sendEmptyMessageDelayed(HT,htS);

                                //获取新的信息
                                JSONObject data = resObj.optJSONObject("data");
                                if(data == null){
                                    return;
                                }
                                // If sdkNotices is absent or lacks id or notice_type, the inner
                                // catch absorbs the error and the unread count below is still
                                // handled.
                                JSONObject noticeObj = data.optJSONObject("sdkNotices");
                                try {
                                    Notice imNotice = new Notice();
                                    imNotice.id = noticeObj.getInt("id");
                                    imNotice.type = noticeObj.getInt("notice_type");
                                    imNotice.jumpAction = noticeObj.optInt("jumpAction");
                                    imNotice.content = noticeObj.optString("notice_content");
                                    imNotice.jumpUrl = noticeObj.optString("url");
                                    final Notice notice = imNotice;
                                    // The notice is shown on the UI thread against the activity
                                    // held in LoginActivity.cpActivity.
                                    UIUtil.runUI(LoginActivity.cpActivity, new Runnable() {
                                        @Override
                                        public void run() {
                                            NoticeManager.show(LoginActivity.cpActivity,notice);
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Example: previous count 2 and reply 5 sends NOTICE_NEW and
                                // stores 5; a later 3 sends NOTICE_OLD and stores 3; 0 sends
                                // NOTICE_NONE. A negative count changes nothing.
                                int unreadNum = data.optInt("noticeUnreadNum",0);
                                if(unreadNum > 0){
                                    if(unreadNum > last_NoticeUnreadNum){
                                        last_NoticeUnreadNum = unreadNum;
                                        handler.sendEmptyMessage(NOTICE_NEW);
                                    }else {
                                        last_NoticeUnreadNum = unreadNum;
                                        handler.sendEmptyMessage(NOTICE_OLD);
                                    }
                                }else if(unreadNum == 0){
                                    last_NoticeUnreadNum = unreadNum;
                                    //不显示噪点
                                    handler.sendEmptyMessage(NOTICE_NONE);
                                }

                            }
                        } catch (Exception e) {
                            // The raw reply is uploaded with the error. When the reply is not
                            // valid JSON, this happens before any reschedule, so the chain stops.
                            ApiClient.getInstance().sdkDataUpload(context,new DataInfo(2,6, e.toString(), context.getPackageName(), res));
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                FLogger.w("jy_sdk","current is not login ht stop!");
            }
        }
    };


    /**
     * Runs once a login succeeds. The notice and floating window are created on the UI thread, the
     * heartbeat timer starts, and the real-name check is requested. startHt only posts a delayed
     * message, so the first beat goes out one period later.
     */
    public static void dologinedTask(final Activity cpActivity, String sid) {
        UIUtil.runUI(cpActivity, new Runnable() {
            @Override
            public void run() {
                //确保这个悬浮窗在主线程
                NoticeManager.show(cpActivity,InitInfo.initNotice);
                FloatWindowManager.createFloatWindow(cpActivity);
            }
        });
        //开始心跳
        startHt();


        //实名认证
        getRealNameStatu(cpActivity,sid);
    }

    /**
     * Returns the first row's token column from the tokenInfo content URI. The result is empty
     * when the use_app_token preference is off, when no row exists, or when the query throws.
     * loadAutoUser turns that preference off if the server gives no usable app token, so later
     * inits skip the query.
     */
    private static String getAppToken(Activity activity) {
        boolean check = SpUtil.getBoolean(activity, "use_app_token", true);
        if(!check){
            FLogger.w("jy_sdk","use app token? false");
            return "";
        }else {
            FLogger.w("jy_sdk","use app token? true");
            String token = "";
            try {
                Uri uriTokenInfo = Uri.parse("content://com.jy.game.TokenProvider/tokenInfo");
                Cursor cursor = activity.getContentResolver().query(uriTokenInfo, null, null, null,null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    token = cursor.getString(cursor.getColumnIndex("token"));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return token;
        }
    }

    /**
     * Reads jy_app_id and jy_appkey from the manifest before the init request, because the request
     * and later signatures need them. On YHCSH_000 the data object is parsed in a fixed order, and
     * checkUpdate, which runs last, reports the result. Any other status, or an exception from a
     * parser, calls initFailed instead.
     */
    public static void getInitData(final Activity activity, final ISdkApi.IJyInitListener initListener) {
        context = activity.getApplicationContext();

        // The manifest int is kept as decimal text, so a missing value reads as whatever
        // getMetaInt returns, turned into a string.
        Global.APP_ID = ""+ ManifestUtil.getMetaInt(activity,"jy_app_id");
        Global.APP_KEY = ManifestUtil.getMetaString(activity,"jy_appkey");
        ApiClient.getInstance().sdkInit(activity.getApplicationContext(),getAppToken(activity), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                String status = result.optString("status");
                if(!"YHCSH_000".equals(status)){
                    initListener.initFailed(result.optString("status")+" "+result.optString("msg"));
                    return;
                }

                try {
                    // A new InitInfo object is made, but the parsers write InitInfo's static
                    // fields. Values from an earlier init therefore stay unless this reply
                    // overwrites them.
                    initInfo = new InitInfo();
                    JSONObject data = result.getJSONObject("data");
                    parseBody(data);
                    parseConfig(data);
                    parseApi(data);
                    loadAutoUser(data, activity);
                    parseNotice(activity,data);
                    checkUpdate(activity,initListener,data);
                }catch (Exception e){
                    e.printStackTrace();
                    initListener.initFailed("初始化异常");
                }
            }

            // Calls initSuc at once unless updateInfo has a non-empty url ending in .apk. In that
            // case it shows the update dialog on the UI thread and does not call initSuc here.
            private void checkUpdate(Activity activity, final ISdkApi.IJyInitListener initListener, JSONObject data) {
                JSONObject updateInfo = data.optJSONObject("updateInfo");
                if(updateInfo == null){
                    initListener.initSuc(null);
                    return;
                }
                String updateUrl = updateInfo.optString("updateUrl");
                if(TextUtils.isEmpty(updateUrl)){
                    initListener.initSuc(null);
                    return;
                }
                if(!updateUrl.endsWith(".apk")){
                    initListener.initSuc(null);
                    return;
                }
                String  updateTrip = updateInfo.optString("updateTrip");
                int versionCode = updateInfo.optInt("versionCode");
                ApkInfo apkInfo = new ApkInfo();
                apkInfo.upTrip = updateTrip;
                apkInfo.url = updateUrl;
                apkInfo.versionCode = versionCode;
                //简单处理
                apkInfo.appName = MD5Provider.md5string(apkInfo.url);
                final UpdateManager updateManager = new UpdateManager(activity, apkInfo);
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        updateManager.showUpdateDialogFragment();
                    }
                });
            }

            // Seeds currentUser with the saved last_sid, then decrypts the server's app field into
            // InitInfo.app_token_account. An empty field or a decryption error turns use_app_token
            // off, which also makes getAppToken return empty on later inits.
            private void loadAutoUser(JSONObject data, Activity activity) {
                UserInfo info = new UserInfo();
                info.setSid(SpUtil.getString(activity,"last_sid"));
                // currentUser is set even when no sid was saved, which is why ht checks the sid
                // and not just null.
                currentUser = info;

                // app token
                boolean check = SpUtil.getBoolean(context, "use_app_token", true);
                if(!check){
                    return;
                }
                try {
                    String appTokenResult = data.optString("app");
                    if(TextUtils.isEmpty(appTokenResult)){
                        FLogger.w("jy_sdk","server apptoken res empty!");
                        SpUtil.setBoolean(context,"use_app_token",false);
                        return;
                    }
                    String token = EncTool.decryptPassword(appTokenResult);
                    InitInfo.app_token_account = token;
                }catch (Exception e){
                    e.printStackTrace();
                    SpUtil.setBoolean(context,"use_app_token",false);
                }
            }

            // Stores the notice that dologinedTask shows after login. A notice missing id or
            // notice_type is dropped, and initNotice keeps its previous value.
            private void parseNotice(Activity activity, JSONObject data) {
                JSONObject noticeObj = data.optJSONObject("noticeInfo");
                if(noticeObj == null){
                    return;
                }
                try{
                    Notice notice = new Notice();
                    notice.id = noticeObj.getInt("id");
                    notice.type = noticeObj.getInt("notice_type");
                    notice.jumpAction = noticeObj.optInt("jumpAction");
                    notice.content = noticeObj.optString("notice_content");
                    notice.jumpUrl = noticeObj.optString("url");
                    InitInfo.initNotice = notice;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }



            // Overrides the auth, pay, user and pay base URLs from name/value pairs, skipping
            // unknown names and empty values. getString throws when a node lacks either key, and
            // that aborts init through the caller's catch.
            private void parseApi(JSONObject data) throws JSONException {
                JSONArray config = data.optJSONArray("apis");
                if(config == null){
                    return;
                }
                int length = config.length();
                for (int i = 0; i < length; i++) {
                    JSONObject node = config.getJSONObject(i);
                    String codeName = node.getString("CODE_NAME");
                    String codeValue = node.getString("CODE_VALUE");
                    if(TextUtils.isEmpty(codeName) || TextUtils.isEmpty(codeValue)){
                        continue;
                    }
                    if(TextUtils.equals(codeName,"AUTH_SERVER_URL")){
                        ApiConstants.AUTH_SERVER_URL = codeValue;
                    }else   if(TextUtils.equals(codeName,"PAY_SERVER_URL")){
                        ApiConstants.PAY_SERVER_URL = codeValue;
                    }else   if(TextUtils.equals(codeName,"NSVipServer")){
                        ComConstants.BASE_USER = codeValue;
                    }else   if(TextUtils.equals(codeName,"NSPayServer")){
                        ComConstants.BASE_PAY = codeValue;
                    }
                }
            }

            // The url entry sets both InitInfo.buoyCenterUrl and ApiConstants.BUOY_CENTER; logo
            // sets InitInfo.buoyUrl. Empty names or values are skipped.
            private void parseBody(JSONObject data) throws JSONException {
                JSONArray config = data.optJSONArray("buoy");
                if(config == null){
                    return;
                }
                int length = config.length();
                for (int i = 0; i < length; i++) {
                    JSONObject node = config.getJSONObject(i);
                    String codeName = node.getString("CODE_NAME");
                    String codeValue = node.getString("CODE_VALUE");
                    if(TextUtils.isEmpty(codeName) || TextUtils.isEmpty(codeValue)){
                        continue;
                    }
                    if(TextUtils.equals(codeName,"url")){
                        InitInfo.buoyCenterUrl = codeValue;
                        ApiConstants.BUOY_CENTER = codeValue;
                    }else   if(TextUtils.equals(codeName,"logo")){
                        //logo
                        InitInfo.buoyUrl = codeValue;
                    }
                }
            }

            // Unlike the other parsers, this one keeps empty values, so a blank string can clear a
            // text setting. Each number is parsed in its own try, so a non-integer leaves that
            // field unchanged without stopping the rest.
            private void parseConfig(JSONObject data) throws JSONException {
                JSONArray config = data.optJSONArray("config");
                if(config == null){
                    return;
                }
                int length = config.length();
                for (int i = 0; i < length; i++) {
                    JSONObject node = config.getJSONObject(i);
                    String codeName = node.getString("CODE_NAME");
                    String codeValue = node.getString("CODE_VALUE");
                    if(TextUtils.isEmpty(codeName)){
                        continue;
                    }

                    if(TextUtils.equals(codeName,"kefumsg")){
                        InitInfo.findPassTip = codeValue;
                    }

                    if(TextUtils.equals(codeName,"kefuqq")){
                        InitInfo.kefuQQ = codeValue;
                    }

                    if(TextUtils.equals(codeName,"sdklogo")){
                        //logo
                        InitInfo.logoUrl = codeValue;
                    }

                    // ht is in minutes: a value of 5 gives 300000 ms between beats.
                    if(TextUtils.equals(codeName,"ht")){
                        try {
                            InitInfo.ht = Integer.parseInt(codeValue);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    if(TextUtils.equals(codeName,"userGreement")){
                        InitInfo.userpro = codeValue;
                    }
                    if(TextUtils.equals(codeName,"queOrdNum")){
                        try {
                            InitInfo.querySum = Integer.parseInt(codeValue);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(TextUtils.equals(codeName,"topic")){
                        InitInfo.sdkTopicName = codeValue;
                    }

                    if(TextUtils.equals(codeName,"regHide")){
                        try {
                            InitInfo.regHide = Integer.parseInt(codeValue);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    if(TextUtils.equals(codeName,"defaultCheck")){
                        try {
                            InitInfo.defaultCheck = Integer.parseInt(codeValue);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }



    /**
     * Opens the account page on the UI thread, with the buoy center url built for type 7, only
     * when the status is RNTRNAME_03; other replies do nothing.
     */
    private static void getRealNameStatu(final Activity cpActivity, String sid) {
        ApiClient.getInstance().sdkRealName(cpActivity, sid, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                String status = result.optString("status");
                if("RNTRNAME_03".equals(status)){
                    UIUtil.runUI(cpActivity, new Runnable() {
                        @Override
                        public void run() {
                            String realNameUrl = ApiClient.getInstance().sdkGetBuoyCenterUrl(cpActivity,7,null);
                            AccountActivity.showAccountActivity(cpActivity, realNameUrl);
                        }
                    });
                }
            }
        });
    }


    /**
     * Drops every pending handler message, which stops the heartbeat, and clears the user and
     * unread count before removing the floating window and marquee. A beat already in flight
     * checks currentUser after a valid reply and then stops.
     */
    public static void onCpDestroy(Activity activity) {
        try{
            handler.removeMessages(HT);
            handler.removeCallbacksAndMessages(null);
            currentUser = null;
            last_NoticeUnreadNum = 0;
            FloatWindowManager.hide();
            NoticeMarqueeView.remove(activity);
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Same cleanup as onCpDestroy, posted to the UI thread because it removes views.
     */
    public static void onCpLogout(final Activity cpActivity) {
        UIUtil.runUI(cpActivity, new Runnable() {
            @Override
            public void run() {
                onCpDestroy(cpActivity);
            }
        });
    }

    /**
     * Schedules the first beat after ht minutes, or after one minute when ht is 0 or negative; for
     * example, ht 3 gives 180000 ms. Each call starts another HT chain, since every successful
     * beat schedules its own next one.
     */
    public static void startHt() {
        int ht = InitInfo.ht;
        ht = ht * 60 * 1000;
        if(ht <= 0){
            ht = 1 * 60 * 1000;
        }
        handler.sendEmptyMessageDelayed(HT,ht);
    }

    /**
     * Adds the account to the user database when the name is new; a known name only gets its
     * password updated, and only when one is given. currentUser becomes this user. Name and
     * password are saved only when both are non-empty. last_sid is stored for auto login when
     * autoLogin is true and cleared otherwise, and loadAutoUser reads it on the next init.
     */
    public static void syncUser(final Context context, final String userName, final String password, final String sid, final boolean autoLogin) {
        UserInfo info = new UserInfo();
        info.setSid(sid);
        info.setUserName(userName);
        info.setPassword(password);

        boolean isExistAccount = UserDbUtils.getInstance().queryByUsername(userName);
        if(!isExistAccount){
            FLogger.w(Global.TAG,"store the "+userName+" into db");
            UserDbUtils.getInstance().addUser(info);
        }else {
            FLogger.w(Global.TAG,"should not store the "+userName);
            if(!TextUtils.isEmpty(password)){
                UserDbUtils.getInstance().updateUserPass(info);
            }
        }

        GameService.currentUser = info;

        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
            SpUtil.setString(context,"last_user_name",userName);
            SpUtil.setString(context,"last_user_pass",password);
        }

        if(!autoLogin){
            SpUtil.setString(context,"last_sid","");
            SpUtil.setString(context,"last_sid_username","");
        }else {
            SpUtil.setString(context,"last_sid",sid);
            SpUtil.setString(context,"last_sid_username",userName);
        }

        SpUtil.setBoolean(context,"auto_login_check",autoLogin);
    }
}
