package com.zenrotor.huounion.sdk.plugin;

import android.content.Intent;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * The game activity's events the host forwards to the adapter.
 */
public interface IActivityListener {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onStart();

    boolean onBackPressed();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
