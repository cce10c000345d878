/*
 * A module receives the welcome activity's lifecycle events through the object that getProxy
 * returns. Each method mirrors an Activity callback and is passed that activity.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import jy.sdk.shell.callback.ICommonCallBack;

/**
 * A channel module that wants the welcome (splash) activity's lifecycle implements this.
 */
public interface IwelcomeActivityProxy {

    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        /**
         * This is the only call that also carries an ICommonCallBack.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void onBackPressed(Activity activity);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfig);

        /**
         * The request and result codes and the data are passed on as the activity received them.
         */
        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        /**
         * The permission names and grant results arrive as parallel arrays in the same order.
         */
        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);
    }
}
