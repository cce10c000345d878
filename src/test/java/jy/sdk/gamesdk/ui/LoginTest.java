/*
 * Walks the login flows end to end against the test server. Each test seeds accounts or saved
 * state, opens LoginActivity after game init, and drives its fragments by view id through the
 * Screen helpers. It then reads the outcome from the game callbacks, shared preferences, the user
 * database and the server's records. The helpers keep the activity in a field so every fragment
 * lookup uses its fragment manager. Covered are account login, history accounts, saved-sid
 * auto-login and expiry, a provider token, phone login, fast and account registration, password
 * reset, the agreement page and logout.
 */
package jy.sdk.gamesdk.ui;

import static jy.sdk.demo.Screen.find;
import static jy.sdk.demo.Screen.tap;
import static jy.sdk.demo.Screen.type;
import static jy.sdk.demo.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.demo.GameTestBase;
import jy.sdk.demo.TokenProviderStandIn;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.EditTextAccount;
import jy.sdk.shell.proxy.JyCommonSdk;

/**
 * The login screens, started from the sample game's jyLogin after init, and logout and switch
 * account.
 */
public class LoginTest extends GameTestBase {
    private LoginActivity login;

    /**
     * startGameAndInit must lead to LoginActivity as the next started activity. The field is set
     * here for the lookup helpers below.
     */
    private LoginActivity openLogin() {
        startGameAndInit();
        login = startNext(LoginActivity.class);
        return login;
    }

    /**
     * Fragments appear asynchronously, so the helper waits for the fragment and then looks it up
     * again to return it.
     */
    private LoginMainFragment loginMain() {
        waitFor(() -> find(login.getFragmentManager(), LoginMainFragment.class) != null, "the login screen");
        return find(login.getFragmentManager(), LoginMainFragment.class);
    }

    /**
     * The account tab lives in the main fragment's child manager, not the activity's. Tapping the
     * account button is what adds it.
     */
    private LoginMainAccountFragment accountTab() {
        LoginMainFragment main = loginMain();
        tap(main, "jy_game_sdk_account_login_btn");
        waitFor(() -> find(main.getChildFragmentManager(), LoginMainAccountFragment.class) != null, "account tab");
        return find(main.getChildFragmentManager(), LoginMainAccountFragment.class);
    }

    /**
     * For fragments the activity's own manager hosts, such as the auto-login, registration, reset
     * and agreement screens.
     */
    private <T extends BaseDialogFragment> T await(Class<T> type) {
        waitFor(() -> find(login.getFragmentManager(), type) != null, type.getSimpleName());
        return find(login.getFragmentManager(), type);
    }

    /**
     * Fills in the account form and submits it. tv_agreepro is tapped on every submit, and
     * tv_autologin only when auto is set.
     */
    private void accountLogin(String name, String password, boolean auto) {
        LoginMainAccountFragment tab = accountTab();
        type(tab, "et_accountlogin_account_jy", name);
        type(tab, "et_accountlogin_pw_jy", password);
        tap(tab, "tv_agreepro");
        if (auto) {
            tap(tab, "tv_autologin");
        }
        tap(tab, "tv_login_submit_jy");
    }

    /**
     * The callback text is "onLoginSuc " followed by JSON, so the prefix length is cut before
     * parsing. For example, onLoginSuc {"sid":"abc"} yields an object whose sid is abc.
     */
    private JSONObject loginJson() throws Exception {
        waitForCallback("onLoginSuc");
        return new JSONObject(callback("onLoginSuc").substring("onLoginSuc ".length()));
    }


