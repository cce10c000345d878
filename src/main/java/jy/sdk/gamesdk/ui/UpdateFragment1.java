/*
 * Shows the update message from the ApkInfo passed under "apkInfo". When the user taps the update
 * button, it either opens the download progress dialog or starts installation, and it closes
 * itself in both cases.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.InstallUtil;
import jy.sdk.gamesdk.update.UpdateManager;

public class UpdateFragment1 extends BaseDialogFragment {

    @Override
    public String getLayoutName() {
        return "jy_update_tips";
    }

    @Override
    public void initView(View view) {
        TextView tv_update_tip = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_tip"));
        TextView tv_update_now = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_update_now"));

        // Arguments must carry an ApkInfo under "apkInfo"; if one is missing, info is null and the
        // next line throws.
        final ApkInfo info = (ApkInfo) getArguments().getSerializable("apkInfo");

        tv_update_tip.setText(info.upTrip);

        tv_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示下载进度
                if (UpdateManager.checkLocalFile(mActivity, info)) {
                    UpdateFragment2 progressFragment = new UpdateFragment2();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("apkInfo", info);
                    progressFragment.setArguments(arguments);

                    // Not cancelable, so the progress dialog stays until the download reports its
                    // end.
                    progressFragment.setCancelable(false);
                    progressFragment.show(getFragmentManager(), "UpdateFragment1");
                    UpdateFragment1.this.dismiss();
                } else {
                    //直接去安装
                    InstallUtil.callInstall(mActivity, info);
                    UpdateFragment1.this.dismiss();
                }
            }
        });
    }
}
