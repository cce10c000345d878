/*
 * Reports a payment's failure or its success, each with a message string.
 */
package jy.sdk.common.abs.innercallbacks;

public interface IpayListener {
    void onPayFail(String msg);

    void onPaySuc(String msg);
}
