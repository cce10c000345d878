/*
 * Reports success or failure of an operation with an int code and a message.
 */
package jy.sdk.shell.callback;

public interface ICommonCallBack {
    void onFailed(int code, String msg);

    void onSuccess(int code, String msg);
}
