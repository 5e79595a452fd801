/*
 * Callback pair through which an OAID reader delivers its success or failure.
 */
package com.tapsdk.tapad.oaid;

/**
 * Receives an OAID reader's result.
 */
public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
