/*
 * Lets a KeyPath search walk into this content, and replaces an animated property through a
 * callback typed by that property's key.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;

/**
 * Content that a KeyPath can reach and whose animated properties can be overridden.
 */
public interface KeyPathElement {
    void resolveKeyPath(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath);

    <T> void addValueCallback(T property, DataSlot<T> callback);
}
