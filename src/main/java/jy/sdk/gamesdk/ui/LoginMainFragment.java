/*
 * Hosts the login dialog: a logo, a radio group that swaps a phone-login and an account-login
 * child fragment in one container, and links for quick and account registration. The links and the
 * child screens close this dialog with a type code. loginMainFragmentDisMissListener reads that
 * code to close the children, finish the activity, start quick registration or open account
 * registration. Quick registration asks the server for new credentials, shows them in
 * FastRegFragment, syncs the user and reports the result; on failure LoginActivity reopens this
 * dialog on the account tab.
 */
package jy.sdk.gamesdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.JyImageUtil;

import org.json.JSONObject;

/**
 * 登录主界面
 */
public class LoginMainFragment extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * View id of the container that holds the children; it is set in initView before the first tab
     * switch needs it.
     */
    int containerId;

    private ImageView iv_logo;
    private RadioGroup radioGroup;

    private LoginMainPhoneFragment loginMainPhoneFragment;
    private LoginMainAccountFragment loginMainAccountFragment;
    private Fragment currentFragment;

    /**
     * Taken from the accountParam argument; only the first element is used, as the default phone
     * number.
     */
    private String[] accountParams;

    /**
     * Codes passed to dismiss() and handled by the dismiss listener, alongside TYPE_CLOSE_NORMAL
     * and TYPE_CLOSE_CURRENT.
     */
    public static final int open_FastRegFragment = 1;
    public static final int open_RegisterAccountFragment = 2;
    /**
     * Values of the checkType argument that select the starting tab; fastReg passes CHECK_ACCOUNT
     * when it reopens the dialog.
     */
    public static final int CHECK_PHONE = 1;
    public static final int CHECK_ACCOUNT = 2;

    /**
     * 监听子Fragment回调回来的结果
     */
    private OnFragmentDismissListener loginMainFragmentDisMissListener = new OnFragmentDismissListener() {

        // Dismisses whichever children are attached and clears their fields, so onCheckedChanged
        // creates fresh instances on the next switch.
        private void dismissChild() {
            if (loginMainAccountFragment != null && loginMainAccountFragment.isAdded()) {
                loginMainAccountFragment.dismiss();
                loginMainAccountFragment = null;
            }

            if (loginMainPhoneFragment != null && loginMainPhoneFragment.isAdded()) {
                loginMainPhoneFragment.dismiss();
                loginMainPhoneFragment = null;
            }
        }


        // Codes that match none of the branches are ignored.
        @Override
        public void onFragmentDismiss(int type) {
            // TYPE_CLOSE_NORMAL ends the whole login flow, closing the children before the
            // activity finishes.
            if (type == TYPE_CLOSE_NORMAL) {
                FLogger.e(TAG, "TYPE_CLOSE_NORMAL");
                //主界面运行账号登录界面等退出，需要关闭子界面。
                dismissChild();
                mActivity.finish();
            } else if (type == open_FastRegFragment) {
                //快速注册
                fastReg(mActivity);
                //添加完成后，dismiss 两个子界面
                dismissChild();
            } else if (type == open_RegisterAccountFragment) {
                //跳注册界面
                RegisterAccountFragment registerAccountFragment = new RegisterAccountFragment();
                // This branch leaves the children open and shows account registration on this
                // fragment's own FragmentManager.
                registerAccountFragment.setCancelable(false);
                registerAccountFragment.show(getFragmentManager(), "LoginMainFragment");
            } else if (type == TYPE_CLOSE_CURRENT) {
                FLogger.e(TAG, "TYPE_CLOSE_CURRENT");
                //主界面运行账号登录界面等退出，需要关闭子界面。
                dismissChild();
            }
        }
    };

    /**
     * 注册方式：1.快速注册，2：账号注册，3：都隐藏，0：都显示,
     * @param footer
     * @param view 快速注册
     * @param textView 账号注册
     */
    private void regMethod(View footer,View view,TextView textView) {
        // regHide 1 hides quick registration and 2 hides account registration with INVISIBLE,
        // which keeps their space. 3 removes the whole footer with GONE. Any other value, such as
        // 0, leaves both links visible.
        int regHide = GameService.initInfo.regHide;
        switch (regHide) {
            case 1:
                //隐藏快速注册
                view.setVisibility(View.INVISIBLE);
                break;
            case 2:
                //隐藏账号注册
                textView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                footer.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Requests generated credentials and needs non-empty sid, name and pwd. Since this dialog was
     * dismissed before fastReg runs, every failure shows a toast and reopens the login dialog on
     * the account tab through showLoginMain.
     */
    protected void fastReg(final Activity context) {
        ApiClient.getInstance().sdkFastReg(context, new IApiCallBack() {
            private void showLoginMain(final Activity ctx) {
                UIUtil.runUI(ctx, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) ctx).showLoginMainFragment(CHECK_ACCOUNT);
                    }
                });
            }

            @Override
            public void onFinish(JSONObject res) {
                if ("YHYKZC_000".equals(res.optString("status"))) {
                    //解析Data
                    JSONObject data = res.optJSONObject("data");
                    if (data == null) {
                        UIUtil.toastShortOnMain(context, "获取账号密码失败，请重试!");
                        showLoginMain(context);
                        return;
                    }
                    final String sid = data.optString("sid");
                    final String name = data.optString("name");
                    final String pwd = data.optString("pwd");
                    if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                        UIUtil.toastShortOnMain(context, "获取账号密码sid失败，请重试!");
                        showLoginMain(context);
                        return;
                    }

                    // The credentials reach FastRegFragment as arguments, and it is shown on the
                    // activity's FragmentManager because this dialog has already been dismissed.
                    final Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("sid", sid);
                    bundle.putString("pwd", pwd);

                    UIUtil.runUI(context, new Runnable() {
                        @Override
                        public void run() {
                            FastRegFragment fastRegFragment = new FastRegFragment();
                            fastRegFragment.setArguments(bundle);
                            fastRegFragment.setCancelable(false);
                            fastRegFragment.show(context.getFragmentManager(), "LoginMainFragment");
                        }
                    });
                    //触发同步帐户
                    String pwdMd5 = EncTool.encryptPassword(pwd);
                    // The bundle keeps the plain password, while the copy given to
                    // GameService.syncUser is encrypted with EncTool first.
                    GameService.syncUser(context, name, pwdMd5, sid, false);
                    //上传
                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 1, name, mActivity.getPackageName()));
                } else {
                    // Failures are uploaded with second code 2 and the server status and message
                    // in place of the user name.
                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 2, res.optString("status") + " " + res.optString("msg"), mActivity.getPackageName()));
                    UIUtil.toastShortOnMain(context, "error~" + res.optString("msg"));
                    showLoginMain(context);
                }
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "jy_login_main_fragment";
    }

    @Override
    public void initView(View view) {
        iv_logo = view.findViewById(ResUtils.getInstance().getIdResByName("iv_logo"));
        JyImageUtil.build(mActivity).bindBitmap(GameService.initInfo.logoUrl, iv_logo, null);

        // initView expects arguments to be set, since getArguments() is read here without a null
        // check.
        containerId = ResUtils.getInstance().getIdResByName("jy_login_main_container");
        loginMainPhoneFragment = new LoginMainPhoneFragment();
        loginMainAccountFragment = new LoginMainAccountFragment();

        Bundle bundle = getArguments();

        accountParams = bundle.getStringArray("accountParam");
        if (accountParams != null && accountParams.length > 0) {
            loginMainPhoneFragment.setDefPhone(accountParams[0]);
        }

        radioGroup = view.findViewById(ResUtils.getInstance().getIdResByName("jy_login_main_radio_group"));
        radioGroup.setOnCheckedChangeListener(this);

        // The listener was registered before this, so setChecked fires onCheckedChanged and adds
        // the starting child. An unknown checkType selects no tab and shows no child.
        int defCheckedType = getArguments().getInt("checkType", CHECK_PHONE);
        if (defCheckedType == CHECK_PHONE) {
            RadioButton radioButton = view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn"));
            radioButton.setChecked(true);
        } else if (defCheckedType == CHECK_ACCOUNT) {
            RadioButton radioButton = view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn"));
            radioButton.setChecked(true);
        }

        View tv_fast_reg_game_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy"));
        tv_fast_reg_game_jy.setOnClickListener(this);
        TextView tv_account_reg_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_account_reg_jy"));
        tv_account_reg_jy.setText(GameService.initInfo.sdkTopicName + "账号注册");
        tv_account_reg_jy.setOnClickListener(this);

        // Sends this dialog's own dismiss codes, including those from onClick, to
        // loginMainFragmentDisMissListener.
        this.setFragmentDismissListener(loginMainFragmentDisMissListener);
        View view1 = view.findViewById(ResUtils.getInstance().getIdResByName("login_footer"));
        regMethod(view1,tv_fast_reg_game_jy,tv_account_reg_jy);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Children cleared by dismissChild are recreated on demand before switching.
        if (checkedId == ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn")) {
            //账号登陆
            if (loginMainAccountFragment == null) {
                loginMainAccountFragment = new LoginMainAccountFragment();
            }
            switchFragment(loginMainAccountFragment);
        } else if (checkedId == ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn")) {
            //手机登陆
            if (loginMainPhoneFragment == null) {
                loginMainPhoneFragment = new LoginMainPhoneFragment();
            }
            switchFragment(loginMainPhoneFragment);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Neither link acts directly; dismissing with a code passes the work to the dismiss
        // listener.
        if (id == ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy")) {
            //快速注册
            this.dismiss(open_FastRegFragment);
        } else if (id == ResUtils.getInstance().getIdResByName("tv_account_reg_jy")) {
            //账号注册
            //回调到当前类的OnFragmentDismissListener接口监听中
            this.dismiss(open_RegisterAccountFragment);
        }
    }

    /**
     * Hides the previous child and shows the new one in a single transaction. A child is added to
     * the container with tag "tag" the first time and only shown after that.
     * commitAllowingStateLoss lets the switch commit after state is saved, at the cost of losing
     * it if that state is restored.
     */
    void switchFragment(Fragment fragment) {
        // Selecting the current child again is a no-op, which also keeps it from being added
        // twice.
        if (currentFragment == fragment) {
            //同一个fragment，无需切换。
            FLogger.e(TAG, fragment.getClass().getSimpleName() + " is currentFragment");
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        currentFragment = fragment;
        if (fragment.isAdded() && fragmentManager.findFragmentByTag("tag") != null) {
            ft.show(fragment).commitAllowingStateLoss();
        } else {
            ft.add(containerId, fragment, "tag").commitAllowingStateLoss();
        }
    }

}
