package com.zenrotor.huounion.sdk.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * Records the app results the adapter hands back; init counts as done after a result of 1.
 */
public class HuoUnionAppFetcher {
    public static final List<String> results = new CopyOnWriteArrayList<>();
    private static volatile boolean initialized;

    public static void onResult(int code, String msg) {
        initialized = code == 1;
        results.add("onResult " + code + " " + msg);
    }

    public static void onExistResult(int code) {
        results.add("onExistResult " + code);
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
