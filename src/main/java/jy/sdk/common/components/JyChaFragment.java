/*
 * Hosts a WebView in a fragment that loads a remote page and passes some of its links on to other
 * apps. onCreate reads the arguments, decrypts the prefix and address fields, builds the WebView
 * and then loads the decrypted address with pluginParam as its query string. The steps run in that
 * order because startWork needs both the view and the decrypted values. The page's scripts call
 * back through the methods registered under the name "android". Two of those methods return the
 * app key or a signature only while the current page shares the scheme and host of that address.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jy.sdk.common.utils.encode.Encryption;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

public class JyChaFragment extends Fragment {

	
	/**
	 * Filled from pluginKeyId, with the text before the first '&' going here and the text after it
	 * going into app_key.
	 */
	private String app_id ;
	private String app_key ;
	private WebView webView;
	private Activity activity ;
	private String pluginParam ;
    /**
     * Passed to Encryption.decrypt for each b-prefixed field below, and each result is stored in
     * the field of the same name without the b.
     */
    private String akey = "jy2019jy2019ffff" ;
    private  String bww = "7D47E64E2D2CA693F06DD907F962A039C114DE5AFF9676FA572AD1EBA7D85F36";
    private String ww = "" ;
    private String bzz1 = "F7A66391C8680D2F7BC725459DFD16D4" ;
    private String zz1 = "" ;
    private String bzz2 = "44F1EF560AA8303C014E2DEB09EFF9F3" ;
    private String zz2 = "" ;
    private String bzz3 = "1B390FACEE322A75FFA3B7E2E2F33501" ;
    private String zz3 = "" ;
    private String bzz4 = "E3CAD3481B80605B1659016CAE3C52BF" ;
    private String zz4 = "" ;
    private String bzz5 = "2A759D2529A8D7F765F853F537B7F74F2F498C23C2ED8512D7C83F2E1A837DAD";
    private String zz5 = "" ;
    private String brur= "547819B70425509FFBB48D90969E1DFA421D7B331FE0C33C28BC45E2083402BAED041A06350E844DB9193658F6334E74" ;
    private String rur= "" ;
    private String   TAG = "jy_sdk" ;
    /**
     * Written in onPageStarted and read by JavaScript-interface calls, which arrive on a different
     * thread than the WebView callbacks, so it is volatile.
     */
    private volatile String pageUrl = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		FLogger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		this.activity = this.getActivity() ;
		this.pluginParam = this.getArguments().getString("pluginParam") ;
		// pluginKeyId has the form "appId&appKey"
		String pluginKeyId = this.getArguments().getString("pluginKeyId");
		// For example, "123&abc" gives app_id "123" and app_key "abc", while a value with no '&'
		// makes index 1 throw ArrayIndexOutOfBoundsException.
		this.app_id= pluginKeyId.split("&")[0] ;
		this.app_key = pluginKeyId.split("&")[1] ;
		initKeywords();
		initWebView() ;
		startWork() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FLogger.d(TAG, "onCreateView");
		// Returns the WebView that onCreate already built, so no layout is inflated here.
		return webView;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		FLogger.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		 
		super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		FLogger.d(TAG, "onDestroy");
		destoryWebView() ;
		super.onDestroy();
	}
	
	
	/**
	 * Blanks the page and turns JavaScript off before destroy so no script keeps running, and
	 * nulling the field makes a second call do nothing.
	 */
	private void destoryWebView() {
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearFormData();
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
    private void initKeywords() {

    	// The results are trimmed because they are matched with startsWith and contains, where
    	// stray padding would stop any URL from matching.
    	ww = Encryption.decrypt(bww, akey).trim() ;
    	zz1= Encryption.decrypt(bzz1, akey).trim() ;
    	zz2 = Encryption.decrypt(bzz2, akey).trim() ;
    	zz3= Encryption.decrypt(bzz3, akey).trim() ;
    	zz4= Encryption.decrypt(bzz4, akey).trim() ;
    	zz5 = Encryption.decrypt(bzz5, akey).trim() ;
    	rur= Encryption.decrypt(brur, akey).trim() ;
    	
    }
    
	private void initWebView() {
		webView = new WebView(getActivity()) ;
		webView.setDrawingCacheEnabled(true);
		WebSettings settings = webView.getSettings();
		// setMixedContentMode exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Exposes every @JavascriptInterface method of this fragment to page scripts as the object
		// "android".
		webView.addJavascriptInterface(this,"android") ;
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setAllowFileAccess(true);
	}
	private void startWork() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			// Returning true stops the WebView from loading the URL itself, and returning false
			// lets it load the URL.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				FLogger.d("jy_sdk", "准备加载:"+url);
				// A URL with the ww prefix opens in whichever app handles it, and the host
				// activity finishes. If no app is found, a toast shows and true is returned, while
				// any other failure falls through to return false.
				if(url.startsWith(ww)) {
					FLogger.d(TAG, "start ww");
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri uri= Uri.parse(url);
						intent.setData(uri);
		                startActivity(intent);
		                activity.finish() ;
		                 
					 }catch(Exception e) {
						    if(e.getMessage()!=null) {
			                  if(e.getMessage().contains("No Activity found")) {
			                	  UIUtil.toastShortOnMain(activity, "app未安装或者版本太低.");
			                	  return true;
			                   }
						    }
			                FLogger.Ex(TAG, e); 
						 }
					 
				} else if(parsezz(url)) {
					FLogger.d(TAG, "start zz");
					try {
						 Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			             startActivity(intent);
			             activity.finish() ;
					}catch(Exception e) {
						if(e.getMessage()!=null) {
			                if(e.getMessage().contains("No Activity found")) {
			                	UIUtil.toastShortOnMain(activity, "app未安装或者版本太低.");
							 }
						 }
						FLogger.Ex(TAG, e); 
						return true ;
                    }
				}
				// Also reached after a successful hand-off in either branch, so the WebView may
				// start loading the URL while the activity finishes.
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
		// With pluginParam "a=1" the page loads at the decrypted address followed by "?a=1", and a
		// null pluginParam appends the text "null".
		String url  = rur+"?"+pluginParam ;
		FLogger.d(TAG, "swi:"+url);
	    webView.loadUrl(url);
	}
	
	/**
	 * Lets page scripts close the host activity.
	 */
	@JavascriptInterface
	public void closeSwiWebView() {
		FLogger.d(TAG, "closeSwiWebView");
		try {
			activity.finish() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void swiResult(String msg) {
		FLogger.d(TAG, "swiResult:"+msg);
	}
	
	@JavascriptInterface
	public void setSwiType(String type) {
		try {
			FLogger.d(TAG, "setSwiType:"+type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 
	/**
	 * Returns app_id and app_key joined by '_', for example "123_abc", or an empty string when the
	 * page is not on the plugin's own site.
	 */
	@JavascriptInterface
	public String getAppIdAndKey() {
		FLogger.d(TAG, "getAppIdAndKey");
		if (!isOwnPage()) {
			return "";
		}
		return app_id + "_" + app_key ;
	}

	@JavascriptInterface
	public String md5GetSign(String data) {
		if (!isOwnPage()) {
			return "";
		}
		// For data "x=1" this returns the MD5 of "x=1||" followed by app_key.
		return	MD5Provider.md5string(data+"||"+app_key) ;
	}

	// The key and signatures go only to a page of the plugin's own site.
	private boolean isOwnPage() {
		Uri page = Uri.parse(pageUrl);
		Uri own = Uri.parse(rur);
		// The host is checked first, so an empty pageUrl before any page has started returns
		// false, and the schemes must match too, so an http page fails against an https address.
		return page.getHost() != null && page.getHost().equals(own.getHost()) && page.getScheme().equals(own.getScheme());
	}
	
	@JavascriptInterface
	public void showToast(String paramString) {
		UIUtil.toastShortOnMain(activity, paramString);
	}
	
	
	
    /**
     * Returns true when the URL starts with zz1 or zz2, and above API 23 also returns true when
     * the URL contains both zz3 and zz4.
     */
    public  boolean parsezz(String url ) {
    	     if(url.startsWith(zz1) || url.startsWith(zz2)) {
    	    	 return true ;
    	     }
    	    if (Build.VERSION.SDK_INT > 23) {
    	    	  boolean  zz_state =url.contains(zz3) && url.contains(zz4);
    	    	  return  zz_state  ;
    	    } 
    	     return false ;
    } 
	 

}
