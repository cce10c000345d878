package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Toutiao AppLog reporting service (an ad and reporting SDK); not the real one. It records what it is given.
 * init registers the device on its own thread, which gives it its ids; every event lands in events.
 */
public class AppLog {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static volatile InitConfig config;
    private static volatile String did = "";
    private static volatile String iid = "";
    private static volatile String ssid = "";
    private static volatile String userUniqueId = "";

    /** How long the device's registration with AppLog's server takes. */
    public static volatile long registrationMillis = 0;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        did = iid = ssid = "";
        events.add("init " + initConfig.getAppId() + " " + initConfig.getChannel());
        new Thread(() -> {
            try {
                Thread.sleep(registrationMillis);
            } catch (InterruptedException ignored) {
            }
            did = UUID.randomUUID().toString();
            iid = UUID.randomUUID().toString();
            ssid = UUID.randomUUID().toString();
        }).start();
    }

    public static void onPause(Context context) {
        events.add("onPause");
    }

    public static void onResume(Context context) {
        events.add("onResume");
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id == null ? "" : id;
        events.add("setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(event + " " + params);
    }

    public static String getSsid() {
        return ssid;
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getAid() {
        return config == null ? "" : config.getAppId();
    }

    public static String getAbSdkVersion() {
        return "";
    }

    public static String getClientUdid() {
        return did;
    }

    public static String getOpenUdid() {
        return did;
    }

    public static String getUdid() {
        return did;
    }

    public static String getUserID() {
        return userUniqueId;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }
}
