package com.tapsdk.tapad;

import java.util.concurrent.ConcurrentHashMap;

public final class AdListenerRegistry {

    /**
     * Shared listener table keyed by an Integer id. ConcurrentHashMap rejects null keys and
     * values.
     */
    public static final ConcurrentHashMap<Integer, AdEventListener> listeners = new ConcurrentHashMap<>();

    public interface AdEventListener {
        void onAdShow();

        void onAdClick();

        void onAdValidShow();

        void onAdClose();

        void onAdError(Throwable error);
    }
}
