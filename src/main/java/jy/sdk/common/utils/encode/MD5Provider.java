/*
 * Turns text into the md5 hex string that the request signs use.
 */
package jy.sdk.common.utils.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Provider {

    /**
     * Lowercase hex md5 of the UTF-8 bytes of str.
     */
    public static String md5string(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, and %02x pads it, so the 16 digest bytes give
                // 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The checked lookup exception is rethrown unchecked, so callers never see a null
            // sign.
            throw new IllegalStateException(e);
        }
    }
}
