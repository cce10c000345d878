/*
 * Fans Activity lifecycle events out to a list of registered IActivityCallback listeners, and
 * implements the same interface itself so it can be handed anywhere a single listener is expected.
 * addActivityCallBack fills the list. Each of the twelve on* methods then walks the list in
 * registration order and calls the matching method on every listener. Each call has its own
 * try/catch, so an exception from one listener is logged under the jy_sdk tag and the remaining
 * listeners still run.
 */
package jy.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.misc.FLogger;

public class ActivityCallBacks implements IActivityCallback {

    /**
     * Registered listeners in insertion order, which is the order every dispatch method calls them
     * in; the list is created when the object is built.
     */
    private List<IActivityCallback> activityCallbacks = new ArrayList<>();

    /**
     * Registers a listener at most once: a null argument is ignored, and an object already present
     * by equals() is not added again, so registering it twice still gets it called once per event.
     */
    public void addActivityCallBack(IActivityCallback iActivityCallback) {
        // Recreates the list if the field is null, so registration still works in that case.
        if (this.activityCallbacks == null) {
            this.activityCallbacks = new ArrayList<>();
        }
        // Nulls are never stored, so contains(null) returns false and the null check below drops a
        // null argument.
        if (this.activityCallbacks.contains(iActivityCallback)) {
            return;
        }
        if (iActivityCallback != null) {
            this.activityCallbacks.add(iActivityCallback);
        }
    }

    /**
     * Every listener sees every result, since nothing here filters by requestCode; each listener
     * must check requestCode itself to skip results it did not ask for.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.activityCallbacks != null) {
            // Adding a listener from inside a listener during a dispatch changes the list under
            // this iterator, and ArrayList reports that with ConcurrentModificationException,
            // which is thrown outside the per-listener catch.
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onActivityResult(activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    // Only the message is logged, which is null for exceptions built without one,
                    // so the stack trace is not kept here.
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * The method returns void and the loop never stops early, so no listener can mark the back
     * press as handled and keep later listeners from seeing it.
     */
    @Override
    public void onBackPressed(Activity activity) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onBackPressed(activity);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onConfigurationChanged(activity, configuration);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onDestroy(activity);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onNewIntent(activity, intent);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onPause(activity);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * The same permissions and grantResults arrays go to each listener in turn, so a change one
     * listener makes to their contents is visible to the listeners after it.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onRestart(activity);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onResume(activity);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onStart(activity);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onStop(activity);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                try {
                    activityCallback.onWindowFocusChanged(activity, hasFocus);
                } catch (Exception e) {
                    FLogger.e("jy_sdk", e.getMessage());
                }
            }
        }
    }
}
