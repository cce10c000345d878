package jy.sdk.common.utils.misc;

import android.util.Log;

/**
 * SDK log. Errors and warnings always go to the log; debug, info and verbose lines only after
 * init(true). Works before init and with null messages.
 */
public class FLogger {
    /**
     * Off until init(true); w, e and Ex log regardless.
     */
    private static boolean showLog = false;

    public static void init(boolean show) {
        showLog = show;
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            // "" + msg turns null into "null" instead of throwing.
            Log.d(tag, "" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, "" + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (showLog) {
            Log.v(tag, "" + msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void Ex(String tag, Exception e) {
        // A null exception logs "null" with no stack trace.
        Log.e(tag, "" + (e == null ? null : e.getMessage()), e);
    }
}
