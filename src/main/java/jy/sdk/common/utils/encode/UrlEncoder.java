/*
 * One shared encoder whose encode never returns null.
 */
package jy.sdk.common.utils.encode;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlEncoder {
    private static final UrlEncoder instance = new UrlEncoder();

    public static UrlEncoder getInstance() {
        return instance;
    }

    /**
     * UTF-8 url encoding; null or empty gives "".
     */
    public String encode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            // A failed encoding also gives "", which the caller cannot tell apart from empty
            // input.
            return "";
        }
    }
}
