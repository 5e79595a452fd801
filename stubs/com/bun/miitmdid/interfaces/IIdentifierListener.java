package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid), a small working replacement: the
 * listener that InitSdk hands the id supplier to.
 */
public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
