/*
 * Checks what the SDK does after a saved session logs a player in: init notices (image and H5),
 * the float window, the periodic heartbeat and the real-name page. Each test first sets the
 * server's notice, flags or heartbeat answer and calls loggedIn. It then follows the started
 * AccountActivity intents through awaitStart, and the server's recorded requests. Heartbeats are
 * driven by moving the paused main looper's clock forward one minute at a time, so no real waiting
 * is needed for them.
 */
package jy.sdk.gamesdk;

import static jy.sdk.demo.Screen.find;
import static jy.sdk.demo.Screen.tap;
import static jy.sdk.demo.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.demo.GameTestBase;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.NoticeImgFragment;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

/**
 * What follows a login from the sample game: notices, float window, heartbeat, real name.
 */
public class AfterLoginTest extends GameTestBase {

    /**
     * Builds a notice as the server sends it. These tests use type 1 for a marquee, 2 for an image
     * and 3 for an H5 page; for example, id 7 gets the url "activity/7".
     */
    private static JSONObject notice(int id, int type, String content) throws Exception {
        return new JSONObject().put("id", id).put("notice_type", type).put("jumpAction", 1)
                .put("notice_content", content).put("url", "activity/" + id);
    }

    /**
     * awaitStart consumes started intents up to the one that matches, so each call returns an
     * AccountActivity start newer than the last.
     */
    private Intent nextAccountPage() {
        return awaitStart(AccountActivity.class);
    }

    /**
     * Looks for a news/ncd request whose notice_id equals the id as text; these requests are the
     * notice click records.
     */
    private boolean recorded(int noticeId) {
        for (Map<String, String> r : server.requests("news/ncd")) {
            if (r.get("notice_id").equals("" + noticeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the main looper's clock by one minute and runs whatever falls due, which is how
     * these tests bring on the next heartbeat.
     */
    private void heartbeat() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void imageNoticeFloatWindowAndHeartbeatFollowTheLogin() throws Exception {
        // The path is relative to the test run's working directory, the project root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/jy_arrow_up.png"));
        // putFile returns the address the server serves the image from; it becomes the notice's
        // content.
        server.initNotice = notice(7, 2, server.putFile("notice.png", png));
        loggedIn("player10");

        // the image notice, whose click records it and opens the user centre
        waitFor(() -> find(game.getFragmentManager(), NoticeImgFragment.class) != null, "the image notice");
        NoticeImgFragment img = find(game.getFragmentManager(), NoticeImgFragment.class);
        // The image loads after the fragment appears, so the test waits for a drawable before
        // tapping it.
        waitFor(() -> ((ImageView) view(img, "iv_ad")).getDrawable() != null, "the notice image");
        tap(img, "iv_ad");
        assertTrue(nextAccountPage().getStringExtra("url").contains("indexType=6"));
        waitFor(() -> recorded(7), "the notice click record");

        // the float window opens the user centre on its buoy url
        assertTrue(FloatWindowManager.hasShowFloatView());
        // The float view is added to the window manager outside the activity's window, so
        // windowView finds it there.
        FloatLayout buoy = windowView(FloatLayout.class);
        buoy.performClick();
        assertTrue(nextAccountPage().getStringExtra("url").startsWith("http://sdk.example:4003/buoy/init?appId=10003"));

        // the heartbeat brings new notices: a marquee and a red dot with the unread count
        server.setHeartbeat("player10", notice(8, 1, "维护公告"), 2);
        heartbeat();
        View dot = buoy.findViewById(ResUtils.getInstance().getIdResByName("jy_float_dot"));
        waitFor(() -> dot.getVisibility() == View.VISIBLE, "the red dot");
        assertEquals("2", ((TextView) dot).getText().toString());
        waitFor(() -> windowView(NoticeMarqueeView.class) != null, "the marquee");
        windowView(NoticeMarqueeView.class).performClick();
        nextAccountPage();
        waitFor(() -> recorded(8), "the marquee click record");

        // read notices clear the dot
        server.setHeartbeat("player10", null, 0);
        // Now the answer carries no notice and a count of 0, so the dot must be hidden.
        heartbeat();
        waitFor(() -> dot.getVisibility() == View.GONE, "the red dot to go");
    }

    @Test
    public void h5NoticeRealNameAndAKickedSession() throws Exception {
        server.initNotice = notice(9, 3, "http://sdk.example:4003/notice/9");
        // With real name required, the first AccountActivity start after login carries
        // indexType=7.
        server.realNameRequired = true;
        loggedIn("player11");
        assertTrue(nextAccountPage().getStringExtra("url").contains("indexType=7"));
        waitFor(() -> find(game.getFragmentManager(), NoticeH5Fragment.class) != null, "the H5 notice");
        NoticeH5Fragment h5 = find(game.getFragmentManager(), NoticeH5Fragment.class);
        // another site's page opens in the browser, away from the notice's bridge
        WebView web = (WebView) ((ViewGroup) view(h5, "fl_content")).getChildAt(0);
        // A true return means the WebView does not load the other site's page itself; a page on
        // the notice's own host returns false and stays in the notice.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://sdk.example:4003/notice/10"));
        h5.gotoAccountCenter(6);
        nextAccountPage();

        // a failed heartbeat does not end the heartbeat
        int sent = server.requests("hb/v2").size();
        // The request count was taken beforehand, so the failed call shows up as one more recorded
        // request.
        server.unavailable = true;
        heartbeat();
        waitFor(() -> server.requests("hb/v2").size() > sent, "the failed heartbeat");
        server.unavailable = false;
        server.setHeartbeat("player11", null, 1);
        View dot = windowView(FloatLayout.class).findViewById(ResUtils.getInstance().getIdResByName("jy_float_dot"));
        // The condition calls heartbeat itself, so each poll moves the clock a minute until a
        // heartbeat after the failed one shows the dot.
        waitFor(() -> {
            heartbeat();
            return dot.getVisibility() == View.VISIBLE;
        }, "the next heartbeat");

        // the session is ended elsewhere: the next heartbeat logs the player out
        server.expire("player11");
        heartbeat();
        waitForCallback("onLogout false");
        // The logout also takes the float window down.
        assertTrue(!FloatWindowManager.hasShowFloatView());
    }
}
