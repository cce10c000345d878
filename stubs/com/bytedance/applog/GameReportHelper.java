package com.bytedance.applog;

/**
 * Stand-in for the Toutiao AppLog reporting service (an ad and reporting SDK); not the real one. It records what it is given.
 * Each game event is recorded in AppLog.events.
 */
public class GameReportHelper {

    public static void onEventLogin(String method, boolean success) {
        AppLog.events.add("login " + method + " " + success);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.events.add("register " + method + " " + success);
    }

    public static void onEventPurchase(String orderId, String name, String productId, int num, String payType,
                                       String currency, boolean success, int amount) {
        AppLog.events.add("purchase " + orderId + " " + productId + " " + num + " " + payType + " " + success + " " + amount);
    }

    public static void onEventCreateGameRole(String roleName) {
        AppLog.events.add("createGameRole " + roleName);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.events.add("updateLevel " + level);
    }
}
