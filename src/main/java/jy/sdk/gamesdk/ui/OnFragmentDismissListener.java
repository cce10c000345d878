/*
 * Callback that receives an int result when a fragment is dismissed.
 */
package jy.sdk.gamesdk.ui;

public interface OnFragmentDismissListener {
    void onFragmentDismiss(int result);
}
