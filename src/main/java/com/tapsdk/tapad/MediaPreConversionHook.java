/*
 * A single method receives a context and the jump's parameters; its boolean answer says whether
 * the media took over the jump.
 */
package com.tapsdk.tapad;

import android.content.Context;

import java.util.HashMap;

/**
 * The media's hook before the SDK leaves the app for an ad (deep link, app launch): returns true
 * when the media handled the jump itself.
 */
public interface MediaPreConversionHook {
    boolean handleNavigationIfEligible(Context context, HashMap<String, Object> params);
}
