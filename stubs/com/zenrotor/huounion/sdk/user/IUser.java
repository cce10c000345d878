package com.zenrotor.huounion.sdk.user;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * The account calls the host makes on its channel adapter.
 */
public interface IUser {
    boolean isSupportMethod(String methodName);

    void hideFloatButton();

    void showFloatButton();

    void login();

    void logout();

    void showAccountCenter();

    void switchLogin();

    void submitRoleEvent(HuoUnionUserInfo data);
}
