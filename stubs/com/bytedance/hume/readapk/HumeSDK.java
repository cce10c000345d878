package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for Toutiao's HumeSDK, which reads the sub-package channel written into a published
 * APK; not the real one. No such APK is here: the channel is what setChannel was given, else "".
 */
public class HumeSDK {
    private static volatile String channel = "";

    public static String getChannel(Context context) {
        return channel;
    }

    public static void setChannel(String value) {
        channel = value == null ? "" : value;
    }
}
