/*
 * Starts a DownloadManager for the ApkInfo passed under "apkInfo", draws each reported percentage
 * in the bar and text, and closes itself when the download ends, with an error toast first on
 * failure. Installation on success and the browser fallback on failure both happen inside
 * DownloadManager, because it is created with tryBrowser set to true.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.DownloadManager;

public class UpdateFragment2 extends BaseDialogFragment {

    @Override
    public String getLayoutName() {
        return "jy_update_download";
    }

    @Override
    public void initView(View view) {

        final TextView tv_update_tip = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_tip"));
        final ProgressBar pb_update_progress = (ProgressBar) view.findViewById(ResUtils.getInstance().getIdResByName("pb_update_progress"));
        ApkInfo info = (ApkInfo) getArguments().getSerializable("apkInfo");

        //根据下载的信息进行更新
        new DownloadManager(mActivity, info, new DownloadManager.DownloadStateListener() {
            @Override
            public void onComp(boolean isComp, ApkInfo apkInfo, Exception e) {
                //如果下载成功，关闭进度条
                if (isComp) {
                    UpdateFragment2.this.dismiss();
                } else {
                    //如果下载失败
                    UIUtil.toastShortOnMain(mActivity, "~更新错误");
                    FLogger.d(BaseDialogFragment.TAG, "error...");
                    UpdateFragment2.this.dismiss();
                }
            }

            @Override
            public void onDownloadProgress(int progress) {

                // Values outside 0 to 100 are dropped; for example, a zero total length makes
                // DownloadManager's float division yield infinity, which casts to
                // Integer.MAX_VALUE and is ignored here.
                if (progress > 100 || progress < 0) {
                    return;
                }
                pb_update_progress.setProgress(progress);
                tv_update_tip.setText("已下载" + "" + "  (" + progress + "%)");
            }
        }, true).start();
    }
}
