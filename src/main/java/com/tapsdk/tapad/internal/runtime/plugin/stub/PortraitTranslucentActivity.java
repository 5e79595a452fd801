/*
 * Portrait translucent ad activity; its background color getter returns 0, the fully transparent
 * ARGB value.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

/**
 * 竖屏半透明Activity
 */
public class PortraitTranslucentActivity extends BaseAdActivity {
    
    @Override
    public final boolean isTranslucentLandscape() {
        return true;
    }
    
    @Override
    public final int getBackgroundColor() {
        return 0;
    }
}
