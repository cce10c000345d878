/*
 * Splash activity that hands off to the app's entry activity, whose class is named by the
 * jy_entryactivity meta-data. If the channel module from ModuleFactory implements
 * IwelcomeActivityProxy, its proxy receives onCreate and each later lifecycle event, and without a
 * splash picture its callback triggers the hand-off. With jy_splash_pic set, a background for the
 * current orientation fades in and the hand-off follows when the animation ends.
 * goCpLauncherActivity acts at most once, because both the animation and the proxy callbacks can
 * call it.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.shell.callback.ICommonCallBack;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.module.ModuleFactory;

public class JyWelcomeActivity extends Activity {
	private Activity activity;
	private IwelcomeActivityProxy.IwelcomeActivityLifeCycle proxy;
	private String thisActvityName;
	private String TAG = "jy_sdk" ;
	private boolean hasPic = false ;
	/**
	 * Set on the first hand-off so that later calls return early.
	 */
	private boolean hasEnter ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Launched again from the launcher while the task already exists
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Log.w(TAG, "launcher muddledness");
			this.finish();
			return;
		}
		activity = this;
		ICommonInterface commonModule =  ModuleFactory.getInstance().getChannelModule(activity);
		hasPic = ManifestUtil.getMetaBoolean(activity, "jy_splash_pic", false);

		if (commonModule != null && (commonModule instanceof IwelcomeActivityProxy)) {
			IwelcomeActivityProxy welcomeActivityProxy = (IwelcomeActivityProxy) commonModule;
			if (welcomeActivityProxy != null) {
				proxy = welcomeActivityProxy.getProxy();
				proxy.welcomeActivityOnCreate(activity, new ICommonCallBack() {

					@Override
					public void onFailed(int code, String msg) {
						FLogger.e(TAG, "code:" + code + " msg:" + msg);
						// With a picture, the end of the animation drives the hand-off instead, so
						// the callback only logs.
						if (!hasPic) {
							goCpLauncherActivity();
						}
					}

					@Override
					public void onSuccess(int code, String msg) {
						FLogger.d(TAG, "code:" + code + " msg:" + msg);
						if (!hasPic) {
							goCpLauncherActivity();
						}
					}
				});
			}
		}
		if (hasPic) {
			// Fades from half to full opacity over 1500 ms, and onAnimationEnd then hands off.
			Animation animation = new AlphaAnimation(0.5f, 1.0f);
			animation.setDuration(1500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FLogger.d(TAG, "onAnimationEnd");
					goCpLauncherActivity();
				}
			});


			Drawable drawable_background = null;
			// In Configuration, orientation 2 is landscape and 1 is portrait, and any other value
			// leaves the drawable null.
			int levelX=getResources().getConfiguration().orientation;
			FLogger.d(TAG, "ori:"+levelX);
			if(levelX==2){
				drawable_background =ResUtils.getInstance().getDrawable("jy_commonsdk_welecome_land");
			}else if(levelX==1){
				drawable_background =ResUtils.getInstance().getDrawable("jy_commonsdk_welecome");
			}  
			// When no drawable matches, the splash is skipped and the hand-off happens at once.
			if (drawable_background == null) {
				goCpLauncherActivity();
			} else {
				FrameLayout contentView = new FrameLayout(this);
				contentView.setBackground(drawable_background);
				contentView.setAnimation(animation);
				setContentView(contentView);
			}
		} else {
			FLogger.d(TAG, " this channel hasPic :" + hasPic + " ");
			// Without a picture and without a proxy nothing else would call the hand-off, so it
			// runs here, while with a proxy its callback does it.
			if (proxy == null) {
				goCpLauncherActivity();
			}
		}

	}

	private void goCpLauncherActivity() {
		try {
			if (hasEnter) {
				FLogger.w(TAG, "goCpLauncherActivity return!");
				return;
			}
			hasEnter = true;
			// A missing meta-data value or class makes forName throw, and the exception is only
			// logged. Because hasEnter is already true, later calls return without retrying and
			// the splash stays open.
			String cpLauncher = ManifestUtil.getMetaString(activity, "jy_entryactivity");
			Class<?> launchClass = Class.forName(cpLauncher);
			Intent it = new Intent();
			it.setClass(this, launchClass);
			startActivity(it);
			// Finishing after startActivity takes the splash off the back stack.
			finish();
		} catch (Exception ee) {
			FLogger.Ex(TAG, ee);
		}
	}

	/**
	 * Each lifecycle override from here on calls super first and then forwards to the proxy, but
	 * only when onCreate obtained one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (proxy != null) {
			proxy.welcomeActivityOnActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first, so the activity is already finishing by the time the proxy hears of
		// the back press.
		super.onBackPressed();
		if (proxy != null) {
			proxy.onBackPressed(activity);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (proxy != null) {
			proxy.welcomeActivityOnConfigurationChanged(activity, newConfig);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (proxy != null) {
			proxy.welcomeActivityOnDestroy(activity);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (proxy != null) {
			proxy.welcomeActivityOnNewIntent(activity, intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (proxy != null) {
			proxy.welcomeActivityOnPause(activity);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (proxy != null) {
			proxy.welcomeActivityOnRequestPermissionResult(activity, requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (proxy != null) {
			proxy.welcomeActivityOnRestart(activity);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (proxy != null) {
			proxy.welcomeActivityOnResume(activity);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (proxy != null) {
			proxy.welcomeActivityOnStart(activity);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (proxy != null) {
			proxy.welcomeActivityOnStop(activity);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (proxy != null) {
			proxy.welcomeActivityOnWindowFocusChanged(activity, hasFocus);
		}
	}

}
