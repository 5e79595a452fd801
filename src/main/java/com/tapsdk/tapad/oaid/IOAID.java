/*
 * Common contract for vendor OAID readers, so callers can probe and query them interchangeably.
 */
package com.tapsdk.tapad.oaid;

/**
 * A vendor's OAID reader. supported() throws when the device lacks the vendor's service; doGet
 * reports the id or the failure to the getter.
 */
public interface IOAID {
    String getName();

    void supported();

    void doGet(IGetter getter);
}
