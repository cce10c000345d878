/*
 * Shows the account name and password from a fast registration, read from the argument keys name
 * and pwd, and lets the user save the dialog as a PNG screenshot. Whatever the close type,
 * dismissing it reports a fast registration, reports a login with the sid argument and finishes
 * the host activity. On API 23 and up, saving first goes through a storage permission request.
 * When PermissionUtils reports a request, the shot is taken later in onRequestPermissionsResult,
 * using the view stored at click time.
 */
package jy.sdk.gamesdk.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.ScreenShot;

/**
 * 快速注册成功
 */
public class FastRegFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult to pick out the result of this request.
     */
    private int REQUEST_CODE = 111;

    private boolean requestPermission(View v)
    {
        // Below API 23 this returns false, so onClick takes the screenshot at once.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean ret = PermissionUtils.requestPermissions(FastRegFragment.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            return ret;
        }
        return false;
    }


    @Override
    public String getLayoutName() {
        return "jy_fast_register_succcess";
    }

    @Override
    public void initView(View rootView) {

        int resId = ResUtils.getInstance().getIdResByName("tv_cancel");
        rootView.findViewById(resId).setOnClickListener(this);

        resId = ResUtils.getInstance().getIdResByName("tv_store_image");
        rootView.findViewById(resId).setOnClickListener(this);

        resId = ResUtils.getInstance().getIdResByName("tv_account_pre");
        ((TextView) rootView.findViewById(resId)).setText("您的"+ InitInfo.sdkTopicName+"账号是:");

        resId = ResUtils.getInstance().getIdResByName("tv_password_pre");
        ((TextView) rootView.findViewById(resId)).setText("您的"+ InitInfo.sdkTopicName+"密码是:");

        resId = ResUtils.getInstance().getIdResByName("tv_fast_username");
        ((TextView) rootView.findViewById(resId)).setText(getArguments().getString("name"));
        resId = ResUtils.getInstance().getIdResByName("tv_fast_password");
        ((TextView) rootView.findViewById(resId)).setText(getArguments().getString("pwd"));

        // Registered in initView, so every dismiss, whether from cancel or after a saved
        // screenshot, ends in the login-success path. getArguments must still hold sid when this
        // runs.
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int closeType) {
                LoginActivity.onReg("fast");
                LoginActivity.onLoginSuc(getArguments().getString("sid"));
                mActivity.finish();
            }
        });
    }


    /**
     * Saved at click time so the permission callback can screenshot the same root view. If no
     * click happened it stays null, and the callback then skips the shot but still dismisses.
     */
    private View view;
    @Override
    public void onClick(View v) {
        view= getView();
        int resId = v.getId();
        if (resId == ResUtils.getInstance().getIdResByName("tv_cancel")) {
            dismiss();
        }
        else if (resId == ResUtils.getInstance().getIdResByName("tv_store_image")) {
            // A true return stops the click here, and saving waits for the permission result.
            if(requestPermission(v))
            {
                return;
            }

            (new ScreenShot(mActivity)).viewShot(view, (System.currentTimeMillis() + ".png"));
            dismiss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FLogger.d(TAG, "onRequestPermissionsResult " + requestCode);
        FLogger.d(TAG, Arrays.toString(permissions));
        FLogger.d(TAG, Arrays.toString(grantResults));
        if(requestCode == REQUEST_CODE)
        {
            // An empty grantResults, as when the request is interrupted, counts as not granted.
            boolean flag = grantResults.length > 0;

            for(int ret: grantResults)
            {
                if(ret != PackageManager.PERMISSION_GRANTED)
                {
                    flag = false;
                    break;
                }
            }

            // If any result is denied the dialog stays open, so the user can try saving again or
            // press cancel.
            if (flag) {
                //全部同意后调用
                FLogger.d(TAG, "已全部授权");

                if(view != null){
                    (new ScreenShot(mActivity)).viewShot(view, (System.currentTimeMillis() + ".png"));
                }
                dismiss();
            } else {
                //权限不足
                UIUtil.toastShortOnMain(mActivity,"未获取权限, 保存失败!");
            }
        }
    }
}
