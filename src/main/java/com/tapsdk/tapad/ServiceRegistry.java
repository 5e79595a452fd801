/*
 * Lazily created singleton, through Holder, mapping name strings to ApiClient services; an unknown
 * name yields null.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

public final class ServiceRegistry {
    // HashMap 实例
    public final HashMap map = new HashMap();

    public static final class Holder {
        public static final ServiceRegistry instance = new ServiceRegistry();
    }

    public final ApiClient getService(String clazz) {
        return (ApiClient) map.get(clazz);
    }

}
