/*
 * Routes Android application and activity lifecycle events from a host app to a single channel
 * module obtained from ModuleFactory. onApplicationAttachBaseContext must run first. It installs
 * MultiDex and fetches the module. Depending on which interfaces the module implements, it stores
 * the module as the IApplication handler and registers it with an ActivityCallBacks dispatcher.
 * Every later application and activity method forwards only when those fields are set, so if the
 * lookup failed the calls do nothing. One shared instance, reached through getInstance, holds this
 * state.
 */
package jy.sdk.shell.proxy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import jy.sdk.common.ReleasePro;
import jy.sdk.common.components.ChUtil;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.shell.callback.ActivityCallBacks;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.module.ModuleFactory;

public class JyPlatformLifecycle {
	/**
	 * Marked volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile JyPlatformLifecycle instance;

	private ActivityCallBacks activityCallBacks;
	private IApplication iAppication;

	private JyPlatformLifecycle() {

	}

	/**
	 * Finds the running process's name by matching this process's pid against the running-process
	 * list, and returns null if no entry has that pid.
	 */
	private String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				processName = appProcess.processName;
				break;
			}
		}
		return processName;
	}

	public static JyPlatformLifecycle getInstance() {
		// Checks once without locking, then again under the class lock, so two threads that both
		// pass the first check cannot each create an instance.
		if (instance == null) {
			synchronized (JyPlatformLifecycle.class) {
				if (instance == null) {
					instance = new JyPlatformLifecycle();
				}
			}
		}
		return instance;
	}

	private void setActivityLife(ICommonInterface iCommonInterface) {
		// The dispatcher is created on the first call even when the module does not implement
		// IActivityCallback; in that case nothing is added to it here.
		if (activityCallBacks == null) {
			FLogger.e("jy_sdk", "setActivityLife");
			activityCallBacks = new ActivityCallBacks();
		}
		if (iCommonInterface instanceof IActivityCallback) {
			IActivityCallback iActivityCallback = (IActivityCallback) iCommonInterface;
			activityCallBacks.addActivityCallBack(iActivityCallback);
			FLogger.e("jy_sdk", "setActivityLife addActivityCallBack");

		}
	}

	private void setAppliactionLife(Application application, Context base, ICommonInterface iCommonInterface) {
		// Only the first IApplication module is kept, so on repeated calls onAttachBaseContext
		// goes to that stored module, not to the argument.
		if (iAppication == null) {
			if (iCommonInterface instanceof IApplication) {
				iAppication = (IApplication) iCommonInterface;
			}
		}
		if (iAppication != null) {
			iAppication.onAttachBaseContext(application, base);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (activityCallBacks != null) {
			activityCallBacks.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onApplicationAttachBaseContext(Application application, Context base) {
		Log.v("jy_sdk", "Application attachBaseContext");
		// Installed before anything else so that classes loaded afterwards, including the channel
		// module, can come from secondary dex files.
		MultiDex.install(application);
		ICommonInterface iCommonInterface = ModuleFactory.getInstance().getChannelModule(application);
		// On a null module both fields stay unset, which makes every later forwarding method a
		// no-op.
		if (iCommonInterface == null) {
			Log.e("jy_sdk", "渠道sdk对接实例化失败,channelModule is null");
			return;
		} else {
			Log.e("jy_sdk", "渠道sdk对接实例化成功,类名:" + iCommonInterface.getModuleName());

		}
		setAppliactionLife(application, base, iCommonInterface);
		setActivityLife(iCommonInterface);
	}

	public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
		Log.v("jy_sdk", "Application onConfigurationChanged");
		if (iAppication != null) {
			iAppication.onConfigurationChanged(application, newConfig);
		}
	}

	public void onApplicationCreate(Application application) {
		Log.v("jy_sdk", "Application onCreate");
		// The module's onCreate runs before ResUtils, FLogger and ChUtil are initialised here, so
		// they are not yet set up by this method when it runs.
		if (iAppication != null) {
			iAppication.onCreate(application);
		}
		ResUtils.init(application);
		FLogger.init(ReleasePro.SHOW_LOG);
		ChUtil.initDex(application);

	}

	public void onBackPressed(Activity activity) {
		if (activityCallBacks != null) {
			activityCallBacks.onBackPressed(activity);
		}
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		if (activityCallBacks != null) {
			activityCallBacks.onConfigurationChanged(activity, newConfig);
		}
	}

	public void onDestroy(Activity activity) {
		if (activityCallBacks != null) {
			activityCallBacks.onDestroy(activity);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		if (activityCallBacks != null) {
			activityCallBacks.onNewIntent(activity, intent);
		}
	}

	public void onPause(Activity activity) {
		if (activityCallBacks != null) {
			activityCallBacks.onPause(activity);
		}
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		if (activityCallBacks != null) {
			activityCallBacks.onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
		}
	}

	public void onRestart(Activity activity) {
		if (activityCallBacks != null) {
			activityCallBacks.onRestart(activity);
		}
	}

	public void onResume(Activity activity) {
		if (activityCallBacks != null) {
			activityCallBacks.onResume(activity);
		}
	}

	public void onStart(Activity activity) {
		if (activityCallBacks != null) {
			activityCallBacks.onStart(activity);
		}
	}

	public void onStop(Activity activity) {
		if (activityCallBacks != null) {
			activityCallBacks.onStop(activity);
		}
	}

	public void onTerminate(Application application) {
		Log.v("jy_sdk", "Application onTerminate");
		if (iAppication != null) {
			iAppication.onTerminate(application);
		}
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		if (activityCallBacks != null) {
			activityCallBacks.onWindowFocusChanged(activity, hasFocus);
		}
	}
}
