/*
 * Callbacks for a dialog's cancel click, confirm click and dismissal.
 */
package jy.sdk.common.abs.innercallbacks;

public interface IDialogListener {
    void clickCancel();

    void clickConfirm();

    void onDismiss();
}
