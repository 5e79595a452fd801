package com.tapsdk.tapad.internal.runtime.plugin.stub;

/**
 * 横屏不透明Activity
 */
public class LandscapeActivity extends BaseAdActivity {
}
