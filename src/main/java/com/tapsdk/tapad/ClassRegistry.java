package com.tapsdk.tapad;

/**
 * Looks up a TypeAdapter2 by class; hasAdapter can be checked before findAdapter.
 */
public interface ClassRegistry {
    boolean hasAdapter(Class<?> type);
    TypeAdapter2 findAdapter(Class<?> type);
}
