/*
 * Collects a username and the password twice, checks them, encrypts the password and submits a
 * normal registration through ApiClient. A response with status "YHZC_000" and a sid saves the
 * user locally, fires the registration and login callbacks on LoginActivity and dismisses with
 * TYPE_CAKK_BACK_SUC, so the dismiss listener finishes the activity. Any other dismissal returns
 * to the login main screen with the account check. The submit and back buttons are disabled while
 * a request is in flight.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.JyVerifyView;

import org.json.JSONObject;

public class RegisterAccountFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Dismiss code for a finished registration; the dismiss listener finishes the activity when it
	 * receives this value.
	 */
	private static int TYPE_CAKK_BACK_SUC = 1;
	@Override
	public String getLayoutName() {
		return "jy_register_account";
	}
	private JyVerifyView tv_verifycode;
	private EditText et_username;
	private EditText et_password1;
	private EditText et_password2;
	private View rl_title_back_jy;
	private View tv_reg_submit;
	private CheckBox cb_agree_pro_jy;
	private TextView jy_register_account_tips;
	
	@Override
	public void initView(View view) {
		TextView jy_title_name = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
		jy_title_name.setText(GameService.initInfo.sdkTopicName+"账号注册");
		
		tv_verifycode = (JyVerifyView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_verifycode"));
		
		jy_register_account_tips = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("jy_register_account_tips"));
		
		et_username = view.findViewById(ResUtils.getInstance().getIdResByName("et_username"));
		et_password1 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
		et_password2 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));
		
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
		rl_title_back_jy = view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy"));
		rl_title_back_jy.setOnClickListener(this);
		tv_reg_submit = view.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit"));
		
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit")).setOnClickListener(this);
		cb_agree_pro_jy = view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
		
		TextView tv_protocal_jy = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
		tv_protocal_jy.setText("《"+GameService.initInfo.sdkTopicName+"用户协议》");
		tv_protocal_jy.setOnClickListener(this);
		
		// The username tips are visible only while the username field has focus.
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					jy_register_account_tips.setVisibility(View.VISIBLE);
				}else{
					jy_register_account_tips.setVisibility(View.GONE);
				}
			}
		});
		
		// Code 1 finishes the activity; any other code, such as a plain dismiss from the back
		// button, reopens the login main screen.
		setFragmentDismissListener(new OnFragmentDismissListener() {
			@Override
			public void onFragmentDismiss(int code) {
				
				if(code == TYPE_CAKK_BACK_SUC){
					mActivity.finish();
					return;
				}
					
				((LoginActivity)mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
					
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View ids are resolved by name at runtime, so they are compared one by one rather than
		// switched on as constants.
		if(id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")){
			dismiss();
		}else if(id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")){
			if(TextUtils.isEmpty(GameService.initInfo.userpro)){
				UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
				return;
			}else{
				// Opened with TYPE_OPEN_NORMAL_REG, so closing the agreement reopens no login
				// screen and this dialog stays on top.
				ProtocalFragment fragment = new ProtocalFragment();
				fragment.setCancelable(false);
				Bundle data = new Bundle();
				data.putInt("type", ProtocalFragment.TYPE_OPEN_NORMAL_REG);
				fragment.setArguments(data );
				fragment.show(getFragmentManager(), "LoginMainAccountFragment");
			}
		}else if(id == ResUtils.getInstance().getIdResByName("tv_reg_submit")){
			// Order matters: agreement check, trimmed fields, validation, then buttons disabled
			// before the request so it cannot be sent twice.
			if(!cb_agree_pro_jy.isChecked()){
				UIUtil.toastShortOnMain(mActivity, "请勾选同意"+GameService.initInfo.sdkTopicName+"用户协议");
				return;
			}
			final String username = et_username.getText().toString().trim();
			final String password1 = et_password1.getText().toString().trim();
			final String password2 = et_password2.getText().toString().trim();
			if(!checkInfo(username,password1,password2)){
				return;
			}
			switchEnable(false);
			// The encrypted form, not the typed text, is both sent to the server and later stored
			// by syncUser.
			String npwd = EncTool.encryptPassword(password2);
			startReg(username,npwd);
		}else if(id == ResUtils.getInstance().getIdResByName("tv_agreepro")){
			// Tapping the agreement label toggles the checkbox the same way tapping the box does.
			cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
		}
	}

	private void startReg(final String username, final String npwd) {
		ApiClient.getInstance().sdkNormalReg(mActivity, username, npwd, new IApiCallBack() {
			
			@Override
			public void onFinish(JSONObject data) {
				// Buttons are re-enabled on every response before the status is checked, so a
				// failed attempt can be retried.
				switchEnable(true);
				String status = data.optString("status");
				// Success needs this status and a non-empty sid; a success status with an empty
				// sid only shows a toast, uploads nothing and leaves the dialog open.
				if("YHZC_000".equals(status)){
					String sid = data.optString("sid");
					if(TextUtils.isEmpty(sid)){
						UIUtil.toastShortOnMain(mActivity, "注册失败,sid为空");
					}else{
						//保存到本地
						GameService.syncUser(mActivity, username, npwd, sid, false);
						//注册埋点
						ApiClient.getInstance().sdkDataUpload(mActivity, 
								new DataInfo(3,5,username,mActivity.getPackageName()));
						//注册回调
						LoginActivity.onReg("account");
						//登录成功回调
						LoginActivity.onLoginSuc(sid);
						
						dismiss(TYPE_CAKK_BACK_SUC);
					}
				}else{
					// Failure shows the server message and uploads the status and message joined
					// by a space.
					UIUtil.toastShortOnMain(mActivity, "error,"+data.optString("msg")); 
					//注册错误埋点
					ApiClient.getInstance().sdkDataUpload(mActivity, 
							new DataInfo(3,6,username,mActivity.getPackageName(),
									data.optString("status")+" "+data.optString("msg")));
				}
				
			}
		});
	}
	
	private void switchEnable(final boolean enable) {
		// Posted through UIUtil.runUI so it can be called from both onClick and the API callback.
		UIUtil.runUI(mActivity,new Runnable() {
			public void run() {
				tv_reg_submit.setEnabled(enable);
				rl_title_back_jy.setEnabled(enable);
			}
		});
	}

	/**
	 * The first non-empty message, username check before password check, is shown as a toast and
	 * fails the check; empty messages from both mean the input passes.
	 */
	private boolean checkInfo(String username, String password1, String password2) {
		
		String msg = RegMsgUtil.checkUserNameReg(username);
		if(!TextUtils.isEmpty(msg)){
			UIUtil.toastShortOnMain(mActivity, msg);
			return false;
		}

		msg= RegMsgUtil.checkPassword(password1, password2);
		if(!TextUtils.isEmpty(msg)){
			UIUtil.toastShortOnMain(mActivity, msg);
			return false;
		}
		
		return true;
	}
}
