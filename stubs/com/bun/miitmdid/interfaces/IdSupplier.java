package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid), a small working replacement: the
 * anonymous ids of the device (OAID), of the developer (VAID) and of the app (AAID).
 */
public interface IdSupplier {

    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
