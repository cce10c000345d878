/*
 * Looks up resource ids by name and type at runtime. init must run before getInstance, which
 * returns null until then.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds the SDK's resources by name in the app's package.
 */
public class ResUtils {
    private static ResUtils instance;
    private final Context context;

    private ResUtils(Context context) {
        // Keeping the application context means this static instance does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new ResUtils(context);
    }

    public static ResUtils getInstance() {
        return instance;
    }

    private int getRes(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getIdResByName(String name) {
        return getRes(name, "id");
    }

    public int getLayoutResByName(String name) {
        return getRes(name, "layout");
    }

    public Drawable getDrawable(String name) {
        int id = getRes(name, "drawable");
        return id == 0 ? null : context.getDrawable(id);
    }

    public int getColor(Context context, String name) {
        // This uses the passed context, not the stored one. An unknown name gives id 0, and
        // getColor then throws Resources.NotFoundException.
        return context.getColor(getRes(name, "color"));
    }
}
