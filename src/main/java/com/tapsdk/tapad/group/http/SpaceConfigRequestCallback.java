/*
 * Holds the space config listener; its onFail gets only the exception, since DirichletRequest
 * drops the status and message.
 */
package com.tapsdk.tapad.group.http;

import com.tapsdk.tapad.group.entities.DirichletSdk;

/**
 * Answer of the space config request.
 */
public final class SpaceConfigRequestCallback {

    private SpaceConfigRequestCallback() {
    }

    public interface SpaceConfigListener {
        void onFail(Exception e);

        void onSuccess(DirichletSdk.SpaceConfigResponse response);
    }
}
