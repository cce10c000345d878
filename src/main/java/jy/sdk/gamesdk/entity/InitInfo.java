package jy.sdk.gamesdk.entity;

/**
 * What init/v2 answered. Every field is static: the SDK reads them both as InitInfo.x and through
 * GameService.initInfo.
 */
public class InitInfo {
    /** How many times a pending payment is queried before it counts as failed. */
    public static int querySum = 5;
    /** Heartbeat interval in minutes. */
    public static int ht;
    /**
     * All fields are static, so each value lasts for the whole process and is shared by every
     * instance.
     */
    public static int regHide;
    public static int defaultCheck;
    public static Notice initNotice;
    public static String app_token_account = "";
    public static String buoyCenterUrl = "";
    public static String buoyUrl = "";
    public static String findPassTip = "";
    public static String kefuQQ = "";
    public static String logoUrl = "";
    public static String userpro = "";
    public static String sdkTopicName = "";

    /**
     * An instance holds no state; every instance reads the same statics.
     */
    public InitInfo() {
    }
}
