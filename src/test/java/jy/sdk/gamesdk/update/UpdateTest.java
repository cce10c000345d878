/*
 * Checks the update path triggered by an init answer carrying updateInfo. The tip fragment holds
 * back initSuc, and tapping update swaps it for a progress fragment. A finished download passes
 * through the install-permission activity to the installer, while a failed one closes the progress
 * and opens the URL outside the app. The last test calls UpdateManager's checks directly: a
 * missing file or an older local apk means download again, and the older file is deleted.
 */
package jy.sdk.gamesdk.update;

import static jy.sdk.demo.Screen.find;
import static jy.sdk.demo.Screen.tap;
import static jy.sdk.demo.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import sdkserver.SdkServer;

import jy.sdk.demo.GameTestBase;
import jy.sdk.gamesdk.ui.UpdateFragment1;
import jy.sdk.gamesdk.ui.UpdateFragment2;

/**
 * An init answer with an update: tip, download with progress, then the installer.
 */
public class UpdateTest extends GameTestBase {

    @Test
    public void updateIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // under 1 MiB okdownload fetches in one block; two blocks can park for good in okdownload 1.0.7
        server.updateInfo = new JSONObject().put("updateUrl", server.putFile("game-2.apk", new byte[700 * 1024]))
                .put("updateTrip", "发现新版本").put("versionCode", 2);
        // Install permission is off, so the flow must pass through Jy_OPermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        startGame(true);
        waitFor(() -> find(game.getFragmentManager(), UpdateFragment1.class) != null, "the update tip");
        UpdateFragment1 tip = find(game.getFragmentManager(), UpdateFragment1.class);
        assertEquals("发现新版本", ((TextView) view(tip, "tv_update_tip")).getText().toString());
        // initSuc stays unsent while the tip is showing.
        assertNull(callback("initSuc"));

        tap(tip, "tv_update_now");
        // Runs the pending transactions so UpdateFragment2 can be found right after the tap.
        game.getFragmentManager().executePendingTransactions();
        UpdateFragment2 download = find(game.getFragmentManager(), UpdateFragment2.class);
        ProgressBar progress = (ProgressBar) view(download, "pb_update_progress");
        TextView text = (TextView) view(download, "tv_update_tip");
        // The fragment is removed when the download ends. The views captured earlier keep their
        // last values, so a final figure of 87 must read 已下载  (87%).
        waitFor(() -> find(game.getFragmentManager(), UpdateFragment2.class) == null, "the download to end");
        // progress is reported at most every 30 ms, so the last figure may be below 100
        assertTrue(progress.getProgress() > 0);
        assertEquals("已下载  (" + progress.getProgress() + "%)", text.getText().toString());

        // no install permission yet: the SDK asks for it, the player allows it, the installer opens
        Intent ask = awaitStart(Jy_OPermissionActivity.class);
        // The permission activity is built from the intent the SDK started. Granting
        // REQUEST_INSTALL_PACKAGES must open the installer and finish the activity.
        Jy_OPermissionActivity permission = Robolectric.buildActivity(Jy_OPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, request.requestedPermissions[0]);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent install = awaitStart(i -> Intent.ACTION_VIEW.equals(i.getAction()), "the installer");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("jy.sdk.demo.jyfileprovider", install.getData().getAuthority());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesItsProgressAndOffersTheBrowser() throws Exception {
        // The URL names a file the server does not hold, so the download fails. An intent whose
        // data is that same URL is then awaited.
        server.updateInfo = new JSONObject().put("updateUrl", SdkServer.BASE + "files/missing.apk")
                .put("updateTrip", "发现新版本").put("versionCode", 2);
        startGame(true);
        waitFor(() -> find(game.getFragmentManager(), UpdateFragment1.class) != null, "the update tip");
        tap(find(game.getFragmentManager(), UpdateFragment1.class), "tv_update_now");
        game.getFragmentManager().executePendingTransactions();
        assertNotNull(find(game.getFragmentManager(), UpdateFragment2.class));
        waitFor(() -> find(game.getFragmentManager(), UpdateFragment2.class) == null, "the progress to close");
        awaitStart(i -> (SdkServer.BASE + "files/missing.apk").equals(String.valueOf(i.getData())), "the browser");
    }

    @Test
    public void aDownloadedApkIsKeptOnlyWhenItIsNotOlder() throws Exception {
        startGame(true);
        ApkInfo info = new ApkInfo();
        info.appPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kept.apk").getPath();
        info.versionCode = 5;
        // With no file at appPath, checkLocalFile returns true.
        assertTrue("missing file: download", UpdateManager.checkLocalFile(game, info));

        // Each pair is the local version and whether checkLocalFile should return true against the
        // wanted 5. Version 4 returns true and deletes the file, while 5 and 6 return false and
        // keep it. An empty file is written each round because a deletion removes it.
        for (int[] c : new int[][]{{4, 1}, {5, 0}, {6, 0}}) {
            new FileOutputStream(info.appPath).close();
            PackageInfo local = new PackageInfo();
            local.versionCode = c[0];
            shadowOf(game.getPackageManager()).setPackageArchiveInfo(info.appPath, local);
            assertEquals("local version " + c[0], c[1] == 1, UpdateManager.checkLocalFile(game, info));
            assertEquals(c[1] == 0, new File(info.appPath).exists());
        }
        // A package that is not installed reports false.
        assertFalse(UpdateManager.checkLocalInstalledApp(game, "com.not.installed"));
    }
}
