/*
 * Receives outcomes passed to the channel module's listener: init, login, logout, payment and
 * exit, plus a generic code-and-message result.
 */
package jy.sdk.shell.callback;

public interface ISdkListener {
    void initFailed(String reason);

    void initSuc(String msg);

    void onExit();

    void onLoginFailed(String reason);

    void onLoginSuc(String result);

    void onLogout(boolean needRelogin);

    void onPayFail(String msg);

    void onPaySuc(String msg);

    void onResult(int resultCode, String msg);
}
