/*
 * Hosts a payment web page in a dialog, hands pay-app links off to external apps and reports the
 * outcome to PayActivity.ipayListener when the fragment is destroyed. initView builds the web
 * view, shows a non-cancelable loading dialog that the progress callback closes at 100, reads url
 * and jyOrderId from the arguments and loads the page. The page talks back through the "android"
 * JavaScript bridge. setPayType records the chosen payment in mPayType, onResume hands it back to
 * the page through csFocusCallback, and onDestroy turns it into onPayQuery or onPayFail.
 */
package jy.sdk.gamesdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.widget.MyWebView;

public class PayFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {
	private MyWebView webView;
	String url;
	/**
	 * Set by the page through setPayType and cleared when a pay app cannot be launched; null or
	 * empty at destroy time is reported as a cancelled payment, anything else as a query for
	 * jyOrderId.
	 */
	private String mPayType = null;
	/**
	 * Read from the "jyOrderId" argument; sent with every launch-failure upload and passed to
	 * onPayQuery on destroy.
	 */
	String jyOrderId ;

	@Override
	public String getLayoutName() {
		return "jy_pay_main";
	}

	private FrameLayout fl_content;
	@Override
	public void initView(View view) {
		fl_content = view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
		webView = new MyWebView(mActivity);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示  
		webView.setVerticalScrollBarEnabled(false); //垂直不显示 
		
		final ProgressLoading progressLoading = new ProgressLoading();
		progressLoading.setCancelable(false);
		// Stays up until onProgressChanged reaches 100, or until the argument check below fails.
		progressLoading.show(getFragmentManager(), "PayFragment");
		
		fl_content.addView(webView);
				
		webView.setWebViewClient(new WebViewClient(){
			
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
             // Returning true stops the web view from loading the link itself; only weixin pay
             // links and links accepted by parsezfb are consumed, and every other URL returns
             // false and loads in the page.
             @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
       
            	FLogger.d(TAG, "准备加载:"+url);
            	
            	if(url.startsWith("weixin://wap/pay?")){
            		
            		FLogger.d(TAG, "start wx");
            		
            		try {
	            		Intent intent = new Intent(); 
	            		intent.setAction(Intent.ACTION_VIEW);
	            		intent.setData(Uri.parse(url));
	        			startActivity(intent);
            		} catch (Exception e) {
						FLogger.Ex(TAG, e);
						
						// The error, package name, order id and url are uploaded first. A "No
						// Activity found" message means no installed app handles the link, so the
						// pay type is cleared (a cancel is reported on destroy) and the dialog
						// stays open; any other failure closes the dialog.
						ApiClient.getInstance().sdkDataUpload(mActivity, 
								new DataInfo(2,2,e.toString(),mActivity.getPackageName(),jyOrderId,url));
						//弹出提示
						if(e.getMessage()!=null&&e.getMessage().contains("No Activity found")){
							UIUtil.toastShortOnMain(mActivity, "微信未安装或者版本太低。");
							setPayType(null);
							return true;
						}
						//关闭界面
						dismiss();
					}
                	return true;  
                }  
                
                if (parsezfb(url)) {
                	
                	FLogger.d(TAG, "start zfb");
                	
					Intent intent;
					try {
						intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						
						// Same failure handling as the weixin branch, differing only in the second
						// DataInfo code.
						ApiClient.getInstance().sdkDataUpload(mActivity, 
								new DataInfo(2,3,e.toString(),mActivity.getPackageName(),jyOrderId,url));
						
						FLogger.Ex(TAG, e);
						//弹出提示
						if(e.getMessage()!=null&&e.getMessage().contains("No Activity found")){
							UIUtil.toastShortOnMain(mActivity, "支付宝未安装或者版本太低。");
							setPayType(null);
							return true;
						}
						//关闭界面
						dismiss();
					}
					return true;
				}
                
				 return false;          
            }
		});

		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Can fire more than once at 100; the loading dialog is dismissed on each of those
				// calls.
				if (newProgress >= 100) {
					progressLoading.dismiss();
				}
			}

		});


		//添加JS支持
		webView.addJavascriptInterface(this, "android");

		// A missing bundle, url or order id aborts loading; for example, a valid url with an empty
		// jyOrderId still shows the failure toast and closes the dialog.
		Bundle data = getArguments();
		if(data == null || TextUtils.isEmpty(data.getString("url")) || TextUtils.isEmpty(data.getString("jyOrderId")))
		{
			UIUtil.toastShortOnMain(mActivity, "生成支付请求失败!");
			progressLoading.dismiss();
			// closed once it is shown, as a dialog cannot be dismissed while it is being created
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			return;
		}else{
			url = data.getString("url");
			jyOrderId = data.getString("jyOrderId");
		}

		FLogger.d(TAG, "url:"+url);
		webView.loadUrl(url);
	}
	
	/**
	 * True for URLs starting with "alipay", which also covers "alipays:"; only above API level 23
	 * are URLs containing both "platformapi" and "startapp" accepted too, so on API 23 such a URL
	 * without the prefix loads in the web view.
	 */
	public boolean parsezfb(String url){
		if(url.startsWith("alipays:")||url.startsWith("alipay")){
			return true;
		}
		if (Build.VERSION.SDK_INT > 23) {
			if (url.contains("platformapi") && url.contains("startapp")){
				return true;
			}
		}

		return false;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves every key, including back, to the dialog's normal handling.
		return false;
	}

	@Override
	public void onDestroy() {
		// The web view is torn down before super, and the result is reported afterwards, once per
		// destruction of this fragment.
		destoryWebView();
		super.onDestroy();
		
		checkResult(mPayType,jyOrderId);
	}

	/**
	 * With no listener nothing is reported; an empty payType becomes onPayFail, otherwise
	 * onPayQuery passes the order id and pay type on so the listener looks up the real status.
	 */
	private static void checkResult(String payType, String orderId){
		
		if(PayActivity.ipayListener == null)
		{
			return;
		}
		if(TextUtils.isEmpty(payType)){
			PayActivity.ipayListener.onPayFail("取消支付");
			Log.i(TAG, "payType is null");
			return ;
		}

		PayActivity.ipayListener.onPayQuery(orderId,payType); 
	}
	
	/**
	 * Detaches the view from its parent, blanks the page, disables JavaScript and destroys it;
	 * nulling the field turns a second call into a no-op, and any exception is only printed.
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
	
	@JavascriptInterface
	public void setPayType(String payType){
		FLogger.d(TAG, "payType:"+payType);
		mPayType = payType;
	}
	
	@JavascriptInterface
	public void toast(String msg){
		UIUtil.toastShortOnMain(mActivity, msg);
	}
	
	@JavascriptInterface
	public void gotoAccountCenter(int index){
		// The index goes to sdkGetBuoyCenterUrl with a null third argument, and the returned URL
		// is opened in AccountActivity.
		String buoyCenterUrl = ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity,index,null);
		
		AccountActivity.showAccountActivity(mActivity,buoyCenterUrl);
	}
	
	@JavascriptInterface
	public void closeWebView(){
		// Dismissing leads to onDestroy, so the page closing the dialog also triggers the payment
		// result report.
		dismiss();
	}
	
	@JavascriptInterface
	public void clipboard(String content){
		try {
			// Any failure is caught and shown as a toast instead of being thrown back to the page.
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Label", content);
			clipboard.setPrimaryClip(clip);
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.toastShortOnMain(mActivity, "复制异常");
		}
		
	}
	

	@JavascriptInterface
	public void openApp(String packageName){
		try {
			// Launch failures are only printed; the page gets no error.
			AppUtils.launchApp(mActivity, packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		FLogger.d(TAG,"onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FLogger.d(TAG,"onResume");
		
		// On return from a pay app, a recorded pay type is sent to the page by calling
		// csFocusCallback with the value inside single quotes; the returned value is only logged.
		if(TextUtils.isEmpty(mPayType)){
			return;
		}else{
			FLogger.d(TAG,"调用js");
			
			webView.evaluateJavascript("javascript:csFocusCallback('"+mPayType+"')", new ValueCallback<String>() {

			    @Override
			    public void onReceiveValue(String value) {
			    	FLogger.d(TAG, "va:"+value);
			    }

			});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(getDialog()!=null&&getDialog().getWindow()!=null){
			// The key listener is attached only once the dialog and its window exist.
			getDialog().setOnKeyListener(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FLogger.d(TAG,"onStop");
	}
}
