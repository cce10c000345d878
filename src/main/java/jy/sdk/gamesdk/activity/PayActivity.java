/*
 * Shows a payment dialog fragment inside its own activity. showPayView stores the listener in the
 * static ipayListener and starts the activity with "url" and "jyOrderId" extras. onCreate applies
 * the game orientation and then shows PayFragment with those extras, and the activity finishes
 * once the fragment reports that it has been dismissed.
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.ui.OnFragmentDismissListener;
import jy.sdk.gamesdk.ui.PayFragment;

public class PayActivity extends Activity {
    /**
     * Replaced on each showPayView call; a listener object cannot travel in intent extras, so it
     * is kept here.
     */
    public static ISdkApi.IJyPayListener ipayListener = null;

    public static void showPayView(Activity activity, String url, String orderId, ISdkApi.IJyPayListener payListener) {
        ipayListener = payListener;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("jyOrderId", orderId);
        activity.startActivity(intent);
    }

    private void showPayWebView() {
        PayFragment payFragment = new PayFragment();
        // The intent extras become the fragment arguments, so PayFragment receives "url" and
        // "jyOrderId".
        payFragment.setArguments(getIntent().getExtras());
        payFragment.setCancelable(false);
        payFragment.show(getFragmentManager(), "PayActivity");
        payFragment.setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int tag) {
                // Any dismissal finishes the activity, whatever tag is reported.
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android 8.0 rejects a fixed orientation for translucent activities targeting above 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                || getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.O) {
            setRequestedOrientation(Global.GAME_ORITATION);
        }

        showPayWebView();
        FLogger.d("jy_sdk", "onCreate");
    }
}
