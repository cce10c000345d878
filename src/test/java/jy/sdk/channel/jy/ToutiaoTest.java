/*
 * Checks that Toutiao reporting through AppLog turns on only when the installed APK holds a
 * META-INF entry of four underscore-separated parts. It also checks what the Jy channel module
 * then reports: init, welcome lifecycle, login, each register kind, role creation and level,
 * purchase and pause. Each case rewrites the APK and reruns the SDK's application setup, then
 * reads the recorded AppLog events and the requests the fake server got.
 */
package jy.sdk.channel.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.hume.readapk.HumeSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.demo.GameTestBase;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.ui.PayFragment;
import jy.sdk.shell.module.ModuleFactory;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * Toutiao reporting, switched on by an entry in the installed APK.
 */
public class ToutiaoTest extends GameTestBase {

    /** The app is started again from an APK that holds these entries. */
    private Jy startFromApk(String... entries) throws Exception {
        // Writes a zip at cacheDir/base.apk holding an empty AndroidManifest.xml and one empty
        // entry per name, points sourceDir at it and reruns onApplicationCreate so the SDK reads
        // the new file; the module is cast to Jy to read startToutiao.
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        JyCommonSdk.getInstance().onApplicationCreate(app);
        return (Jy) ModuleFactory.getInstance().getChannelModule(app);
    }

    /**
     * Matches by prefix, since events carry more data after the name and its first arguments.
     */
    private boolean reported(String event) {
        for (String e : AppLog.events) {
            if (e.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void apkEntryTurnsOnReportingOfTheGamesEvents() throws Exception {
        // The Hume channel is tt_sub_7, which the server maps to 88; 88 must then appear as the
        // custom channel and as the channel sent with init/v2.
        HumeSDK.setChannel("tt_sub_7");
        server.mapChannel("tt_sub_7", "88");
        startFromApk("META-INF/jytoutiao_demoapp_10_12345");
        // the welcome activity's lifecycle reaches the module's welcome proxy
        Robolectric.buildActivity(jy.sdk.common.components.JyWelcomeActivity.class).setup().pause();
        // The event list is compared whole, so only the welcome activity's resume and pause may be
        // in it at this point.
        assertEquals(java.util.Arrays.asList("onResume", "onPause"), AppLog.events);
        loggedIn("player40");

        // The entry jytoutiao_demoapp_10_12345 puts 12345, then 10, into the init event.
        assertTrue(reported("init 12345 10"));
        assertEquals("88", INFChannel.getCustomChannel());
        Map<String, String> init = server.requests("init/v2").get(0);
        assertEquals("88", init.get("channel"));
        assertTrue(init.get("otherSubServerInfo").contains(AppLog.getDid()));
        waitFor(() -> reported("login loginSucc true"), "the login event");
        assertTrue(reported("onResume"));

        // Each login kind given to LoginActivity.onReg paired with the register event name it must
        // produce; weixin is expected to give otherReg.
        String[][] regs = {{"account", "accountReg"}, {"fast", "fastReg"}, {"phone", "phoneReg"},
                {"游戏中心App", "appTokenReg"}, {"weixin", "otherReg"}};
        for (String[] r : regs) {
            LoginActivity.onReg(r[0]);
            assertTrue(r[0], reported("register " + r[1] + " true"));
        }

        JyUserExtraData role = new JyUserExtraData();
        role.setJyUid("100000");
        role.setDataType(2);
        role.setRoleName("关羽");
        JyCommonSdk.getInstance().jySubmitData(game, role);
        assertTrue(reported("createGameRole 关羽"));
        // Role type 2 reports both createGameRole and the role as JSON; type 4 reports updateLevel
        // with the new level.
        assertTrue(reported("roleInfo {\"roleName\":\"关羽\""));
        role.setDataType(4);
        role.setRoleLevel(11);
        JyCommonSdk.getInstance().jySubmitData(game, role);
        assertTrue(reported("updateLevel 11"));

        JyPayParams pay = new JyPayParams();
        pay.setJyUid("100000");
        pay.setOrderId("o-tt");
        pay.setProductId("gem60");
        pay.setProductName("60钻石");
        pay.setBuyNum(1);
        pay.setTotalPrice(600);
        JyCommonSdk.getInstance().jyPay(game, pay);
        PayActivity page = startNext(PayActivity.class);
        waitFor(() -> jy.sdk.demo.Screen.find(page.getFragmentManager(), PayFragment.class) != null, "the pay page");
        PayFragment fragment = jy.sdk.demo.Screen.find(page.getFragmentManager(), PayFragment.class);
        server.markPaid(server.orderIds().get(0));
        fragment.setPayType("alipay");
        fragment.closeWebView();
        waitForCallback("onPaySuc");
        // The purchase event carries the server's order id, and the price 600 set on the params
        // appears as 6.
        waitFor(() -> reported("purchase " + server.orderIds().get(0) + " gem60 1 alipay true 6"), "the purchase event");

        gameController.pause();
        assertTrue(reported("onPause"));
    }

    @Test
    public void initWaitsForTheDeviceIdsOffTheUiThread() throws Exception {
        startFromApk("META-INF/jytoutiao_demoapp_10_12345");
        // Holds back AppLog's device id for 1500 ms, so init starts before the id exists: it is
        // still empty right after startGame and present in otherSubServerInfo once initSuc
        // arrives.
        AppLog.registrationMillis = 1500;
        startGame(true);
        assertEquals("", AppLog.getDid());
        waitForCallback("initSuc");
        assertTrue(INFChannel.getOtherSubServerInfo().contains(AppLog.getDid()));
    }

    @Test
    public void onlyAnEntryOfFourPartsTurnsReportingOn() throws Exception {
        // No entry, three parts and five parts all leave reporting off; a non-matching entry ahead
        // of a matching one does not stop it.
        assertFalse(startFromApk().startToutiao);
        assertFalse(startFromApk("META-INF/jytoutiao_demoapp_10").startToutiao);
        assertFalse(startFromApk("META-INF/jytoutiao_demo_app_10_12345").startToutiao);
        assertTrue(startFromApk("META-INF/jytoutiao_x", "META-INF/jytoutiao_demoapp_10_12345").startToutiao);

        // without the entry nothing is reported
        startFromApk();
        loggedIn("player41");
        assertTrue(AppLog.events.isEmpty());
        assertEquals("", INFChannel.getOtherSubServerInfo());
    }
}
