/*
 * Opened from a push notification: it starts the app's launch activity and finishes at once,
 * without showing any UI of its own.
 */
package com.game.usdk.plugin.getui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 个推推送拉起的页面：打开游戏后关闭自身
 */
public class GTPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLaunchIntentForPackage returns null when the package has no launcher activity; in
        // that case the activity just finishes.
        android.content.Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
