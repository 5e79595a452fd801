package com.tapsdk.tapad.lib_gdtadapter.view;

/**
 * The GDT feed ad's reward page, portrait (the manifest fixes the orientation).
 */
public class DirichletGDTRewardPortraitActivity extends DirichletGDTRewardActivity {
}
