package com.tapsdk.tapad.lib_csjadapter.views;

/**
 * The CSJ feed ad's reward page, landscape (the manifest fixes the orientation).
 */
public class DirichletCSJRewardLandscapeActivity extends DirichletCSJRewardActivity {
}
