/*
 * Base class for per-channel SDK adapters. It reads app and channel ids from manifest metadata and
 * wraps each subclass hook (init, login, logout, pay, submit data, exit) in state guards. It
 * forwards channel results to the caller's ISdkListener through UIUtil.runUI. initModule must run
 * first, because it stores the activity and global listener that the callbacks use. Login is
 * refused until the init callback sets hasInit, and pay is refused until login sets hasLogin. Pay
 * posts a signed order request on a worker thread, then hands the returned params through mHandler
 * to either ChUtil or the subclass's payChannel.
 */
package jy.sdk.common.abs;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.INotifyListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.api.OrderSignReq;
import jy.sdk.common.bean.JyOrder;
import jy.sdk.common.components.ChUtil;
import jy.sdk.common.ui.NoticeDialog;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

public abstract class AbsChannelSdk implements ICommonInterface {
    /**
     * Handler message code for the ChUtil payment path, chosen when the order response has swi set
     * to true.
     */
    protected static final int TYPE_CHA_PAY = 200;//渠道支付类型 常量
    /**
     * Handler message code for calling payChannel directly, chosen when swi is false or absent.
     */
    private static final int TYPE_PAY_CHANNEL = 300;//渠道支付类型 常量
    protected static String TAG = "jy_sdk";
    protected String app_id;//游戏id
    protected String appkey;
    protected String channelId;//平台id
    protected String subChannelId;//子渠道id

    /**
     * 渠道sdk对应的 version 版本
     */
    protected String channel_version;

    /**
     * 拼接的渠道信息  给服务端使用.
     */
    protected String channelInfo;


    //模块名字
    private String moduleName;

