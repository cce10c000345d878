/*
 * An Application that forwards attachBaseContext, onCreate and configuration changes to the
 * JyCommonSdk singleton, each after the framework's own call.
 */
package jy.sdk.demo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import jy.sdk.shell.proxy.JyCommonSdk;

/**
 * The sample game's Application: it forwards its lifecycle to the SDK, as a game does.
 */
public class SampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The SDK receives the base context here, before the Application's onCreate runs.
        JyCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JyCommonSdk.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JyCommonSdk.getInstance().onApplicationConfigurationChanged(this, newConfig);
    }
}
