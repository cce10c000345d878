/*
 * Dialog that shows an image notice: the image URL comes from the Notice argument, and a failed
 * image load closes the dialog. Tapping the image either does nothing or opens the account center
 * at the notice's jump URL, reports the notice to the server and closes. The close view only
 * dismisses. The window is a fixed portrait rectangle turned sideways in landscape.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.utils.JyImageUtil;

/**
 * 图片公告弹窗
 */
public class NoticeImgFragment extends BaseDialogFragment implements View.OnClickListener {


    private ImageView iv_ad;
    private View tv_close;
    private Notice notice;

    @Override
    public String getLayoutName() {
        return "jy_login_img_ad";
    }

    @Override
    public void initView(View rootView) {
        iv_ad = rootView.findViewById(ResUtils.getInstance().getIdResByName("iv_ad"));
        iv_ad.setOnClickListener(this);
        // A missing notice dismisses before the image is requested and before the close view gets
        // its listener.
        notice = (Notice) getArguments().getSerializable("notice");
        if (notice == null) {
            dismiss();
            return;
        }
        JyImageUtil.build(mActivity).bindBitmap(notice.content, iv_ad, new JyImageUtil.ImageLoderListener() {
            @Override
            public void onLoadFailed() {
                dismiss();
            }
        });
        tv_close = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_close"));
        tv_close.setOnClickListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 252x448 dp in portrait, swapped to 448x252 dp in landscape.
            int w = UIUtil.dip2px(mActivity, 252);
            int h = UIUtil.dip2px(mActivity, 448);
            if (UIUtil.isOritationVertical(mActivity)) {
                getDialog().getWindow().setLayout(w, h);
            } else {
                getDialog().getWindow().setLayout(h, w);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("iv_ad")) {
            // jumpAction 0 means no jump, so the tap is ignored and the dialog stays open; any
            // other value opens account-center page 6 with the notice's jumpUrl.
            if (notice.jumpAction == 0) { //无跳转

            } else {
                AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 6, notice.jumpUrl));
                NoticeManager.notifyServer(mActivity, notice);
                dismiss();
            }
        } else if (id == ResUtils.getInstance().getIdResByName("tv_close")) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
