/*
 * Base for activity-lifecycle listeners. ActivityCallbackMgr holds one and substitutes a plain
 * instance when none is set, so any method can be called without a null check. Subclasses override
 * only the events they care about. The activity passes the same arguments it received.
 */
package com.selvinex.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle as the SDK receives it; every method does nothing here, so a
 * plugin overrides only what it needs.
 */
public class ActivityCallbackAdapter {

    public void attachBaseContext(Context context) {
    }

    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * Arguments mirror the activity's own permission result, with requestCode matching the one
     * given to the request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed() {
    }

    /**
     * The empty body starts nothing, so a plain adapter never launches an activity.
     */
    public void startActivity(Intent intent) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    }
}
