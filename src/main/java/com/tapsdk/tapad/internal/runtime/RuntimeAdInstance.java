/*
 * Tracks one ad bound to a WasmModule: create registers the instance and its event callback with
 * the DirichletRuntime singleton under one id, and destroy removes both before telling the module.
 * A destroyed instance stays destroyed, and later destroy calls do nothing.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.HostEventHandler;

import java.lang.ref.WeakReference;

/**
 * One ad of a runtime module. Its id comes from the module's ad_create_instance export, or from
 * the runtime when the module has none; the runtime holds the instance until it is destroyed, so
 * the weak reference create hands out stays valid while the instance lives.
 */
public final class RuntimeAdInstance {
    public final int instanceId;
    public final WasmModule module;
    /**
     * Volatile so that a destroy on one thread shows in isDestroyed on another; it is never reset.
     */
    public volatile boolean destroyed;

    public RuntimeAdInstance(int instanceId, WasmModule module) {
        this.instanceId = instanceId;
        this.module = module;
    }

    /** Returns an empty reference when the module refuses to create the instance. */
    public static WeakReference<RuntimeAdInstance> create(WasmModule module, HostEventHandler callback) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        int id = module.hasFunction("ad_create_instance")
                ? module.callIntSync("ad_create_instance") : runtime.nextInstanceId();
        // An id of zero or below, such as 0 or -1 from the module export, means refusal, and
        // nothing is registered.
        if (id <= 0) {
            return new WeakReference<>(null);
        }
        RuntimeAdInstance instance = new RuntimeAdInstance(id, module);
        runtime.instances.put(id, instance);
        runtime.registerCallback(id, callback);
        return new WeakReference<>(instance);
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    public final void destroy() {
        if (destroyed) {
            return;
        }
        // Set before the cleanup so that a repeat call returns at the check above.
        destroyed = true;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        runtime.instances.remove(instanceId);
        runtime.callbacks.remove(instanceId);
        try {
            // An unloaded module is not called, and any throwable is swallowed, so the removals
            // above stand either way.
            if (!module.isUnloaded() && module.hasFunction("ad_destroy_instance")) {
                module.callVoidSync("ad_destroy_instance", instanceId);
            }
        } catch (Throwable ignored) {
        }
    }
}
