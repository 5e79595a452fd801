/*
 * A static facade over the DirichletSdkImpl singleton. Apart from the version constants and
 * getVersion, every method only delegates, and the class keeps no state of its own.
 */
package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.config.DirichletSdkImpl;

/**
 * Public entry of the mediation SDK ("Dirichlet"): init with the media's config, then load ads
 * through DirichletAdManager.get().createAdNative(activity).
 */
public final class DirichletSdk {

    public static final String VERSION_NAME = "5.1.2.4";
    public static final int VERSION_CODE = 50102004;

    /**
     * The class is only a holder of static methods, so it is never instantiated.
     */
    private DirichletSdk() {
    }

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String msg);
    }

    /**
     * Fetches the media config and starts every network it names (TapAd's own included); the
     * listener hears, on the main thread, success once at least one network started.
     */
    public static void init(Context context, DirichletAdConfig config, InitListener listener) {
        DirichletSdkImpl.getInstance().init(context, config, listener);
    }

    /** A global setting of the media (for example "personal_ads_type"), handed to every network. */
    public static void setMediaGlobalSetting(Context context, String key, String value) {
        DirichletSdkImpl.getInstance().putMediaGlobalSetting(context, key, value);
    }

    /**
     * Returns the integer VERSION_CODE, not VERSION_NAME.
     */
    public static int getVersion() {
        return VERSION_CODE;
    }

    /** Records the versions of a network's SDK and adapter, which telemetry reports. */
    public static void sedThirdSdkVersion(AdNetworkType type, String sdkVersion, String adapterVersion) {
        DirichletSdkImpl.getInstance().setThirdSdkVersion(type, sdkVersion, adapterVersion);
    }
}
