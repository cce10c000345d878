/*
 * Adapts the union IUser interface to ChannelSDK. Construction starts channel initialization, and
 * each user call sets the switch-account flag where needed before delegating.
 */
package com.zenrotor.huounion.aqianyou;

import android.app.Activity;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;
import com.zenrotor.huounion.sdk.util.LogUtils;

public class UserImpl implements IUser {

    public UserImpl(Activity mainActivity) {
        // Starts channel init as soon as the object is built. If no activity is available yet,
        // init reports failure and login retries it.
        ChannelSDK.getInstance().sdkInitWrapper();
    }

    
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }


    @Override
    public void hideFloatButton() {
        ChannelSDK.getInstance().hideFloatButton();
    }

    @Override
    public void showFloatButton() {
        ChannelSDK.getInstance().showFloatButton();
    }

    @Override
    public void login() {

        LogUtils.e("call oppo login");
        // If init has not completed, this login attempt is reported as failed and init is started
        // again. The caller must call login again once init succeeds.
        if (!HuoUnionAppFetcher.isSDKInitialized()) {
            HuoUnionUserFetcher.accountResult(-1, "登录失败", false);

            if( HuoUnionSDK.getInstance().getContext() == null){
                HuoUnionAppFetcher.onResult(-1, "游戏资源加载失败");
                return;
            }
            ChannelSDK.getInstance().sdkInitWrapper();
            return;
        }

        // Reset so a no-network failure is reported as a plain login, not a switch.
        ChannelSDK.getInstance().setSwitchAccount(false);
        ChannelSDK.getInstance().sdkLogin();

    }

    @Override
    public void logout() {
        ChannelSDK.getInstance().setSwitchAccount(false);
        ChannelSDK.getInstance().logout();
    }

    @Override
    public void showAccountCenter() {
        ChannelSDK.getInstance().showAccountCenter();
    }

    @Override
    public void switchLogin() {
        // Set before the call so a no-network failure in switchAccount is tagged as a switch.
        ChannelSDK.getInstance().setSwitchAccount(true);
        ChannelSDK.getInstance().switchAccount();
    }

    @Override
    public void submitRoleEvent(HuoUnionUserInfo data) {
        ChannelSDK.getInstance().submitRoleEvent(data);
    }

}
