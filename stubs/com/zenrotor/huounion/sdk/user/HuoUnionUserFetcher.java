package com.zenrotor.huounion.sdk.user;

import com.zenrotor.huounion.sdk.domain.pojo.Mem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * Records the account results the adapter hands back.
 */
public class HuoUnionUserFetcher {
    public static final List<String> results = new CopyOnWriteArrayList<>();
    public static volatile Mem lastMem;

    public static void accountResult(int code, String msg, boolean isSwitch) {
        results.add("accountResult " + code + " " + msg + " " + isSwitch);
    }

    public static void onLogoutFinished(int code) {
        results.add("onLogoutFinished " + code);
    }

    public static void accountSuccess(Mem mem) {
        lastMem = mem;
        results.add("accountSuccess " + mem.getSdkToken());
    }

    public static void onSubmitRoleEventResult(int code, String msg) {
        results.add("onSubmitRoleEventResult " + code + " " + msg);
    }
}
