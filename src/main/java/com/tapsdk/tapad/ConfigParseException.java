/*
 * Unchecked exception type that only passes a message string up to RuntimeException.
 */
package com.tapsdk.tapad;

public final class ConfigParseException extends RuntimeException {

    public ConfigParseException(String message) {
        super(message);
    }

}
