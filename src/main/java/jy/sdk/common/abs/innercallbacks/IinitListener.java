/*
 * Reports init failure with a reason, or success with a string parameter map.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

public interface IinitListener {
    void initFailed(String reason);

    void initSuc(Map<String, String> param);
}
