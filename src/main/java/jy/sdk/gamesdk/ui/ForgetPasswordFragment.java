/*
 * First step of password recovery inside LoginActivity: the user enters a phone number, requests
 * an SMS code with the countdown button, then submits the phone and code. Input is checked locally
 * by RegMsgUtil and then by the server in startCheck. On success, nextStep opens ResetPassFragment
 * with the phone and code and closes this dialog with open_ResetPassFragment. Every other way out
 * reaches the dismiss listener with a different close type, and the listener then returns to the
 * login main screen. The tip line shows a configured hint or a customer service QQ number, and
 * tapping it tries to open a QQ chat.
 */
package jy.sdk.gamesdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

public class ForgetPasswordFragment extends BaseDialogFragment implements View.OnClickListener {


    private EditText et_phone_number;
    private EditText et_sms_verify;
    private CountDownTimerButton btn_time_down;
    private TextView tv_next_step;
    private TextView tv_kefuqq;

    /**
     * These close codes, 1 and 2, differ from the base constants -1 and -2. A plain dismiss()
     * therefore reports -1 and still counts as a return to the login screen.
     */
    private int open_ResetPassFragment = 1;
    private int open_LoginMainFragment = 2;


    /**
     * Only status YHYZXX_017 counts as a passed check. Any other status shows the server msg and
     * keeps the user on this screen.
     */
    private void startCheck(final String phone, final String verify) {
        ApiClient.getInstance().sdkFindPassCheckVerify(mActivity, phone, verify, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {
                if (!"YHYZXX_017".equals(json.optString("status"))) {
                    UIUtil.toastShortOnMain(mActivity, "error:" + json.optString("msg"));
                } else {
                    // The fragment change in nextStep is handed to UIUtil.runUI with the activity
                    // instead of running inside the API callback.
                    UIUtil.runUI(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            nextStep(phone, verify);
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "jy_forget_password";
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy")).setOnClickListener(this);
        rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_next_step")).setOnClickListener(this);
        TextView jy_title_name = (TextView) rootView.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
        jy_title_name.setText("忘记密码");


        btn_time_down = (CountDownTimerButton) rootView.findViewById(ResUtils.getInstance().getIdResByName("btn_time_down"));
        btn_time_down.setOnClickListener(this);

        tv_next_step = (TextView) rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_next_step"));
        tv_next_step.setOnClickListener(this);
        et_sms_verify = (EditText) rootView.findViewById(ResUtils.getInstance().getIdResByName("et_sms_verify"));
        et_phone_number = (EditText) rootView.findViewById(ResUtils.getInstance().getIdResByName("et_phone_number"));

        tv_kefuqq = (TextView) rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_find_tips"));
        // findPassTip takes priority over the QQ text. If both are empty the layout's own text
        // stays, and a click then shows a toast saying no QQ is configured.
        if (!TextUtils.isEmpty(InitInfo.findPassTip)) {
            tv_kefuqq.setText(InitInfo.findPassTip);
        } else if(!TextUtils.isEmpty(InitInfo.kefuQQ)){
            tv_kefuqq.setText("点击联系客服QQ:" + InitInfo.kefuQQ);
        }
        tv_kefuqq.setOnClickListener(this);

        // Casts the host to LoginActivity, so this fragment must be shown from that activity.
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int closeType) {
                // Example: back gives 2 and a plain dismiss gives -1, and both reopen the login
                // main screen. Only 1, from nextStep, skips it, because ResetPassFragment takes
                // over.
                if (closeType != open_ResetPassFragment) {
                    ((LoginActivity) mActivity).showLoginMainFragment(open_LoginMainFragment);
                }
            }
        });


    }


    protected void nextStep(String phone, String vcode) {
        ResetPassFragment f = new ResetPassFragment();

        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("vcode", vcode);
        f.setArguments(bundle);

        // The reset dialog cannot be cancelled by back key or outside touch. BaseDialogFragment
        // applies this flag when its view is created.
        f.setCancelable(false);
        f.show(getFragmentManager(), "ForgetPasswordFragment");
        // Dismissing after show with close type 1 keeps the listener from reopening the login
        // screen under the new dialog.
        dismiss(open_ResetPassFragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            dismiss(open_LoginMainFragment);
        } else if (id == ResUtils.getInstance().getIdResByName("btn_time_down")) {
            final String phone = et_phone_number.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号不能为空!");
                return;
            }

            if (!RegMsgUtil.checkPhone(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号格式错误!");
            } else {
                // The countdown starts before the request is sent and is not stopped when the
                // server answers with an error.
                btn_time_down.startTimeDown();
                ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.RESET_PASS, new IApiCallBack() {
                    @Override
                    public void onFinish(JSONObject json) {
                        // YHZHMM_005 is the only status treated as sent. Otherwise the server msg
                        // is logged and shown.
                        if (!"YHZHMM_005".equals(json.optString("status"))) {
                            FLogger.e("jy_sdk", "验证码获取失败!" + json.optString("msg"));
                            UIUtil.toastShortOnMain(mActivity, json.optString("msg"));
                        } else {
                            UIUtil.toastShortOnMain(mActivity, "请留意验证码~");
                        }
                    }
                }, phone);
            }
        } else if (id == ResUtils.getInstance().getIdResByName("tv_next_step")) {
            final String phone = et_phone_number.getText().toString().trim();
            final String verify = et_sms_verify.getText().toString().trim();

            // An empty tip means the phone and code passed the local checks. A non-empty tip is
            // the message to show.
            String tip = RegMsgUtil.checkPhoneVcode(phone, verify);
            if (TextUtils.isEmpty(tip)) {
                startCheck(phone, verify);
            } else {
                UIUtil.toastShortOnMain(mActivity, tip);
            }
        }else if(id == ResUtils.getInstance().getIdResByName("tv_find_tips")) {
            if(TextUtils.isEmpty(InitInfo.kefuQQ)){
                UIUtil.toastShortOnMain(mActivity, "客服QQ配置为空, 无法跳转");
                return;
            }

            try{
                // The QQ number goes into the mqqwpa chat URI unchanged. If no app handles it,
                // startActivity throws and the catch shows a fallback toast.
                Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + InitInfo.kefuQQ + "&version=1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
                UIUtil.toastShortOnMain(mActivity , "正在跳转至客服QQ");
            }catch (Exception e)
            {
                e.printStackTrace();
                UIUtil.toastShortOnMain(mActivity , "程序异常，或者安装的QQ版本不支持");
            }
        }
    }

}
