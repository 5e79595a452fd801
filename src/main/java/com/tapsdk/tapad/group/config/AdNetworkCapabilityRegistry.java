/*
 * Keeps the process-wide current map of network capabilities plus a generation counter that rises
 * on every refresh, and hands out Snapshot objects pairing the two. Writers are synchronized and
 * publish each new unmodifiable map through a volatile field, so readers never see a half-built
 * map.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Mutable registry behind the public immutable detector snapshot.
 */
public final class AdNetworkCapabilityRegistry {
    private static final AdNetworkCapabilityRegistry INSTANCE = new AdNetworkCapabilityRegistry();

    private final AtomicLong generation = new AtomicLong();
    private volatile Map<AdNetworkType, AdNetworkCapabilityDetector.Capability> capabilities = Collections.emptyMap();

    private AdNetworkCapabilityRegistry() {
        // Runs detection once while the singleton is created, so the first snapshot already has
        // generation 1 and a full map.
        refreshAll();
    }

    public static AdNetworkCapabilityRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the current map, replaces one entry and publishes the copy; networkType must be
     * non-null because EnumMap rejects null keys.
     */
    public synchronized Snapshot refresh(AdNetworkType networkType) {
        EnumMap<AdNetworkType, AdNetworkCapabilityDetector.Capability> next = new EnumMap<>(AdNetworkType.class);
        next.putAll(capabilities);
        next.put(networkType, AdNetworkCapabilityDetector.detect(networkType));
        capabilities = Collections.unmodifiableMap(next);
        return new Snapshot(generation.incrementAndGet(), capabilities);
    }

    public synchronized Snapshot refreshAll() {
        capabilities = AdNetworkCapabilityDetector.detectAll();
        return new Snapshot(generation.incrementAndGet(), capabilities);
    }

    public Snapshot snapshot() {
        return new Snapshot(generation.get(), capabilities);
    }

    public static final class Snapshot {
        private final long generation;
        private final Map<AdNetworkType, AdNetworkCapabilityDetector.Capability> capabilities;

        public Snapshot(long generation, Map<AdNetworkType, AdNetworkCapabilityDetector.Capability> capabilities) {
            this.generation = generation;
            this.capabilities = capabilities;
        }

        public AdNetworkCapabilityDetector.Capability get(AdNetworkType networkType) {
            return capabilities.get(networkType);
        }

        public long getGeneration() {
            return generation;
        }
    }
}
