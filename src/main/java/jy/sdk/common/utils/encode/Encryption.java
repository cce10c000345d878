package jy.sdk.common.utils.encode;

/**
 * Stand-in: the values passed here are the code's own hidden strings. By the owner's rule they
 * are not decoded, so this returns an empty string and no address is known to the caller.
 */
public class Encryption {

    public static String decrypt(String data, String key) {
        return "";
    }
}
