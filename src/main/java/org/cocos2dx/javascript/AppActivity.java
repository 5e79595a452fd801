/*
 * The game activity forwards its lifecycle and result callbacks to the wrapper SDK's activity
 * callback, looked up anew for each event. Permission results also go to PermissionMgr. destroy
 * tears down YqSdkMgr after the SDK has heard onDestroy.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.impl.ActivityCallbackAdapter;
import com.selvinex.sdk.utils.YqLog;

import org.cocos2dx.javascript.permission.PermissionMgr;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts the wrapper SDK, boots the game once it is ready and hands its
 * lifecycle to the SDK.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before doInit so code reached from the init callback can already get the activity
        // from ActivityMgr.
        ActivityMgr.init(this);
        YqSdkMgr.doInit(this, (code, data) -> {
            // 1: ready (or no SDK in this package), 2: init failed
            if (code == 1) {
                YqSdkMgr.startGame();
            } else {
                // Any code other than 1 leaves the game unstarted, with only this log line to show
                // for it.
                YqLog.e("AppActivity", "init failed: " + data);
            }
        });
    }

    private ActivityCallbackAdapter sdk() {
        // Fetched on every event rather than cached, so it follows whatever callback the SDK holds
        // at that moment.
        return YqSDK.getInstance().getActivityCallbackMgr().getActivityCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lifecycle methods call super first, so the engine reacts before the SDK.
        // onBackPressed and startActivityForResult reverse this order.
        sdk().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk().onDestroy();
        // Runs after the SDK has heard onDestroy, so YqSdkMgr's side is released last.
        YqSdkMgr.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionMgr hears every result after the SDK, so both see all request codes, not only
        // their own.
        PermissionMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The SDK is told before super, because the default super.onBackPressed finishes the
        // activity.
        sdk().onBackPressed();
        super.onBackPressed();
    }

    /**
     * startActivity(Intent) arrives here too, with request code -1.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The SDK sees the intent and request code before the activity is launched.
        sdk().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
