/*
 * Shows a Fragment subclass named by the launching intent, filling a FrameLayout that covers the
 * whole screen. pluginType picks where the class comes from: TYPE_LOCAL uses the app's own class
 * path, TYPE_DEX a dex file loaded through DexClassLoader, and 0 finishes the activity at once. In
 * both branches the fragment receives pluginKeyId and pluginParam as arguments. A failure to load
 * it finishes the activity and calls the listener that showJyPro stored.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import dalvik.system.DexClassLoader;

import jy.sdk.common.utils.misc.FLogger;

public class JyProActivity extends Activity {

	private Activity context;
	private FrameLayout mContentView;
	/**
	 * The container needs an id so that the fragment transaction's replace can find it, and id 1
	 * is used for that.
	 */
	private int mContentViewId = 1;
    /**
     * Static so that showJyPro, which runs before this activity exists, can hand the listener
     * over, and it stays set until the next showJyPro call replaces it.
     */
    private static ChUtil.OnErrorLisenter onErrorLisenter;
    private String TAG = "jy_sdk";

	public static final int TYPE_DEX = 1;
	public static final int TYPE_LOCAL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		initContentView();
		initPlugin();
		FLogger.e(TAG, "onCreate");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		FLogger.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onDestroy() {
    	FLogger.e(TAG, "onDestroy");
    	super.onDestroy();
    }

    /**
     * The listener is stored before the launch so that initPlugin can reach it if loading fails.
     */
    public static void showJyPro(final Activity activity,Intent data,ChUtil.OnErrorLisenter onErrorLisenter_) {
		onErrorLisenter = onErrorLisenter_ ;
		activity.startActivity(data);
	}

	private void initContentView() {
		mContentView = new FrameLayout(context);
		mContentView.setId(mContentViewId);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(mContentView, layoutParams);
	}

	private void initPlugin() {
		int pluginType = this.getIntent().getIntExtra("pluginType", 0);
		String pluginName = this.getIntent().getStringExtra("pluginName");
		if (pluginType == 0) {
			FLogger.e(TAG, "不支持的启动方式");
			this.finish();
			return;
		}

		if (pluginType == TYPE_LOCAL) {
			try {
				FLogger.d(TAG, "内部启动");
				Class<?> preFragmentClass = Class.forName(pluginName);
				Fragment fragment = (Fragment) preFragmentClass.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("pluginKeyId", this.getIntent().getStringExtra("pluginKeyId"));
				bundle.putString("pluginParam", this.getIntent().getStringExtra("pluginParam"));
				fragment.setArguments(bundle);
				// commitAllowingStateLoss avoids the IllegalStateException that commit throws once
				// the activity's state has been saved.
				getFragmentManager().beginTransaction().replace(mContentViewId, fragment).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
				this.finish();
				if (onErrorLisenter != null) {
					onErrorLisenter.onError();
				}
			}

		} else if (pluginType == TYPE_DEX) {
			FLogger.d(TAG, "外部动态加载");
			String dexPath = this.getIntent().getStringExtra("dexPath");
			String dexDir = this.getIntent().getStringExtra("dexDir");
			try {
				// dexDir receives the optimized output, and the app's class loader acts as parent,
				// so the loaded class resolves Fragment and the other types against classes
				// already in the app.
				DexClassLoader classLoader = new DexClassLoader(dexPath, dexDir, null, getClassLoader());
				Class<?> loadClass = classLoader.loadClass(pluginName);
				Fragment fragment = (Fragment) loadClass.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("pluginKeyId", this.getIntent().getStringExtra("pluginKeyId"));
				bundle.putString("pluginParam", this.getIntent().getStringExtra("pluginParam"));
				fragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(mContentViewId, fragment).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
				this.finish();
				if (onErrorLisenter != null) {
					onErrorLisenter.onError();
				}
			}
		}
	}
	
	
	
	 
}
