package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdNativeImpl;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.IAdNetworkManager;
import com.tapsdk.tapad.group.config.MediaConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TapAd's own network in the mediation: starts the TapAd SDK with the media's id, name and key
 * and the privacy switches of the media config; its load runnables load through TapAdNative.
 */
public class TapTapADNManagerHolder implements IAdNetworkManager {

    static final AtomicBoolean initSuccess = new AtomicBoolean(false);
    /** The config the TapAd SDK was started with, which its loaders use. */
    static volatile TapAdConfig config;

    @Override
    public void init(Context context, MediaConfig mediaConfig, IAdIpc.IInitListener listener) {
        long mediaId;
        try {
            mediaId = Long.parseLong(mediaConfig.getMediaId());
        } catch (NumberFormatException e) {
            listener.onInitFail(-1, "TapAd media id is not a number: " + mediaConfig.getMediaId());
            return;
        }
        String mediaKey = mediaConfig.getMediaKey();
        if (mediaKey == null || mediaKey.length() < 64) {
            listener.onInitFail(-1, "TapAd media key is missing or too short");
            return;
        }
        TapAdConfig config = new TapAdConfig();
        TapTapADNManagerHolder.config = config;
        config.mMediaId = mediaId;
        config.mMediaName = mediaConfig.getMediaName();
        config.mMediaKey = mediaKey;
        config.mIsDebug = mediaConfig.isDebug();
        config.mTapClientId = mediaConfig.getTapClientId();
        config.data = mediaConfig.getData() == null ? "" : mediaConfig.getData();
        config.mCustomController = new TapAdCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return mediaConfig.isCanUseLocation();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return mediaConfig.isCanUsePhoneState();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return mediaConfig.isCanUseAndroidId();
            }

            @Override
            public boolean isCanUseWifiState() {
                return mediaConfig.isCanUseWifiState();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return mediaConfig.isCanUseWriteExternal();
            }

            @Override
            public boolean alist() {
                return mediaConfig.isCanGetInstallList();
            }
        };
        TapAdSdk.init(context, config);
        DirichletSdk.sedThirdSdkVersion(AdNetworkType.AD_TAP, String.valueOf(TapAdSdk.getVersion()), com.tapsdk.tapad.BuildConfig.SDK_VERSION_NAME);
        initSuccess.set(true);
        listener.onInitSuccess();
    }

    public void putMediaGlobalSettings(Context context, MediaConfig mediaConfig, String key, String value) {
        TapAdSdk.putMediaGlobalSettings(key, value);
    }

    @Override
    public AdNetworkType getAdNetworkType() {
        return AdNetworkType.AD_TAP;
    }

    /** The TapAd loader of the activity, with the config the SDK was started with. */
    static TapAdNative adNative(Context context) {
        TapAdConfig started = TapAdManager.get().tapAdConfig;
        return new TapAdNativeImpl(context, started != null ? started : config);
    }
}
