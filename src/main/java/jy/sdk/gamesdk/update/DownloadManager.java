/*
 * Downloads the APK described by an ApkInfo with OkDownload, reports percentages and the final
 * outcome to a DownloadStateListener, and launches installation through InstallUtil once the task
 * completes. Nothing runs until start(), which empties the target folder and enqueues a new task.
 * On any other end cause, it can hand the URL to a browser before telling the listener about the
 * failure.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

import jy.sdk.common.utils.misc.UIUtil;

public class DownloadManager {

    private String TAG = "jy_sdk";

    private Activity activity;

    private ApkInfo info;

    private DownloadStateListener downloadStateListener;

    /**
     * When true, a failed download is retried by opening the URL in whatever app handles it.
     */
    private boolean tryBrowser;

    public interface DownloadStateListener {
        /**
         * isComp is true only for EndCause.COMPLETED; e is the task's underlying exception, which
         * may be null.
         */
        void onComp(boolean isComp, ApkInfo apkInfo, Exception e);

        void onDownloadProgress(int progress);
    }

    /**
     * @param activity        上下文
     * @param info            apk 信息
     * @param tryBrowser      是否尝试浏览器安装
     */
    public DownloadManager(Activity activity, ApkInfo info, DownloadStateListener downloadStateListener, boolean tryBrowser) {
        this.activity = activity;
        this.info = info;
        this.downloadStateListener = downloadStateListener;
        this.tryBrowser = tryBrowser;
    }

    private void byOkdownload() {

        // appPath must have a parent directory, since both the folder to clear and the download
        // destination are taken from it.
        File file = new File(info.appPath);
        clearDir(file);

        // The file is saved as appName plus ".apk" in appPath's folder, while InstallUtil opens
        // appPath itself, so appPath must name that same file for the install to find it; progress
        // callbacks come at most every 30 ms.
        DownloadTask task = new DownloadTask.Builder(info.url, file.getParentFile())
                .setFilename(info.appName + ".apk")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build();


        task.enqueue(new DownloadListener4WithSpeed() {

            // Set in infoReady before progress callbacks begin, and used as the divisor for the
            // percentage.
            private long totalLength;

            @Override
            public void taskStart(DownloadTask task) {
                Log.i(TAG, "taskStart");
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
                Log.i(TAG, "connectStart");
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Log.i(TAG, "connectEnd");
            }


            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info,
                                  boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
                Log.i(TAG, "infoReady totalLength:" + totalLength);
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {

                if (downloadStateListener != null) {
                    // Example: 5,000,000 of 20,000,000 bytes gives 0.25 times 100, so 25 is
                    // reported.
                    int percent = (int) ((currentOffset * 1.0f / totalLength) * 100);
                    downloadStateListener.onDownloadProgress(percent);
                }
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
                Log.i(TAG, "blockEnd");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                Log.i(TAG, "taskEnd cause:" + cause.toString());
                if (realCause != null) {
                    realCause.printStackTrace();
                }
                // Installation is requested before the listener hears of success, so
                // UpdateFragment2 closes its dialog after the installer has been asked to open.
                if (cause == EndCause.COMPLETED) {
                    InstallUtil.callInstall(activity, info);
                    if (downloadStateListener != null) {
                        downloadStateListener.onComp(true, info, realCause);
                    }
                } else {
                    //通过浏览器再试一次
                    if (tryBrowser) {
                        UIUtil.toastShortOnMain(activity, "下载出现错误,请尝试用浏览器下载");
                        downloadByBrowser();
                    }
                    if (downloadStateListener != null) {
                        downloadStateListener.onComp(false, info, realCause);
                    }
                }
            }
        });
    }

    /**
     * Each call deletes the folder's files and enqueues a fresh task; synchronized only serializes
     * these calls, not the downloads they start.
     */
    public synchronized void start() {
        byOkdownload();
    }

    private void clearDir(File file) {
        // Deletes every entry directly inside appPath's folder, not only an earlier APK; a
        // non-empty subfolder stays because File.delete fails on it.
        File[] files = file.getParentFile().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * 通过手机浏览器做下载管理
     */
    private void downloadByBrowser() {
        try {
            Log.e(TAG, "通过浏览器创建下载任务");
            Intent intent = new Intent();
            // The viewer opens in its own task; if no app handles the URL, startActivity throws
            // ActivityNotFoundException, which the catch only logs.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(info.url);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
