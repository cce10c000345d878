package com.zenrotor.huounion.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrotor.huounion.sdk.HuoUnionSDK;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 */
public class PhoneUtil {

    public static boolean isNetworkAvailable() {
        Activity activity = HuoUnionSDK.getInstance().getContext();
        if (activity == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
