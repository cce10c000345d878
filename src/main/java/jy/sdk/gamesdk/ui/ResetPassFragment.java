/*
 * Shows the form for choosing a new password after a phone verification step. The two entries are
 * trimmed and checked by RegMsgUtil, and the second is encrypted and sent with the "phone" and
 * "vcode" arguments through ApiClient.sdkFindPassReset. The server's status string decides between
 * an error toast and closing the dialog with a success toast. When the base class reports that the
 * dialog was dismissed, the registered listener hands control back to LoginActivity's main login
 * fragment.
 */
package jy.sdk.gamesdk.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.EditTextPassword;

import org.json.JSONObject;

public class ResetPassFragment extends BaseDialogFragment implements View.OnClickListener{


    /**
     * Password entry with an eye toggle; its shown or hidden state is mirrored onto the second
     * entry.
     */
    private EditTextPassword et_password1;
    /**
     * Second entry; after validation, its trimmed text is what gets encrypted and sent.
     */
    private EditText et_password2;

    @Override
    public String getLayoutName() {
        return "jy_reset_password";
    }

    @Override
    public void initView(View view) {
        view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_reset_submit")).setOnClickListener(this);

        TextView jy_title_name= (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
        jy_title_name.setText("设置新密码");

        et_password1= (EditTextPassword) view.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
        et_password2= (EditText) view.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));

        // Keeps both fields in the same shown or hidden state, so toggling the eye on the first
        // entry also masks or reveals the second.
        et_password1.setEyeChangeListener(new EditTextPassword.EyeChangeListener() {
            @Override
            public void onEyeChange(boolean isHide) {
                //如果是不可见
                if(isHide){
                    et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    et_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // The host must be a LoginActivity, or the cast below fails; the request code is ignored
        // and the CHECK_ACCOUNT view is always requested.
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int requestCode) {
                ((LoginActivity)mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
            }
        });

    }

    private boolean checkInfo(String pwd1,String pwd2){
        String res = RegMsgUtil.checkPassword(pwd1,pwd2);
        // An empty or null message means the pair passed; any other text is the reason shown to
        // the user.
        if(!TextUtils.isEmpty(res)){
            UIUtil.toastShortOnMain(mActivity,res);
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // IDs are resolved by resource name at runtime, so these branches only match while the
        // layout keeps these exact names.
        if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            this.dismiss();
        } else if (id == ResUtils.getInstance().getIdResByName("tv_reset_submit")) {
            final String pwd1 = et_password1.getText().toString().trim();
            final String pwd2 = et_password2.getText().toString().trim();

            if(!checkInfo(pwd1,pwd2)){
                return;
            }

            // Both values come from the arguments set by whoever opens this fragment; without
            // arguments, getArguments returns null and this line throws.
            String phone = getArguments().getString("phone");
            String vcode = getArguments().getString("vcode");
            String encryPwd = EncTool.encryptPassword(pwd2);
            ApiClient.getInstance().sdkFindPassReset(mActivity, phone, vcode, encryPwd , new IApiCallBack() {
                @Override
                public void onFinish(JSONObject jsonObject) {
                    // optString yields an empty string for a missing status, which falls into the
                    // failure branch.
                    String status = jsonObject.optString("status");
                    //修改失败
                    if(!"YHZHMM_012".equals(status)){
                        UIUtil.toastShortOnMain(mActivity,"error:"+jsonObject.optString("msg"));
                    }else{
                        //修改成功
                        ResetPassFragment.this.dismiss();
                        UIUtil.toastShortOnMain(mActivity,"修改成功，请重新输入密码登录");
                    }
                }
            });
        }
    }
}
