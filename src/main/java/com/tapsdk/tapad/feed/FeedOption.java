package com.tapsdk.tapad.feed;

/**
 * Options of a feed ad's template rendering.
 */
public class FeedOption {
}
