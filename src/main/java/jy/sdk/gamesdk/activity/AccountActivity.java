/*
 * Shows a web page in a sized frame and exposes this activity's @JavascriptInterface methods to
 * that page's JavaScript under the name "android". showAccountActivity starts it only when the
 * current user has a session id. onCreate takes the URL from the intent, or a fallback from
 * ApiClient, then initView builds the WebView, the progress bar and the keyboard scrolling before
 * initWeb sets up link routing and loads the page. File inputs on the page go through the inner
 * chrome client, which keeps the pending callback until onActivityResult completes it under
 * request code 128 (gallery) or 129 (camera).
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Arrays;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.JyFileProvider;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.KeyboardLayout;
import jy.sdk.gamesdk.widget.MyWebView;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {
    /**
     * Created in resetLayout and set back to null by destoryWebView.
     */
    private MyWebView webView;
    private Activity activity;
    private FrameLayout fl_content;
    private KeyboardLayout root_keyboard;
    /**
     * Address that initWeb loads; its host also decides which links shouldOverrideUrlLoading keeps
     * inside the WebView.
     */
    private String url = "";
    private String TAG = "jy_sdk";
    /**
     * Taken once in initView and compared with the last touched row to work out how far to scroll
     * above the keyboard.
     */
    private int screenHeight;
    /**
     * Holds the pending upload callbacks that onActivityResult and the photo dialog read and
     * complete.
     */
    private MyWebChromeClient mWebChromeClient;

    /**
     * The view is first detached from its parent, then blanked, cleared, stopped and destroyed;
     * clearing the field afterwards makes a second call do nothing.
     */
    private void destoryWebView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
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

    /**
     * Background layer is white; the progress layer is a ClipDrawable clipped horizontally from
     * START, so a higher level shows more of the blue layer from left to right.
     */
    private Drawable getProgressDrawable() {
        //直接生成drawable
        GradientDrawable background = new GradientDrawable();
        background.setColor(ResUtils.getInstance().getColor(activity, "jy_white"));
        //设置background padding无效,设置个ClipDrawable调整进度条宽度
        GradientDrawable progress = new GradientDrawable();
        progress.setColor(ResUtils.getInstance().getColor(activity, "jy_deepblue"));
        ClipDrawable clip_d = new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable layers[] = new Drawable[2];
        layers[0] = background;
        layers[1] = clip_d;
        LayerDrawable mInitialProgressDrawable = new LayerDrawable(layers);
        /*-----必须要设置这两个东西,否则无效-------*/
        mInitialProgressDrawable.setId(0, android.R.id.background);
        mInitialProgressDrawable.setId(1, android.R.id.progress);
        return mInitialProgressDrawable;
    }

    /**
     * Tapping the root layout closes the activity; the keyboard listener scrolls the root so the
     * touched row stays above the keyboard.
     */
    private void initView() {
        fl_content = findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        root_keyboard = findViewById(ResUtils.getInstance().getIdResByName("root_keyboard"));
        root_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.this.finish();
            }
        });
        screenHeight = UIUtil.getScreenHeight(activity);//获取屏幕的高度
        root_keyboard.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {
            public void onKeyboardStateChanged(boolean isShow, int keyboardHeight) {
                FLogger.d(TAG, "isActive:" + isShow + " keyboardHeight:" + keyboardHeight);
                if (isShow) {
                    // 最后触摸行到屏幕底部的距离
                    int y = screenHeight - webView.getLastTouchRowY();
                    if (keyboardHeight > y) {
                        root_keyboard.scrollTo(0, keyboardHeight - y + 80);
                    }
                } else {
                    // 键盘隐藏
                    root_keyboard.scrollTo(0, 0);
                }
            }
        });
        // resetLayout creates webView, so it must run before initWeb configures it.
        resetLayout(fl_content);
        initWeb();
    }

    private void initWeb() {
        // Each branch that returns true has dealt with the link outside the WebView, so the
        // WebView does not try to load that scheme or page itself.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FLogger.d("jy_sdk", "准备加载:" + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    FLogger.d(TAG, "start wx");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // The toast appears only when no app can handle the intent; every failure
                        // is still reported through sdkDataUpload and logged.
                        if (e.getMessage() != null &&
                                e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, "微信未安装或者版本太低。");
                        }
                        ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2, 4, e.toString(), activity.getPackageName(), url));
                        FLogger.Ex(TAG, e);
                        return true;
                    }
                } else if (parsezfb(url)) {
                    FLogger.d(TAG, "start zfb");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        if (e.getMessage() != null &&
                                e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, "支付宝未安装或者版本太低。");
                        }
                        ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2, 5, e.toString(), activity.getPackageName(), url));
                        FLogger.Ex(TAG, e);
                        return true;
                    }
                } else if (url.startsWith("http") && !String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(AccountActivity.this.url).getHost())) {
                    // another site's page opens in the browser, away from this page's bridge
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        FLogger.Ex(TAG, e);
                    }
                    return true;
                }
                // Links on the same host, and schemes none of the branches above match, load
                // inside the WebView.
                return false;
            }
        });
        // JavaScript calls these methods on a WebView background thread, not the UI thread, which
        // is why showFloatNewMsg posts its work with runUI.
        webView.addJavascriptInterface(this, "android");
        mWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        // Loaded last, so both clients and the bridge are in place before the first navigation.
        webView.loadUrl(url);
    }

    /**
     * Portrait uses 6/7 of the width and 3/4 of the height: 1080x1920 gives 925x1440. Landscape
     * uses 2/3 of the width and the full height: 1920x1080 gives 1280x1080.
     */
    private void resetLayout(FrameLayout fl_content) {
        webView = new MyWebView(activity);
        boolean isV = UIUtil.isOritationVertical(activity);
        int sWidth = UIUtil.getScreenWidth(activity);
        int sHeight = UIUtil.getScreenHeight(activity);
        ViewGroup.LayoutParams params = fl_content.getLayoutParams();

        int width = 0;
        int height = 0;
        if (isV) {
            FLogger.w(TAG, "oritationVertical:true");
            width = sWidth * 6 / 7;
            height = sHeight * 3 / 4;
            params.width = width;
            params.height = height;
        } else {
            FLogger.w(TAG, "oritationVertical:false");
            width = sWidth * 2 / 3;
            height = sHeight;
            params.width = width;
            params.height = height;
        }
        fl_content.setLayoutParams(params);

        // Assigns the progressBar field declared further down; onProgressChanged updates it.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        Drawable drawable = getProgressDrawable();
        progressBar.setProgressDrawable(drawable);

        // The bar is as wide as the frame and 2 dp tall; it is added after the WebView so that it
        // is drawn on top of it.
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(params.width, UIUtil.dip2px(activity, 2));
        // 进度条叠加在网页顶部
        fl_content.addView(webView);
        fl_content.addView(progressBar, progressBarParams);
    }

    public static void showAccountActivity(Context context, String url) {
        // Without a session id the call returns quietly and starts nothing.
        if (TextUtils.isEmpty(GameService.currentUser.getSid())) {
            FLogger.d("jy_sdk", "sid is null");
            return;
        }
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void autoLogin(boolean check) {
        if (check) {
            SpUtil.setString(activity, "last_sid", GameService.currentUser.getSid());
            SpUtil.setString(activity, "last_sid_username", GameService.currentUser.getUserName());
        } else {
            SpUtil.setString(activity, "last_sid", "");
            SpUtil.setString(activity, "last_sid_username", "");
        }
        SpUtil.setBoolean(this, "auto_login_check", check);
    }

    @JavascriptInterface
    public boolean checkLocalApp(String pkgName) {
        boolean checkLocalInstalledApp = UpdateManager.checkLocalInstalledApp(activity, pkgName);
        return checkLocalInstalledApp;
    }

    @JavascriptInterface
    public void installApp(String jsonStr) {
        Spread spread = new Spread(activity);
        spread.spreadAppByApkInfo(jsonStr, "浮标", "installApp");
    }

    @JavascriptInterface
    public int loginType() {
        String last_sid = SpUtil.getString(activity, "last_sid");
        if (TextUtils.isEmpty(last_sid)) {
            return 2;
        } else {
            return 1;
        }
    }

    @JavascriptInterface
    public void logout(boolean hasDialog) {
        //注销时,有判断是否显示登录框属性
        LoginActivity.onLogout(hasDialog);
        finish();
    }

    @JavascriptInterface
    public void openApp(String pkgName) {
        try {
            AppUtils.launchApp(activity, pkgName);
            // Reported only when launchApp returns without throwing; an exception skips the
            // upload.
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 8, pkgName, activity.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void resetPass(String userName, String oldPass) {

    }

    @JavascriptInterface
    public String sdkVersion() {
        return "3.0.8";
    }

    @JavascriptInterface
    public void serviceQQ(String qq) {
        try {
            // An empty number shows a toast and starts nothing; otherwise the number is appended
            // to the chat URI without encoding.
            if (TextUtils.isEmpty(qq)) {
                UIUtil.toastShortOnMain(activity, "配置的QQ号为空");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtil.toastShortOnMain(this, "程序异常，或者安装的QQ版本不支持");
        }
    }

    @JavascriptInterface
    public void setPayType(String json) {

    }

    @JavascriptInterface
    public void showFloatNewMsg(final int count) {
        FLogger.d(TAG, "showFloatNewMsg:" + count);
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                // A positive count calls checkRedDot(1, count), while zero or a negative count
                // calls checkRedDot(-1); in both cases nothing happens unless the float view is
                // showing.
                if (count > 0) {
                    if (FloatWindowManager.hasShowFloatView()) {
                        FloatWindowManager.checkRedDot(1, count);
                    }
                } else {
                    if (FloatWindowManager.hasShowFloatView()) {
                        FloatWindowManager.checkRedDot(-1);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void spreadApp(String url) {
        Spread spread = new Spread(activity);
        spread.spreadAppOnlyUrl(url, "浮标", "spreadApp");
    }

    @JavascriptInterface
    public void toast(String msg) {
        UIUtil.toastShortOnMain(activity, msg);
    }

    @JavascriptInterface
    public void clipboard(String str) {
        try {
            //获取系统剪贴板
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", str);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtil.toastShortOnMain(activity, "复制异常");
        }
    }

    @JavascriptInterface
    public void closeWebView() {
        finish();//关闭页面
    }

    @JavascriptInterface
    public String getRoleInfo() {
        FLogger.d(TAG, "getRoleInfo");
        JyUserExtraData extraData = GameService.currentUser.getExtraData();
        JSONObject object = new JSONObject();
        if (extraData == null) return object.toString();
        try {
            object.put("serverId", extraData.getServerId() + "");
            object.put("serverName", extraData.getServerName() + "");
            object.put("roleId", extraData.getRoleId() + "");
            object.put("roleName", extraData.getRoleName() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 128 is FILE_CHOOSER_RESULT_CODE; with no pending callback of either kind there is
            // nothing to deliver.
            if (requestCode == 128) {
                if (mWebChromeClient.uploadMessage == null && mWebChromeClient.uploadMessageAboveL == null) {
                    return;
                }
                // A cancelled pick or a missing intent gives null, which tells the page that
                // nothing was chosen.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (mWebChromeClient.uploadMessageAboveL != null) {
                    mWebChromeClient.onActivityResultAboveL(requestCode, resultCode, data);
                }
                if (mWebChromeClient.uploadMessage != null) {
                    // The single-Uri callback is cleared after use so it cannot receive a second
                    // value.
                    mWebChromeClient.uploadMessage.onReceiveValue(result);
                    mWebChromeClient.uploadMessage = null;
                }
            } else if (requestCode == 129) {
                // 129 is FILE_CAMERA_RESULT_CODE; the camera wrote to tmpImgPath through
                // EXTRA_OUTPUT, so the Uri is rebuilt from that path rather than read from the
                // result intent.
                Uri[] results = resultCode != RESULT_OK ? null : new Uri[]{mWebChromeClient.getOutTmpUri(mWebChromeClient.tmpImgPath)};
                if (mWebChromeClient.uploadMessageAboveL != null) {
                    mWebChromeClient.uploadMessageAboveL.onReceiveValue(results);
                }
            }
        } catch (Exception e) {
            UIUtil.toastShortOnMain(activity, "error~");
            // Completes the pending callback with null so the page's file input gets an answer
            // even when handling fails.
            if (mWebChromeClient.uploadMessageAboveL != null) {
                mWebChromeClient.uploadMessageAboveL.onReceiveValue(null);
            }
            e.printStackTrace();
            FLogger.Ex(TAG, e);
        }
    }

    /**
     * Created in resetLayout; it stays null until then.
     */
    ProgressBar progressBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FLogger.d(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 26 with a target above 26 this branch does nothing; on every other combination
        // the orientation is set to Global.GAME_ORITATION.
        if (Build.VERSION.SDK_INT == 26
                && getApplicationInfo().targetSdkVersion > 26) {
        }else {
            setRequestedOrientation(Global.GAME_ORITATION);
            FLogger.w(TAG, "setRequestedOrientation:" + Global.GAME_ORITATION);
        }
        setContentView(ResUtils.getInstance().getLayoutResByName("jy_account"));
        // Must be set before initView, because the helpers and MyWebChromeClient's tmpImgPath
        // initializer read this field.
        activity = this;
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // Used when the intent brought no URL or an empty one.
            url = ApiClient.getInstance().sdkGetBuoyCenterUrl(activity, 0, null);
        }
        FLogger.d(TAG, "url:" + url);
        initView();
    }

    @Override
    protected void onDestroy() {
        destoryWebView();
        FLogger.d(TAG, "onDestroy");
        super.onDestroy();
    }

    public boolean parsezfb(String url) {
        // A URL starting with "alipay" also covers "alipays", and either one matches on every API
        // level.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            return true;
        }
        // On API 23 and below, a URL with no alipay prefix returns false even if it contains both
        // platformapi and startapp.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            return false;
        if (url.contains("platformapi") && url.contains("startapp")) {
            return true;
        }
        return false;
    }

    /**
     * Inner class, so it uses the outer activity, progressBar and TAG; it must be built after
     * onCreate sets activity.
     */
    class MyWebChromeClient extends WebChromeClient {


        public MyWebChromeClient() {

        }

        /**
         * Single-Uri callback that openFileChooser stores and that onActivityResult or the cancel
         * button completes.
         */
        public ValueCallback<Uri> uploadMessage;
        /**
         * Callback passed to onShowFileChooser
         */
        public ValueCallback<Uri[]> uploadMessageAboveL;
        /**
         * Request codes for the file chooser and the camera
         */
        private final static int FILE_CHOOSER_RESULT_CODE = 128;
        private final static int FILE_CAMERA_RESULT_CODE = 129;

        /**
         * Computed once at construction; takePhotoActivity reuses this one file and deletes it
         * before each capture.
         */
        private String tmpImgPath = activity.getExternalFilesDir("upload").getAbsolutePath()
                + File.separator + "IMG_tmp.jpg";


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, which matches the ProgressBar's default
            // maximum of 100.
            progressBar.setProgress(newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
                capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            String msg = Arrays.toString(fileChooserParams.getAcceptTypes());
            FLogger.d(TAG, "onShowFileChooser");
            if (!msg.contains("image")) {
                openImageChooserActivity();
                return true;
            }
            chooseMethod();
            // Returning true tells the WebView that filePathCallback will be completed later.
            return true;
        }


        /**
         * Ignores any request code other than 128 and returns when no callback is pending.
         */
        private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

            if (requestCode != FILE_CHOOSER_RESULT_CODE
                    || uploadMessageAboveL == null)
                return;

            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {

                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Several picked items arrive in clipData, one Uri each.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // When the intent also has a data string, it replaces the clipData array with
                    // a single Uri.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            // Cleared after delivery so a later result cannot complete the same callback twice.
            uploadMessageAboveL = null;
        }

        private void openImageChooserActivity() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // Result comes back to the activity's onActivityResult under code 128.
            activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        }

        public void takePhotoActivity() {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
            try {
                // cameraUseable has already completed the callback with null when it returns
                // false.
                if (!cameraUseable(intent)) {
                    return;
                }
                File tmpImg = new File(tmpImgPath);
                if (tmpImg.exists()) {
                    FLogger.d(TAG, "delete...");
                    // Removes the last capture so the camera writes a fresh file to the same path.
                    tmpImg.delete();
                }
                // Below API 24 a file Uri is passed; from 24 on, a provider Uri with read and
                // write grants lets the camera app write the file.
                if (Build.VERSION.SDK_INT < 24) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutTmpUri(tmpImgPath));
                    activity.startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
                } else {
                    Uri imgUri = getOutTmpUri(tmpImgPath);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    activity.startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
                }

            } catch (Exception e) {
                UIUtil.toastShortOnMain(activity, "error~");
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
                e.printStackTrace();
            }
        }

        /**
         * Also used by onActivityResult to rebuild the same Uri from tmpImgPath after the capture.
         */
        public Uri getOutTmpUri(String tmpImgPath) {
            File tmpImg = new File(tmpImgPath);
            Uri imgUri = null;
            if (Build.VERSION.SDK_INT < 24) {
                imgUri = Uri.fromFile(tmpImg);
            } else {
                //android 7.0及以上禁止暴露file:///uri到应用外，使用provider替代
                imgUri = JyFileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".jyfileprovider", tmpImg);
            }
            return imgUri;
        }


        /**
         * Runs three checks in turn: a camera feature, an activity for the intent and at least one
         * camera id. Each failure, and any exception, shows a toast, sends null to the pending
         * callback and returns false.
         */
        private boolean cameraUseable(Intent intent) {
            try {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == false) {
                    UIUtil.toastShortOnMain(activity, "未检测到摄像头...");
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                    return false;
                }
                if (intent.resolveActivity(AccountActivity.this.getPackageManager()) == null) {
                    UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头...");
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                    return false;
                }


                CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                String[] cameraIdList = cameraManager.getCameraIdList();
                if (cameraIdList == null || cameraIdList.length == 0) {
                    UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头");
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                    return false;
                } else {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                UIUtil.toastShortOnMain(activity, "check camera error");
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
                return false;
            }
        }

        /**
         * Not cancelable, so only the three buttons close the dialog; the transparent window
         * background lets the inflated layout draw its own background.
         */
        private void chooseMethod() {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            }
            View inflate = View.inflate(activity, ResUtils.getInstance().getLayoutResByName("jy_photo_dialog"), null);

            builder.setView(inflate);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == ResUtils.getInstance().getIdResByName("jy_take_photo")) {
                        // The camera and gallery buttons start the activity first and then
                        // dismiss, so the callback stays pending until onActivityResult.
                        takePhotoActivity();
                        dialog.dismiss();
                    } else if (id == ResUtils.getInstance().getIdResByName("jy_take_pic")) {
                        openImageChooserActivity();
                        dialog.dismiss();
                    } else if (id == ResUtils.getInstance().getIdResByName("jy_cancel")) {
                        // Cancel completes both kinds of callback with null so the page learns
                        // that nothing was chosen.
                        dialog.dismiss();
                        if (mWebChromeClient.uploadMessageAboveL != null) {
                            mWebChromeClient.uploadMessageAboveL.onReceiveValue(null);
                        }
                        if (mWebChromeClient.uploadMessage != null) {
                            mWebChromeClient.uploadMessage.onReceiveValue(null);
                        }
                    }
                }
            };
            inflate.findViewById(ResUtils.getInstance().getIdResByName("jy_take_photo")).setOnClickListener(onClickListener);
            inflate.findViewById(ResUtils.getInstance().getIdResByName("jy_take_pic")).setOnClickListener(onClickListener);
            inflate.findViewById(ResUtils.getInstance().getIdResByName("jy_cancel")).setOnClickListener(onClickListener);
        }

    }

}
