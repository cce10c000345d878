/*
 * Declares hooks for Application-level events (base context attachment, configuration change,
 * creation and termination), each given the Application concerned.
 */
package jy.sdk.shell.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplication {
    void onAttachBaseContext(Application application, Context context);

    void onConfigurationChanged(Application application, Configuration configuration);

    void onCreate(Application application);

    void onTerminate(Application application);
}
