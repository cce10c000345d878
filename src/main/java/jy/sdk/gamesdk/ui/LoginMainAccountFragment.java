/*
 * Shows the account-and-password login form inside a parent login dialog and hands a checked name
 * and password to LoginActivity. initView binds the widgets and then calls initAccountStatus. That
 * method prefills the last saved user, installs text watchers and starts loadUsersInfo, which
 * reads saved users on a worker thread and puts the last user first. loadUsersInfo may call back
 * twice: once with the plain list, and again after loadLastGame labels each user with their last
 * game. checkedUserInfo marks that the current name and password came from storage rather than
 * typing, and onClick uses it to decide whether the password still needs checking and encrypting.
 */
package jy.sdk.gamesdk.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.EditTextAccount;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 步检账号登陆
 */
public class LoginMainAccountFragment extends BaseDialogFragment implements View.OnClickListener {
    //初始化步检相关，一 变量
    private TextView tv_login_submit_jy;
    private CheckBox cb_auto_login_jy;
    private CheckBox cb_agree_pro_jy;
    private EditText et_accountlogin_pw_jy;
    private EditTextAccount et_accountlogin_account_jy;

    private TextView tv_protocal_jy;
    private View tv_forget_pw_jy;
    /**
     * 当前选中的历史用户
     */
    UserInfo checkedUserInfo;


    /**
     * Fills the form from a history entry picked in the account box. The assignment to
     * checkedUserInfo must come last. Setting the account text fires the account watcher, which
     * clears the password and checkedUserInfo, and setting the password fires the password
     * watcher, which clears it again.
     */
    EditTextAccount.CheckHistoryUserListener checkHistoryUserListener = new EditTextAccount.CheckHistoryUserListener() {
        @Override
        public void onCheckUser(UserInfo _checkedUserInfo) {
            et_accountlogin_account_jy.setText(_checkedUserInfo.getUserName());
            et_accountlogin_pw_jy.setText(_checkedUserInfo.getPassword());
            checkedUserInfo = _checkedUserInfo;
        }
    };

    /**
     * Deletes only the database row, matched by user name; the last-user name and password in
     * SpUtil are not touched here.
     */
    EditTextAccount.DeleteHistoryUserListener deleteHistoryUserListener = new EditTextAccount.DeleteHistoryUserListener() {
        @Override
        public void onDeleteUser(UserInfo userInfo) {
            FLogger.w(TAG, "delete:" + userInfo.getUserName());
            //如果是删除用户，则从数据库删除用户
            UserDbUtils.getInstance().deteleByUserName(userInfo.getUserName());
        }
    };

