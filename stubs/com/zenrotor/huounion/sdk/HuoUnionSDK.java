package com.zenrotor.huounion.sdk;

import android.app.Activity;

import com.zenrotor.huounion.sdk.plugin.IActivityListener;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * It holds the game activity the host runs in and the adapter's activity listener.
 */
public class HuoUnionSDK {
    private static final HuoUnionSDK instance = new HuoUnionSDK();
    private Activity context;
    private IActivityListener activityListener;

    public static HuoUnionSDK getInstance() {
        return instance;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public IActivityListener getActivityListener() {
        return activityListener;
    }

    public void setActivityListener(IActivityListener activityListener) {
        this.activityListener = activityListener;
    }
}
