/*
 * Runs the sample game against the fake server through JyCommonSdk and checks pay, plugin pay,
 * role reports, exit and the optcApi channel call. Most tests log in first, open the pay page for
 * a signed order, then steer the PayFragment by setting a pay type and closing its web view. They
 * count the order-status queries the server got at api/h5Pay/qpv2 to see how the result was
 * decided.
 */
package jy.sdk.common.abs;

import static jy.sdk.demo.Screen.find;
import static jy.sdk.demo.Screen.tap;
import static jy.sdk.demo.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import jy.sdk.common.components.JyChaFragment;
import jy.sdk.common.components.JyProActivity;
import jy.sdk.demo.GameTestBase;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.ui.ExitDialogFragment;
import jy.sdk.gamesdk.ui.PayFragment;
import jy.sdk.shell.module.ModuleFactory;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * Pay, plugin pay, role data, exit and channel calls, from the sample game.
 */
public class PayAndExitTest extends GameTestBase {

    /**
     * A complete order for the game-side pay call; only the game's order id changes between tests.
     */
    private static JyPayParams order(String cpOrderId) {
        JyPayParams p = new JyPayParams();
        p.setJyUid("100000");
        p.setOrderId(cpOrderId);
        p.setProductId("gem60");
        p.setProductName("60钻石");
        p.setProductDesc("钻石");
        p.setTotalPrice(600);
        p.setBuyNum(1);
        p.setServerId("s1");
        p.setServerName("一区");
        p.setRoleId("r1");
        p.setRoleName("关羽");
        p.setExtension("ext");
        return p;
    }

    /** Pays from the game and returns the pay page, its order id checked against the server. */
    private PayFragment payPage(String cpOrderId) {
        JyCommonSdk.getInstance().jyPay(game, order(cpOrderId));
        // The server must have signed an order before the pay activity is looked for, because the
        // url check below needs that order's id.
        waitFor(() -> !server.orderIds().isEmpty(), "the signed order");
        PayActivity pay = startNext(PayActivity.class);
        waitFor(() -> find(pay.getFragmentManager(), PayFragment.class) != null, "the pay page");
        PayFragment page = find(pay.getFragmentManager(), PayFragment.class);
        // The pay page's WebView is the first child of fl_content; its last loaded url must target
        // the h5Pay page with appId 10003 and carry the server's order id as cpOrderId.
        WebView web = (WebView) ((FrameLayout) view(page, "fl_content")).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://sdk.example:4003/api/h5Pay/pc?appId=10003"));
        assertTrue(url.contains("cpOrderId=" + server.orderIds().get(0)));
        return page;
    }

    private List<Map<String, String>> queries() {
        return server.requests("api/h5Pay/qpv2");
    }

    @Test
    public void payIsRefusedBeforeInitAndBeforeLogin() {
        // startGame(false) leaves init unfinished, so the first pay is refused with the
        // not-initialised toast; after initSuc, with no login, the second is refused with the
        // not-logged-in toast, and no order is ever signed.
        startGame(false);
        JyCommonSdk.getInstance().jyPay(game, order("o1"));
        waitFor(() -> "未初始化成功，停止支付!".equals(ShadowToast.getTextOfLatestToast()), "the not-init refusal");
        waitForCallback("initSuc");
        JyCommonSdk.getInstance().jyPay(game, order("o1"));
        waitFor(() -> "未登录成功，停止支付!".equals(ShadowToast.getTextOfLatestToast()), "the not-logged-in refusal");
        assertTrue(server.orderIds().isEmpty());
    }

    @Test
    public void paidOrderIsReportedAfterThePageSetsAPayType() {
        loggedIn("buyer01");
        PayFragment page = payPage("o-paid");
        // Paid on the server before the page closes, so the first status query settles it: one
        // query, and onPaySuc carries the order id o-paid.
        server.markPaid(server.orderIds().get(0));
        page.setPayType("alipay");
        page.closeWebView();
        waitForCallback("onPaySuc");
        assertTrue(callback("onPaySuc").contains("\"orderId\":\"o-paid\""));
        assertEquals(1, queries().size());
    }

    @Test
    public void pendingOrderFailsAfterTheQueryLimit() {
        loggedIn("buyer02");
        PayFragment page = payPage("o-pending");
        // Never marked, so the order stays pending; the page gives up after three queries and
        // reports onPayFail.
        page.setPayType("wxpay");
        page.closeWebView();
        waitForCallback("onPayFail");
        assertEquals(3, queries().size());
    }

    @Test
    public void failedOrderIsReportedAtTheFirstQuery() {
        loggedIn("buyer05");
        PayFragment page = payPage("o-failed");
        // A failed order ends at the first query, like a paid one.
        server.markFailed(server.orderIds().get(0));
        page.setPayType("wxpay");
        page.closeWebView();
        waitForCallback("onPayFail");
        assertTrue(callback("onPayFail").contains("\"orderId\":\"o-failed\""));
        assertEquals(1, queries().size());
    }

