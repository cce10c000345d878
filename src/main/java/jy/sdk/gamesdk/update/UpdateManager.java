/*
 * Helpers for the update and install flow. The constructor fixes where the APK for an ApkInfo is
 * stored. checkLocalFile decides, by comparing version codes, whether that file has to be
 * downloaded again. Separate static helpers check whether a package is installed and read this
 * app's label. showUpdateDialogFragment passes the ApkInfo to UpdateFragment1 as a non-cancelable
 * dialog.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.ui.UpdateFragment1;

/**
 * app强制更新管理器
 */
public class UpdateManager {
    /**
     * Also used as the log tag by Spread.
     */
    public static final String TAG = "jy_sdk";
    private Activity activity;
    private ApkInfo info;

    public UpdateManager(Activity activity, ApkInfo info) {
        this.activity = activity;
        this.info = info;
        // Overwrites info.appPath from appName, so appName has to be set first. A null appName
        // would produce a file named "null.apk" through string concatenation.
        info.appPath =  activity.getExternalFilesDir("upload").getAbsolutePath() + File.separator + info.appName + ".apk";
        Log.w(TAG,"appPath:"+info.appPath);
    }

    /**
     * 本地下载的APK版本和现在的比较
     */
    public static boolean checkLocalFile(Activity activity, ApkInfo info) {
        File file = new File(info.appPath);
        if (file.exists() && file.isFile()) {
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(info.appPath, PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    Log.i(TAG, "获取不到本地apk的信息,删除原有,下载!");
                    file.delete();
                    return true;
                }else {
                    if(packageInfo.versionCode < info.versionCode){
                        Log.i(TAG, "本地版本:" + packageInfo.versionCode + " 网络版本: "+info.versionCode+" 本地apk的版本比较小,删除原有,下载!");
                        file.delete();
                        return true;
                    } else {
                        Log.i(TAG, "本地版本:" + packageInfo.versionCode + " 网络版本: "+info.versionCode+" 本地apk的版本比较大或者相等,不用下载");
                        return false;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // The nested try keeps a failed delete from escaping, so the method still returns
                // true.
                try {
                    file.delete();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                Log.i(TAG, "异常,删除原有,下载!");
                return true;
            }
        }else {
            Log.e(TAG, "本地文件不存在,下载");
            //不存在
            return true;
        }
    }
    /**
     * 判断手机中是否安装客户端程序
     *
     * @param context
     * @return 如果安装客户端程序 则返回true  否则返回false
     */
    public static boolean checkLocalInstalledApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return true;
            }
        } catch (Exception e) {
            FLogger.e(UpdateManager.TAG, "checkLocalInstalledApp :" + e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * 获取当前应用程序的名字
     */
    public static String getAppName(Context context) {
        // The label is cast to String. A CharSequence of another type would throw
        // ClassCastException, which is caught, and the method returns an empty string.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            CharSequence chars = ai.loadLabel(pm);
            return (String) chars;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * setCancelable(false) keeps back presses and outside touches from dismissing the dialog. The
     * ApkInfo reaches the fragment under the key "apkInfo".
     */
    public void showUpdateDialogFragment() {
        UpdateFragment1 dialogFragment = new UpdateFragment1();
        Bundle bundle = new Bundle();
        bundle.putSerializable("apkInfo", info);
        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelable(false);
        dialogFragment.show(activity.getFragmentManager(),"UpdateManager");
    }

}
