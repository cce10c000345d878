package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.update.UpdateManager;

/**
 * At app start, reports the apks that Spread downloaded (recorded in apkad.db) which are now
 * installed, and drops each record once the server has taken it (status "0", as for the other
 * common/ calls); a record the server refused stays for the next start.
 */
public class ApkAdChecker {
    private static ApkAdChecker instance;
    private final Context context;

    private ApkAdChecker(Context context) {
        // Keeps the application context, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        // Replaced on every call; getInstance returns null until init has run.
        instance = new ApkAdChecker(context);
        ApkAdDbUtils.init(context);
        // The report is signed before init has read the game's id and key.
        Global.APP_ID = "" + ManifestUtil.getMetaInt(context, "jy_app_id");
        Global.APP_KEY = ManifestUtil.getMetaString(context, "jy_appkey");
    }

    public static ApkAdChecker getInstance() {
        return instance;
    }

    /** On the main thread: ApiClient loads GameService, whose static Handler needs that Looper. */
    public void startTask() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only records with module id 1, opt code 6 and an installed package named in
                // extend1 are reported; every other record stays as it is.
                for (final DataInfo info : ApkAdDbUtils.getInstance().queryData()) {
                    if (info.getModuleId() != 1 || info.getOptCode() != 6
                            || !UpdateManager.checkLocalInstalledApp(context, info.getExtend1())) {
                        continue;
                    }
                    FLogger.i("jy_sdk", "installed apk ad: " + info.getExtend1());
                    ApiClient.getInstance().sdkDataUpload(context, info, new IApiCallBack() {
                        @Override
                        public void onFinish(JSONObject result) {
                            // Any other status, or none at all, keeps the record, so the next
                            // start sends it again.
                            if ("0".equals(result.optString("status"))) {
                                ApkAdDbUtils.getInstance().delete(info);
                            }
                        }
                    });
                }
            }
        });
    }
}
