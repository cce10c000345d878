/*
 * Public entry point of the SDK: a lazily created, process-wide singleton that forwards each call
 * unchanged to the single SdkApiImpl built in its private constructor. Callers reach it only
 * through getInstance(), and the lifecycle hooks onDestroy, onPause and onResume are forwarded the
 * same way.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Application;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 描述：sdk接口门面
 */
public class SdkApi implements ISdkApi {

    private static       SdkApi   instance;
    private              SdkApiImpl impl;
    private SdkApi() {
        impl = new SdkApiImpl();
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test keeps two threads that both saw null from building two instances.
     */
    public static SdkApi getInstance() {
        if (instance == null) {
            synchronized (SdkApi.class) {
                if (instance == null) {
                    instance = new SdkApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void exit(Activity activity, IDialogListener dialogListener) {
        impl.exit(activity, dialogListener);
    }

    @Override
    public void initInApplication(Application app) {
        impl.initInApplication(app);
    }

    @Override
    public void initSdk(Activity activity, IJyInitListener jyInitListener) {
        impl.initSdk(activity, jyInitListener);
    }

    @Override
    public void login(Activity activity, IJyLoginListener jyLoginListener) {
        impl.login(activity, jyLoginListener);
    }

    @Override
    public void logout(Activity activity, boolean needRelogin) {
        impl.logout(activity, needRelogin);
    }

    public void onDestroy(Activity activity) {
        impl.onDestroy(activity);
    }

    public void onPause(Activity activity) {
        impl.onPause(activity);
    }

    public void onResume(Activity activity) {
        impl.onResume(activity);
    }

    @Override
    public void pay(Activity activity, JyPayParams jyPayParams, IJyPayListener jyPayListener) {
        impl.pay(activity, jyPayParams, jyPayListener);
    }

    @Override
    public void submitData(Activity activity, JyUserExtraData jyUserExtraData) {
        impl.submitData(activity, jyUserExtraData);
    }
}
