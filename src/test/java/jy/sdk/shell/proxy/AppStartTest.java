package jy.sdk.shell.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jy.sdk.channel.jy.Jy;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.demo.GameActivity;
import jy.sdk.demo.SampleApplication;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.utils.ApkAdChecker;
import jy.sdk.shell.module.ModuleFactory;

/**
 * The sample game's Application start loads the module named by jy_userlmp and wires it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartLoadsAndWiresTheJyModule() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SampleApplication);
        assertTrue(ModuleFactory.getInstance().getChannelModule(app) instanceof Jy);
        assertEquals("jy.sdk.channel.jy.Jy", ModuleFactory.getInstance().getChannelModule(app).getModuleName());
        // Jy.onCreate ran as the application callback
        assertNotNull(ApkAdChecker.getInstance());
        assertNotEquals(0, ResUtils.getInstance().getIdResByName("fl_content"));

        // an activity lifecycle call reaches Jy: onDestroy ends the SDK session
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        GameService.currentUser = new UserInfo();
        JyCommonSdk.getInstance().onDestroy(activity);
        assertNull(GameService.currentUser);
    }
}
