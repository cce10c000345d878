/*
 * Shows the user agreement page from GameService.initInfo.userpro in a web view inside a dialog
 * sized to the screen. initView sizes the container and builds the web view through resetLayout,
 * then registers a dismiss listener that reopens the matching login screen in LoginActivity based
 * on the "type" argument. The page can close the dialog through close on the "android" JavaScript
 * bridge, and onDestroy tears the web view down.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.widget.MyWebView;

public class ProtocalFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {

	private MyWebView webView;
	
	private FrameLayout fl_content;
	
	/**
	 * Values for the "type" argument: 1 and 2 reopen the login main screen with the account or
	 * phone check on dismiss, while 3, used by registration, and any other value reopen nothing.
	 */
	public static final int TYPE_OPEN_LOGIN_MAIN_ACCOUNT = 1;
	public static final int TYPE_OPEN_LOGIN_MAIN_PHONE = 2;
	public static final int TYPE_OPEN_NORMAL_REG = 3;

	@Override
	public String getLayoutName() {
		return "jy_protocal";
	}

	@Override
	public void initView(View view) {
		FLogger.d("jy_sdk","initView");
		
		fl_content = view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
		
		resetLayout(fl_content);
		
		setFragmentDismissListener(new OnFragmentDismissListener() {
			@Override
			public void onFragmentDismiss(int code) {
				
				// Without arguments nothing is reopened; a bundle lacking "type" falls back to
				// TYPE_OPEN_LOGIN_MAIN_ACCOUNT.
				if(getArguments()==null){
					return;
				}
				
				int type = getArguments().getInt("type", TYPE_OPEN_LOGIN_MAIN_ACCOUNT);
				switch (type) {
				case TYPE_OPEN_LOGIN_MAIN_ACCOUNT:
					((LoginActivity)mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
					break;
				case TYPE_OPEN_LOGIN_MAIN_PHONE:
					((LoginActivity)mActivity).showLoginMainFragment(LoginMainFragment.CHECK_PHONE);
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * Width is 4/5 of the screen in portrait and 2/5 in landscape, height always 5/6, with integer
	 * division; for example a 1080x1920 portrait screen gives 864 by 1600.
	 */
	private void resetLayout(FrameLayout fl_content) {
		FLogger.d("jy_sdk","resetLayout");
		boolean vertical = UIUtil.isOritationVertical(mActivity);
		int screenWidth = UIUtil.getScreenWidth(mActivity);
		int screenHeight = UIUtil.getScreenHeight(mActivity);
		
		ViewGroup.LayoutParams lp =  fl_content.getLayoutParams();
		
		if(vertical){
			lp.width = screenWidth*4/5;
		}else{
			lp.width = screenWidth*2/5;
		}
		
		lp.height = screenHeight*5/6;
		fl_content.setLayoutParams(lp);
		
		final ProgressLoading progressLoading = new ProgressLoading();
		progressLoading.setCancelable(false);
		// Closed by onProgressChanged once loading reaches 100.
		progressLoading.show(getFragmentManager(), "ProtocalFragment");
		
		webView = new MyWebView(mActivity);
		
		//添加JS支持
		webView.addJavascriptInterface(this, "android");
		
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					progressLoading.dismiss();
				}
			}
		});
		
		// Loading starts before the web view is attached; it is added to the container on the next
		// line.
		webView.loadUrl(GameService.initInfo.userpro);
		
		fl_content.addView(webView);
	}
	
	@JavascriptInterface
	public void close(){
		FLogger.d(TAG, "close called");
		this.dismiss();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		FLogger.d(TAG,"onConfigurationChanged");
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves every key, including back, to the dialog's normal handling.
		return false;
	}

	@Override
	public void onDestroy() {
		destoryWebView();
		super.onDestroy();
	}
	
	/**
	 * Detaches, blanks and destroys the web view, then nulls it so a repeat call does nothing;
	 * exceptions are only printed.
	 */
	private void destoryWebView() {
		try {
			// 销毁webview
			if (webView != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				webView.clearHistory();
				webView.getSettings().setJavaScriptEnabled(false);
				webView.clearFormData(); //清除自动完成填充的表单数据 
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(getDialog()!=null&&getDialog().getWindow()!=null){
			getDialog().setOnKeyListener(this);
		}
	}
}
