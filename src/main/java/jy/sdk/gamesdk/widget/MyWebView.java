/*
 * A WebView with scripts, DOM storage, zoom, file access and multiple windows enabled and the
 * cache bypassed. It records the screen Y of the last finger release for callers.
 */
package jy.sdk.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

    /**
     * Raw screen Y in pixels of the last ACTION_UP; 0 until the first release.
     */
    private int lastTouchRowY;



    public MyWebView(Context context) {
        super(context, null);
        initWebViewSettings();
        this.setClickable(true);
    }

    private void initWebViewSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Every load goes to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 获取最后手指触摸的行
     */
    public int getLastTouchRowY() {
        return lastTouchRowY;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.lastTouchRowY = (int) event.getRawY();
        }
        // The event is always passed on, so recording the position does not change scrolling or
        // clicks.
        return super.onTouchEvent(event);
    }


}
