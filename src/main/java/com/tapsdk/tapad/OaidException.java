/*
 * An unchecked exception built either from a message or from the cause of the failed read.
 */
package com.tapsdk.tapad;

/**
 * A failed OAID read: the service is missing, refuses, or answered nothing.
 */
public class OaidException extends RuntimeException {
    public OaidException(String message) {
        super(message);
    }

    public OaidException(Throwable cause) {
        super(cause);
    }
}
