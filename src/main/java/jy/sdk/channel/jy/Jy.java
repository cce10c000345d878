/*
 * Adapts the jy game SDK (SdkApi) to the channel layer: init, login, pay, exit and role-data calls
 * go to SdkApi, and activity and application lifecycle callbacks are passed on to it. At
 * application start the APK is scanned for an entry whose name starts with META-INF/jytoutiao. If
 * that name splits into four underscore parts, startToutiao is set, and every AppLog and
 * GameReportHelper call checks it first. Init then runs AppLog setup, an optional channel
 * conversion and a wait for a device identifier on a worker thread, and only after that calls
 * SdkApi.initSdk on the UI thread. Payments that come back pending are polled through a Handler
 * every 1500 ms until a final status or the query limit.
 */
package jy.sdk.channel.jy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jy.sdk.common.abs.AbsChannelSdk;
import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.components.IwelcomeActivityProxy;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.SdkApi;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.callback.ICommonCallBack;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

/**
 * 渠道层入口,
 * 包括Activity生命周期(IActivityCallback接口),Application生命周期(IApplication接口)
 */
public class Jy extends AbsChannelSdk implements IActivityCallback, IApplication, IwelcomeActivityProxy {
    /**
     * Gate for every AppLog and GameReportHelper call. Only checkIsOpenTouTiao sets it, from
     * onCreate(Application), so that must run before any other member reads it.
     */
    boolean startToutiao = false;
    /**
     * Makes initToutiao run AppLog.init at most once.
     */
    boolean isInitToutiao = false;
    /**
     * Makes sure getChannelByTouTiao starts only once, from the first initToutiao call.
     */
    boolean setToutiaoChannelInfo = false;
    /**
     * Set true when the channel-conversion request finishes or fails to start. It is volatile so
     * the thread polling it in getChannelByTouTiao sees the write made in the request callback.
     */
    volatile boolean setToutiaoStartInit = false;
    /**
     * Filled from parts 1 to 3 of the flag in checkIsOpenTouTiao. Channel and app id go to
     * InitConfig; app id and app name also go into the conversion request.
     */
    private String toutiaoChannel;
    private String toutiaoAppId;
    private String toutiaoAppName;

    /**
     * Request code passed to PermissionUtils; onRequestPermissionsResult does not compare against
     * it.
     */
    private int permissionCode = 123;
    /**
     * Guard so initJYSDK does its work once, even though initChannel and
     * onRequestPermissionsResult can both call it.
     */
    private boolean isInitJYSDK = false;
    /**
     * Built in initChannel before any initJYSDK call, and passed to SdkApi.initSdk, possibly later
     * from the worker thread or the permission callback.
     */
    private ISdkApi.IJyInitListener iJyInitListener;

    /**
     * When true, a fixed flag replaces the APK lookup and AppLog logging goes to logcat.
     */
    private boolean isTestMode = false;

    /**
     * Reads the flag and sets startToutiao only if it splits on "_" into exactly four parts; parts
     * 1 to 3 become app name, channel and app id, and part 0 is ignored. Example: the test flag
     * "jytoutiao_demoapp_10003_APPID" gives name demoapp, channel 10003 and id APPID. An empty
     * flag or any other part count leaves startToutiao false.
     */
    private void checkIsOpenTouTiao(Application application) {
        String flags;
        if(isTestMode){
            flags = "jytoutiao_demoapp_10003_APPID";
        }else{
            // getMetaParam returns the whole entry name, such as "META-INF/jytoutiao_a_b_c", so
            // the key prefix becomes part 0 of the split below. It returns "" when no entry
            // matches.
            flags = getMetaParam(application, "META-INF/jytoutiao");
        }
        if(TextUtils.isEmpty(flags)){
            Log.i(TAG,"未开启头条SDK上报");
            startToutiao = false;
            return;
        }
        try {
            Log.i(TAG,"开启头条SDK上报:"+flags);
            String[] split = flags.split("_");
            // An extra underscore inside any part changes the count and turns reporting off; for
            // example, an app name "my_app" yields five parts.
            if(split.length!=4){
                Log.e(TAG,"开启头条SDK上报，但是参数错误："+flags);
                startToutiao = false;
                return;
            }
            toutiaoAppName = split[1];
            toutiaoChannel = split[2];
            toutiaoAppId = split[3];
            Log.i(TAG,toutiaoAppName+"_"+toutiaoChannel+"_"+toutiaoAppId);
            startToutiao = true;
        } catch (Exception e) {
            e.printStackTrace();
            startToutiao = false;
        }

    }