    @Test
    public void accountLoginRefusesAWrongPasswordThenLogsInAndKeepsTheSid() throws Exception {
        // The first attempt must fail with the server's wrong-password message. The second, with
        // auto-login ticked, must succeed.
        server.addAccount("player01", "secret123", null);
        openLogin();
        accountLogin("player01", "wrongpass", false);
        waitForCallback("onLoginFailed");
        assertTrue(callback("onLoginFailed").contains("密码错误"));

        accountLogin("player01", "secret123", true);
        JSONObject json = loginJson();
        String sid = json.getString("sid");
        assertEquals("10003", json.getString("gameId"));
        assertEquals("3.0.8", json.getString("version"));
        // channel is built as 1@0@gameId@sid, so a sid of abc gives 1@0@10003@abc.
        assertEquals("1@0@10003@" + sid, json.getString("channel"));
        assertNotNull(server.sidOf("player01"));
        // The sid is saved asynchronously, hence the wait. The password is stored in EncTool's
        // encrypted form, and one user row is written.
        waitFor(() -> sid.equals(SpUtil.getString(login, "last_sid")), "the saved sid");
        assertEquals(EncTool.encryptPassword("secret123"), SpUtil.getString(login, "last_user_pass"));
        assertEquals(1, UserDbUtils.getInstance().queryUser().size());
    }

