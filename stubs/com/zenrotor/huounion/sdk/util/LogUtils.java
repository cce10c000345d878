package com.zenrotor.huounion.sdk.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 */
public class LogUtils {
    private static final String TAG = "huounion";

    public static void d(Object... args) {
        Log.d(TAG, Arrays.toString(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, Arrays.toString(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, Arrays.toString(args));
    }
}
