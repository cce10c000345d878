/*
 * Carries out the SDK calls behind SdkApi. initSdk first checks that the manifest declares two
 * content providers with the expected authorities; only if that passes does it open the user
 * database, start GameService, request init data and store the game activity's screen orientation
 * in Global. onDestroy stops the service that initSdk started. pay and submitData read
 * GameService.currentUser, and pay fails unless that user exists and has a sid.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.ui.ExitDialogFragment;
import jy.sdk.gamesdk.utils.ApkAdChecker;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 描述：sdk接口实现
 */
public class SdkApiImpl implements ISdkApi {

    @Override
    public void exit(Activity activity, IDialogListener dialogListener) {
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.setDialogListener(dialogListener);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown under the tag "SdkApiImpl" and closes on a touch outside it.
        dialog.show(activity.getFragmentManager(), "SdkApiImpl");
    }

    @Override
    public void initInApplication(Application app) {
        ApkAdChecker.init(app);
        ApkAdChecker.getInstance().startTask();
    }

    @Override
    public void initSdk(Activity activity, IJyInitListener jyInitListener) {
        // checkManifest returns "" when every check passes, otherwise one or more "|...|"
        // messages; any non-empty result goes to initFailed and none of the steps below run.
        String errorStr = checkManifest(activity);
        if (!TextUtils.isEmpty(errorStr)) {
            jyInitListener.initFailed(errorStr);
        } else {
            UserDbUtils.init(activity);

            // Started here and stopped in onDestroy, so the host activity's lifecycle pairs the
            // two calls.
            Intent alarmService = new Intent(activity, GameService.class);
            activity.startService(alarmService);

            GameService.getInitData(activity, jyInitListener);

            try {
                // Reads the orientation declared for the calling activity; if the lookup throws,
                // the fallback picks portrait or landscape from the current on-screen orientation.
                ActivityInfo info = activity.getPackageManager()
                        .getActivityInfo(activity.getComponentName(), PackageManager.GET_ACTIVITIES);
                // Stored as declared, which is SCREEN_ORIENTATION_UNSPECIFIED when the manifest
                // sets no orientation.
                Global.GAME_ORITATION = info.screenOrientation;
                FLogger.i("jy_sdk", "ori:" + Global.GAME_ORITATION);
            } catch (Exception e) {
                e.printStackTrace();
                FLogger.e("jy_sdk", "ori error");
                if (UIUtil.isOritationVertical(activity)) {
                    Global.GAME_ORITATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    Global.GAME_ORITATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }
        }
    }

    @Override
    public void login(Activity activity, IJyLoginListener jyLoginListener) {
        LoginActivity.showLoginView(activity, jyLoginListener);
    }

    @Override
    public void logout(Activity activity, boolean needRelogin) {
        LoginActivity.onLogout(needRelogin);
    }

    public void onDestroy(Activity activity) {
        // GameService's own cleanup runs first, then the service started in initSdk is stopped.
        GameService.onCpDestroy(activity);
        Intent alarmService = new Intent(activity, GameService.class);
        activity.stopService(alarmService);
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    @Override
    public void pay(Activity activity, JyPayParams jyPayParams, IJyPayListener jyPayListener) {
        // The order id is read before the login check, so jyPayParams and its getJyOrder() must be
        // non-null even when the pay then fails.
        String orderId = jyPayParams.getJyOrder().getMsg();
        // With no logged-in user the pay fails at once with a fixed message and no order URL is
        // built.
        if (GameService.currentUser == null) {
            Log.e("jy_sdk", "currentUser is null");
            jyPayListener.onPayFail("currentUser is null");
            return;
        }
        // A missing sid or order id is logged and fails the pay.
        if (TextUtils.isEmpty(GameService.currentUser.getSid()) || TextUtils.isEmpty(orderId)) {
            Log.e("jy_sdk", "sid or jyOrder is empty");
            jyPayListener.onPayFail("sid or jyOrder is empty");
        } else {
            // Both checks passed: the order URL built from the params goes to PayActivity together
            // with the order id and the caller's listener.
            String orderUrl = ApiClient.getInstance().sdkGetOrderUrl(activity, jyPayParams);
            PayActivity.showPayView(activity, orderUrl, orderId, jyPayListener);
        }
    }

    @Override
    public void submitData(Activity activity, JyUserExtraData jyUserExtraData) {
        // Only enter-game, level-up and create-role reports are handled; any other data type is
        // ignored.
        if (jyUserExtraData.getDataType() == JyUserExtraData.TYPE_ENTER_GAME
                || jyUserExtraData.getDataType() == JyUserExtraData.TYPE_LEVEL_UP
                || jyUserExtraData.getDataType() == JyUserExtraData.TYPE_CREATE_ROLE) {
            // The data is cached on the current user when one exists, but the role info is sent to
            // the server either way, with a null callback.
            if (GameService.currentUser != null) {
                GameService.currentUser.setExtraData(jyUserExtraData);
            }
            ApiClient.getInstance().sdkRecordRoleInfo(activity.getApplicationContext(),
                    jyUserExtraData, null);
        }
    }

    /**
     * 检查部分文件是否配置正确
     */
    private String checkManifest(Activity activity) {
        StringBuffer s = new StringBuffer();
        try {
            PackageManager pm = activity.getPackageManager();
            ComponentName c = new ComponentName(activity.getPackageName(),
                    "com.liulishuo.okdownload.OkDownloadProvider");
            ComponentName c2 = new ComponentName(activity.getPackageName(),
                    "jy.sdk.gamesdk.update.JyFileProvider");
            ProviderInfo okDownloadProvider = pm.getProviderInfo(c, PackageManager.GET_PROVIDERS);
            ProviderInfo jyFileProvider = pm.getProviderInfo(c2, PackageManager.GET_PROVIDERS);
            FLogger.d("jy_sdk", "获取的包名：" + activity.getPackageName() + "," + (okDownloadProvider == null) + "," + (jyFileProvider == null) +
                    "," + (okDownloadProvider != null ? okDownloadProvider.authority : "okDownloadProvider.authority") +
                    "," + (jyFileProvider != null ? jyFileProvider.authority : "jyFileProvider.authority"));
            // Example: for package game.pkg the expected authorities are
            // game.pkg.com.liulishuo.okdownload and game.pkg.jyfileprovider; each mismatch appends
            // its own message, so both can appear.
            if (!(okDownloadProvider.authority).equals(activity.getPackageName()
                    + ".com.liulishuo.okdownload")) {
                s.append("|AndroidManifest中com.liulishuo.okdownload.OkDownloadProvider的android:authorities配置错误|");
            }
            if (!(jyFileProvider.authority).equals(activity.getPackageName()
                    + ".jyfileprovider")) {
                s.append("|AndroidManifest中jy.sdk.gamesdk.update.JyFileProvider的android:authorities配置错误|");
            }
        } catch (PackageManager.NameNotFoundException e) {
            String action = e.toString();
            if (action.contains("OkDownloadProvider")) {
                s.append("|AndroidManifest未配置com.liulishuo.okdownload.OkDownloadProvider|");
            } else if (action.contains("JyFileProvider")) {
                s.append("|AndroidManifest未配置jy.sdk.gamesdk.update.JyFileProvider|");
            } else {
                FLogger.e("jy_sdk", e.getMessage());
            }
        } catch (Exception e2) {
            s.append(e2.getMessage());
            FLogger.e("jy_sdk", e2.getMessage());
        }
        return s.toString();
    }
}
