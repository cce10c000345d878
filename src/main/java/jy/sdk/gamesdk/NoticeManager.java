/*
 * Shows a server-supplied notice on the given activity in one of three forms picked by its type
 * code: a marquee banner, an image fragment or an H5 fragment. A null activity or notice, empty
 * content or an unknown type shows nothing. Both fragment forms receive the notice as an argument
 * and are added under a fixed tag, which blocks a second copy while one is still attached. In this
 * file, only a marquee click calls notifyServer, which sends the notice's type and id to the
 * server and ignores the reply.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.NoticeImgFragment;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.json.JSONObject;

public class NoticeManager {

    /**
     * Type codes compared with notice.type; any other value falls through every branch, so nothing
     * is shown.
     */
    private static final int TYPE_MARQUEE = 1;
    private static final int TYPE_IMG     = 2;
    private static final int TYPE_H5      = 3;

    public static void show(final Activity activity, Notice notice) {
        if (activity == null) {
            return;
        }
        if (notice == null) {
            return;
        }
        if (TextUtils.isEmpty(notice.content)) {
            return;
        }
        if (notice.type == TYPE_MARQUEE) {
            NoticeMarqueeView.show(activity, notice.content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a jumpAction of 0 a click does nothing: the banner stays, no page opens
                    // and no record is sent.
                    if (notice.jumpAction != 0) {
                        String url = ApiClient.getInstance()
                                .sdkGetBuoyCenterUrl(activity, 6, notice.jumpUrl);
                        AccountActivity.showAccountActivity(activity, url);
                        NoticeMarqueeView.remove(activity);
                        notifyServer(activity, notice);
                    }
                }
            });
        } else if (notice.type == TYPE_IMG) {
            // The tag lookup stops stacking: an image notice that arrives while the last one is
            // still attached is dropped with a warning, not queued.
            if (activity.getFragmentManager().findFragmentByTag("NoticeImgFragment") != null) {
                FLogger.w("jy_sdk", "last NoticeImgFragment is still exist");
                return;
            }
            NoticeImgFragment f = new NoticeImgFragment();
            Bundle b = new Bundle();
            // Fragment arguments are kept when the framework recreates the fragment, so the notice
            // survives that as a Serializable under the key "notice".
            b.putSerializable("notice", notice);
            f.setArguments(b);
            // commitAllowingStateLoss adds the fragment even after the activity has saved its
            // state, where commit() would throw; the fragment may then be lost on restore.
            activity.getFragmentManager().beginTransaction().add(f, "NoticeImgFragment").commitAllowingStateLoss();
        } else if (notice.type == TYPE_H5) {
            if (activity.getFragmentManager().findFragmentByTag("NoticeH5Fragment") != null) {
                FLogger.w("jy_sdk", "last NoticeH5Fragment is still exist");
                return;
            }
            NoticeH5Fragment f = new NoticeH5Fragment();
            Bundle b = new Bundle();
            b.putSerializable("notice", notice);
            f.setArguments(b);
            activity.getFragmentManager().beginTransaction().add(f, "NoticeH5Fragment").commitAllowingStateLoss();
        }
    }

    /**
     * Passes the application context, not the caller's, and an empty callback, so the server's
     * reply is discarded.
     */
    public static void notifyServer(Context context, Notice notice) {
        ApiClient.getInstance().sdkNoticeRecord(context.getApplicationContext(), notice.type, notice.id,
                new IApiCallBack() {
                    @Override
                    public void onFinish(JSONObject object) {
                    }
                });
    }
}
