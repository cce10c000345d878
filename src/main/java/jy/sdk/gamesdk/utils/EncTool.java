package jy.sdk.gamesdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import jy.sdk.common.utils.encode.MD5Provider;

/**
 * Password encodings shared with the server: a password is kept and sent as its md5, and the
 * init answer's "app" field carries "user@password" in Base64.
 */
public class EncTool {

    public static String encryptPassword(String password) {
        // One-way: the md5 can never be turned back into the password.
        return MD5Provider.md5string(password);
    }

    public static String decryptPassword(String data) {
        // Not the inverse of encryptPassword; it decodes Base64 text as UTF-8.
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
