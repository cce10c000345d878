/*
 * Wraps one private SharedPreferences file, "jy_sdk_data", with typed static getters and setters.
 * Each method opens that same file from the Context it is given. All of them are synchronized on
 * the class, so calls within one process run one at a time. The public constants are key names for
 * the last session, auto-login, app-token and last-credential values stored there.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Package: jy.sdk.gamesdk.utils
 * @ClassName: SpUtil
 * @Description: sp 存储工具类
 */
public class SpUtil {

    /**
     * Preferences file name shared by every getter and setter; values saved under another name are
     * not read.
     */
    private static final String SHARE_INFO = "jy_sdk_data";
    public static final String LAST_SID_USERNAME = "last_sid_username";
    public static final String LAST_SID = "last_sid";
    public static final String AUTO_LOGIN_CHECK = "auto_login_check";
    /** 是否在游戏登录时使用AppToken */
    public static final String USE_APP_TOKEN = "use_app_token";

    public static final String LAST_USER_NAME = "last_user_name";
    public static final String LAST_USER_PASS = "last_user_pass";

    /**
     * 获取int类型数据(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     */
    public static synchronized int getInt(Context context, String key, int defValue) {
        // A missing key returns defValue; a key stored with another type makes SharedPreferences
        // throw ClassCastException.
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    /**
     * 获取long类型数据(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     */
    public static synchronized long getLong(Context context, String key,long defValue) {
        // Same file and rules as getInt, applied to long values.
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return settings.getLong(key, defValue);
    }

    /**
     * 获取boolean类型数据(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     */
    public static synchronized boolean getBoolean(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return settings.getBoolean(key, false);
    }

    /**
     * 获取boolean类型数据(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     * @param defValue 默认值
     */
    public static synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    /**
     * 获取String类型数据(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     */
    public static synchronized String getString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        // A missing key reads as an empty string rather than null.
        return settings.getString(key, "");
    }

    /**
     * 获取String类型数据(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     * @param defValue 默认值
     */
    public static synchronized String getString(Context context, String key, String defValue) {

        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        // defValue may be null, in which case a missing key yields null.
        return settings.getString(key, defValue);
    }

    /**
     * int类型数据存储(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     * @param value
     */
    public static synchronized void setInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        // commit writes to storage synchronously on the calling thread before it returns; the
        // boolean it returns is dropped here, unlike in setString.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * long类型数据存储(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     * @param value
     */
    public static synchronized void setLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /**
     * boolean类型数据存储(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     * @param value
     */
    public static synchronized void setBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * String类型数据存储(仅针对单一进程, 多进程请使用contentProvider)
     *
     * @param context
     * @param key
     * @param value
     */
    public static synchronized boolean setString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // Passes commit's result back to the caller: true when the value was written, false
        // otherwise.
        return  editor.commit();
    }
}
