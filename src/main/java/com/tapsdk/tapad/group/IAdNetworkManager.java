package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.config.MediaConfig;

/**
 * Entry point of a network adapter (Tap&lt;name&gt;ManagerHolder), found by its class name.
 */
public interface IAdNetworkManager {
    void init(Context context, MediaConfig mediaConfig, IAdIpc.IInitListener listener);

    AdNetworkType getAdNetworkType();
}
