/*
 * Null checks that fail fast with a plain NullPointerException carrying no message, so callers
 * such as GroupPermissionsRequest stop before doing any work.
 */
package com.galrotor.base.common.util;

/**
 * 参数检查
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the reference unchanged, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
