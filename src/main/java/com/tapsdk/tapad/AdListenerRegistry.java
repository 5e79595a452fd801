package com.tapsdk.tapad;

import java.util.concurrent.ConcurrentHashMap;

public final class AdListenerRegistry {

    /**
     * Shared listener table keyed by an Integer id. ConcurrentHashMap rejects null keys and
     * values.
     */
    public static final ConcurrentHashMap<Integer, AdEventListener> listeners = new ConcurrentHashMap<>();

    /** Reward ads being shown, keyed by the c_id their screen gets. */
    public static final ConcurrentHashMap<Integer, Entry> entries = new ConcurrentHashMap<>();

    /**
     * The link between a reward ad and its screen: bind registers it under its hash code, the
     * c_id the screen looks it up by, and the screen's events reach the ad's listener through it.
     */
    public static final class Entry {
        public volatile TapRewardVideoAd ad;

        public void bind(TapRewardVideoAd ad) {
            this.ad = ad;
            entries.put(hashCode(), this);
        }
    }

    public interface AdEventListener {
        void onAdShow();

        void onAdClick();

        void onAdValidShow();

        void onAdClose();

        void onAdError(Throwable error);
    }
}
