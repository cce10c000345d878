/*
 * Drives the account centre opened from the floating window and checks each bridge method the page
 * calls against the state the SDK keeps: the saved sid and login type, the submitted role, the
 * clipboard, toasts, installed-app checks and launches, the float's red dot, URL routing in the
 * page's WebViewClient, close and logout. A second test reads the private WebChromeClient by
 * reflection to drive the upload chooser. A third hands a spread apk to installApp, then waits for
 * its download record and the installer intent. Each test logs a player in first and then opens
 * the centre through openCentre, which also stores the activity for the other helpers.
 */
package jy.sdk.gamesdk.activity;

import static jy.sdk.demo.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.demo.GameTestBase;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * The user centre's page calls its JS bridge; apks it spreads are downloaded and
 * recorded (their report at the next start: ApkAdCheckerTest).
 */
public class UserCentreTest extends GameTestBase {
    /**
     * Set by openCentre each time it runs, so after a reopen it refers to the newest centre.
     */
    private AccountActivity centre;

    /**
     * Waits until the float window is attached before clicking it, because the click needs the
     * view. The AccountActivity it starts is then taken as the next started activity.
     */
    private AccountActivity openCentre() {
        waitFor(() -> windowView(FloatLayout.class) != null, "the float window");
        windowView(FloatLayout.class).performClick();
        centre = startNext(AccountActivity.class);
        return centre;
    }

    /**
     * The shadow hands out started intents in order, so each call consumes one. The assertion
     * makes every check on a launch also prove that a launch happened.
     */
    private Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }


    @Test
    public void pageBridgeServesTheSessionRoleClipboardAppsAndFloat() {
        // The role is submitted through the public SDK entry before the centre opens, and
        // getRoleInfo below must then carry its role name.
        loggedIn("player20");
        JyUserExtraData role = new JyUserExtraData();
        role.setJyUid("100000");
        role.setDataType(2);
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r9");
        role.setRoleName("关羽");
        JyCommonSdk.getInstance().jySubmitData(game, role);
        openCentre();

        // autoLogin(true) must save the current session's sid under last_sid and set loginType to
        // 1. autoLogin(false) sets it to 2.
        centre.autoLogin(true);
        assertEquals(GameService.currentUser.getSid(), SpUtil.getString(centre, "last_sid"));
        assertEquals(1, centre.loginType());
        centre.autoLogin(false);
        assertEquals(2, centre.loginType());
        assertTrue(centre.getRoleInfo().contains("\"roleName\":\"关羽\""));

        centre.clipboard("礼包码123");
        ClipboardManager clip = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        centre.toast("hello");
        waitFor(() -> "hello".equals(ShadowToast.getTextOfLatestToast()), "the toast");

        // The test app's own package counts as installed. Opening it must start its welcome
        // activity and upload a record.
        assertTrue(centre.checkLocalApp("jy.sdk.demo"));
        assertFalse(centre.checkLocalApp("com.not.installed"));
        centre.openApp("jy.sdk.demo");
        assertEquals("jy.sdk.common.components.JyWelcomeActivity", next(centre).getComponent().getClassName());
        waitFor(() -> uploaded(1, 8, "jy.sdk.demo"), "the open-app record");

        // An empty number only shows a message and starts nothing. A non-empty number starts an
        // intent whose URI carries it as uin.
        centre.serviceQQ("");
        waitFor(() -> "配置的QQ号为空".equals(ShadowToast.getTextOfLatestToast()), "the empty QQ message");
        centre.serviceQQ("800800");
        assertTrue(next(centre).getData().toString().contains("uin=800800"));

        // A positive count shows the float's red dot and zero hides it. Both changes are awaited
        // rather than asserted at once.
        centre.showFloatNewMsg(4);
        View dot = windowView(FloatLayout.class).findViewById(ResUtils.getInstance().getIdResByName("jy_float_dot"));
        waitFor(() -> dot.getVisibility() == View.VISIBLE, "the red dot");
        centre.showFloatNewMsg(0);
        waitFor(() -> dot.getVisibility() == View.GONE, "no red dot");

        // pay apps open outside the page, and so do other sites, away from the bridge
        WebView page = (WebView) ((ViewGroup) centre.findViewById(ResUtils.getInstance().getIdResByName("fl_content"))).getChildAt(0);
        // The page is the first child of fl_content. Returning true means the client handled the
        // URL itself by starting an intent, and false lets the page load it.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin", next(centre).getData().getScheme());
        // The SDK host on port 4003 stays in the page, while another host is sent outside with its
        // host kept in the intent data.
        assertFalse(client.shouldOverrideUrlLoading(page, "http://sdk.example:4003/buoy/gift"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://other.example/page"));
        assertEquals("other.example", next(centre).getData().getHost());

        // closeWebView finishes the centre, so logout needs a freshly opened one. logout(true)
        // must reach the game's callback and clear the current user.
        centre.closeWebView();
        assertTrue(centre.isFinishing());
        openCentre().logout(true);
        waitForCallback("onLogout true");
        assertNull(GameService.currentUser);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void uploadChooserOffersPhotoOrPictureAndHandsBackThePick() throws Exception {
        loggedIn("player21");
        openCentre();
        // The chrome client is a private field, so reflection reads it from the opened centre.
        Field f = AccountActivity.class.getDeclaredField("mWebChromeClient");
        f.setAccessible(true);
        WebChromeClient chrome = (WebChromeClient) f.get(centre);
        // A one-slot array lets the lambda record what the callback receives, null included.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // Asks for one image in open mode without capture. Title, filename hint and intent are
        // left null.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        chrome.onShowFileChooser(null, callback, params);
        // Clicking jy_take_pic in the dialog must start a system chooser for a result. An OK
        // result carrying a content URI must then reach the page callback as its only element.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ResUtils.getInstance().getIdResByName("jy_take_pic")).performClick();
        Intent chooser = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri pic = Uri.parse("content://media/external/images/1");
        shadowOf(centre).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pic));
        assertEquals(pic, picked[0][0]);

        // a photo not taken hands back nothing
        chrome.onShowFileChooser(null, callback, params);
        // A cancelled result is delivered directly to onActivityResult. The pending callback must
        // receive null, which replaces the earlier pick in picked[0].
        centre.onActivityResult(129, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void spreadAppIsDownloadedRecordedAndHandedToTheInstaller() throws Exception {
        loggedIn("player22");
        openCentre();
        // Install permission is granted up front, so installApp can go straight from the download
        // to the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The server serves 2048 zero bytes as the apk. installApp takes JSON holding its url and
        // package name, and exactly one ApkAdDbUtils record must appear.
        String url = server.putFile("other.apk", new byte[2048]);
        centre.installApp("{\"url\":\"" + url + "\",\"packageName\":\"com.other.game\"}");
        waitFor(() -> ApkAdDbUtils.getInstance().queryData().size() == 1, "the download and its record");
        // The installer intent must carry the package-archive MIME type and a content URI from the
        // app's file provider authority.
        Intent install = awaitStart(i -> Intent.ACTION_VIEW.equals(i.getAction()), "the installer");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("jy.sdk.demo.jyfileprovider", install.getData().getAuthority());
    }
}