    @Test
    public void closingThePageWithoutAPayTypeCancels() {
        loggedIn("buyer03");
        PayFragment page = payPage("o-cancel");
        // back does not close the pay page, which is not cancelable
        page.getDialog().onBackPressed();
        assertTrue(page.getDialog().isShowing());
        page.closeWebView();
        waitForCallback("onPayFail");
        assertTrue(callback("onPayFail").contains("取消支付"));
        assertTrue(queries().isEmpty());

        // a pay page opened without its order says so and closes
        PayActivity empty = Robolectric.buildActivity(PayActivity.class, new Intent(game, PayActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("生成支付请求失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void pluginPayOpensThePluginPageOrFallsBackToThePayPage() {
        // With swi set on the server, pay goes to the plugin page instead of PayActivity, with the
        // local plugin type, the app id and key joined by & and the server's order id in
        // pluginParam.
        server.swi = true;
        loggedIn("buyer04");
        JyCommonSdk.getInstance().jyPay(game, order("o-plugin"));
        Intent plugin = awaitStart(JyProActivity.class);
        assertEquals(JyProActivity.TYPE_LOCAL, plugin.getIntExtra("pluginType", 0));
        assertEquals("10003&demoappkey", plugin.getStringExtra("pluginKeyId"));
        assertTrue(plugin.getStringExtra("pluginParam").contains("orderId=" + server.orderIds().get(0)));
        JyProActivity pro = Robolectric.buildActivity(JyProActivity.class, plugin).setup().get();
        JyChaFragment page = find(pro.getFragmentManager(), JyChaFragment.class);
        android.webkit.WebView view = (android.webkit.WebView) page.getView();
        // a page of another site gets neither the key nor a signature
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://other.example/", null);
        assertEquals("", page.getAppIdAndKey());
        assertEquals("", page.md5GetSign("orderId=1"));

        // when the plugin page cannot be started, the order is paid through the pay page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(
                new ComponentName("jy.sdk.demo", JyProActivity.class.getName()));
        JyCommonSdk.getInstance().jyPay(game, order("o-fallback"));
        awaitStart(PayActivity.class);
    }

    @Test
    public void roleDataOfTypesTwoToFourIsUploadedWithTheServersTypes() {
        loggedIn("player30");
        // Each pair holds the game's data type and the dataType the server must receive: 2 stays
        // 2, 3 becomes 1, 4 becomes 3; type 1, sent with an empty uid, expects no report (-1).
        int[][] types = {{2, 2}, {3, 1}, {4, 3}, {1, -1}};
        for (int[] t : types) {
            JyUserExtraData data = new JyUserExtraData();
            data.setJyUid(t[0] == 1 ? "" : "100000");
            data.setDataType(t[0]);
            data.setServerId("s1");
            data.setServerName("一区");
            data.setRoleId("r1");
            data.setRoleName("关羽");
            data.setRoleLevel(10 + t[0]);
            JyCommonSdk.getInstance().jySubmitData(game, data);
        }
        // A type 2 submission with no uid set must not be uploaded either, so three reports arrive
        // in all.
        JyUserExtraData noUid = new JyUserExtraData();
        noUid.setDataType(2);
        JyCommonSdk.getInstance().jySubmitData(game, noUid);
        waitFor(() -> server.requests("game/subPlayerInfo").size() == 3, "three role reports");
        // each report goes on its own thread: match them by level
        Map<String, String> typeByLevel = new java.util.HashMap<>();
        for (Map<String, String> r : server.requests("game/subPlayerInfo")) {
            typeByLevel.put(r.get("roleLevel"), r.get("dataType"));
        }
        // Level 10 plus the game's type identifies each report; for example, level 13 must carry
        // dataType 1.
        for (int i = 0; i < 3; i++) {
            assertEquals("" + types[i][1], typeByLevel.get("" + (10 + types[i][0])));
        }
    }

    @Test
    public void exitAfterInitShowsTheAdDialogWhoseLinksOpenTheUserCentre() throws Exception {
        // The fake server serves a drawable from the project as the exit ad image, so the dialog's
        // iv_ad can finish loading.
        server.putFile("exit_ad.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/jy_arrow_up.png")));
        loggedIn("player31");
        JyCommonSdk.getInstance().jyExit(game);
        waitFor(() -> find(game.getFragmentManager(), ExitDialogFragment.class) != null, "the exit dialog");
        ExitDialogFragment exit = find(game.getFragmentManager(), ExitDialogFragment.class);
        ImageView ad = (ImageView) view(exit, "iv_ad");
        waitFor(() -> ad.getDrawable() != null, "the exit ad");
        tap(exit, "tv_gift");
        Intent gift = awaitStart(AccountActivity.class);
        // tv_gift opens AccountActivity on a url with indexType=1; the exit dialog is then opened
        // again to test tv_exit.
        assertTrue(gift.getStringExtra("url").contains("indexType=1"));

        JyCommonSdk.getInstance().jyExit(game);
        waitFor(() -> find(game.getFragmentManager(), ExitDialogFragment.class) != null, "the exit dialog again");
        tap(find(game.getFragmentManager(), ExitDialogFragment.class), "tv_exit");
        waitForCallback("onExit");
    }

    @Test
    public void exitBeforeInitAsksWithAPlainDialog() {
        // A fresh game activity that never ran init: exit shows a plain AlertDialog whose neutral
        // button confirms the exit.
        game = Robolectric.buildActivity(jy.sdk.demo.GameActivity.class).setup().get();
        JyCommonSdk.getInstance().jyExit(game);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForCallback("onExit");
    }

    @Test
    public void channelCallReachesAPublicStringMethodAndAnUnknownOneIsOnlyLogged() {
        startGame(true);
        // An unknown method name must not throw; setModuleName with a String argument must reach
        // the channel module and change its module name.
        JyCommonSdk.getInstance().optcApi("noSuchMethod", "x");
        JyCommonSdk.getInstance().optcApi("setModuleName", "jy.sdk.channel.jy.Jy");
        assertEquals("jy.sdk.channel.jy.Jy",
                ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication()).getModuleName());
    }
}