    private Activity activity;
    /**
     * Changed only by initListener's two callbacks; login, pay, submitData and exit all read it.
     */
    private boolean hasInit = false;//是否已经初始化成功
    /**
     * Passed to initChannel; the subclass reports its channel init result here, and this forwards
     * it to the caller.
     */
    private IinitListener initListener = new IinitListener() {
        @Override
        public void initFailed(final String reason) {
            FLogger.w(TAG, "回调cp 渠道sdk初始化失败:" + reason);
            UIUtil.toastShortOnMain(activity, "初始化失败~" + reason);
            hasInit = false;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.initFailed("渠道初始化失败:" + reason);
                }
            });
        }

        @Override
        public void initSuc(Map<String, String> param) {
            FLogger.i(TAG, "渠道sdk初始化成功 :" + ((param != null) ? param.toString() : "null"));
            FLogger.w(TAG, "回调cp 渠道sdk初始化成功");
            hasInit = true;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.initSuc("");
                }
            });

        }
    };
    /**
     * Set in initModule before initChannel runs, so init callbacks find it assigned.
     */
    private ISdkListener globalListener;
    /**
     * Set true only by onLoginSuc; cleared by login failure, by onLogout and by confirming exit.
     */
    private boolean hasLogin = false;//用户是否已经登录成功
    private IloginStateListener iloginStateListener = new IloginStateListener() {
        @Override
        public void onLoginFailed(final String reason) {
            FLogger.w(TAG, "回调cp 登录失败:" + reason);
            hasLogin = false;
            UIUtil.toastShortOnMain(activity, reason);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLoginFailed("渠道登录失败:" + reason);
                }
            });
        }

        @Override
        public void onLoginSuc(final Map<String, String> params, INotifyListener notifyListener) {
            JSONObject loginObj = new JSONObject();
            // Example: channelId "3", subChannelId "7", app_id "100", sid "abc" gives
            // "3@7@100@abc"; a params map without "sid" makes the last part "null". Pay later
            // refuses to run while this is empty.
            channelInfo = channelId + "@" + subChannelId + "@" + app_id + "@" + params.get("sid");
            try {
                loginObj.put("gameId", app_id);
                loginObj.put("version", channel_version);
                loginObj.put("channel", channelInfo);
                loginObj.put("ext", "");

                // Channel params are copied after the fixed keys, so a channel key named gameId,
                // version, channel or ext overwrites the base value.
                for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                    loginObj.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                }

                // The subclass gets the live loginObj before it is serialized, so any keys it adds
                // or changes reach the caller's success result.
                if (notifyListener != null) {// 交给子类处理登录结果数据
                    notifyListener.onNotifySuccess(loginObj);
                }

            } catch (Exception e) {
                FLogger.Ex("jy_sdk", e);
            }
            // Also runs after an exception above, so success is still reported with whatever keys
            // were added before the failure.
            final String result = loginObj.toString();
            FLogger.w(TAG, "回调cp 登录成功:" + result);
            hasLogin = true;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLoginSuc(result);
                }
            });

        }

        @Override
        public void onLogout(final boolean isLogoutSuc) {
            FLogger.w(TAG, "回调cp 登出成功:" + isLogoutSuc);
            // Cleared whatever isLogoutSuc says.
            hasLogin = false;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLogout(isLogoutSuc);
                }
            });

        }
    };

    /**
     * 初始化渠道需要用到的参数
     */
    private void initParam() {
        // Manifest ints are prefixed with an empty string to store them as strings; all later
        // requests send these strings.
        app_id = "" + ManifestUtil.getMetaInt(activity, "jy_app_id");
        // Passed with the order params to OrderSignReq.buildParam and to ChUtil.
        appkey = ManifestUtil.getMetaString(activity, "jy_appkey");
        channelId = "" + ManifestUtil.getMetaInt(activity, "jy_channelId");
        subChannelId = "" + ManifestUtil.getMetaInt(activity, "jy_subChannelId");
        // Called during initModule before initChannel, so an override cannot rely on channel init
        // having happened.
        channel_version = getChannelVersion();
    }

    /*
    默认版本号
     */
    protected String getChannelVersion() {
        // Subclasses override this to report their channel SDK version, sent as "version" at login
        // and with order requests.
        return "1.0.0";
    }

    //各平台的退出
    @Override
    public final void exit(final Activity activity) {
        // Shared by the channel's own exit UI and the fallback dialog; only a confirm clears
        // hasLogin and calls onExit.
        IDialogListener listener = new IDialogListener() {
            @Override
            public void clickCancel() {

                FLogger.d(TAG, "点击了取消退出");
            }

            @Override
            public void clickConfirm() {
                hasLogin = false;
                FLogger.w(TAG, "回调cp 点击了确认退出");
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onExit();
                    }
                });
            }

            @Override
            public void onDismiss() {
                FLogger.d(TAG, "退出对话框消失");
            }
        };
        // Before init, exitChannel is skipped and the built-in dialog shows. After init, a
        // subclass returning false also falls back to the dialog.
        if (!hasInit || !exitChannel(activity, listener)) {
            NoticeDialog dialog = new NoticeDialog(activity, "确认退出", "继续游戏", "退出游戏", listener);
            dialog.show(NoticeDialog.TYPE_EXIT);
        }
    }

    /**
     * Return true when the channel shows its own exit flow and will drive the given listener.
     */
    protected abstract boolean exitChannel(Activity activity, IDialogListener listener);

    public String getJy_AppId() {
        return app_id;
    }


    public String getJy_channelId() {
        return channelId;
    }


    public String getJy_subChannelId() {
        return subChannelId;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    //各平台自己的初始化
    protected abstract void initChannel(Activity activity, IinitListener IinitListener);

    @Override
    public void initModule(final Activity activity, ISdkListener listener) {
        // Order matters: initParam needs the stored activity, and initChannel needs the parsed
        // ids. An exception in any step goes straight to the caller's listener, so hasInit stays
        // unchanged.
        try {
            globalListener = listener;
            this.activity = activity;
            initParam();
            initChannel(activity, initListener);

        } catch (Exception e) {// 初始化异常
            FLogger.e(TAG, " init error... " + e.getMessage());
            FLogger.Ex(TAG, e);
            UIUtil.toastShortOnMain(activity, "初始化异常." + e.getMessage());
            listener.initFailed("初始化异常." + e.getMessage());
        }
    }


    @Override
    public final void login(Activity activity) {
        // A second login while already logged in is dropped with only a log, and no callback
        // fires.
        if (!hasInit) {
            UIUtil.toastShortOnMain(activity, "初始化未完成...");
            return;
        }
        if (hasLogin) {
            FLogger.e(TAG, "已处于登录状态...");
            return;
        }
        //执行登录逻辑
        FLogger.i(TAG, "start loginChannel!");
        loginChannel(activity, iloginStateListener);
    }

    //各平台的登录
    protected abstract void loginChannel(Activity activity, IloginStateListener loginStateListener);

    @Override
    public final void logout(Activity activity, boolean isSwitch) {
        // hasLogin is not cleared here; it waits for the subclass to call onLogout.
        if (!hasLogin) {
            FLogger.e(TAG, "还未登录!");
            return;
        }
        FLogger.i(TAG, "开始渠道sdk登出...");
        logoutChannel(activity, isSwitch);
    }

    //各平台的登出
    protected abstract void logoutChannel(Activity activity, boolean isSwitch);

    //下单请求前调用, 子类返回非空的参数会合并到下单参数中
    protected Map<String, String> getChannelOrderSpecialParam(JyPayParams payParams) {
        // Entries returned here are put into the base order params afterwards, so they replace
        // base entries with the same key.
        return null;
    }

    @Override
    public final void pay(final Activity activity, final JyPayParams payParams) {

        if (!hasInit) {
            UIUtil.toastShortOnMain(activity, "未初始化成功，停止支付!");
            FLogger.e(TAG, "未初始化成功,停止支付!");
            return;
        }
        if (!hasLogin) {
            UIUtil.toastShortOnMain(activity, "未登录成功，停止支付!");
            FLogger.e(TAG, "未登录成功,停止支付!");
            return;
        }
        if (TextUtils.isEmpty(channelInfo)) {
            FLogger.e(TAG, "channelInfo is null !");
            return;
        }
        // Only a missing uid stops payment here; the next four checks just log and continue.
        if (TextUtils.isEmpty(payParams.getJyUid())) {
            FLogger.e(TAG, "uid is empty !");
            return;
        }
        if (TextUtils.isEmpty(payParams.getExtension())) {
            FLogger.e(TAG, "extension is empty !");
        }
        if (TextUtils.isEmpty(payParams.getProductName())) {
            FLogger.e(TAG, "productName is empty !");
        }
        String tem = payParams.getServerName();
        if (TextUtils.isEmpty(tem)) {
            FLogger.e(TAG, "serverName is empty !");
        }
        if (TextUtils.isEmpty(payParams.getRoleId())) {
            FLogger.e(TAG, "roleId is empty !");
        }
        if (TextUtils.isEmpty(payParams.getRoleName())) {
            FLogger.e(TAG, "roleName is empty !");
        }
        // The network call runs on a ThreadManager worker. Results come back through mHandler or
        // UIUtil.runUI.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = getChannelOrderSpecialParam(payParams);
                Map<String, String> baseParams = OrderSignReq.buildParam(activity, payParams, app_id, appkey, channelInfo, channel_version);

                if (params != null && params.size() > 0) {
                    baseParams.putAll(params);// 合并各自的参数..
                }
                String result = HttpRequest.post(ComConstants.getOrderUrl(), baseParams);
                try {
                    // Input that is not JSON, or a missing status, msg or extend key, throws into
                    // the catch below, which reports onPayFail.
                    JSONObject jsonObject = new JSONObject(result);
                    final int status = jsonObject.getInt("status");
                    String rmsg = jsonObject.getString("msg");
                    final String rext = jsonObject.getString("extend");
                    boolean swi = jsonObject.optBoolean("swi", false);// true 走 ChUtil 流程, false 直接调用渠道支付

                    if (status == 0) {
                        // Expects msg as "order@uid". For example, "A123@u9" gives order A123 and
                        // replaces the uid with u9. "A123@" splits to one element, so strings[1]
                        // throws and the catch reports failure. Status 0 with no "@" in msg starts
                        // no payment and sends no callback.
                        if (rmsg != null && rmsg.contains("@")) {
                            String[] strings = rmsg.split("@");
                            String order = strings[0];
                            String uid = strings[1];
                            payParams.setJyUid(uid);
                            payParams.setJyOrder(new JyOrder(order, rext));
                            FLogger.i(TAG, "start payChannel!");
                            if (swi) {
                                // Posted to mHandler so the payment path runs on the handler's
                                // thread instead of the worker.
                                Message message = new Message();
                                message.what = TYPE_CHA_PAY;
                                message.obj = payParams;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = TYPE_PAY_CHANNEL;
                                message.obj = payParams;
                                mHandler.sendMessage(message);
                            }
                        }
                    } else {
                        FLogger.w(TAG, "回调cp 创建订单失败 status:" + status);
                        UIUtil.runUI(activity, new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.put("orderId", payParams.getOrderId());
                                    jo.put("ext", "创建订单失败 status:" + status);
                                } catch (Exception e) {
                                    FLogger.Ex(TAG, e);
                                }
                                globalListener.onPayFail(jo.toString());
                            }
                        });
                    }
                } catch (final Exception e) {
                    FLogger.Ex(TAG, e);
                    FLogger.w(TAG, "回调cp 创建订单失败 " + e.getMessage());
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("orderId", payParams.getOrderId());
                                jo.put("ext", "" + e.getMessage());
                            } catch (Exception ex) {
                                FLogger.Ex(TAG, ex);
                            }
                            globalListener.onPayFail(jo.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this object. Both branches pay with the activity stored by initModule, not the one given to
     * pay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final JyPayParams jyPayParams = (JyPayParams) msg.obj;
            switch (msg.what) {
                case TYPE_CHA_PAY:
                    // If ChUtil reports an error, payment falls back to the subclass's own
                    // payChannel with the same params.
                    ChUtil.OnErrorLisenter listenter = new ChUtil.OnErrorLisenter() {
                        @Override
                        public void onError() {
                            FLogger.e(TAG, "onError");
                            //发生异常后再进行原生支付调用.
                            MyPayListener myPayListener = new MyPayListener(jyPayParams.getOrderId());
                            payChannel(activity, jyPayParams, myPayListener);

                        }
                    };
                    // ChUtil receives the same app id and key used for the order request.
                    new ChUtil(listenter).startCh(activity, app_id, appkey, jyPayParams);
                    break;
                case TYPE_PAY_CHANNEL:
                    String orderid = jyPayParams.getOrderId();
                    MyPayListener myPayListener = new MyPayListener(orderid);
                    payChannel(AbsChannelSdk.this.activity, jyPayParams, myPayListener);
                    break;
            }
        }
    };

    //各平台的支付
    protected abstract void payChannel(final Activity activity, JyPayParams payParams, IpayListener payListener);

    @Override
    public void setModuleName(String name) {
        moduleName = name;
    }

    //各平台的数据提交
    protected abstract void submitChannelData(Activity activity, JyUserExtraData extraData);

    @Override
    public final void submitData(Activity activity, JyUserExtraData submitGameData) {
        // Requires init but not login; only an empty uid stops the submit.
        if (!hasInit) {
            FLogger.e(TAG, "has not init ");
            return;
        }
        if (TextUtils.isEmpty(submitGameData.getJyUid())) {
            FLogger.e(TAG, "uid is empty !");
            return;
        }
        // Concatenating with an empty string turns a null server name into "null", which is not
        // empty, so only an empty name is logged.
        String tem = "" + submitGameData.getServerName();
        if (TextUtils.isEmpty(tem)) {
            FLogger.e(TAG, "serverName is empty !");
        }
        if (TextUtils.isEmpty(submitGameData.getRoleId())) {
            FLogger.e(TAG, "roleId is empty !");
        }
        if (TextUtils.isEmpty(submitGameData.getRoleName())) {
            FLogger.e(TAG, "roleName is empty !");
        }
        FLogger.i(TAG, "start submitChannelData!");
        submitChannelData(activity, submitGameData);

    }

    /**
     * Wraps each channel payment result with the order id and forwards it to the caller's
     * listener.
     */
    private class MyPayListener implements IpayListener {
        private String orderId;

        public MyPayListener(String orderId) {
            this.orderId = orderId;
        }

        /**
         * Example: orderId "A123" and msg "ok" give {"orderId":"A123","ext":"ok"}.
         */
        public String getRmsg(String msg) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("orderId", orderId);
                jo.put("ext", msg);
            } catch (Exception e) {
                FLogger.Ex(TAG, e);
            }
            return jo.toString();
        }

        @Override
        public void onPayFail(final String msg) {
            FLogger.w(TAG, "回调cp 支付失败:" + msg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onPayFail(getRmsg(msg));
                }
            });
        }

        @Override
        public void onPaySuc(final String msg) {
            FLogger.w(TAG, "回调cp 支付成功:" + msg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onPaySuc(getRmsg(msg));
                }
            });
        }

    }
}
