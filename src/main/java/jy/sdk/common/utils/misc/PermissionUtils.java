/*
 * Narrows a permission list to the ones not yet granted and asks the system for those only, from
 * either an activity or a fragment.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the permissions not yet granted. Returns true when a request was handed to the system
 * (the result comes back through onRequestPermissionsResult), false when nothing needed asking.
 */
public class PermissionUtils {

    private static String[] missing(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        // Below API 23 nothing counts as missing, so both request methods return false there and
        // never reach requestPermissions.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        String[] need = missing(activity, permissions);
        if (need.length == 0) {
            return false;
        }
        activity.requestPermissions(need, requestCode);
        return true;
    }

    public static boolean requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // The fragment must be attached; on API 23 and up, a null activity throws in
        // checkSelfPermission.
        String[] need = missing(fragment.getActivity(), permissions);
        if (need.length == 0) {
            return false;
        }
        // The result arrives in this fragment's onRequestPermissionsResult with the same
        // requestCode.
        fragment.requestPermissions(need, requestCode);
        return true;
    }
}
