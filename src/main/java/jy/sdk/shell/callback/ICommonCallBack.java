package jy.sdk.shell.callback;

/**
 * Result callback that carries an int code and a message string.
 */
public interface ICommonCallBack {
    void onFailed(int i, String str);

    void onSuccess(int i, String str);
}
