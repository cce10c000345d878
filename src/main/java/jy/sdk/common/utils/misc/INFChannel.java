package jy.sdk.common.utils.misc;

import android.content.Context;
import android.text.TextUtils;

/**
 * Channel values sent with every request: the custom channel once set (converted from another
 * platform's channel), else the game's channel from its manifest.
 */
public class INFChannel {
    private static String customChannel = "";
    private static String otherSubServerInfo = "";

    public static String getChannel(Context context) {
        // An empty custom channel falls back to the manifest; a missing jy_channelId gives "0".
        if (!TextUtils.isEmpty(customChannel)) {
            return customChannel;
        }
        // The manifest value is read as an int; a value stored as a string reads as 0.
        return "" + ManifestUtil.getMetaInt(context, "jy_channelId");
    }

    public static String getOtherInfo(Context context) {
        return "" + ManifestUtil.getMetaInt(context, "jy_subChannelId");
    }

    public static String getOtherSubServerInfo() {
        return otherSubServerInfo;
    }

    public static void setOtherSubServerInfo(String info) {
        // Null is stored as empty so the getter never returns null.
        otherSubServerInfo = info == null ? "" : info;
    }

    public static String getCustomChannel() {
        return customChannel;
    }

    public static void setCustomChannel(String channel) {
        customChannel = channel == null ? "" : channel;
    }
}
