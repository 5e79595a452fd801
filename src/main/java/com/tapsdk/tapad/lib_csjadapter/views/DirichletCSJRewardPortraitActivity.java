package com.tapsdk.tapad.lib_csjadapter.views;

/**
 * The CSJ feed ad's reward page, portrait (the manifest fixes the orientation).
 */
public class DirichletCSJRewardPortraitActivity extends DirichletCSJRewardActivity {
}
