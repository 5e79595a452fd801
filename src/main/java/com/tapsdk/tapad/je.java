package com.tapsdk.tapad;

/**
 * Implementers expose a default instance and an initialization check.
 */
public interface je {
    com.tapsdk.tapad.protobuf.b0 getDefaultInstanceForType();

    boolean isInitialized();
}
