/*
 * Drives the SDK the way the HuoUnion host would: it builds a host activity, creates UserImpl and
 * PayImpl on it, forwards permission, back-press and exit events, and reads the host-side results
 * from the fetchers' results lists and lastMem. Each test first logs a fresh account in on the
 * fake server, except the last, which checks that each call made without a host activity reports
 * failure.
 */
package com.zenrotor.huounion.aqianyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jy.sdk.demo.GameTestBase;
import jy.sdk.demo.Screen;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.ui.ExitDialogFragment;
import jy.sdk.gamesdk.ui.PayFragment;
import jy.sdk.gamesdk.utils.SpUtil;

/**
 * The HuoUnion host loads UserImpl and PayImpl and drives the SDK through them.
 */
public class HuoUnionTest extends GameTestBase {
    /**
     * The host's game activity; the SDK context, the adapters and the exit dialog all hang on it.
     */
    private Activity host;
    private UserImpl user;

    /** The host's part: its game activity, the adapter it creates, the events it forwards. */
    private void hostStartsTheAdapter() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HuoUnionSDK.getInstance().setContext(host);
        user = new UserImpl(host);
        // Creating UserImpl is expected to have asked for permissions; the test grants exactly
        // those and hands the result to the SDK's activity listener, as the host's activity would,
        // and only then waits for the init result.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        HuoUnionSDK.getInstance().getActivityListener().onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> HuoUnionAppFetcher.results.contains("onResult 1 初始化成功"), "the host's init result");
    }

    private void logIn(String name) throws Exception {
        server.addAccount(name, "secret123", null);
        // A session id is saved under last_sid before login; the test never types into the login
        // page, it only starts it and waits for the account result.
        SpUtil.setString(RuntimeEnvironment.getApplication(), "last_sid", server.openSession(name));
        hostStartsTheAdapter();
        user.login();
        // login asks for LoginActivity; the test starts that activity itself so the account result
        // can reach the host.
        startNext(LoginActivity.class);
        waitFor(() -> HuoUnionUserFetcher.lastMem != null, "the host's account result");
    }

    private String verifiedUserId() throws Exception {
        // Reads ChannelSDK's private userId by reflection, polls until it is no longer the empty
        // string, then returns it.
        Field f = ChannelSDK.class.getDeclaredField("userId");
        f.setAccessible(true);
        waitFor(() -> {
            try {
                return !"".equals(f.get(ChannelSDK.getInstance()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }, "the verified user id");
        return (String) f.get(ChannelSDK.getInstance());
    }

    @Test
    public void loginIsVerifiedAndItsUserIdGoesWithRoleReportsAndPay() throws Exception {
        logIn("host01");
        assertEquals("host01", server.accountOfSid(HuoUnionUserFetcher.lastMem.getSdkToken()));
        assertEquals(server.account("host01").uid, verifiedUserId());
        // Exactly one verifyToken call: the login token is checked once.
        assertEquals(1, server.requests("verifyToken").size());

        // Four role events go in but three reports are expected; the types are sorted before
        // comparing, so the reports' arrival order is not asserted.
        String[][] events = {{"3", "3"}, {"4", null}, {null, "1"}, {"1", "1"}};
        for (String[] e : events) {
            user.submitRoleEvent(new HuoUnionUserInfo(e[0], null, "一区", "r1", "关羽", 9));
        }
        waitFor(() -> server.requests("game/subPlayerInfo").size() == 3, "the role reports");
        assertEquals(server.account("host01").uid, server.requests("game/subPlayerInfo").get(0).get("userId"));
        List<String> types = new ArrayList<>();
        for (Map<String, String> r : server.requests("game/subPlayerInfo")) {
            types.add(r.get("dataType"));
            // Every report sends an empty zoneId.
            assertEquals("", r.get("zoneId"));
        }
        Collections.sort(types);
        assertEquals(Arrays.asList("1", "1", "3"), types);
        assertTrue(HuoUnionUserFetcher.results.contains("onSubmitRoleEventResult 1 上报成功"));

        // The order as the host hands it over, a JSON string read by PayInfoWrapper; the second
        // pay below passes an empty object and must report failure.
        String ext = new JSONObject().put("orderId", "cp-1").put("jyUid", "100000").put("totalPrice", 600)
                .put("extension", "").put("roleId", "r1").put("roleName", "关羽").put("serverId", "s1")
                .put("serverName", "一区").put("productId", "gem60").put("productName", "60钻石")
                .put("productDesc", "").put("buyNum", 1).put("per_price", 600).put("callBackUrl", "")
                .put("partyName", "").put("ratio", 10).put("remainCoinNum", 0).put("vip", "0").toString();
        new PayImpl(host).pay(new PayInfoWrapper(ext), new UserToken());
        PayActivity pay = startNext(PayActivity.class);
        waitFor(() -> Screen.find(pay.getFragmentManager(), PayFragment.class) != null, "the pay page");
        // Marking the order paid before closing the page with a pay type set is what lets the host
        // see onChannelPaySuccess with the order id cp-1 from the JSON.
        server.markPaid(server.orderIds().get(0));
        PayFragment page = Screen.find(pay.getFragmentManager(), PayFragment.class);
        page.setPayType("alipay");
        page.closeWebView();
        waitFor(() -> HuoUnionPayFetcher.results.contains("onChannelPaySuccess cp-1"), "the host's pay result");
        new PayImpl(host).pay(new PayInfoWrapper("{}"), new UserToken());
        assertTrue(HuoUnionPayFetcher.results.contains("onChannelPayResult -1 支付失败"));

        // back press asks to exit, and exit reaches the host
        assertTrue(HuoUnionSDK.getInstance().getActivityListener().onBackPressed());
        // onBackPressed returning true means the SDK took the key and showed its exit dialog;
        // tapping tv_exit reaches the host as onExistResult 1.
        waitFor(() -> Screen.find(host.getFragmentManager(), ExitDialogFragment.class) != null, "the exit dialog");
        Screen.tap(Screen.find(host.getFragmentManager(), ExitDialogFragment.class), "tv_exit");
        waitFor(() -> HuoUnionAppFetcher.results.contains("onExistResult 1"), "the host's exit result");
    }

    @Test
    public void switchAccountReachesTheHost() throws Exception {
        logIn("host02");
        user.switchLogin();
        // A switch reports onLogoutFinished 1, a plain logout onLogoutFinished 0.
        waitFor(() -> HuoUnionUserFetcher.results.contains("onLogoutFinished 1"), "the switch result");
    }

    @Test
    public void logoutReachesTheHost() throws Exception {
        logIn("host03");
        user.logout();
        waitFor(() -> HuoUnionUserFetcher.results.contains("onLogoutFinished 0"), "the logout result");
    }

    @Test
    public void withoutTheHostActivityEveryCallFails() {
        // With a null context, creating UserImpl already reports a failed init, and login and pay
        // each report their failure at once.
        HuoUnionSDK.getInstance().setContext(null);
        UserImpl lost = new UserImpl(null);
        assertTrue(HuoUnionAppFetcher.results.contains("onResult -1 初始化失败"));
        lost.login();
        assertTrue(HuoUnionUserFetcher.results.contains("accountResult -1 登录失败 false"));
        assertTrue(HuoUnionAppFetcher.results.contains("onResult -1 游戏资源加载失败"));
        new PayImpl(null).pay(new PayInfoWrapper("{}"), new UserToken());
        assertTrue(HuoUnionPayFetcher.results.contains("onChannelPayResult -1 支付失败，关闭游戏重启试试"));
    }
}
