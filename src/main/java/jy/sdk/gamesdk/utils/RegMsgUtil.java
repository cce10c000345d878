/*
 * Checks login and register form inputs in a fixed order and returns the first message that
 * applies, so a caller shows one error at a time.
 */
package jy.sdk.gamesdk.utils;

import android.text.TextUtils;

/**
 * Input rules of the login and register screens. The String checks return "" when the input is
 * valid, else the message to show.
 */
public class RegMsgUtil {

    public static boolean checkPhone(String phone) {
        // Eleven digits, a 1 and then 3 to 9: 13912345678 passes and 12912345678 fails; null fails
        // instead of throwing.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String checkPhoneVcode(String phone, String code) {
        if (!checkPhone(phone)) {
            return "手机号格式错误!";
        }
        if (TextUtils.isEmpty(code)) {
            return "请输入验证码";
        }
        if (!code.matches("\\d{4,6}")) {
            return "验证码格式错误";
        }
        return "";
    }

    public static String checkUserNameLogin(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return "请输入账号";
        }
        if (userName.length() < 4 || userName.length() > 20) {
            return "账号长度为4-20位";
        }
        return "";
    }

    public static String checkPasswordLogin(String password) {
        if (TextUtils.isEmpty(password)) {
            return "请输入密码";
        }
        if (password.length() < 6 || password.length() > 20) {
            return "密码长度为6-20位";
        }
        return "";
    }

    public static String checkUserNameReg(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return "请输入账号";
        }
        // One letter, then 5 to 15 letters, digits or underscores, so 6 to 16 characters in all:
        // a12345 passes, 1abcde fails.
        if (!userName.matches("[a-zA-Z][a-zA-Z0-9_]{5,15}")) {
            return "账号需以字母开头，由6-16位字母、数字或下划线组成";
        }
        return "";
    }

    public static String checkPassword(String password1, String password2) {
        String msg = checkPasswordLogin(password1);
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        // Reached only when password1 passed the length rule, so it is non-null here; a null
        // password2 counts as a mismatch.
        if (!password1.equals(password2)) {
            return "两次输入的密码不一致";
        }
        return "";
    }
}
