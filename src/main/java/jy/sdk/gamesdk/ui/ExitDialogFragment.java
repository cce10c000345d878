/*
 * Exit dialog for the game. initView wires the close, ad, gift, introduction and exit controls and
 * fills the logo and title from InitInfo; initData then asks the server for an ad image and its
 * jump link. The ad, gift and introduction buttons each need a logged-in GameService.currentUser.
 * They open AccountActivity at a page built by sdkGetBuoyCenterUrl and then close the dialog. The
 * exit button notifies the optional IDialogListener and calls GameService.onCpDestroy.
 */
package jy.sdk.gamesdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.JyImageUtil;

import org.json.JSONObject;

public class ExitDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private IDialogListener iDialogListener;
    private ImageView iv_ad;
    /**
     * Stays null until the exit request succeeds with data. Clicks on the ad are ignored while it
     * is empty.
     */
    private String jumpLink;

    @Override
    public String getLayoutName() {
        return "jy_exit_dialog";
    }


    @Override
    public void initView(View rootView) {
        int resId = ResUtils.getInstance().getIdResByName("iv_close");
        rootView.findViewById(resId).setOnClickListener(this);
        resId = ResUtils.getInstance().getIdResByName("iv_exit_logo");
        JyImageUtil.build(mActivity).bindBitmap(InitInfo.logoUrl, (ImageView) rootView.findViewById(resId), null);

        resId = ResUtils.getInstance().getIdResByName("iv_ad");
        iv_ad = (ImageView) rootView.findViewById(resId);
        iv_ad.setOnClickListener(this);

        resId = ResUtils.getInstance().getIdResByName("tv_gift");
        rootView.findViewById(resId).setOnClickListener(this);
        resId = ResUtils.getInstance().getIdResByName("tv_introduction");
        rootView.findViewById(resId).setOnClickListener(this);
        resId = ResUtils.getInstance().getIdResByName("tv_exit");
        rootView.findViewById(resId).setOnClickListener(this);

        resId = ResUtils.getInstance().getIdResByName("tv_exit_title");
        TextView titleView = (TextView) rootView.findViewById(resId);
        titleView.setText(InitInfo.sdkTopicName + "游戏中心");

    }

    @Override
    protected void initData() {
        ApiClient.getInstance().sdkExit(mActivity.getApplicationContext(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {
                // Any status other than YHPRO_00, or a missing data object, leaves the ad image
                // unset and jumpLink empty, which disables the ad click.
                if(!"YHPRO_00".equals(json.optString("status"))){
                    return;
                }
                JSONObject jsonData = json.optJSONObject("data");
                if(jsonData == null){
                    return;
                }

                String imgUrl = jsonData.optString("icon_cdn_url");
                // iv_ad is already assigned here because onCreateView calls initView before
                // initData.
                JyImageUtil.build(mActivity).bindBitmap(imgUrl, iv_ad, null);
                jumpLink = jsonData.optString("jump_link");
            }
        });

    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // Ids come from ResUtils by name, so each branch looks up its id again and compares it
        // with the clicked view's id.
        if (resId == ResUtils.getInstance().getIdResByName("iv_close")) {
            dismiss();
        } else if (resId == ResUtils.getInstance().getIdResByName("iv_ad")) {
            // The order of checks matters: with no jump link the click does nothing, even for a
            // logged-out user who would otherwise see the login toast.
            if(TextUtils.isEmpty(jumpLink)){
                return;
            }

            if(GameService.currentUser == null)
            {
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }

            // The page selector passed to sdkGetBuoyCenterUrl is 6 here, together with the jump
            // link. Gift uses 1 and introduction uses 5, and both of those pass null.
            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 6, jumpLink));
            dismiss();
        } else if (resId == ResUtils.getInstance().getIdResByName("tv_gift")) {

            if(GameService.currentUser == null)
            {
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }


            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 1, null));
            dismiss();
        } else if (resId == ResUtils.getInstance().getIdResByName("tv_introduction")) {
            if(GameService.currentUser == null)
            {
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }

            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 5, null));
            dismiss();
        } else if (resId == ResUtils.getInstance().getIdResByName("tv_exit")) {
            // The dialog is not dismissed on exit. The listener is called first, then onCpDestroy
            // runs with the host activity.
            if (iDialogListener != null) {
                iDialogListener.clickConfirm();
            }
            GameService.onCpDestroy(mActivity);
        }

    }


    public void setDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
    }

}
