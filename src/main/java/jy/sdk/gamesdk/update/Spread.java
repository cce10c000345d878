/*
 * Starts downloads of promoted APKs, described either by a JSON object or by a bare URL, and
 * reports each stage through ApiClient.sdkDataUpload. Files are saved in the external "upload"
 * directory under the MD5 of the URL, so the same URL always maps to the same file.
 * UpdateManager.checkLocalFile decides whether that file must be downloaded again. A static map
 * keyed by URL, filled when a download starts and emptied by the shared completion listener, stops
 * a second download of a URL that is still in flight.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;

import org.json.JSONObject;

public class Spread {

    // 正在下载的任务, 下载地址 -> apk信息
    private static HashMap<String,ApkInfo> map = new HashMap<>();

    private Activity activity;
    /**
     * One listener serves every download started by this instance and reads the activity field for
     * uploads and the local database record.
     */
    private DownloadManager.DownloadStateListener  downloadStateListener = new DownloadManager.DownloadStateListener() {
        @Override
        public void onDownloadProgress(int progress) {

        }

        @Override
        public void onComp(boolean success,ApkInfo info,Exception e) {
            // Removed first, so the URL can be requested again after either success or failure.
            map.remove(info.url);
            // URL-only downloads carry no package name, so this placeholder gives the uploads a
            // non-empty value.
            if(TextUtils.isEmpty(info.packageName)){
                info.packageName = "只提供链接下载";
            }
            if(success){
                // The same timestamp string goes into both the server upload and the ApkAdDbUtils
                // record, so the two match.
                long timestramp = System.currentTimeMillis();
                ApiClient.getInstance().sdkDataUpload(activity,new DataInfo(1,4,info.packageName,activity.getPackageName(),info.resTag,info.url,info.callMethod,timestramp+""));
                ApkAdDbUtils.getInstance().addData(new DataInfo(1,6,info.packageName,activity.getPackageName(),info.resTag,info.url,info.callMethod,timestramp+""));
            }else{
                // The failure report carries the exception text, or an empty string when no
                // exception was passed.
                ApiClient.getInstance().sdkDataUpload(activity,new DataInfo(1,5,info.packageName,activity.getPackageName(),info.resTag,info.url,info.callMethod,e==null?"":e.toString()));
            }
        }
    };

    public Spread(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both url and packageName are required: getString throws when either is missing, and the
     * catch block then reports the error. versionCode is optional.
     */
    public void spreadAppByApkInfo(String jsonInfo,String tag, String spreadTag){
        // Declared outside the try so the catch block can report whatever was parsed before the
        // failure; they stay empty if parsing failed earlier.
        String pkgName = "";
        String url = "";
        try {
            FLogger.d(UpdateManager.TAG,"installApp:"+jsonInfo);
            JSONObject jsonObject = new JSONObject(jsonInfo);
            ApkInfo info = new ApkInfo();
            info.url = jsonObject.getString("url");
            url = info.url;
            info.packageName = jsonObject.getString("packageName");
            pkgName = info.packageName;
            // optInt yields 0 when the key is absent. A readable local file is then always kept:
            // for local 5 against 0, 5 < 0 is false, so checkLocalFile returns false and the app
            // is installed directly.
            info.versionCode = jsonObject.optInt("versionCode");//可以没有
            info.appName = MD5Provider.md5string(info.url);//唯一保存
            info.appPath =  activity.getExternalFilesDir("upload").getAbsolutePath() + File.separator + info.appName + ".apk";
            info.resTag = tag;
            info.callMethod = spreadTag;
            // Reported before the in-flight check, so repeated requests for a URL already
            // downloading are still reported.
            ApiClient.getInstance().sdkDataUpload(activity,new DataInfo(1,1,
                    info.packageName,activity.getPackageName(),tag,info.url, spreadTag));
            if(map.containsKey(info.url)){
                FLogger.d(UpdateManager.TAG,"正在下载中...");
                UIUtil.toastShortOnMain(activity,"正在下载中...");
                return;
            }
            // True means the file is missing or stale and was deleted, so a download starts. False
            // means the existing file is at least as new, so it is handed straight to the
            // installer.
            if(UpdateManager.checkLocalFile(activity,info)){
                DownloadManager downloadManager = new DownloadManager(activity,info,downloadStateListener,false);
                downloadManager.start();
                UIUtil.toastOnMain(activity,"开始下载~");
                map.put(info.url,info);
                ApiClient.getInstance().sdkDataUpload(activity,new DataInfo(1,2,
                        info.packageName,activity.getPackageName(),tag,info.url, spreadTag));
            }else {
                InstallUtil.callInstall(activity,info);
                ApiClient.getInstance().sdkDataUpload(activity,new DataInfo(1,3,
                        info.packageName,activity.getPackageName(),tag,info.url, spreadTag));
            }
        }catch (Exception e){
            UIUtil.toastShortOnMain(activity,"下载出现异常"+e.getMessage());
            ApiClient.getInstance().sdkDataUpload(activity,new DataInfo(1,5,
                    pkgName,activity.getPackageName(),tag,url, spreadTag,e.toString()));
            e.printStackTrace();
        }
    }

    /**
     * The URL must be non-empty and end in ".apk"; the check is case-sensitive, so ".APK" is
     * rejected. There is no install branch here: when checkLocalFile returns false, no download or
     * install follows.
     */
    public void spreadAppOnlyUrl(String url,String tag, String spreadTag) {
        try {
            if (TextUtils.isEmpty(url)) {
                UIUtil.toastShortOnMain(activity, "链接为空");
                return;
            }
            if (!url.endsWith(".apk")) {
                UIUtil.toastShortOnMain(activity, "链接不是以apk结尾");
                return;
            }
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 1, "只提供链接下载",
                    activity.getPackageName(), tag, url, spreadTag));
            if (map.containsKey(url)) {
                FLogger.d(UpdateManager.TAG, "正在下载中...");
                UIUtil.toastShortOnMain(activity, "正在下载中...");
                return;
            }
            ApkInfo info = new ApkInfo();
            info.url = url;
            // With the maximum versionCode, any readable local file with a lower version is
            // deleted and downloaded again; for example, a local versionCode 12 gives 12 <
            // MAX_VALUE.
            info.versionCode = Integer.MAX_VALUE;
            info.appName = MD5Provider.md5string(info.url);//唯一保存
            info.appPath = activity.getExternalFilesDir("upload").getAbsolutePath() + File.separator + info.appName + ".apk";
            info.resTag = tag;
            info.callMethod = spreadTag;

            if (UpdateManager.checkLocalFile(activity, info)) {
                DownloadManager downloadManager = new DownloadManager(activity, info, downloadStateListener, false);
                downloadManager.start();
                UIUtil.toastOnMain(activity, "开始下载~");
                map.put(info.url, info);
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 2,
                        "只提供链接下载", activity.getPackageName(), tag, url, spreadTag));
            }
        }catch (Exception e){
            UIUtil.toastShortOnMain(activity,"下载出现异常"+e.getMessage());
            e.printStackTrace();
            // The catch reports the failure with the placeholder package name and the exception
            // text.
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 5, "只提供链接下载"
                    , activity.getPackageName(), tag, url, spreadTag,e.toString()));
        }
    }
}
