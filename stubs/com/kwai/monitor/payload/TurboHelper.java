package com.kwai.monitor.payload;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

/**
 * Stand-in for Kuaishou's attribution SDK (com.kwai.monitor): the channel written into the
 * installed package, read as HumeSDK reads it (the package's ZIP comment).
 */
public class TurboHelper {
    public static String getChannel(Context context) {
        return HumeSDK.getChannel(context);
    }
}
