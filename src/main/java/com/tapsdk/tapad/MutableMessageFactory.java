/*
 * Creates a mutable message by casting the default instance to GeneratedMessageLite and asking it
 * for a new mutable instance; a MessageLite of any other type makes the cast throw
 * ClassCastException.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import com.tapsdk.tapad.protobuf.MessageLite;

/**
 * A Factory for producing {@link com.tapsdk.tapad.protobuf.GeneratedMessageLite} instances.
 */
public final class MutableMessageFactory implements MessageFactory {

    @Override
    public final GeneratedMessageLite createMutableInstance(MessageLite defaultInstance) {
        return ((GeneratedMessageLite) defaultInstance).newMutableInstance();
    }
}
