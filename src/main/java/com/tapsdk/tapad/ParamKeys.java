/*
 * Holds one constant key used to read the server's dynamic params.
 */
package com.tapsdk.tapad;

/**
 * Keys of the server's dynamic params for the security module.
 */
public final class ParamKeys {
    public static final String IONIA_SEED = "ionia_seed";
}
