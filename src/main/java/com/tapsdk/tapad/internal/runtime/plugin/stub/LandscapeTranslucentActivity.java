/*
 * Landscape translucent ad activity whose background color is 0, fully transparent.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

/**
 * 横屏半透明Activity
 */
public class LandscapeTranslucentActivity extends BaseAdActivity {
    
    @Override
    public final int getBackgroundColor() {
        return 0;
    }
}
