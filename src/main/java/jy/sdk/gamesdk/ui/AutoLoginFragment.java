/*
 * Shows a full-screen login-progress dialog that runs one of four logins chosen by the "type"
 * argument: a stored session id, the token account in InitInfo, or an account or phone number with
 * a password passed in "param". Each flow disables the change-account button and calls ApiClient.
 * In the callback it waits, checks the status and sid, shows success and waits again. It then
 * reports through LoginActivity and GameService and closes with a result code that the dismiss
 * listener maps to finishing the activity or reopening the main login screen. Tapping change
 * account sets the shared clickSwitch flag, which makes a pending success stop before it is
 * reported.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.SpUtil;

import org.json.JSONObject;

public class AutoLoginFragment extends BaseDialogFragment implements
		View.OnClickListener, DialogInterface.OnKeyListener {

	/**
	 * Values for the "type" argument read in initView; TYPE_SID is also the default when the
	 * argument is missing.
	 */
	public static final int TYPE_SID = 2;

	public static final int TYPE_APP_TOKEN = 1;

	public static final int TYPE_LOGIN_PHONE = 3;

	public static final int TYPE_LOGIN_ACCOUNT = 4;

	/**
	 * Result code that the phone flow passes to dismiss so the listener reopens the phone tab.
	 */
	public static int TYPE_CLOSE_CURRENT_CHECK_PHONE = 1;

	/**
	 * Written by onClick and read inside the API callbacks; each flow resets it to false as it
	 * starts.
	 */
	private static volatile boolean clickSwitch = false;

	private View tv_login_auto_change_account;

	private TextView tv_login_msg, tv_login_auto_username;

	@Override
	public String getLayoutName() {
		return "jy_login_auto";
	}

	@Override
	public void initView(View parentView) {
		tv_login_auto_change_account = parentView
				.findViewById(ResUtils.getInstance().getIdResByName(
						"tv_login_auto_change_account"));
		tv_login_auto_change_account.setOnClickListener(this);
		tv_login_msg = (TextView) parentView.findViewById(ResUtils
				.getInstance().getIdResByName("tv_login_msg"));

		tv_login_auto_username = (TextView) parentView
				.findViewById(ResUtils.getInstance().getIdResByName(
						"tv_login_auto_username"));

		// Registered before any flow starts, so every dismiss a flow makes reaches this listener.
		setFragmentDismissListener(autoLoginFragmentDisMissListener);
		// A type outside the four constants starts no login and leaves the dialog open.
		int type = getArguments().getInt("type", TYPE_SID);
		if (type == TYPE_SID) {
			FLogger.w(TAG, "try type sdk sid...");
			startAutoLoginBySid();
		} else if (type == TYPE_APP_TOKEN) {
			FLogger.w(TAG, "try type app token...");
			startAutoLoginByAppToken();
		} else if (type == TYPE_LOGIN_PHONE) {
			FLogger.w(TAG, "try type phone...");
			startLoginByPhone();
		} else if (type == TYPE_LOGIN_ACCOUNT) {
			FLogger.w(TAG, "try type account...");
			startLoginByAccount();
		}
	}

	private OnFragmentDismissListener autoLoginFragmentDisMissListener = new OnFragmentDismissListener() {
		@Override
		public void onFragmentDismiss(int resultCode) {
			// TYPE_CLOSE_NORMAL closes the activity after success or an unexpected error, and
			// TYPE_CLOSE_CURRENT returns to the main login screen on the account tab.
			// TYPE_CLOSE_CURRENT_CHECK_PHONE returns on the phone tab with the last phone so the
			// user can retry.
			if (resultCode == TYPE_CLOSE_NORMAL) {
				mActivity.finish();
			} else if (resultCode == TYPE_CLOSE_CURRENT) {
				((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
			} else if (resultCode == TYPE_CLOSE_CURRENT_CHECK_PHONE) {
				((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_PHONE, mPhone);
			}
		}
	};

	/**
	 * Set by startLoginByPhone and read by the dismiss listener, which passes it back to the phone
	 * tab.
	 */
	private String mPhone = "";

	/**
	 * Logs in with InitInfo.app_token_account in the form name@password: "abc@xyz" gives user
	 * "abc" and password "xyz". A value with no "@", or a null value, throws inside the try and
	 * lands in the outer catch. use_app_token is set to false on the success, failure, empty-sid,
	 * switch and outer-catch paths.
	 */
	private void startAutoLoginByAppToken() {
		try {
			// Shows the last saved username, or a default label, while the request runs.
			String last_sid_username = SpUtil.getString(mActivity,
					"last_sid_username",
					"游戏中心用户");
			tv_login_auto_username.setText(last_sid_username);
			clickSwitch = false;
			String[] token_account = InitInfo.app_token_account.split("@");
			final String userName = token_account[0];
			final String pwd = token_account[1];
			// The change-account button stays disabled until the response arrives; the callback
			// re-enables it first.
			switchEnable(false);
			ApiClient.getInstance().sdkNormalLogin(mActivity, userName, pwd,
					new IApiCallBack() {

						@Override
						public void onFinish(final JSONObject result) {
							switchEnable(true);
							try {
								// Blocks the callback's thread for 1.5 s before the result is
								// handled, so the progress screen stays up at least that long
								// after the response; view changes go through UIUtil.runUI.
								Thread.sleep(1500);
								// Only status YHDL_000 counts as success; any other status takes
								// the failure branch.
								if ("YHDL_000"
										.equals(result.optString(
												"status", ""))) {
									final String sid = result.optString(
											"sid", "");
									// A success without a sid is handled as a failure and returns
									// to the main login screen.
									if (TextUtils.isEmpty(sid)) {
										UIUtil.toastShortOnMain(mActivity,
												"服务器错误，sid为空");
										LoginActivity
												.onLoginFailed("服务器错误，sid为空");
										SpUtil.setBoolean(mActivity,
												"use_app_token",
												false);
										dismiss(TYPE_CLOSE_CURRENT);
										return;
									}
									UIUtil.runUI(mActivity, new Runnable() {
										@Override
										public void run() {
											tv_login_msg.setText("登录成功");
										}
									});
									Thread.sleep(500);
									// After showing success the flow waits another 0.5 s; if
									// change account was tapped by then, it returns before
									// onLoginSuc and syncUser, so the login is never reported.
									if (clickSwitch) {
										FLogger.e(TAG,
												"has click switch, stop callBack!");
										SpUtil.setBoolean(mActivity,
												"use_app_token",
												false);
										return;
									}
									LoginActivity
											.onReg("游戏中心App");
									LoginActivity.onLoginSuc(sid);
									GameService.syncUser(mActivity, userName,
											pwd, sid, false);
									ApiClient
											.getInstance()
											.sdkDataUpload(
													mActivity,
													new DataInfo(
															3,
															7,
															userName,
															mActivity
																	.getPackageName()));
									SpUtil.setBoolean(mActivity,
											"use_app_token", false);
									dismiss(TYPE_CLOSE_NORMAL);
								} else {
									FLogger.d(
											"jy_sdk",
											result.optString("msg",
													""));
									UIUtil.toastShortOnMain(
											mActivity,
											"使用游戏中心token登录出错,"
													+ result.optString(
															"msg",
															"使用游戏中心token登录出错"));
									LoginActivity
											.onLoginFailed(result
													.optString(
															"msg",
															"apptoken登录出错!"));
									dismiss(TYPE_CLOSE_CURRENT);
									SpUtil.setBoolean(mActivity,
											"use_app_token", false);
									// The failure is uploaded with status and msg joined by one
									// space: status "X" and msg "m" give "X m".
									ApiClient
											.getInstance()
											.sdkDataUpload(
													mActivity,
													new DataInfo(
															3,
															8,
															userName,
															mActivity
																	.getPackageName(),
															result.optString("status")
																	+ " "
																	+ result.optString("msg")));
								}
							} catch (InterruptedException e) {
								// Only an interrupted sleep reaches this catch, and it closes the
								// whole activity instead of returning to the login screen.
								e.printStackTrace();
								UIUtil.toastShortOnMain(mActivity, "error:"
										+ e.getMessage());
								dismiss(TYPE_CLOSE_NORMAL);
							}
						}
					});
		} catch (Exception e) {
			// Reached when the token account cannot be split into two parts or the request setup
			// throws; returns to the main login screen.
			e.printStackTrace();
			dismiss(TYPE_CLOSE_CURRENT);
			UIUtil.toastShortOnMain(mActivity, "error");
			SpUtil.setBoolean(mActivity, "use_app_token", false);
		}
	}

	/**
	 * Re-checks the session id of GameService.currentUser. On success it syncs the user under the
	 * saved last_sid_username with an empty password and true as the last argument. Any other
	 * status returns to the main login screen, and an exception in the callback closes the
	 * activity.
	 */
	private void startAutoLoginBySid() {
		String last_sid_username = SpUtil.getString(mActivity,
				"last_sid_username",
				"老朋友");
		tv_login_auto_username.setText(last_sid_username);
		clickSwitch = false;
		switchEnable(false);
		ApiClient.getInstance().sdkAutoLogin(mActivity,
				GameService.currentUser.getSid(), new IApiCallBack() {
					@Override
					public void onFinish(final JSONObject result) {
						switchEnable(true);
						try {
							Thread.sleep(1500);
							if ("YHDL_000"
									.equals(result.optString(
											"status", ""))) {
								final String sid = result.optString(
										"sid", "");
								if (TextUtils.isEmpty(sid)) {
									UIUtil.toastShortOnMain(mActivity,
											"服务器错误，sid为空");
									LoginActivity.onLoginFailed(result.optString(
											"msg", "返回sid为空"));
									dismiss(TYPE_CLOSE_CURRENT);
									return;
								}
								UIUtil.runUI(mActivity, new Runnable() {
									@Override
									public void run() {
										tv_login_msg.setText("登录成功");
									}
								});
								Thread.sleep(500);
								if (clickSwitch) {
									FLogger.e(TAG,
											"has click switch, stop callBack!");
									return;
								}
								LoginActivity.onLoginSuc(sid);
								String last_sid_username = SpUtil
										.getString(
												mActivity,
												"last_sid_username",
												"");
								GameService.syncUser(mActivity,
										last_sid_username, "", sid, true);
								dismiss(TYPE_CLOSE_NORMAL);
							} else {
								UIUtil.toastShortOnMain(mActivity,
										result.optString("msg", "自动登录出错"));
								LoginActivity.onLoginFailed(result.optString(
										"msg", "自动登录出错"));
								dismiss(TYPE_CLOSE_CURRENT);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							UIUtil.toastShortOnMain(mActivity,
									"error:" + e.getMessage());
							dismiss(TYPE_CLOSE_NORMAL);
						}
					}
				});
	}

	/**
	 * Logs in with "param" in the form user&password: "tom&pw" gives "tom" and "pw". The
	 * "nextAuto" argument, default false, goes to syncUser after success. A failed status returns
	 * to the main login screen and is uploaded with its status and msg.
	 */
	private void startLoginByAccount() {
		clickSwitch = false;
		switchEnable(false);

		String param = getArguments().getString("param");
		// Only the first two pieces of the split are read, so any text after a second "&" is
		// dropped.
		final String username = param.split("&")[0];
		final String password = param.split("&")[1];
		tv_login_auto_username.setText(username);
		ApiClient.getInstance().sdkNormalLogin(mActivity, username, password,
				new IApiCallBack() {

					@Override
					public void onFinish(JSONObject result) {
						switchEnable(true);
						try {
							Thread.sleep(1500);
							if ("YHDL_000"
									.equals(result.optString(
											"status", ""))) {
								final String sid = result.optString(
										"sid", "");
								if (TextUtils.isEmpty(sid)) {
									UIUtil.toastShortOnMain(mActivity,
											"服务器错误，sid为空");
									LoginActivity
											.onLoginFailed("服务器错误，sid为空");
									dismiss(TYPE_CLOSE_CURRENT);
									return;
								}
								UIUtil.runUI(mActivity, new Runnable() {
									@Override
									public void run() {
										tv_login_msg.setText("登录成功");
									}
								});
								Thread.sleep(500);
								if (clickSwitch) {
									FLogger.e(TAG,
											"has click switch, stop callBack!");
									return;
								}
								LoginActivity.onLoginSuc(sid);
								boolean nextAuto = getArguments().getBoolean(
										"nextAuto", false);
								GameService.syncUser(mActivity, username,
										password, sid, nextAuto);
								dismiss(TYPE_CLOSE_NORMAL);
							} else {
								String msg = result.optString("msg",
										"error");
								FLogger.e("jy_sdk", msg);
								UIUtil.toastShortOnMain(mActivity, msg);
								LoginActivity.onLoginFailed(msg);
								dismiss(TYPE_CLOSE_CURRENT);
								ApiClient
										.getInstance()
										.sdkDataUpload(
												mActivity,
												new DataInfo(
														3,
														9,
														username,
														mActivity
																.getPackageName(),
														result.optString("status")
																+ " "
																+ result.optString("msg")));
								return;
							}

						} catch (Exception e) {
							UIUtil.toastShortOnMain(mActivity,
									"error:" + e.getMessage());
							dismiss(TYPE_CLOSE_NORMAL);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Logs in with phone and password from "param" in the same phone&password form. Status
	 * YHZC_000 is accepted as well as YHDL_000. The code logs YHZC_000 as a new user, calls onReg
	 * and uploads an event before both statuses reach the shared sid check. Each failure,
	 * including an exception, dismisses with TYPE_CLOSE_CURRENT_CHECK_PHONE.
	 */
	private void startLoginByPhone() {
		clickSwitch = false;
		switchEnable(false);

		String param = getArguments().getString("param");
		final String phone = param.split("&")[0];
		// Stored before the request, so the listener can pass this number back to the phone tab
		// even when the login fails.
		mPhone = phone;
		final String pwd = param.split("&")[1];
		tv_login_auto_username.setText(phone);
		ApiClient.getInstance().sdkPhoneLogin(mActivity, phone, pwd,
				new IApiCallBack() {

					@Override
					public void onFinish(final JSONObject result) {
						switchEnable(true);
						try {
							Thread.sleep(1500);

							if ("YHZC_000"
									.equals(result.optString(
											"status", ""))) {
								LoginActivity.onReg("phone");
								FLogger.v("jy_sdk", "--new user login suc--");
								ApiClient.getInstance().sdkDataUpload(
										mActivity,
										new DataInfo(
												3,
												3, mPhone, mActivity
														.getPackageName()));
							} else if ("YHDL_000"
									.equals(result.optString(
											"status", ""))) {
								FLogger.v("jy_sdk", "--old user login suc--");
							} else {
								String msg = result.optString("msg",
										"error");
								UIUtil.toastOnMain(mActivity, msg);
								FLogger.d("jy_sdk", msg);
								ApiClient
										.getInstance()
										.sdkDataUpload(
												mActivity,
												new DataInfo(
														3,
														4,
														mPhone,
														mActivity
																.getPackageName(),
														result.optString("msg")));
								LoginActivity.onLoginFailed(msg);
								dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
								return;
							}

							// Reached only for the two accepted statuses, since every other status
							// returned above.
							final String sid = result.optString(
									"sid", "");
							if (TextUtils.isEmpty(sid)) {
								UIUtil.toastShortOnMain(mActivity,
										"服务器错误，sid为空");
								LoginActivity.onLoginFailed("服务器错误，sid为空");
								dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
								return;
							}
							UIUtil.runUI(mActivity, new Runnable() {
								@Override
								public void run() {
									tv_login_msg.setText("登录成功");
								}
							});
							Thread.sleep(500);
							if (clickSwitch) {
								FLogger.e(TAG,
										"has click switch, stop callBack!");
								return;
							}
							LoginActivity.onLoginSuc(sid);
							boolean nextAuto = getArguments().getBoolean(
									"nextAuto", false);
							// The phone number is synced as the user name, with an empty password.
							GameService.syncUser(mActivity, phone, "", sid,
									nextAuto);
							dismiss(TYPE_CLOSE_NORMAL);
						} catch (Exception e) {
							e.printStackTrace();
							dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
							UIUtil.toastShortOnMain(mActivity,
									"error:" + e.getMessage());
						}
					}

				});
	}

	/**
	 * Posts to the UI thread because it is called both when a flow starts and from inside the API
	 * callbacks.
	 */
	private void switchEnable(final boolean isEnable) {
		UIUtil.runUI(mActivity, new Runnable() {
			@Override
			public void run() {
				tv_login_auto_change_account.setEnabled(isEnable);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResUtils.getInstance().getIdResByName(
				"tv_login_auto_change_account")) {
			// Setting the flag before dismissing lets a callback that is still sleeping stop
			// before it reports success.
			clickSwitch = true;
			dismiss(TYPE_CLOSE_CURRENT);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consuming the back key keeps the dialog from being closed by it while a login runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	/**
	 * Runs once the dialog exists, so it can stretch the window to full screen and attach the
	 * back-key listener.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			getDialog().setOnKeyListener(this);
		}
	}

}
