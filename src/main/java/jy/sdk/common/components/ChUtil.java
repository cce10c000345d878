/*
 * initDex must run first to set the static dex paths; until then startCh always picks the local
 * plugin type. Each startCh builds one intent naming the fragment, its source and a url-encoded
 * parameter string, then passes it with the error listener to JyProActivity.showJyPro. Any
 * exception while building or starting the page goes to onError.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import jy.sdk.common.utils.encode.UrlEncoder;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.shell.proxy.JyPayParams;

/**
 * Starts the plugin pay page (JyProActivity showing JyChaFragment). A plugin dex placed at
 * files/jy_plugin/jy_cha.dex is loaded from there; otherwise the fragment in this SDK is used.
 * When the page cannot be started, the listener's onError lets the caller pay another way.
 */
public class ChUtil {
    private static final String PLUGIN_NAME = "jy.sdk.common.components.JyChaFragment";
    /**
     * These are static and shared by every instance. They stay null until initDex succeeds.
     */
    private static File dexFile;
    private static File dexDir;
    private OnErrorLisenter onErrorLisenter;

    public ChUtil(OnErrorLisenter onErrorLisenter) {
        this.onErrorLisenter = onErrorLisenter;
    }

    public static void initDex(Context context) {
        try {
            // This only builds the path; the file is not created or checked here.
            dexFile = new File(new File(context.getFilesDir(), "jy_plugin"), "jy_cha.dex");
            // getDir creates the private directory if it is absent.
            dexDir = context.getDir("jy_dex", Context.MODE_PRIVATE);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
    }

    public void startCh(Activity activity, String appId, String appKey, JyPayParams payParams) {
        try {
            Intent intent = new Intent(activity, JyProActivity.class);
            // Existence is checked on every call, so a dex placed after init is used the next
            // time.
            if (dexFile != null && dexFile.exists()) {
                intent.putExtra("pluginType", JyProActivity.TYPE_DEX);
                intent.putExtra("dexPath", dexFile.getAbsolutePath());
                intent.putExtra("dexDir", dexDir.getAbsolutePath());
            } else {
                intent.putExtra("pluginType", JyProActivity.TYPE_LOCAL);
            }
            intent.putExtra("pluginName", PLUGIN_NAME);
            // The appId and the app key are passed joined by one '&'.
            intent.putExtra("pluginKeyId", appId + "&" + appKey);
            UrlEncoder encoder = UrlEncoder.getInstance();
            // appId and price go in raw; every other value passes through UrlEncoder, where null
            // becomes "". A null JyOrder throws here and reaches onError.
            String pluginParam = "appId=" + appId
                    + "&channel=" + encoder.encode(INFChannel.getChannel(activity))
                    + "&orderId=" + encoder.encode(payParams.getJyOrder().getMsg())
                    + "&cpOrderId=" + encoder.encode(payParams.getOrderId())
                    + "&uid=" + encoder.encode(payParams.getJyUid())
                    + "&price=" + payParams.getTotalPrice()
                    + "&goodsName=" + encoder.encode(payParams.getProductName())
                    + "&serverId=" + encoder.encode(payParams.getServerId())
                    + "&roleId=" + encoder.encode(payParams.getRoleId())
                    + "&extend=" + encoder.encode(payParams.getJyOrder().getExtend());
            intent.putExtra("pluginParam", pluginParam);
            JyProActivity.showJyPro(activity, intent, onErrorLisenter);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            // With a null listener, a failure is only logged.
            if (onErrorLisenter != null) {
                onErrorLisenter.onError();
            }
        }
    }

    public interface OnErrorLisenter {
        void onError();
    }
}