    /**
     * The SpUtil prefill runs before the watchers are added, so its setText calls do not clear
     * checkedUserInfo. Adding the watchers first would make every stored login be validated and
     * encrypted again.
     */
    private void initAccountStatus() {
        et_accountlogin_account_jy.setDeleteHistoryUserListener(deleteHistoryUserListener);
        String lastUserName = SpUtil.getString(mActivity, "last_user_name");
        String lastUserPass = SpUtil.getString(mActivity, "last_user_pass");

        // A stored user counts only when both name and password are non-empty; otherwise the form
        // starts blank and checkedUserInfo stays null.
        if (!TextUtils.isEmpty(lastUserName) && !TextUtils.isEmpty(lastUserPass)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(lastUserName);
            userInfo.setPassword(lastUserPass);
            et_accountlogin_account_jy.setText(lastUserName);
            et_accountlogin_pw_jy.setText(lastUserPass);
            //将最新登陆的用户放到checkedUser里面
            checkedUserInfo = userInfo;
        }

        et_accountlogin_account_jy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the account name drops the password, so a stored password is not
                // left paired with a different name.
                et_accountlogin_pw_jy.setText("");
                checkedUserInfo = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_accountlogin_pw_jy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing a password marks it as user input, so onClick validates and encrypts it.
                checkedUserInfo = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_accountlogin_account_jy.setCheckHistoryUserListener(checkHistoryUserListener);
        // The first callback comes from a ThreadManager worker, so the view update is posted
        // through UIUtil.runUI. The callback may fire a second time with game labels added.
        loadUsersInfo(mActivity, new LoadListener() {
            @Override
            public void onLoadComplete(final List<UserInfo> userInfos) {
                UIUtil.runUI(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        et_accountlogin_account_jy.setHistoryUsers(userInfos);
                    }
                });
            }
        });
    }

    /**
     * Joins the names with commas, for example users a and b give a,b once the trailing comma is
     * removed. It then asks the server for each user's last game and writes it into the matching
     * entries of the same list.
     */
    private void loadLastGame(final List<UserInfo> infoList, Activity activity, final LoadListener loadListener) {
        // With an empty list, the trailing-comma delete below would start at index -1 and throw.
        if (infoList.size() == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (UserInfo info : infoList) {
            sb.append(info.getUserName() + ",");
        }
        sb.delete(sb.length() - 1, sb.length());//删除最后一个逗号
        ApiClient.getInstance().sdkGetLastGame(activity.getApplicationContext(), sb.toString(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject res) {
                // Only status GDS_00 is parsed. Other statuses are just logged, and the listener
                // is not called again, so the unlabeled list already delivered stays in place.
                if ("GDS_00".equals(res.optString("status"))) {
                    String dataJson = res.optString("data");
                    try {
                        JSONArray jsonArray = new JSONArray(dataJson);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObj = jsonArray.getJSONObject(i);
                            String name = dataObj.optString("name");
                            String game = dataObj.optString("game");
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserName(name);
                            // The probe UserInfo carries only the name, so the match depends on
                            // how UserInfo compares instances; users absent from the response are
                            // left as they were.
                            if (infoList.contains(userInfo)) {
                                int index = infoList.indexOf(userInfo);
                                infoList.get(index).setLastGame("最新登录:" + game);
                            }
                        }
                        // If parsing throws partway, the listener is skipped, but labels already
                        // set remain on the shared list objects.
                        if (loadListener != null) {
                            loadListener.onLoadComplete(infoList);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FLogger.Ex("jy_sdk", ex);
                    }
                } else {
                    FLogger.d("jy_sdk", "获取最近玩的游戏列表失败!");
                }
            }
        });
    }

    /**
     * Closes the parent dialog and passes the credentials to LoginActivity as one string joined by
     * &, for example alice and p1 give alice&p1, along with the auto-login choice. The casts
     * require a BaseDialogFragment parent and a LoginActivity host.
     */
    private void startLogin(String name, String pass) {
        ((BaseDialogFragment) getParentFragment()).dismiss(BaseDialogFragment.TYPE_CLOSE_CURRENT);
        ((LoginActivity) mActivity).showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_ACCOUNT, name + "&" + pass, cb_auto_login_jy.isChecked());
    }

    /**
     * Enables or disables the submit, forgot-password and agreement links together, posted through
     * UIUtil.runUI like the history list update.
     */
    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_forget_pw_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }

    /**
     * Receives the saved-user list; loadUsersInfo may call it twice for one load.
     */
    public interface LoadListener {
        void onLoadComplete(List<UserInfo> userInfos);
    }

    @Override
    public String getLayoutName() {
        return "jy_login_account_fragment";
    }

    /**
     * Looks up every view by resource name through ResUtils. initAccountStatus must run last
     * because it uses both edit fields, which are assigned just before it.
     */
    @Override
    public void initView(View view) {
        //初始化步检相关，二 初始化控件，获取id  绑定事件 addlistener 等
        tv_login_submit_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setOnClickListener(this);
        cb_auto_login_jy = (CheckBox) view.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));
        cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity, "auto_login_check"));
        // The labels beside both checkboxes are clickable; onClick flips the matching checkbox.
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
        cb_agree_pro_jy = (CheckBox) view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        tv_forget_pw_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        tv_forget_pw_jy.setOnClickListener(this);
        tv_protocal_jy = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        tv_protocal_jy.setText("《" + GameService.initInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);
        et_accountlogin_pw_jy = (EditText) view.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_pw_jy"));
        et_accountlogin_account_jy = (EditTextAccount) view.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_account_jy"));

        et_accountlogin_account_jy.setHint(GameService.initInfo.sdkTopicName + "账号/手机号");
        initAccountStatus();
    }

    /**
     * 获取用户信息
     */
    public void loadUsersInfo(final Activity context, final LoadListener loadListener) {
        // The database query runs on a ThreadManager worker, so the listener is not called on the
        // caller's thread.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //获取全部保存的历史用户
                List<UserInfo> userInfos = UserDbUtils.getInstance().queryUser();
                // With zero or one saved user there is nothing to order or label, so the list is
                // delivered once and no last-game request is made.
                if (userInfos.size() <= 1) {
                    FLogger.v(TAG, "count less than 2， stop get the lastGame!");
                    if (loadListener != null)
                        loadListener.onLoadComplete(userInfos);
                    return;
                }
                String lastUserName = SpUtil.getString(context, "last_user_name");
                String lastUserPass = SpUtil.getString(context, "last_user_pass");
                // Moves the last-login user to index 0, for example saved [b, a] with last user a
                // becomes [a, b]. The user is inserted even when it is missing from the database,
                // which makes the list one longer.
                if (!TextUtils.isEmpty(lastUserName) && !TextUtils.isEmpty(lastUserPass)) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserName(lastUserName);
                    userInfo.setPassword(lastUserPass);
                    //将最新登陆的用户放到第一个位置
                    if (userInfos.contains(userInfo)) {
                        FLogger.v("jy_sdk", "remove the " + lastUserName + " in list ");
                        userInfos.remove(userInfo);
                    } else {
                        FLogger.e("jy_sdk", "didn't found last user in db:" + lastUserName);
                    }
                    userInfos.add(0, userInfo);
                } else {
                    FLogger.v("jy_sdk", "didn't found last user in sp");
                }
                //初始化历史用户
                if (loadListener != null)
                    loadListener.onLoadComplete(userInfos);
                //加载最新登录的游戏
                loadLastGame(userInfos, context, loadListener);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
            boolean isSuc = false;
            // The agreement screen opens only when userpro is configured: the parent dialog closes
            // first, then a non-cancelable ProtocalFragment is shown on the parent's
            // FragmentManager.
            if (!TextUtils.isEmpty(GameService.initInfo.userpro)) {
                isSuc = true;
                BaseDialogFragment baseDialogFragment = (BaseDialogFragment) getParentFragment();
                baseDialogFragment.dismiss(BaseDialogFragment.TYPE_CLOSE_CURRENT);
                ProtocalFragment protocalFragment = new ProtocalFragment();
                protocalFragment.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putInt("type", ProtocalFragment.TYPE_OPEN_LOGIN_MAIN_ACCOUNT);
                protocalFragment.setArguments(bundle);
                protocalFragment.show(baseDialogFragment.getFragmentManager(), "LoginMainAccountFragment");
            }
            if (!isSuc) {
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
            }
        } else if (id == ResUtils.getInstance().getIdResByName("tv_forget_pw_jy")) {
            // Same handover as the agreement link, but with ForgetPasswordFragment.
            BaseDialogFragment baseDialogFragment = (BaseDialogFragment) getParentFragment();
            baseDialogFragment.dismiss(BaseDialogFragment.TYPE_CLOSE_CURRENT);
            FragmentManager manager = baseDialogFragment.getFragmentManager();
            ForgetPasswordFragment registerAccountFragment = new ForgetPasswordFragment();
            registerAccountFragment.setCancelable(false);
            registerAccountFragment.show(manager, "LoginMainAccountFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_login_submit_jy")) { //登录
            //判断是否同意协议
            if (!cb_agree_pro_jy.isChecked()) {
                UIUtil.toastShortOnMain(mActivity, "请勾选同意" + GameService.initInfo.sdkTopicName + "用户协议~");
                return;
            }
            // Both fields are trimmed, so a password of only spaces counts as empty.
            String username = et_accountlogin_account_jy.getText().toString().trim();
            String password = et_accountlogin_pw_jy.getText().toString().trim();
            // An empty result from checkUserNameLogin means the name is acceptable; otherwise it
            // is the message to show.
            String errorPhone = RegMsgUtil.checkUserNameLogin(username);
            if (!TextUtils.isEmpty(errorPhone)) {
                UIUtil.toastShortOnMain(mActivity, errorPhone);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                UIUtil.toastShortOnMain(mActivity, "密码输入为空");
                return;
            }
            // A password taken from storage or the history list skips the format check and is sent
            // as stored, without a second encryption.
            if (checkedUserInfo == null) {//输入了密码，需要验证是否合法。
                String errorPass = RegMsgUtil.checkPasswordLogin(password);
                if (!TextUtils.isEmpty(errorPass)) {
                    UIUtil.toastShortOnMain(mActivity, errorPass);
                    return;
                }
                password = EncTool.encryptPassword(password);
            }
            startLogin(username, password);
        } else if (id == ResUtils.getInstance().getIdResByName("tv_autologin")) {
            // The auto-login setting is only read at submit time by startLogin.
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());
        } else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
        }
    }
}
