/*
 * Static, stateless helpers for main-thread work, toasts and screen metrics.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

public class UIUtil {

    public static void runUI(Activity activity, Runnable runnable) {
        // A null activity or runnable drops the work silently, so a toast requested with a null
        // activity does nothing.
        if (activity == null || runnable == null) {
            return;
        }
        // runOnUiThread runs at once when called on the main thread and otherwise posts to it.
        activity.runOnUiThread(runnable);
    }

    public static void toastShortOnMain(final Activity activity, final String msg) {
        toast(activity, msg, Toast.LENGTH_SHORT);
    }

    public static void toastOnMain(final Activity activity, final String msg) {
        toast(activity, msg, Toast.LENGTH_LONG);
    }

    private static void toast(final Activity activity, final String msg, final int duration) {
        runUI(activity, new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding the activity.
                Toast.makeText(activity.getApplicationContext(), msg, duration).show();
            }
        });
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
        // plus 0.5 gives 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity, so the user's font scale enlarges the result; rounding works as in
        // dip2px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isOritationVertical(Context context) {
        // Square or undefined orientation also counts as vertical, since only landscape returns
        // false.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
