/*
 * Login callbacks: failure with a reason, success with params and an INotifyListener, and the
 * logout outcome.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

public interface IloginStateListener {
    void onLoginFailed(String reason);

    void onLoginSuc(Map<String, String> params, INotifyListener notifyListener);

    void onLogout(boolean isLogoutSuc);
}
