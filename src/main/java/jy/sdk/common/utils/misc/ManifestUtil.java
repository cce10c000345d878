/*
 * Each call asks the package manager again, and nothing is cached. A failed lookup is logged and
 * turned into a default value instead of an exception.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data and version.
 */
public class ManifestUtil {

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return null;
        }
    }

    public static int getMetaInt(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Missing meta-data or a missing key gives 0. A value the manifest stores as a string is
        // not an int, so Bundle.getInt also gives 0.
        return metaData == null ? 0 : metaData.getInt(key);
    }

    public static String getMetaString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Null when there is no meta-data or no such key.
        return metaData == null ? null : metaData.getString(key);
    }

    public static boolean getMetaBoolean(Context context, String key, boolean defValue) {
        Bundle metaData = getMetaData(context);
        // The default covers both a missing meta-data bundle and a missing key.
        return metaData == null ? defValue : metaData.getBoolean(key, defValue);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Never null: gives "" when the info or the version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
