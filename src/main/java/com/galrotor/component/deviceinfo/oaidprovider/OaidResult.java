/*
 * Mutable holder for one OAID lookup: the identifier, the success flag, a message and the
 * throwable behind a failure, if any.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

public class OaidResult {
    public String oaid;
    public String message;
    public Throwable error;
    public boolean success;

    public OaidResult(String oaid, boolean success, String message, Throwable error) {
        this.oaid = oaid;
        this.success = success;
        this.message = message;
        this.error = error;
    }
}
