/*
 * Only sets the theme and leaves everything else to the shared GDT reward activity.
 */
package com.tapsdk.tapad.lib_gdtadapter.view;

import android.os.Bundle;

import com.game.usdk.plugin.ad.tapadn.R;

/**
 * The GDT feed ad's reward page, landscape (the manifest fixes the orientation), on an AppCompat
 * theme without an action bar.
 */
public class DirichletGDTRewardLandscapeActivity extends DirichletGDTRewardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the theme applies to every view the parent creates.
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
    }
}
