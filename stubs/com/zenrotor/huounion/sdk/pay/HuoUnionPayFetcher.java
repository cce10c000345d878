package com.zenrotor.huounion.sdk.pay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * Records the pay results the adapter hands back.
 */
public class HuoUnionPayFetcher {
    public static final List<String> results = new CopyOnWriteArrayList<>();

    public static void onChannelPayResult(int code, String msg) {
        results.add("onChannelPayResult " + code + " " + msg);
    }

    public static void onChannelPaySuccess(String orderId) {
        results.add("onChannelPaySuccess " + orderId);
    }
}
