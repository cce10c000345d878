package jy.sdk.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jy.sdk.demo.GameTestBase;
import jy.sdk.demo.SdkState;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.shell.proxy.JyCommonSdk;
import sdkserver.SdkServer;

/**
 * Ad apk tracking at the app's start: the apks Spread recorded on an earlier run that are
 * installed now are reported and dropped. A configuration of its own gives this test its own
 * sandbox: a fresh process, in which nothing has loaded GameService yet.
 */
@Config(instrumentedPackages = "jy.sdk.freshprocess")
public class ApkAdCheckerTest extends GameTestBase {

    @Test
    public void aFreshStartReportsAndDropsTheInstalledApkAndInitStillSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two records from an earlier run. Only the first package gets installed below.
        ApkAdDbUtils.getInstance().addData(new DataInfo(1, 6, "com.other.game", app.getPackageName()));
        ApkAdDbUtils.getInstance().addData(new DataInfo(1, 6, "com.not.installed", app.getPackageName()));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);

        // a server that refuses the report (it knows another key): the record stays
        server.stop();
        // This server refuses the report, so the record must stay.
        server = new SdkServer("10003", "another key").start();
        JyCommonSdk.getInstance().onApplicationCreate(app);
        waitFor(() -> uploaded(1, 6, "com.other.game"), "the refused report");
        // The first start's work is let finish, so none of it reaches the next server.
        SdkState.awaitIdle();
        server.stop();
        server = new SdkServer("10003", "demoappkey").start();
        // A second start with the right key reports again.
        JyCommonSdk.getInstance().onApplicationCreate(app);
        waitFor(() -> uploaded(1, 6, "com.other.game"), "the installed report");
        // Only the installed package's record is dropped.
        waitFor(() -> ApkAdDbUtils.getInstance().queryData().size() == 1, "the record to be dropped");
        assertEquals("com.not.installed", ApkAdDbUtils.getInstance().queryData().get(0).getExtend1());
        // An apk that is not installed is not reported.
        assertFalse(uploaded(1, 6, "com.not.installed"));
        // Init still succeeds after the check.
        startGameAndInit();
    }
}
