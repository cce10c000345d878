package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.content.Intent;

import jy.sdk.common.utils.misc.FLogger;

public class AppUtils {

    /**
     * Starts the launcher activity of an installed app; throws when it has none.
     */
    public static void launchApp(Context context, String packageName) {
        // Returns null when the package has no launcher activity or is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in " + packageName);
        }
        // Needed when the context is not an activity, for instance the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        FLogger.d("jy_sdk", "launchApp " + packageName);
    }
}
