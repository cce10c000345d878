/*
 * Drives the SDK's start-up under Robolectric: the launcher's welcome activity hands over to the
 * game activity, and the game's init call goes to the server that GameTestBase starts. Each test
 * builds an activity and lets waitFor run the main looper until a start, a callback or a server
 * request appears. It then checks the started intent, the InitInfo statics or the recorded request
 * fields. Failed inits come from changing the phone's package setup or the server's app key before
 * startGame, so the failure callback carries the reason.
 */
package jy.sdk.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jy.sdk.demo.GameActivity;
import jy.sdk.demo.GameTestBase;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.entity.InitInfo;

/**
 * Splash and init, from the launcher and from the game.
 */
public class StartTest extends GameTestBase {

    @Test
    public void splashShowsTheWelcomeArtThenOpensTheEntryActivity() {
        // setup() runs create, start and resume, so the welcome art is in place before the delayed
        // hand-over is polled for.
        JyWelcomeActivity welcome = Robolectric.buildActivity(JyWelcomeActivity.class).setup().get();
        assertNotNull(welcome.getWindow().getDecorView().findViewById(android.R.id.content));
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still returns this same start.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, "the game activity");
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The welcome activity finishes itself after starting the game, so it does not stay under
        // the game.
        assertTrue(welcome.isFinishing());

        // without the welcome art the entry activity opens at once
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("jy.sdk.demo")
                .applicationInfo.metaData.putBoolean("jy_splash_pic", false);
        // The start is read straight after setup, with no waitFor, so it must already be queued
        // once the meta-data flag is false.
        JyWelcomeActivity plain = Robolectric.buildActivity(JyWelcomeActivity.class).setup().get();
        assertEquals(GameActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initFromTheGameAppliesTheServerConfigAndOpensLogin() {
        // startGameAndInit grants the phone-state permission and waits for initSuc; GameActivity's
        // initSuc then calls jyLogin, which is why a LoginActivity start is awaited below.
        startGameAndInit();
        assertEquals("演示游戏", InitInfo.sdkTopicName);
        // SdkState.reset puts querySum back to 5, so reading 3 shows that the server's init answer
        // was applied.
        assertEquals(3, InitInfo.querySum);
        // requests("init/v2") lists the form fields of each recorded init call; the first call
        // must name the app's package.
        assertEquals("jy.sdk.demo", server.requests("init/v2").get(0).get("packageName"));
        startNext(LoginActivity.class);
    }

    @Test
    public void initWaitsForTheAnswerToThePhoneStateRequest() {
        // Building the activity directly, rather than through startGame, leaves the permission
        // request unanswered.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // A condition that already holds makes waitFor run the main looper for 20 ms once and
        // return, giving init a chance to go early if it would.
        waitFor(() -> true, "a moment");
        assertTrue(server.requests("init/v2").isEmpty());
        // the player refuses; init goes on without the permission
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        waitForCallback("initSuc");
        // With the permission denied, the init request still carries an imei field, but it is
        // empty.
        assertEquals("", server.requests("init/v2").get(0).get("imei"));
    }

    @Test
    public void initWithAWrongAppKeyFailsWithTheServerReason() throws Exception {
        server.stop();
        // The new server has the same app id but another key, so init's signature check fails. It
        // is assigned to the same field, so stopServer still stops it.
        server = new sdkserver.SdkServer("10003", "anotherkey").start();
        startGame(true);
        waitForCallback("initFailed");
        // callback returns the first entry starting with the prefix, that is "initFailed "
        // followed by the SDK's message.
        assertTrue(callback("initFailed").contains("SIGN_ERR"));
    }

    @Test
    public void initWithoutTheFileProviderFails() {
        // The provider entry is removed before the game starts, so init's provider check fails and
        // its message names the provider class.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeProvider(
                new android.content.ComponentName("jy.sdk.demo", "jy.sdk.gamesdk.update.JyFileProvider"));
        startGame(true);
        waitForCallback("initFailed");
        assertTrue(callback("initFailed").contains("JyFileProvider"));
    }
}
