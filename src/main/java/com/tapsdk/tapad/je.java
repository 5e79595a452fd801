/*
 * Declares protobuf-style queries for a default message instance and initialization state.
 */
package com.tapsdk.tapad;

public interface je {
    com.google.protobuf.MessageLite getDefaultInstanceForType();

    boolean isInitialized();
}
