/*
 * Holds a Binder base class whose subclasses receive either a status code with a result bundle or
 * a cancellation.
 */
package com.tapsdk.tapad;

import android.os.Binder;
import android.os.Bundle;

/**
 * Callbacks of Honor's advertising-id service: a result code with its bundle, or a cancel.
 */
public interface IdResultCallback {
    abstract class IdServiceCallbackBase extends Binder {
        public abstract void onResult(int statusCode, Bundle bundle);

        public abstract void onCancelled();
    }
}
