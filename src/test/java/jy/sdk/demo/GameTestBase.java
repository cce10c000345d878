package jy.sdk.demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.utils.SpUtil;
import sdkserver.SdkServer;

/**
 * The phone's and the world's part around the sample game: the stand-in server, content
 * providers, permission answers, started activities and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class GameTestBase {
    /**
     * With the PAUSED looper mode, main-thread work runs only when a test idles the looper;
     * waitFor does that.
     */
    protected SdkServer server;
    protected GameActivity game;
    protected ActivityController<GameActivity> gameController;

    @Before
    public void startServer() throws Exception {
        // This app id and key are the ones the sample app signs with. A server with another key
        // makes init fail with SIGN_ERR.
        server = new SdkServer("10003", "demoappkey").start();
        // OkDownload's provider, registered under its package-prefixed authority before any
        // activity starts.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "jy.sdk.demo.com.liulishuo.okdownload");
        // Reports 100000 blocks each of total, free and available on "/", so storage checks see
        // room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Runs after the server stops, so the next test's Application starts the SDK on fresh
        // statics.
        SdkState.reset();
    }

    /** Starts the game activity and answers the phone-state permission request with grant. */
    protected GameActivity startGame(boolean grantPhoneState) {
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
        // Null when no permission was asked, and then there is nothing to answer.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        if (request != null) {
            int result = grantPhoneState ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grantPhoneState) {
                // The result array alone does not change what the app holds. Granting in the
                // shadow app lets later permission checks see it too.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        }
        return game;
    }

    /** Starts the game and waits for init to succeed; the game then opens the login screen. */
    protected GameActivity startGameAndInit() {
        startGame(true);
        waitForCallback("initSuc");
        return game;
    }

    /** A player who logged in with auto login on an earlier run: the saved sid logs in again. */
    protected LoginActivity loggedIn(String name) {
        // An account with a saved sid and user name, as an earlier auto login would leave in
        // prefs.
        server.addAccount(name, "secret123", null);
        try {
            SpUtil.setString(RuntimeEnvironment.getApplication(), "last_sid", server.openSession(name));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SpUtil.setString(RuntimeEnvironment.getApplication(), "last_sid_username", name);
        startGameAndInit();
        LoginActivity login = startNext(LoginActivity.class);
        waitForCallback("onLoginSuc");
        awaitSyncedUser(name);
        return login;
    }

    /** The game hears onLoginSuc before GameService.syncUser sets the current user: wait for that too. */
    protected void awaitSyncedUser(String name) {
        waitFor(() -> GameService.currentUser != null && name.equals(GameService.currentUser.getUserName()), "the synced user");
    }

    /** The views the game's window manager holds outside the activity's window. */
    protected <T extends View> T windowView(Class<T> type) {
        // Views added through the window manager, such as the float window or marquee, are not in
        // the activity's view tree.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        // Null when no view of that type is shown.
        return null;
    }

    protected void waitForCallback(String prefix) {
        waitFor(() -> callback(prefix) != null, "callback " + prefix + " in " + GameActivity.callbacks);
    }

    /**
     * Returns the first, oldest match and null if none. Old entries stay in the list, so a
     * repeated callback is not told apart.
     */
    protected String callback(String prefix) {
        for (String c : GameActivity.callbacks) {
            if (c.startsWith(prefix)) {
                return c;
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) and lets worker threads go on until cond holds. */
    protected void waitFor(BooleanSupplier cond, String what) {
        // A 15 s wall-clock limit for the whole wait.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Moving the looper clock 20 ms a round brings delayed posts due. The sleep below
            // gives worker threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for an activity start (from any activity) that matches; earlier starts are passed over. */
    protected Intent awaitStart(java.util.function.Predicate<Intent> match, String what) {
        // A one-slot array because the lambda cannot assign a local.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
            // getNextStartedActivity takes each start off the queue, so starts that do not match
            // are gone for later calls.
            for (Intent i = phone.getNextStartedActivity(); i != null; i = phone.getNextStartedActivity()) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, what);
        return found[0];
    }

    protected Intent awaitStart(Class<? extends Activity> type) {
        return awaitStart(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()),
                type.getSimpleName());
    }

    /** Starts the activity the SDK asked for, as the phone would. */
    protected <T extends Activity> T startNext(Class<T> type) {
        // Building with the SDK's own intent keeps its extras for the new activity.
        return Robolectric.buildActivity(type, awaitStart(type)).setup().get();
    }

    /** Whether the SDK uploaded a data record (common/dms) of this module and code. */
    protected boolean uploaded(int moduleId, int optCode, String extend1) {
        for (Map<String, String> r : server.requests("common/dms")) {
            // Ids compare as text. A null extend1 matches any value.
            if (r.get("moduleId").equals("" + moduleId) && r.get("optCode").equals("" + optCode)
                    && (extend1 == null || extend1.equals(r.get("extend1")))) {
                return true;
            }
        }
        return false;
    }
}
