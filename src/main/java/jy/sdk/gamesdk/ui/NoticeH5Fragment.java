/*
 * Dialog that shows an HTML notice: the Notice stored in the arguments under "notice" supplies the
 * URL, which is loaded into a WebView built in code and added to the content frame. The page can
 * call back into this fragment, exposed to JavaScript as "android", to open the account center,
 * close the dialog, show a toast, launch or check apps, copy text and start app downloads. Links
 * to other hosts open outside the WebView. The first finger lift on the page reports the notice to
 * the server, and the WebView is torn down when the fragment is destroyed.
 */
package jy.sdk.gamesdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.widget.MyWebView;

/**
 * H5公告弹窗
 */
public class NoticeH5Fragment extends BaseDialogFragment implements View.OnClickListener {


    private MyWebView webView;
    private FrameLayout fl_content;
    private Notice notice;
    /**
     * Guards the touch listener so this fragment instance reports the notice to the server at most
     * once.
     */
    private boolean clicked = false;

    @Override
    public String getLayoutName() {
        return "jy_login_h5_ad";
    }

    @Override
    public void initView(View rootView) {
        fl_content = rootView.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        rootView.findViewById(ResUtils.getInstance().getIdResByName("h5_close")).setOnClickListener(this);
        resetLayout(fl_content);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            int screenWidth = UIUtil.getScreenWidth(mActivity);
            int screenHeight = UIUtil.getScreenHeight(mActivity);
            Window window = getDialog().getWindow();
            // The window takes 85% of each screen dimension, so 1080x1920 gives 918x1632; this
            // runs in onStart, once the dialog window exists.
            window.setLayout((int)(screenWidth*0.85), (int)(screenHeight*0.85));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("h5_close")) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        destoryWebView();
        super.onDestroy();
    }

    /**
     * Detaches the WebView from its parent, blanks and clears it, then destroys it and drops the
     * reference, so a second call does nothing; any exception during teardown is printed and
     * ignored.
     */
    private void destoryWebView() {
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearFormData();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetLayout(FrameLayout fl_content) {
        // Without a notice the dialog closes before any WebView is created, leaving webView null
        // for teardown.
        notice = (Notice) getArguments().getSerializable("notice");
        if (notice == null) {
            dismiss();
            return;
        }
        webView = new MyWebView(mActivity);
        // Each @JavascriptInterface method below becomes callable from the page as
        // android.methodName.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // another site's page opens in the browser, away from this page's bridge
                if (url.startsWith("http") && !String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(notice.content).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true stops the WebView from loading the foreign URL itself, even
                    // when no activity could open it.
                    return true;
                }
                // URLs on the notice's own host and non-http URLs get the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.loadUrl(notice.content);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first ACTION_UP reports the notice; returning false lets the WebView
                // still handle every touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(!clicked) {
                        NoticeManager.notifyServer(mActivity, notice);
                        clicked = true;
                    }
                }
                return false;
            }
        });
        fl_content.addView(webView);
    }

    @JavascriptInterface
    public void gotoAccountCenter(int id) {
        // The page's id goes to sdkGetBuoyCenterUrl to choose the account-center URL, with no
        // extra URL.
        AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, id, null));
    }

    @JavascriptInterface
    public void closeWebView() {
        FLogger.d(TAG, "close called");
        dismiss();
    }

    @JavascriptInterface
    public void toast(String str) {
        UIUtil.toastShortOnMain(mActivity, str);
    }

    @JavascriptInterface
    public void openApp(String packName) {
        try {
            // A launch failure is printed and ignored, so no exception reaches the page.
            AppUtils.launchApp(mActivity, packName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean checkLocalApp(String packName) {
        return UpdateManager.checkLocalInstalledApp(mActivity, packName);
    }

    @JavascriptInterface
    public void clipboard(String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", content);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
            // A copy failure is printed and also reported to the user in a toast.
            UIUtil.toastShortOnMain(mActivity, "复制异常");
        }
    }

    @JavascriptInterface
    public void spreadApp(String url) {
        Spread spread = new Spread(mActivity);
        // The two labels tag the spread request as coming from the H5 notice through spreadApp.
        spread.spreadAppOnlyUrl(url, "H5公告", "spreadApp");
    }

    @JavascriptInterface
    public void installApp(String info_json) {
        Spread spread = new Spread(mActivity);
        // info_json goes to Spread.spreadAppByApkInfo unparsed.
        spread.spreadAppByApkInfo(info_json, "H5公告", "installApp");
    }
}
