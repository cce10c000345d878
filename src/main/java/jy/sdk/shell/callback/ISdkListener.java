package jy.sdk.shell.callback;

/**
 * Receives the results of init, login, logout, pay and exit from the channel module.
 */
public interface ISdkListener {
    void initFailed(String str);

    void initSuc(String str);

    void onExit();

    void onLoginFailed(String str);

    void onLoginSuc(String str);

    void onLogout(boolean z);

    void onPayFail(String str);

    void onPaySuc(String str);

    void onResult(int i, String str);
}