    @Test
    public void historyAccountsOfferTheirLastGameAndCanBePickedOrDeleted() throws Exception {
        // The server records a last game for player01, and the history popup must show it in its
        // row text.
        server.addAccount("player01", "secret123", null).lastGame = "三国";
        server.addAccount("player02", "secret456", null);
        // Two users with encrypted passwords go into the local database before login opens, so the
        // account field has history to offer.
        UserDbUtils.init(RuntimeEnvironment.getApplication());
        for (String[] u : new String[][]{{"player01", "secret123"}, {"player02", "secret456"}}) {
            UserInfo info = new UserInfo();
            info.setUserName(u[0]);
            info.setPassword(EncTool.encryptPassword(u[1]));
            UserDbUtils.getInstance().addUser(info);
        }
        openLogin();
        LoginMainAccountFragment tab = accountTab();
        EditTextAccount account = (EditTextAccount) view(tab, "et_accountlogin_account_jy");
        // The right-hand drawable appears once history is loaded. An ACTION_UP two pixels inside
        // the field's right edge lands on it and opens the popup.
        waitFor(() -> account.getCompoundDrawables()[2] != null, "the history arrow");
        long now = SystemClock.uptimeMillis();
        account.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, account.getWidth() - 2, 5, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("最新登录:三国".equals(((UserInfo) list.getAdapter().getItem(i)).getLastGame())) {
                    return true;
                }
            }
            return false;
        }, "the last game");

        // delete player02, then pick player01 and log in with its kept password
        int p2 = ((UserInfo) list.getAdapter().getItem(0)).getUserName().equals("player02") ? 0 : 1;
        list.getAdapter().getView(p2, null, list).findViewById(ResUtils.getInstance().getIdResByName("fl_list_delete_user")).performClick();
        assertEquals(1, UserDbUtils.getInstance().queryUser().size());
        // After the delete only player01 is left at row 0. Clicking it fills the field, and the
        // login uses its stored password without one being typed.
        list.performItemClick(null, 0, 0);
        assertEquals("player01", account.getText().toString());
        tap(tab, "tv_agreepro");
        tap(tab, "tv_login_submit_jy");
        loginJson();
    }

    @Test
    public void savedSidLogsInAutomaticallyAndAnExpiredOneReturnsToLogin() throws Exception {
        // A server session saved as last_sid together with its user name makes openLogin show
        // AutoLoginFragment and log in without input.
        server.addAccount("player05", "secret123", null);
        String sid = server.openSession("player05");
        SpUtil.setString(RuntimeEnvironment.getApplication(), "last_sid", sid);
        SpUtil.setString(RuntimeEnvironment.getApplication(), "last_sid_username", "player05");
        openLogin();
        await(AutoLoginFragment.class);
        assertTrue(loginJson().getString("sid").length() > 0);
        awaitSyncedUser("player05");

        // Logout with true must come back as onLogout true and clear the current user.
        JyCommonSdk.getInstance().jyLogout(game, true);
        waitForCallback("onLogout true");
        assertNull(GameService.currentUser);
    }

    @Test
    public void expiredSidShowsTheServerMessageAndTheLoginScreen() {
        server.addAccount("player05", "secret123", null);
        // An sid the server does not know must give a failed-login callback with the expiry
        // message, followed by the main login screen.
        SpUtil.setString(RuntimeEnvironment.getApplication(), "last_sid", "gone");
        openLogin();
        waitForCallback("onLoginFailed");
        assertTrue(callback("onLoginFailed").contains("登录已过期"));
        loginMain();
    }

    @Test
    public void gameCentreTokenLogsInItsAccount() throws Exception {
        server.addAccount("center01", "pwd12345", null);
        // The provider registered under com.jy.game.TokenProvider returns a server-issued token.
        // Login must use it, upload a record, set use_app_token to false and save the account's
        // encrypted password.
        TokenProviderStandIn.token = server.issueAppToken("center01");
        Robolectric.setupContentProvider(TokenProviderStandIn.class, "com.jy.game.TokenProvider");
        openLogin();
        loginJson();
        waitFor(() -> uploaded(3, 7, null), "the game-centre login record");
        waitFor(() -> !SpUtil.getBoolean(login, "use_app_token", true), "the token to be used up");
        assertEquals(EncTool.encryptPassword("pwd12345"), SpUtil.getString(login, "last_user_pass"));
    }

    @Test
    public void phoneLoginSendsACodeRefusesBadInputAndRegistersANewPhone() throws Exception {
        openLogin();
        LoginMainFragment main = loginMain();
        tap(main, "jy_game_sdk_phone_login_btn");
        waitFor(() -> find(main.getChildFragmentManager(), LoginMainPhoneFragment.class) != null, "phone tab");
        LoginMainPhoneFragment tab = find(main.getChildFragmentManager(), LoginMainPhoneFragment.class);
        // Seven digits fail the format check at once with a toast. Eleven digits get a code sent
        // and disable the countdown button.
        type(tab, "et_jy_login_phone", "1380013");
        tap(tab, "btn_countdown_jy");
        assertEquals("手机号格式错误!", ShadowToast.getTextOfLatestToast());

        type(tab, "et_jy_login_phone", "13800138000");
        tap(tab, "btn_countdown_jy");
        waitFor(() -> server.codeSentTo("13800138000") != null, "the SMS code");
        assertFalse(view(tab, "btn_countdown_jy").isEnabled());
        String code = server.codeSentTo("13800138000");
        // Picks a code that must differ from the one sent: 654321 if the sent code is 123456,
        // otherwise 123456.
        type(tab, "et_jy_login_vercode", code.equals("123456") ? "654321" : "123456");
        tap(tab, "tv_agreepro");
        tap(tab, "tv_login_submit_jy");
        waitForCallback("onLoginFailed");
        assertTrue(callback("onLoginFailed").contains("验证码错误"));

        // back on the phone tab with the phone kept
        LoginMainFragment again = loginMain();
        waitFor(() -> find(again.getChildFragmentManager(), LoginMainPhoneFragment.class) != null, "phone tab");
        LoginMainPhoneFragment retry = find(again.getChildFragmentManager(), LoginMainPhoneFragment.class);
        assertTrue(((RadioButton) view(again, "jy_game_sdk_phone_login_btn")).isChecked());
        // Both fields are typed again and the agreement is tapped before the retry with the real
        // code.
        type(retry, "et_jy_login_phone", "13800138000");
        type(retry, "et_jy_login_vercode", code);
        tap(retry, "tv_agreepro");
        tap(retry, "tv_login_submit_jy");
        loginJson();
        // A phone with no account is registered on its first successful login, and the server then
        // holds an account keyed by that number with the phone set.
        waitFor(() -> uploaded(3, 3, null), "the upload 3/3");
        assertEquals("13800138000", server.account("13800138000").phone);
    }

    @Test
    public void fastRegistrationShowsTheAccountSavesAShotAndLogsIn() throws Exception {
        openLogin();
        // Fast registration creates the server account at once. The screen shows its name and
        // plain password, and the password's encryption must match the stored hash.
        tap(loginMain(), "tv_fast_reg_game_jy");
        FastRegFragment fast = await(FastRegFragment.class);
        String name = ((TextView) view(fast, "tv_fast_username")).getText().toString();
        assertNotNull(server.account(name));
        String password = ((TextView) view(fast, "tv_fast_password")).getText().toString();
        assertEquals(EncTool.encryptPassword(password), server.account(name).pwdMd5);

        // Saving the shot first requests WRITE_EXTERNAL_STORAGE through the system permission
        // activity. The granted result is fed back with both permission extras, after which the
        // SDK logs in, creates jy_info on external storage and finishes the activity.
        tap(fast, "tv_store_image");
        // the phone asks the player, who allows it
        Intent ask = shadowOf(login).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        JSONObject json = loginJson();
        assertEquals(server.sidOf(name), json.getString("sid"));
        File dir = new File(Environment.getExternalStorageDirectory(), "jy_info");
        assertTrue(dir.exists());
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountRegistrationChecksInputThenRegistersAndLogsIn() throws Exception {
        openLogin();
        tap(loginMain(), "tv_account_reg_jy");
        RegisterAccountFragment reg = await(RegisterAccountFragment.class);
        // A name of ab is refused by the name rule, then mismatched passwords are refused, each
        // with a toast. The server must see exactly one register/v2/prer request.
        type(reg, "et_username", "ab");
        type(reg, "et_password1", "secret123");
        type(reg, "et_password2", "secret123");
        tap(reg, "tv_agreepro");
        tap(reg, "tv_reg_submit");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账号需以字母开头"));
        type(reg, "et_username", "player07");
        type(reg, "et_password2", "secret124");
        tap(reg, "tv_reg_submit");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, "et_password2", "secret123");
        tap(reg, "tv_reg_submit");
        loginJson();
        assertEquals(EncTool.encryptPassword("secret123"), server.account("player07").pwdMd5);
        assertEquals(1, server.requests("register/v2/prer").size());
        waitFor(() -> uploaded(3, 5, null), "the upload 3/5");
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCodeAndThenLogsIn() throws Exception {
        // The account has a bound phone, so the reset code is sent there. A wrong code shows the
        // server error as a toast, and the right code opens ResetPassFragment.
        server.addAccount("player03", "oldpass1", "13900139000");
        openLogin();
        tap(accountTab(), "tv_forget_pw_jy");
        ForgetPasswordFragment forget = await(ForgetPasswordFragment.class);
        type(forget, "et_phone_number", "13900139000");
        tap(forget, "btn_time_down");
        waitFor(() -> server.codeSentTo("13900139000") != null, "the SMS code");
        String code = server.codeSentTo("13900139000");
        type(forget, "et_sms_verify", code.equals("123456") ? "654321" : "123456");
        tap(forget, "tv_next_step");
        waitFor(() -> "error:验证码错误".equals(ShadowToast.getTextOfLatestToast()), "the wrong-code message");
        type(forget, "et_sms_verify", code);
        tap(forget, "tv_next_step");
        ResetPassFragment reset = await(ResetPassFragment.class);
        type(reset, "et_password1", "newpass1");
        type(reset, "et_password2", "newpass1");
        tap(reset, "tv_reset_submit");
        waitFor(() -> "修改成功，请重新输入密码登录".equals(ShadowToast.getTextOfLatestToast()), "the reset");
        // Logging in with the new password shows that the reset reached the server.
        accountLogin("player03", "newpass1", false);
        loginJson();
    }

    @Test
    public void agreementOpensOnTheConfiguredPageAndClosesBackToItsTab() {
        openLogin();
        tap(accountTab(), "tv_protocal_jy");
        ProtocalFragment agreement = await(ProtocalFragment.class);
        // The agreement WebView is the first child of fl_content and must load the configured URL.
        // Closing it returns to the main screen with the account tab checked.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) view(agreement, "fl_content")).getChildAt(0);
        assertEquals("http://sdk.example:4003/agreement", shadowOf(web).getLastLoadedUrl());
        agreement.close();
        LoginMainFragment main = loginMain();
        assertTrue(((RadioButton) view(main, "jy_game_sdk_account_login_btn")).isChecked());
    }

    @Test
    public void logoutTellsTheGameAndEndsTheSession() throws Exception {
        server.addAccount("player01", "secret123", null);
        openLogin();
        accountLogin("player01", "secret123", false);
        loginJson();
        // The user must be synced before logout(false), which must come back as onLogout false and
        // clear the current user.
        awaitSyncedUser("player01");
        JyCommonSdk.getInstance().jyLogout(game, false);
        waitForCallback("onLogout false");
        assertNull(GameService.currentUser);
    }
}
