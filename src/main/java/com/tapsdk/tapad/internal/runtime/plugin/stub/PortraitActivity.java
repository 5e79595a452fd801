package com.tapsdk.tapad.internal.runtime.plugin.stub;

/**
 * 竖屏不透明Activity
 */
public class PortraitActivity extends BaseAdActivity {
}
