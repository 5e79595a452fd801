package com.tapsdk.tapad.lib_gdtadapter.view;

/**
 * The GDT feed ad's reward page, landscape (the manifest fixes the orientation).
 */
public class DirichletGDTRewardLandscapeActivity extends DirichletGDTRewardActivity {
}
