/*
 * Puts the SDK's static state, and that of the bundled libraries, back to start values between
 * tests. Private statics are reached by name through reflection. reset first calls awaitIdle,
 * which polls the active count of ThreadManager's private pool. It then nulls singletons and
 * cached views, clears caches and recorded events, and restores InitInfo, the URL constants and
 * channel strings. Last it empties GameActivity.callbacks. field looks up a declared field by
 * class name and makes it accessible; get and set read or write it with a null target, so they
 * work only on static fields.
 */
package jy.sdk.demo;

import com.bytedance.applog.AppLog;
import com.bytedance.hume.readapk.HumeSDK;
import com.zenrotor.huounion.aqianyou.ChannelSDK;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.entity.InitInfo;

/**
 * The SDK keeps its state in statics, which live on across tests in one Robolectric sandbox. A
 * real process starts with them fresh; this puts them back after each test, so the next test's
 * Application starts the SDK anew.
 */
public final class SdkState {

    /** Waits (up to 5 s) until the SDK's worker threads have finished what they were given. */
    public static void awaitIdle() throws Exception {
        // The cast requires the pool field to hold a ThreadPoolExecutor; any other type throws
        // ClassCastException.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field("jy.sdk.common.utils.misc.ThreadManager", "pool")
                .get(ThreadManager.getInstance());
        // Stops when no thread is running a task or after 5000 ms, whichever comes first. A
        // timeout returns quietly, and tasks still queued but not started are not counted.
        for (long end = System.currentTimeMillis() + 5000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    public static void reset() throws Exception {
        // let the SDK's background work of the test that ended finish first, so none of it
        // reaches the next test's fresh state
        awaitIdle();
        set("jy.sdk.shell.module.ModuleFactory", "channelModule", null);
        set("jy.sdk.shell.proxy.JyPlatformLifecycle", "instance", null);
        set("jy.sdk.gamesdk.activity.LoginActivity", "cpActivity", null);
        set("jy.sdk.gamesdk.activity.LoginActivity", "jyloginListener", null);
        set("jy.sdk.gamesdk.floatview.FloatWindowManager", "mHasShown", false);
        set("jy.sdk.gamesdk.floatview.FloatWindowManager", "mFloatLayout", null);
        set("jy.sdk.gamesdk.widget.NoticeMarqueeView", "noticeMarqueeView", null);
        set("jy.sdk.gamesdk.widget.NoticeMarqueeView", "isShowing", false);
        // Each database helper class holds both an instance and a helper static; both are nulled
        // so the next use builds them again.
        for (String db : new String[]{"jy.sdk.gamesdk.db.UserDbUtils", "jy.sdk.gamesdk.db.ApkAdDbUtils"}) {
            set(db, "instance", null);
            set(db, "helper", null);
        }
        set("jy.sdk.common.utils.misc.PhoneInfo", "instance", null);
        set("com.liulishuo.okdownload.OkDownload", "singleton", null);
        ((Map<?, ?>) get("android.support.v4.content.FileProvider", "sCache")).clear();
        ((Map<?, ?>) get("jy.sdk.gamesdk.update.Spread", "map")).clear();
        ((android.os.Handler) get("jy.sdk.gamesdk.GameService", "handler")).removeCallbacksAndMessages(null);
        // awaitSyncedUser polls currentUser, so a user left over from an earlier test would
        // satisfy it too early.
        GameService.currentUser = null;
        GameService.initInfo = null;
        GameService.last_NoticeUnreadNum = 0;
        // 5 is the start value that StartTest's check for the server's 3 relies on.
        InitInfo.querySum = 5;
        InitInfo.ht = InitInfo.regHide = InitInfo.defaultCheck = 0;
        InitInfo.initNotice = null;
        InitInfo.app_token_account = InitInfo.buoyCenterUrl = InitInfo.buoyUrl = InitInfo.findPassTip = "";
        InitInfo.kefuQQ = InitInfo.logoUrl = InitInfo.userpro = InitInfo.sdkTopicName = "";
        ApiConstants.AUTH_SERVER_URL = ApiConstants.PAY_SERVER_URL = ApiConstants.BUOY_CENTER = "";
        // The base URLs go back to fixed start values, so a change made during one test does not
        // reach the next.
        ComConstants.BASE_USER = "http://sdk-api.example:4005/";
        ComConstants.BASE_PAY = "http://sdk-api.example:4006/";
        INFChannel.setCustomChannel("");
        INFChannel.setOtherSubServerInfo("");
        AppLog.events.clear();
        AppLog.registrationMillis = 0;
        HuoUnionAppFetcher.results.clear();
        HuoUnionUserFetcher.results.clear();
        HuoUnionUserFetcher.lastMem = null;
        HuoUnionPayFetcher.results.clear();
        HuoUnionSDK.getInstance().setContext(null);
        set("com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher", "initialized", false);
        // userId is an instance field of the ChannelSDK singleton, so it is written through
        // field() on that instance rather than through set(), which writes with a null target.
        Field userId = field("com.zenrotor.huounion.aqianyou.ChannelSDK", "userId");
        userId.set(ChannelSDK.getInstance(), "");
        HumeSDK.setChannel("");
        // Cleared last, so that callback() in the next test starts from an empty list.
        GameActivity.callbacks.clear();
    }

    private static Field field(String className, String name) throws Exception {
        // A renamed class or field makes this throw ClassNotFoundException or
        // NoSuchFieldException, and reset fails with it.
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String className, String name) throws Exception {
        // With a null target this only works for static fields; an instance field throws
        // NullPointerException.
        return field(className, name).get(null);
    }

    private static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
