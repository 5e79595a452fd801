/*
 * Only sets the theme and leaves everything else to the shared CSJ reward activity.
 */
package com.tapsdk.tapad.lib_csjadapter.views;

import android.os.Bundle;

import com.game.usdk.plugin.ad.tapadn.R;

/**
 * The CSJ feed ad's reward page, landscape (the manifest fixes the orientation), on an AppCompat
 * theme without an action bar.
 */
public class DirichletCSJRewardLandscapeActivity extends DirichletCSJRewardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the theme applies to every view the parent creates.
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
    }
}
