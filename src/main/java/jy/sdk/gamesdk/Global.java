/*
 * Shared SDK values: getInitData fills APP_ID and APP_KEY from the manifest, and the heartbeat
 * signs with APP_KEY.
 */
package jy.sdk.gamesdk;

public class Global {
    public static String APP_ID = "";
    public static String APP_KEY = "";
    public static int GAME_ORITATION = 3;


    public final static String TAG = "jy_sdk";
    public final static String SD_DIR = "jy_info";
    public final static String SDK_VERSION = "3.0.8";
}
