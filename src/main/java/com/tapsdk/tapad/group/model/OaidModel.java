/*
 * Reads the OAID from the mediation manager's config on every call, without caching. A missing
 * config, a missing custom controller or a null OAID all give the empty string.
 */
package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdConfig;

/**
 * The device's OAID as the app hands it to the mediation (the custom controller), or "".
 */
public final class OaidModel {

    private OaidModel() {
    }

    public static String getOaid() {
        DirichletAdConfig config = DirichletAdManager.get().dirichletAdConfig;
        String oaid = config == null || config.mCustomController == null ? null : config.mCustomController.getDevOaid();
        return oaid == null ? "" : oaid;
    }
}
