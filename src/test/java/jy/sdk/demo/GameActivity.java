/*
 * A minimal game activity for the tests to drive. onCreate shows a text view and calls jyInit with
 * a single ISdkListener. Every lifecycle, result and permission callback is passed to the
 * JyCommonSdk singleton after the framework's own handling, except back, which reaches the SDK
 * first. Each listener method appends "name message" to the static callbacks list and prints it.
 * GameTestBase searches this list by prefix, and SdkState.reset clears it after each test.
 */
package jy.sdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.proxy.JyCommonSdk;

/**
 * The sample game's activity: it inits the SDK, opens the login screen once init succeeds,
 * prints every SDK callback (and keeps it in callbacks) and forwards its lifecycle to the SDK.
 */
public class GameActivity extends Activity {
    /**
     * Copy-on-write, so SDK threads can add entries while the test thread iterates in callback()
     * without a ConcurrentModificationException. It is static, so it outlives each activity
     * instance.
     */
    public static final List<String> callbacks = new CopyOnWriteArrayList<>();

    private final ISdkListener listener = new ISdkListener() {
        @Override
        public void initFailed(String msg) {
            record("initFailed", msg);
        }

        @Override
        public void initSuc(String msg) {
            record("initSuc", msg);
            // Login starts only after a successful init. Tests that await a LoginActivity start
            // depend on this call.
            JyCommonSdk.getInstance().jyLogin(GameActivity.this);
        }

        @Override
        public void onExit() {
            record("onExit", "");
        }

        @Override
        public void onLoginFailed(String msg) {
            record("onLoginFailed", msg);
        }

        @Override
        public void onLoginSuc(String msg) {
            record("onLoginSuc", msg);
        }

        @Override
        public void onLogout(boolean switchAccount) {
            // Recorded as "onLogout true" or "onLogout false"; AfterLoginTest waits for the prefix
            // "onLogout false".
            record("onLogout", "" + switchAccount);
        }

        @Override
        public void onPayFail(String msg) {
            record("onPayFail", msg);
        }

        @Override
        public void onPaySuc(String msg) {
            record("onPaySuc", msg);
        }

        @Override
        public void onResult(int code, String msg) {
            // Code and message are joined by a space; for example, code 0 with message "ok"
            // becomes "onResult 0 ok".
            record("onResult", code + " " + msg);
        }
    };

    /**
     * The name is always followed by a space, even when the message is empty: onExit is kept as
     * "onExit ".
     */
    private static void record(String name, String msg) {
        callbacks.add(name + " " + msg);
        System.out.println("[game] " + name + " " + msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Sample game");
        view.setGravity(Gravity.CENTER);
        setContentView(view);
        // The listener is an instance field, so each created activity registers its own, but all
        // of them record into the same static list.
        JyCommonSdk.getInstance().jyInit(this, listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JyCommonSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JyCommonSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JyCommonSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JyCommonSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JyCommonSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JyCommonSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JyCommonSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JyCommonSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission answer reaches the SDK only through here. startGame and StartTest call
        // this method directly, and that is what lets a waiting init go on.
        JyCommonSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JyCommonSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JyCommonSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The SDK hears back before super, which may finish the activity.
        JyCommonSdk.getInstance().onBackPressed(this);
        super.onBackPressed();
    }
}
