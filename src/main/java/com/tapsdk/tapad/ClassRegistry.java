package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.ProtoMessage;

/**
 * Looks up a message Schema by class; hasAdapter can be checked before findAdapter.
 */
public interface ClassRegistry {
    boolean hasAdapter(Class<?> type);
    ProtoMessage.Schema<?, ?> findAdapter(Class<?> type);
}
