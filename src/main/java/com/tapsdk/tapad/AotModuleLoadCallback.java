/*
 * Bridges the ahead-of-time module load to the reward ad controller. A loaded module goes straight
 * to schedulePrepare. Any load error falls back to loading module.wasm from the core bundle, and a
 * WasmModuleLoadCallback for the same controller and runtime handles that result.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Load result of the ahead-of-time module of the device's ABI. When it cannot be loaded, the
 * portable module.wasm of the same bundle is loaded instead.
 */
public final class AotModuleLoadCallback implements DirichletRuntime.ModuleLoadCallback {
    public final RewardAdController loader;
    public final DirichletRuntime runtime;
    public final String aotPath;

    public AotModuleLoadCallback(RewardAdController loader, DirichletRuntime runtime, String aotPath) {
        this.loader = loader;
        this.runtime = runtime;
        this.aotPath = aotPath;
    }

    @Override
    public final void onSuccess(WasmModule module) {
        loader.schedulePrepare(runtime, module);
    }

    @Override
    public final void onError(Exception error) {
        runtime.loadModuleFromBundle("core", "module.wasm", "reward_ad", new WasmModuleLoadCallback(loader, runtime));
    }
}