    /**
     * Asks the server to map the channel HumeSDK reads from the APK, together with this game's own
     * app and channel ids, to a platform channel. When status is "0", it stores msg through
     * INFChannel.setCustomChannel. It then blocks the calling thread in 50 ms steps until the
     * callback or a start failure sets setToutiaoStartInit; an interrupt ends the wait early. It
     * is reached through initToutiao on the worker thread started in initJYSDK.
     */
    private void getChannelByTouTiao(Activity activity){//JY自己的渠道号 + 头条渠道号来获取平台渠道号
        if(!TextUtils.isEmpty(INFChannel.getCustomChannel())){//已有自定义渠道号,不做任何处理
            return;
        }

        // An empty result from HumeSDK skips both the conversion and the wait.
        String channel = HumeSDK.getChannel(activity);
        if(!TextUtils.isEmpty(channel)){
            Log.i(TAG,"获取到的头条分包渠道号："+channel);
            Map<String, String> params = new HashMap<>();
            params.put("platformChannel",channel);
            params.put("platformName","toutiao");
            params.put("appId",getJy_AppId());
            params.put("channel",getJy_channelId());
            params.put("subChannel",getJy_subChannelId());
            params.put("platformAppId",toutiaoAppId);
            params.put("platformAppName",toutiaoAppName);
            try {
                ApiClient.getInstance().commonHttp(activity, ApiConstants.getChannelByOtherPlatformUrl(), params, new IApiCallBack() {
                    @Override
                    public void onFinish(JSONObject res) {
                        try {
                            Log.i(TAG,"第三方渠道号转换平台渠道号,tt:"+res);
                            String status = res.getString("status");
                            String msg = res.getString("msg");
                            // Any other status, or a JSON error, leaves the custom channel unset.
                            // The flag is still raised after the try, so the wait ends once the
                            // callback arrives.
                            if(status.equals("0")){
                                INFChannel.setCustomChannel(msg);
                            }
                        } catch (Exception e) {
                            Log.e(TAG,"第三方渠道号转换平台渠道号异常,tt:"+channel,e);
                        }
                        setToutiaoStartInit = true;
                    }
                });
            } catch (Exception e) {
                // If the request cannot even be started, the flag is raised here so the loop below
                // exits at once.
                setToutiaoStartInit = true;
            }
            //等待渠道号转换结束
            while(!setToutiaoStartInit){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }else{
            Log.i(TAG,"无需转换头条分包渠道号");
        }
    }
    /**
     * Runs at most once. Without reporting it calls SdkApi.initSdk directly. With reporting it
     * first initialises AppLog, which may also run the blocking channel conversion. It then polls
     * every 50 ms until AppLog reports an ssid, did or iid, stores the identifiers through
     * setTTOtherInfo, and only then starts initSdk. This way SDK init sees both the converted
     * channel and the identifiers.
     */
    private void initJYSDK(Activity activity){
        if(isInitJYSDK){
            return;
        }
        // Set before the work starts, so a second call made while the worker thread is still
        // waiting returns at once.
        isInitJYSDK = true;

        if(startToutiao){
            // The waits run on their own thread, and init goes back to the UI thread after them.
            new Thread(() -> {
                initToutiao(activity);
                //等待头条返回任一设备标识
                while(TextUtils.isEmpty(AppLog.getSsid())&&TextUtils.isEmpty(AppLog.getDid())&&TextUtils.isEmpty(AppLog.getIid())){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                setTTOtherInfo();
                activity.runOnUiThread(() -> SdkApi.getInstance().initSdk(activity, iJyInitListener));
            }).start();
            // Returning keeps the direct initSdk call below from running a second time.
            return;
        }
        SdkApi.getInstance().initSdk(activity, iJyInitListener);
    }
    /**
     * Initialises AppLog from the parsed flag values and then, once per instance, runs the channel
     * conversion. Both steps are skipped when reporting is off or AppLog is already initialised.
     */
    private void initToutiao(Activity activity){

        if(!startToutiao){
            Log.i(TAG,"未开启头条SDK上报");
            return;
        }
        if(isInitToutiao){
            Log.i(TAG,"已经初始化过头条，无需再次初始化");
            return;
        }
        Log.w(TAG,"头条初始化事件");
        InitConfig config = new InitConfig(toutiaoAppId, toutiaoChannel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        //开启A/B实验
        config.setAbEnable(true);
        config.setAutoStart(true);
        if(isTestMode){
            config.setLogger((s, throwable) -> Log.i(TAG,s,throwable));
        }
        AppLog.init(activity,config);
        isInitToutiao = true;
        // The conversion runs after AppLog.init within the same worker-thread call, so its wait
        // also delays initSdk.
        if(!setToutiaoChannelInfo){
            setToutiaoChannelInfo = true;
            getChannelByTouTiao(activity);
        }
    }
    /**
     * Copies ten AppLog identifiers into one JSON string handed to
     * INFChannel.setOtherSubServerInfo. A null identifier just leaves its key out, since
     * JSONObject.put with a null value removes the name. It is called after the identifier wait,
     * so at least one of ssid, did or iid is set unless that wait was interrupted.
     */
    private void setTTOtherInfo(){
        if(!startToutiao){
            return;
        }

        String ssid = AppLog.getSsid();
        String did = AppLog.getDid();
        String iid = AppLog.getIid();
        String aid = AppLog.getAid();
        String abSdkVersion = AppLog.getAbSdkVersion();
        String clientUdid = AppLog.getClientUdid();
        String openUdid = AppLog.getOpenUdid();
        String udid = AppLog.getUdid();
        String userId = AppLog.getUserID();
        String userUniqueId = AppLog.getUserUniqueID();

        try {
            JSONObject sdkSubServerInfo = new JSONObject();
            sdkSubServerInfo.put("ssid",ssid);
            sdkSubServerInfo.put("did",did);
            sdkSubServerInfo.put("iid",iid);
            sdkSubServerInfo.put("aid",aid);
            sdkSubServerInfo.put("abSdkVersion",abSdkVersion);
            sdkSubServerInfo.put("clientUdid",clientUdid);
            sdkSubServerInfo.put("openUdid",openUdid);
            sdkSubServerInfo.put("udid",udid);
            sdkSubServerInfo.put("userId",userId);
            sdkSubServerInfo.put("userUniqueId",userUniqueId);
            INFChannel.setOtherSubServerInfo(sdkSubServerInfo.toString());
            Log.i(TAG,"获取到的头条对账参数："+sdkSubServerInfo.toString());
        } catch (Exception ignored) {
        }
    }
    @Override
    protected boolean exitChannel(Activity activity, IDialogListener diaListener) {
        SdkApi.getInstance().exit(activity, diaListener);
        return true;
    }

    @Override
    protected String getChannelVersion() {
        // Logged at the start of initChannel.
        return "3.0.8";
    }

    /**
     * These three getters delegate unchanged to the base class; getChannelByTouTiao sends their
     * values as appId, channel and subChannel.
     */
    @Override
    public String getJy_AppId() {
        return super.getJy_AppId();
    }

    @Override
    public String getJy_channelId() {
        return super.getJy_channelId();
    }

    @Override
    public String getJy_subChannelId() {
        return super.getJy_subChannelId();
    }

    /**
     * Scans the installed APK as a zip for entry names starting with key and returns the full name
     * of the last match. It returns "" when nothing matches or the file cannot be read. The scan
     * stops at the first name containing "../", so only matches found before that entry count. The
     * zip is closed in finally in every case.
     */
    String getMetaParam(Context context, String key) {
        String metaParam="";
        String path = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            for (Enumeration<? extends ZipEntry> ee = zipFile.entries(); ee.hasMoreElements();) {
                ZipEntry entry = ee.nextElement();
                String entryName = entry.getName();
                if (entryName.contains("../")) {//防目录穿越
                    break;
                }
                if (entryName.startsWith(key)) {//同一前缀有多个条目时,取最后一个
                    metaParam = entryName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(zipFile!=null){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return metaParam;
    }

    @Override
    public IwelcomeActivityProxy.IwelcomeActivityLifeCycle getProxy() {

        return new IwelcomeActivityLifeCycle() {
            @Override
            public void welcomeActivityOnCreate(Activity activity, ICommonCallBack miscListener) {
                // Code 0 and message "welcome" go unchanged to the caller's listener.
                miscListener.onSuccess(0, "welcome");
            }

            @Override
            public void onBackPressed(Activity activity) {

            }

            @Override
            public void welcomeActivityOnRestart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnPause(Activity activity) {
                if(startToutiao){
                    Log.i(TAG,"头条onPause事件");
                    AppLog.onPause(activity);// OnPause 调用
                }
            }

            @Override
            public void welcomeActivityOnResume(Activity activity) {
                if(startToutiao){
                    Log.i(TAG,"头条onResume事件");
                    AppLog.onResume(activity);// OnResume 调用
                }
            }

            @Override
            public void welcomeActivityOnStop(Activity activity) {

            }

            @Override
            public void welcomeActivityOnStart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnDestroy(Activity activity) {

            }

            @Override
            public void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfig) {

            }

            @Override
            public void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void welcomeActivityOnNewIntent(Activity activity, Intent intent) {

            }

            @Override
            public void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus) {

            }
        };
    }

    @Override
    protected void initChannel(final Activity activity, final IinitListener initListener) {
        Log.i(TAG, "SDK版本：" + getChannelVersion());
        // Must be assigned before initJYSDK is called, because initJYSDK passes this field to
        // SdkApi.initSdk.
        iJyInitListener = new ISdkApi.IJyInitListener() {
            @Override
            public void initFailed(String msg) {
                Log.w(TAG, "初始化失败");
                initListener.initFailed(msg);
                ApiClient.getInstance().sdkDataUpload(activity.getApplicationContext(), new DataInfo(2, 1, msg, activity.getPackageName()));
            }

            @Override
            public void initSuc(Map<String, String> extra) {
                Log.i(TAG, "初始化成功");
                initListener.initSuc(extra);
            }
        };
        //申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            int checkResult = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "已经获得READ_PHONE_STATE成功");
                initJYSDK(activity);
            } else {
                boolean requestResult = PermissionUtils.requestPermissions(activity, permissions, permissionCode);
                // Only a true result defers init; init then depends on onRequestPermissionsResult
                // being delivered.
                if (requestResult) {
                    Log.i(TAG, "申请READ_PHONE_STATE成功，不确定结果，等待权限回调通知");
                } else {
                    Log.w(TAG, "申请READ_PHONE_STATE失败，不确定结果");
                    initJYSDK(activity);
                }
            }
        } else {
            initJYSDK(activity);
        }
    }

    @Override
    protected void loginChannel(Activity activity, final IloginStateListener loginListener) {
        SdkApi.getInstance().login(activity, new ISdkApi.IJyLoginListener() {
            @Override
            public void onLoginFailed(String msg) {
                loginListener.onLoginFailed(msg);
            }

            @Override
            public void onLoginSuc(String loginUuid) {
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("sid", loginUuid);
                extra.put("userId", "");
                loginListener.onLoginSuc(extra, null);
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(3, 10, "", activity.getPackageName()));

                if(startToutiao){
                    Log.i(TAG,"头条登录事件");
                    GameReportHelper.onEventLogin("loginSucc",true);// 登录
                }

            }

            @Override
            public void onLogout(boolean isSuc) {
                loginListener.onLogout(isSuc);
                if(startToutiao){
                    Log.i(TAG,"头条登出事件，清除头条用户ID设置");
                    // Passing null clears the user id set on AppLog.
                    AppLog.setUserUniqueID(null);// 登出
                }
            }

            @Override
            public void onReg(String regType) {
                Log.d(TAG, "注册类型:" + regType);
                // Each known regType maps to its own event name: account to accountReg, fast to
                // fastReg, phone to phoneReg, and the game-centre label to appTokenReg. Any other
                // value, including one that differs only slightly, is reported as otherReg.
                switch (regType){
                    case "account":
                        //帐号注册
                        if(startToutiao){
                            Log.i(TAG,"头条注册事件：帐号注册");
                            GameReportHelper.onEventRegister("accountReg",true);// 注册
                        }
                        break;
                    case "fast":
                        //快速注册
                        if(startToutiao){
                            Log.i(TAG,"头条注册事件：快速注册");
                            GameReportHelper.onEventRegister("fastReg",true);// 注册
                        }
                        break;
                    case "phone":
                        //手机号注册
                        if(startToutiao){
                            Log.i(TAG,"头条注册事件：手机号注册");
                            GameReportHelper.onEventRegister("phoneReg",true);// 注册
                        }
                        break;
                    case "游戏中心App":
                        //游戏中心
                        if(startToutiao){
                            Log.i(TAG,"头条注册事件：appToken");
                            GameReportHelper.onEventRegister("appTokenReg",true);// 注册
                        }
                        break;
                    default:
                        if(startToutiao){
                            Log.i(TAG,"头条注册事件：其它，注册Type-"+regType);
                            GameReportHelper.onEventRegister("otherReg",true);// 注册
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void logoutChannel(Activity activity, boolean isChangeAccount) {
        SdkApi.getInstance().logout(activity, isChangeAccount);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent paramIntent) {


    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {
    }

    @Override
    public void onBackPressed(Activity activity) {


    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onCreate(Application application) {

        //头条适配
        checkIsOpenTouTiao(application);
        //JyInit
        SdkApi.getInstance().initInApplication(application);
    }

    @Override
    public void onDestroy(Activity activity) {
        SdkApi.getInstance().onDestroy(activity);

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {
        Log.d("jy_sdk", "onPause");
        // SdkApi gets the pause first, then AppLog when reporting is on.
        SdkApi.getInstance().onPause(activity);
        if(startToutiao){
            Log.i(TAG,"头条onPause事件");
            AppLog.onPause(activity);// OnPause 调用
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Reads the outcome again from checkSelfPermission instead of grantResults. Init goes
        // ahead whether or not the user granted the permission, and requestCode is not checked, so
        // any permission result triggers it. The once-only guard in initJYSDK makes repeat calls
        // return at once.
        int checkResult = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (checkResult == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "已经获得READ_PHONE_STATE成功，用户同意");
        } else {
            Log.w(TAG, "未获得READ_PHONE_STATE，用户不同意");
        }
        initJYSDK(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        Log.d("jy_sdk", "onResume");
        // SdkApi gets the resume first, then AppLog when reporting is on.
        SdkApi.getInstance().onResume(activity);
        if(startToutiao){
            Log.i(TAG,"头条onResume事件");
            AppLog.onResume(activity);// OnResume 调用
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    protected void payChannel(Activity activity, JyPayParams jyPayParams, final IpayListener payListener) {
        SdkApi.getInstance().pay(activity, jyPayParams, new ISdkApi.IJyPayListener() {

            @Override
            public void onPayFail(String msg) {
                payListener.onPayFail(msg);
            }

            @Override
            public void onPayQuery(String orderId, String payType) {

                // message.obj carries the PayQuery, so each round keeps its attempt count.
                Message message = new Message();
                message.what = QUERY;
                PayQuery payQuery = new PayQuery(jyPayParams, payListener, orderId, payType);
                message.obj = payQuery;
                mHandler.sendMessageDelayed(message, 1500);

            }

            @Override
            public void onPaySuc(String msg) {
                payListener.onPaySuc(msg);

            }
        });
    }

    /**
     * Message code that marks pay-query messages; handleMessage ignores any other code.
     */
    private static final int QUERY = 273;
    /**
     * Created with the no-arg constructor, so it handles messages on the Looper of the thread that
     * constructs Jy. Each QUERY message increments the attempt count, asks the server for the
     * order status and acts on it. PYM_SCS_00 reports success and PYM_SCS_01 reports failure.
     * PYM_SCS_02 (still pending) posts the same PayQuery again after 1500 ms, until querySum
     * reaches InitInfo.querySum, and then reports failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == QUERY) {
                final PayQuery payQuery = (PayQuery) msg.obj;
                // Counted before the request, so with a limit of 3 the third pending answer ends
                // polling: attempts 1 and 2 reschedule, and attempt 3 reports failure.
                payQuery.querySum++;
                ApiClient.getInstance().sdkPayQuery(GameService.context, payQuery.orderId, new IApiCallBack() {
                    @Override
                    public void onFinish(JSONObject jsonObject) {
                        String status = jsonObject.optString("status");
                        if ("PYM_SCS_00".equals(status)) {
                            payQuery.payListener.onPaySuc("");

                            if(startToutiao){
                                Log.i(TAG,"头条支付事件：成功");
                                // The purchase is reported with the order message, product name,
                                // id, count, pay type, currency CNY and total price divided by
                                // 100; for example, a total of 600 is reported as 6.
                                GameReportHelper.onEventPurchase( payQuery.params.getJyOrder().getMsg(),
                                        payQuery.params.getProductName(), payQuery.params.getProductId(),
                                        payQuery.params.getBuyNum(), payQuery.payType, "CNY",
                                        true, payQuery.params.getTotalPrice()/100);
                            }
                        } else if ("PYM_SCS_01".equals(status)) {
                            payQuery.payListener.onPayFail("");
                            if(startToutiao){
                                Log.i(TAG,"头条支付事件：失败(PYM_SCS_01)");
                                GameReportHelper.onEventPurchase( payQuery.params.getJyOrder().getMsg(),
                                        payQuery.params.getProductName(), payQuery.params.getProductId(),
                                        payQuery.params.getBuyNum(), payQuery.payType, "CNY",
                                        false, payQuery.params.getTotalPrice()/100);
                            }
                        } else if ("PYM_SCS_02".equals(status)) {
                            if (payQuery.querySum >= InitInfo.querySum) {
                                Log.w(TAG, "stop query querySum:" + payQuery.querySum);
                                //达到查询上限仍是处理中的状态，则认为本次支付失败
                                payQuery.payListener.onPayFail("");
                                if(startToutiao){
                                    Log.i(TAG,"头条支付事件：失败(PYM_SCS_02)");
                                    GameReportHelper.onEventPurchase( payQuery.params.getJyOrder().getMsg(),
                                            payQuery.params.getProductName(), payQuery.params.getProductId(),
                                            payQuery.params.getBuyNum(), payQuery.payType, "CNY",
                                            false, payQuery.params.getTotalPrice()/100);
                                }
                                return;
                            }
                            Message message = new Message();
                            message.what = QUERY;
                            message.obj = payQuery;
                            // Reuses the same PayQuery so querySum keeps counting across rounds.
                            mHandler.sendMessageDelayed(message, 1500);
                        }
                    }
                });
            }
        }
    };

    /**
     * Mutable state for polling one order; querySum starts at 0 and rises once per server query.
     */
    class PayQuery {
        public PayQuery(JyPayParams params, IpayListener payListener, String orderId, String payType) {
            this.params = params;
            this.payListener = payListener;
            this.orderId = orderId;
            this.payType = payType;
        }

        public JyPayParams params;
        public IpayListener payListener;
        public String orderId;
        public String payType;
        public int querySum;
    }

    @Override
    protected void submitChannelData(Activity activity, JyUserExtraData jyUserExtraData) {
        if (jyUserExtraData.getDataType() == JyUserExtraData.TYPE_CREATE_ROLE
                || jyUserExtraData.getDataType() == JyUserExtraData.TYPE_ENTER_GAME) {
            //创角
            if(startToutiao){
                Log.i(TAG,"头条创建角色事件");
                GameReportHelper.onEventCreateGameRole(jyUserExtraData.getRoleName());// 角色创建
                JSONObject gameRole = new JSONObject();
                try {
                    gameRole.put("roleName",jyUserExtraData.getRoleName());
                    gameRole.put("roleId",jyUserExtraData.getRoleId());
                    // Prefixing "" turns the server id into a string whatever its type.
                    gameRole.put("serverId",""+jyUserExtraData.getServerId());
                    gameRole.put("serverName",jyUserExtraData.getServerName());
                } catch (Exception e) {
                    // After a JSON error, roleInfo is still sent with whatever fields were added
                    // before it.
                    e.printStackTrace();
                }
                AppLog.onEventV3("roleInfo",gameRole);// 角色信息
            }

        } else if (jyUserExtraData.getDataType() == JyUserExtraData.TYPE_LEVEL_UP) {
            //升级
            if(startToutiao){
                Log.i(TAG,"头条角色升级事件");
                GameReportHelper.onEventUpdateLevel(jyUserExtraData.getRoleLevel());// 升级
            }
        }
        if(startToutiao){
            Log.i(TAG,"用户ID(2)："+jyUserExtraData.getJyUid());
        }
        SdkApi.getInstance().submitData(activity, jyUserExtraData);
    }
}
