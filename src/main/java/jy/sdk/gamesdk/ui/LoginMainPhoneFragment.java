/*
 * Phone-number login screen shown inside a parent dialog fragment: the user asks for an SMS code,
 * types it and submits, and the screen passes phone and code to LoginActivity's auto-login step
 * instead of calling a login API itself. Every tap arrives in one onClick, which dispatches by
 * view ids looked up by name. The auto-login checkbox starts from a saved preference, and its
 * state is passed along on submit. The agreement checkbox must be ticked before submit proceeds,
 * and both leaving for the protocol page and logging in first dismiss the parent dialog fragment.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

/**
 * 手机号验证码登录&注册界面
 */
public class LoginMainPhoneFragment extends BaseDialogFragment implements View.OnClickListener {


    private CountDownTimerButton btn_countdown_jy;
    private TextView tv_login_submit_jy;
    private EditText et_jy_login_vercode;
    private EditText et_jy_login_phone;
    private TextView tv_forget_pw_jy;
    private CheckBox cb_auto_login_jy;
    private CheckBox cb_agree_pro_jy;
    private TextView tv_protocal_jy;

    /**
     * Copied into the phone field by initView, so it stays empty unless setDefPhone is called
     * before the view is built.
     */
    private String defPhone = "";

    @Override
    public String getLayoutName() {
        return "jy_login_phone_fragment";
    }

    @Override
    public void initView(View rootView) {
        btn_countdown_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("btn_countdown_jy"));
        btn_countdown_jy.setOnClickListener(this);

        tv_login_submit_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setText("登录&注册");
        tv_login_submit_jy.setOnClickListener(this);
        // The text labels beside the two checkboxes toggle their checkbox in onClick.
        rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);
        rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);


        cb_auto_login_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));
        // Restores the saved auto-login choice; this class reads the key but never writes it.
        cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity, "auto_login_check"));

        cb_agree_pro_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        tv_protocal_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        // Reads the topic name from GameService.initInfo, so init info must be loaded before this
        // view is built.
        tv_protocal_jy.setText(String.format("《%s用户协议》", GameService.initInfo.sdkTopicName));
        tv_protocal_jy.setOnClickListener(this);
        et_jy_login_vercode = rootView.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_vercode"));
        et_jy_login_phone = rootView.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_phone"));
        et_jy_login_phone.setText(defPhone);
        tv_forget_pw_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        // INVISIBLE rather than GONE keeps the link's space in the layout while hiding it.
        tv_forget_pw_jy.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("btn_countdown_jy")) {
            String phone = et_jy_login_phone.getText().toString().trim();
            // An invalid number stops here, before the countdown starts or any request is sent.
            if (!RegMsgUtil.checkPhone(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号格式错误!");
                return;
            }
            // The countdown starts as soon as the request is sent, whatever the server later
            // answers.
            btn_countdown_jy.startTimeDown();//开始倒计时
            ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.PHONE_LOGIN, new IApiCallBack() {
                @Override
                public void onFinish(JSONObject data) {
                    String status = data.optString("status");
                    // Only status YHZCYZ_000 counts as success; any other status is logged and its
                    // msg is shown in a toast.
                    if ("YHZCYZ_000".equals(status)) {
                        UIUtil.toastShortOnMain(mActivity, "请留意验证码~");
                    } else {
                        FLogger.e("jy_sdk", "验证码获取失败!" + data.optString("msg"));
                        UIUtil.toastShortOnMain(mActivity, "error " + data.optString("msg"));
                    }
                }
            }, phone);
        } else if (id == ResUtils.getInstance().getIdResByName("tv_login_submit_jy")) {
            // Submit is refused until the agreement box is ticked, before any input is checked.
            if (!cb_agree_pro_jy.isChecked()) {
                UIUtil.toastShortOnMain(mActivity, "请勾选同意" + GameService.initInfo.sdkTopicName + "用户协议~");
                return;
            }
            String phone = et_jy_login_phone.getText().toString().trim();
            String yanzheng = et_jy_login_vercode.getText().toString().trim();
            //然后验证手机和验证码匹不匹配
            String errorMsg = RegMsgUtil.checkPhoneVcode(phone, yanzheng);
            // checkPhoneVcode returns an empty or null message when both inputs pass, otherwise
            // the text to show.
            if (!TextUtils.isEmpty(errorMsg)) {
                UIUtil.toastShortOnMain(mActivity, errorMsg);
                return;
            }
            startRegOrLogin(phone, yanzheng);
        } else if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
            if (TextUtils.isEmpty(GameService.initInfo.userpro)) {
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
                return;
            }
            // This page must be hosted in a BaseDialogFragment: the parent is closed, then the
            // protocol dialog is shown through the parent's fragment manager with type
            // TYPE_OPEN_LOGIN_MAIN_PHONE in its arguments.
            BaseDialogFragment baseDialogFragment = (BaseDialogFragment) getParentFragment();
            baseDialogFragment.dismiss(BaseDialogFragment.TYPE_CLOSE_CURRENT);
            ProtocalFragment fragment = new ProtocalFragment();
            fragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", ProtocalFragment.TYPE_OPEN_LOGIN_MAIN_PHONE);
            fragment.setArguments(bundle);
            fragment.show(baseDialogFragment.getFragmentManager(), "LoginMainPhoneFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_autologin")) {
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());
        } else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
        }
    }

    /**
     * Closes the parent dialog and hands the login to LoginActivity as one string joined with '&',
     * plus the auto-login flag; phone 13900001111 and code 4821 give 13900001111&4821. mActivity
     * must be a LoginActivity or the cast fails.
     */
    private void startRegOrLogin(String phone, String yanzheng) {
        BaseDialogFragment baseDialogFragment = (BaseDialogFragment) getParentFragment();
        baseDialogFragment.dismiss(BaseDialogFragment.TYPE_CLOSE_CURRENT);
        // 手机号验证码登录，参数格式为 "手机号&验证码"
        ((LoginActivity) mActivity).showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_PHONE, phone + "&" + yanzheng, cb_auto_login_jy.isChecked());
    }

    /**
     * Enables or disables the submit button and protocol link together, posting the change through
     * UIUtil.runUI.
     */
    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }

    /**
     * Takes effect only if called before initView, which copies the value into the phone field
     * once.
     */
    public void setDefPhone(String defPhone) {
        this.defPhone = defPhone;
    }
}
