package jy.sdk.demo;

import static org.junit.Assert.assertNotNull;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;

/**
 * What a player does on the SDK's screens: finds fragments and views by the names the SDK uses,
 * types and taps.
 */
public final class Screen {

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Only fragments still added count. The first match in the manager's order wins, and
            // null means none.
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    public static View view(Fragment fragment, String name) {
        // Ids are looked up by resource name at run time. A missing view fails the test with that
        // name.
        View v = fragment.getView().findViewById(ResUtils.getInstance().getIdResByName(name));
        assertNotNull(name, v);
        return v;
    }

    public static void tap(Fragment fragment, String name) {
        view(fragment, name).performClick();
    }

    /**
     * Sets the text directly, with no key events.
     */
    public static void type(Fragment fragment, String name, String text) {
        ((TextView) view(fragment, name)).setText(text);
    }
}
