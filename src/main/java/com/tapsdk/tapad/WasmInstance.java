/*
 * Holds a named module instance together with its size and timeout limits, host object, handler
 * and surface settings, plus mutable state guarded by one shared lock: a closed flag, the current
 * session and a pending list. close sets the flag, drops the session and empties the list in one
 * locked step, so isOpen and getSession see all three changes together.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

import java.util.ArrayList;

public final class WasmInstance {

    public interface Callback2 {
        boolean isActive();

        void onEvent(String key, String json);

        void onClosed();
    }

    public final int sizeLimit;
    public final int timeoutMs;

    public final ArrayList pending = new ArrayList<>();

    public final String name;
    public final TapAdMarker handler;
    public final BaseAdActivity.SurfaceConfig stub;
    public final WasmModule module;

    public final Object host;

    /**
     * Within this class it is set only by close and is never reset.
     */
    public boolean closed;
    public com.tapsdk.tapad.internal.runtime.RuntimeViewHost session;

    public final Object lock = new Object();

    public WasmInstance(int sizeLimit, int timeoutMs, WasmModule module, Object host, String name, BaseAdActivity.SurfaceConfig stub, TapAdMarker handler) {
        this.sizeLimit = sizeLimit;
        this.timeoutMs = timeoutMs;
        this.module = module;
        this.host = host;
        this.name = name;
        // A null surface config is replaced by a default one, so stub is never null after
        // construction.
        this.stub = stub != null ? stub : new BaseAdActivity.SurfaceConfig();
        this.handler = handler;
    }

    public final boolean isOpen() {
        synchronized (lock) {
            return !closed;
        }
    }

    public final void close() {
        synchronized (lock) {
            closed = true;
            session = null;
            pending.clear();
        }
    }

    /** Returns null once the instance has been closed. */
    public final com.tapsdk.tapad.internal.runtime.RuntimeViewHost getSession() {
        synchronized (lock) {
            return closed ? null : session;
        }
    }
}
