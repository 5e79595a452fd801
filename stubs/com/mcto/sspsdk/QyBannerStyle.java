package com.mcto.sspsdk;

/**
 * Stand-in for iQIYI's banner styles.
 */
public enum QyBannerStyle {
    QYBANNER_STRIP
}
