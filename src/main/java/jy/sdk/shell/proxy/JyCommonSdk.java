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

/**
 * Facade that games call. Every call is forwarded to the channel module or to JyPlatformLifecycle.
 */
public class JyCommonSdk {
    /**
     * Set only in onApplicationCreate. Until then, every jy* call logs an error and does nothing,
     * except jyInit, which reports initFailed.
     */
    private static ICommonInterface channelModule;
    private static volatile JyCommonSdk instance;

    private JyCommonSdk() {
    }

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
        ICommonInterface iCommonInterface = channelModule;
        if (iCommonInterface == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyExit,channelModule == null");
        } else {
            iCommonInterface.exit(activity);
        }
    }

    public void jyInit(Activity activity, ISdkListener listener) {
        if (activity == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyInit, activity \u53c2\u6570\u4e3a\u7a7a!");
        } else if (listener == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyInit listener \u53c2\u6570\u4e3a\u7a7a!");
        } else if (channelModule == null) {
            listener.initFailed("\u62c9\u8d77 \u6e20\u9053sdk\u5931\u8d25");
        } else {
            channelModule.initModule(activity, listener);
        }
    }

    public void jyLogin(Activity activity) {
        ICommonInterface iCommonInterface = channelModule;
        if (iCommonInterface == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyLogin,channelModule == null");
        } else {
            iCommonInterface.login(activity);
        }
    }

    public void jyLogout(Activity activity, boolean z) {
        ICommonInterface iCommonInterface = channelModule;
        if (iCommonInterface == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyLogout,channelModule == null");
        } else {
            iCommonInterface.logout(activity, z);
        }
    }

    public void jyPay(Activity activity, JyPayParams payParams) {
        if (payParams == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyPay,\u53c2\u6570\u4e3a\u7a7a!");
            return;
        }
        ICommonInterface iCommonInterface = channelModule;
        if (iCommonInterface == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyPay,channelModule == null");
        } else {
            iCommonInterface.pay(activity, payParams);
        }
    }

    public void jySubmitData(Activity activity, JyUserExtraData userExtraData) {
        if (userExtraData == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jySubmitData,\u53c2\u6570\u4e3a\u7a7a!");
            return;
        }
        ICommonInterface iCommonInterface = channelModule;
        if (iCommonInterface == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jySubmitData,channelModule == null");
        } else {
            iCommonInterface.submitData(activity, userExtraData);
        }
    }

    public void onActivityResult(Activity activity, int i, int i2, Intent intent) {
        JyPlatformLifecycle.getInstance().onActivityResult(activity, i, i2, intent);
    }

    public void onApplicationAttachBaseContextInApplication(Application application, Context context) {
        JyPlatformLifecycle.getInstance().onApplicationAttachBaseContext(application, context);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration configuration) {
        JyPlatformLifecycle.getInstance().onApplicationConfigurationChanged(application, configuration);
    }

    /**
     * Must run before any jy* call, because this is where the channel module gets resolved.
     */
    public void onApplicationCreate(Application application) {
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

    public void onRequestPermissionsResult(Activity activity, int i, String[] strArr, int[] iArr) {
        JyPlatformLifecycle.getInstance().onRequestPermissionsResult(activity, i, strArr, iArr);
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

    public void onWindowFocusChanged(Activity activity, boolean z) {
        JyPlatformLifecycle.getInstance().onWindowFocusChanged(activity, z);
    }

    /**
     * Calls the public method named str, which must take one String, on the module's class,
     * passing str2. If no module is loaded, this silently does nothing; any reflection failure is
     * logged.
     */
    public void optcApi(String str, String str2) {
        ICommonInterface iCommonInterface = channelModule;
        if (iCommonInterface == null) {
            return;
        }
        try {
            Class.forName(iCommonInterface.getModuleName()).getMethod(str, String.class).invoke(channelModule, str2);
        } catch (Exception e) {
            FLogger.e("jy_sdk", "\u6267\u884c\u6e20\u9053\u7279\u6b8aapi\u5f02\u5e38");
            FLogger.Ex("jy_sdk", e);
        }
    }
}
