/*
 * Opens the system installer for a downloaded APK and chooses the method by API level. Below 24 it
 * uses a file URI, and from 24 a content URI from JyFileProvider. From 26 it first checks the
 * permission to install unknown apps and asks for it through Jy_OPermissionActivity when missing.
 * Any exception in a path is caught and reported with sdkDataUpload, together with the ApkInfo's
 * tag, URL and call method.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;

public class InstallUtil {

    private static String TAG = "jy_sdk";

    /**
     * synchronized only serializes choosing and starting the intent; the installer and the
     * permission screen carry on afterward.
     */
    public synchronized static void callInstall(final Activity context, final ApkInfo info) {
        if (Build.VERSION.SDK_INT < 24) {
            installForM(context, info);
        } else if (Build.VERSION.SDK_INT < 26) {
            installForN(context, info);
        } else {
            installForO(context, info);
        }
    }

    //7.0以下使用的安装方法
    private static void installForM(Activity context, ApkInfo info) {
        try {
            Log.e(TAG, "7.0以下安装");
            String fileAddress = info.appPath;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Plain file URIs are used only below API 24, because from 24 passing one outside the
            // app throws FileUriExposedException.
            intent.setDataAndType(Uri.fromFile(new File(fileAddress)), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            //上传错误信息
            ApiClient.getInstance().sdkDataUpload(context, new DataInfo(2, 7,
                    e.toString(), info.resTag, info.url, info.callMethod));

            e.printStackTrace();
        }
    }

    //7.0以上的安装方法
    private static void installForN(Activity context, ApkInfo info) {
        Log.e(TAG, "7.0和7.1安装");
        File apkfile = new File(info.appPath);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces all flags, so it must come before addFlags or the read grant would
            // be wiped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.i(TAG, "getPackageName:" + context.getPackageName());

            // The authority is built from the host app's package name, so it differs in each app
            // that includes this code.
            Uri contentUri = JyFileProvider.getUriForFile(context, context.getPackageName() + ".jyfileprovider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            //上传错误信息
            ApiClient.getInstance().sdkDataUpload(context, new DataInfo(2, 8,
                    e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }

    //8.0以上的安装方式
    private static void installForO(final Activity context, final ApkInfo info) {
        try {
            Log.e(TAG, "8.0及以上安装");
            PackageManager pm = context.getPackageManager();

            // canRequestPackageInstalls exists only from API 26, which callInstall ensures before
            // reaching this method.
            final boolean b = pm.canRequestPackageInstalls();
            Log.e(TAG, "是否允许安装:" + b);
            if (b) {
                installForN(context, info);
            } else {
                // The listener goes into a static field before the activity starts, so it is in
                // place when that activity reports the result; a refusal is only logged and
                // nothing is installed.
                Jy_OPermissionActivity.listener = new Jy_OPermissionActivity.AndroidOInstallPermissionListener() {
                    @Override
                    public void permissionSuccess() {
                        Log.i(TAG, "授权成功");
                        installForN(context, info);

                    }

                    @Override
                    public void permissionFail() {
                        Log.i(TAG, "授权失败");
                    }
                };
                Intent intent = new Intent(context, Jy_OPermissionActivity.class);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            //上传错误信息
            ApiClient.getInstance().sdkDataUpload(context, new DataInfo(2, 9,
                    e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }
}
