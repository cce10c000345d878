/*
 * Runs the SDK login flow inside a transparent full-screen activity, presenting either an
 * automatic-login dialog fragment or the main login fragment. showLoginView stores the caller's
 * activity and listener in static fields before launching, and the static onLoginSuc,
 * onLoginFailed, onReg and onLogout relays forward results to that listener, so showLoginView has
 * to run before any relay is called. On creation, initContentView picks the fragment in priority
 * order: an existing session sid, then the app-token account if the "use_app_token" preference
 * (default true) allows it, otherwise the main login screen. onDestroy dismisses any fragment that
 * is still added.
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.ui.AutoLoginFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.utils.SpUtil;

@SuppressWarnings({"deprecation", "UnusedAssignment", "ResultOfMethodCallIgnored"})
public class LoginActivity extends Activity {
    private static final String TAG = "jy_sdk";
    // View id given to the root container in initContentBack.
    public static final int ID_CONTENT = 1;
    // Caller's activity, set by showLoginView and handed to GameService on login success and on
    // logout; it is static so it is still available after this activity is launched.
    public static Activity cpActivity = null;
    // Set by showLoginView; each static relay below calls it directly.
    private static ISdkApi.IJyLoginListener jyloginListener = null;


    private Context context;
    private FrameLayout containerView;
    private LoginMainFragment loginMainFragment;
    private AutoLoginFragment autoLoginFragment;


    // The game's listener is notified first, and then GameService runs its post-login tasks
    // against the caller activity.
    public static void onLoginSuc(String jysdkInfo) {
        jyloginListener.onLoginSuc(jysdkInfo);
        GameService.dologinedTask(LoginActivity.cpActivity, jysdkInfo);
    }

    public static void onLoginFailed(String msg) {
        jyloginListener.onLoginFailed(msg);
    }

    public static void onReg(String jysdkInfo) {
        jyloginListener.onReg(jysdkInfo);
    }

    public static void onLogout(boolean isOnCreateCall) {
        // GameService logout handling runs before the listener is told, and isOnCreateCall is
        // passed through unchanged.
        GameService.onCpLogout(LoginActivity.cpActivity);
        jyloginListener.onLogout(isOnCreateCall);
    }


    public static void showLoginView(Activity activity, ISdkApi.IJyLoginListener jyloginListener) {
        // Both statics are assigned before startActivity so they are in place by the time onCreate
        // and the fragments reach the relays.
        LoginActivity.cpActivity = activity;
        LoginActivity.jyloginListener = jyloginListener;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }


    private void initContentBack() {
        containerView = new FrameLayout(this);
        setContentView(containerView);
        containerView.setId(ID_CONTENT);
        containerView.requestFocus();
        // Fully transparent colour (alpha zero), so the game stays visible behind the login
        // dialogs.
        containerView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    private void initContentView() {
        // Resume the current session, or log in with the app token account
        if (GameService.currentUser != null && !TextUtils.isEmpty(GameService.currentUser.getSid())) {
            showAutoLoginFragment(AutoLoginFragment.TYPE_SID, "", true);
        } else if (SpUtil.getBoolean(context, "use_app_token", true) && !TextUtils.isEmpty(InitInfo.app_token_account)) {
            showAutoLoginFragment(AutoLoginFragment.TYPE_APP_TOKEN, "", true);
        } else {
            // The main screen gets InitInfo.defaultCheck as its checkType and no account
            // parameters.
            showLoginMainFragment(InitInfo.defaultCheck);
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android 8.0 rejects a fixed orientation for translucent activities targeting above 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                || getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.O) {
            setRequestedOrientation(Global.GAME_ORITATION);
        }

        // context must be assigned before initContentView, because SpUtil reads the
        // "use_app_token" flag through it.
        context = this;
        initContentBack();
        initContentView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        FLogger.d(TAG, "onDestroy");
        // Only fragments still added are dismissed and their references cleared; any exception is
        // logged so that destruction does not fail.
        try {
            if (loginMainFragment != null && loginMainFragment.isAdded()) {
                loginMainFragment.dismiss();
                loginMainFragment = null;
            }
            if (autoLoginFragment != null && autoLoginFragment.isAdded()) {
                autoLoginFragment.dismiss();
                autoLoginFragment = null;
            }
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
            e.printStackTrace();
        }
    }

    public void showAutoLoginFragment(int aotoType, String param, boolean isNextAuto) {
        // An existing fragment is reused only while it is visible; otherwise a fresh one is
        // created, which then always takes the add branch below.
        if (autoLoginFragment == null || !autoLoginFragment.isVisible()) {
            autoLoginFragment = new AutoLoginFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", aotoType);
        bundle.putString("param", param);
        bundle.putBoolean("nextAuto", isNextAuto);
        autoLoginFragment.setArguments(bundle);
        // Not cancelable, so back-press cannot dismiss the automatic login.
        autoLoginFragment.setCancelable(false);
        // Both fragment kinds share the tag "LoginActivity", so this lookup matches whichever one
        // was added under it; commitAllowingStateLoss keeps the commit from throwing after state
        // has been saved.
        if (autoLoginFragment.isAdded() && getFragmentManager().findFragmentByTag("LoginActivity") != null) {
            getFragmentManager().beginTransaction().show(autoLoginFragment).commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().add(autoLoginFragment, "LoginActivity").commitAllowingStateLoss();
        }
    }

    public void showLoginMainFragment(int checkType, String... accountParam) {
        FLogger.w(TAG, "try type sdk main...");
        if (loginMainFragment == null || !loginMainFragment.isVisible()) {
            loginMainFragment = new LoginMainFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("checkType", checkType);
        // The "accountParam" key is present only when at least one account string is passed, so a
        // call with checkType alone, as in initContentView, leaves it absent.
        if (accountParam != null && accountParam.length > 0) {
            bundle.putStringArray("accountParam", accountParam);
        }
        loginMainFragment.setArguments(bundle);
        loginMainFragment.setCanceledOnTouchOutside(false);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (loginMainFragment.isAdded() && fm.findFragmentByTag("LoginActivity") != null) {
            ft.show(loginMainFragment).commitAllowingStateLoss();
        } else {
            ft.add(loginMainFragment, "LoginActivity").commitAllowingStateLoss();
        }
    }
}
