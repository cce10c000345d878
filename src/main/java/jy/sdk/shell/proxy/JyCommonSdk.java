/*
 * Gives the host game one entry point. The jy-prefixed methods forward account, payment and data
 * calls to the channel module, and the on* methods forward Application and Activity lifecycle
 * events to the JyPlatformLifecycle singleton. The channel module is looked up only in
 * onApplicationCreate, so that call must come first. Until then every module call only logs,
 * except jyInit, which reports initFailed to its listener. optcApi reaches channel methods outside
 * ICommonInterface by reflection.
 */
package jy.sdk.shell.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.module.ModuleFactory;

public class JyCommonSdk {
    /**
     * Static, so shared by every caller; it is assigned only in onApplicationCreate and stays null
     * if the factory could not load the module.
     */
    private static ICommonInterface channelModule;
    private static volatile JyCommonSdk instance;

    private JyCommonSdk() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the lock lets only one thread create it.
     */
    public static JyCommonSdk getInstance() {
        if (instance == null) {
            synchronized (JyCommonSdk.class) {
                if (instance == null) {
                    instance = new JyCommonSdk();
                }
            }
        }
        return instance;
    }

    public void jyExit(Activity activity) {
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyExit,channelModule == null");
        } else {
            channelModule.exit(activity);
        }
    }

    /**
     * Checks run in order: a null activity or listener is only logged and gets no callback, and
     * only when both are present does a missing module reach the listener as initFailed.
     */
    public void jyInit(Activity activity, ISdkListener listener) {
        if (activity == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyInit, activity 参数为空!");
        } else if (listener == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyInit listener 参数为空!");
        } else if (channelModule == null) {
            listener.initFailed("拉起 渠道sdk失败");
        } else {
            channelModule.initModule(activity, listener);
        }
    }

    public void jyLogin(Activity activity) {
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyLogin,channelModule == null");
        } else {
            channelModule.login(activity);
        }
    }

    public void jyLogout(Activity activity, boolean isSwitch) {
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyLogout,channelModule == null");
        } else {
            channelModule.logout(activity, isSwitch);
        }
    }

    /**
     * A null payParams is rejected before the module check, so it is logged even when no module is
     * loaded; activity is not checked and is passed straight to the module.
     */
    public void jyPay(Activity activity, JyPayParams payParams) {
        if (payParams == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyPay,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyPay,channelModule == null");
        } else {
            channelModule.pay(activity, payParams);
        }
    }

    public void jySubmitData(Activity activity, JyUserExtraData userExtraData) {
        if (userExtraData == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jySubmitData,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jySubmitData,channelModule == null");
        } else {
            channelModule.submitData(activity, userExtraData);
        }
    }

    /**
     * The lifecycle forwarders below never touch the channel module, so they run even when loading
     * it failed.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JyPlatformLifecycle.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onApplicationAttachBaseContextInApplication(Application application, Context context) {
        JyPlatformLifecycle.getInstance().onApplicationAttachBaseContext(application, context);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration configuration) {
        JyPlatformLifecycle.getInstance().onApplicationConfigurationChanged(application, configuration);
    }

    public void onApplicationCreate(Application application) {
        // The module is resolved before the lifecycle dispatch, so it is in place when listeners
        // see application creation; the Application serves as the Context for reading the
        // manifest.
        channelModule = ModuleFactory.getInstance().getChannelModule(application);
        JyPlatformLifecycle.getInstance().onApplicationCreate(application);
    }

    public void onApplicationTerminate(Application application) {
        JyPlatformLifecycle.getInstance().onTerminate(application);
    }

    public void onBackPressed(Activity activity) {
        JyPlatformLifecycle.getInstance().onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        JyPlatformLifecycle.getInstance().onConfigurationChanged(activity, configuration);
    }

    public void onDestroy(Activity activity) {
        JyPlatformLifecycle.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        JyPlatformLifecycle.getInstance().onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        JyPlatformLifecycle.getInstance().onPause(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        JyPlatformLifecycle.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onRestart(Activity activity) {
        JyPlatformLifecycle.getInstance().onRestart(activity);
    }

    public void onResume(Activity activity) {
        JyPlatformLifecycle.getInstance().onResume(activity);
    }

    public void onStart(Activity activity) {
        JyPlatformLifecycle.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        JyPlatformLifecycle.getInstance().onStop(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        JyPlatformLifecycle.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * Calls the public method named methodName, which must take one String, on the module's class,
     * passing param. If no module is loaded, this silently does nothing; any reflection failure is
     * logged.
     */
    public void optcApi(String methodName, String param) {
        if (channelModule == null) {
            return;
        }
        try {
            // Looks the method up on the class named by getModuleName, which ModuleFactory set to
            // the loaded class name, and invokes it on the module; getMethod finds only public
            // methods, and a missing method or one that throws lands in the catch.
            Class.forName(channelModule.getModuleName()).getMethod(methodName, String.class).invoke(channelModule, param);
        } catch (Exception e) {
            FLogger.e("jy_sdk", "执行渠道特殊api异常");
            FLogger.Ex("jy_sdk", e);
        }
    }
}
