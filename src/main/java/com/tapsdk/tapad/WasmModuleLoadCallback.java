/*
 * Connects a DirichletRuntime module load to a RewardAdController: a load error goes to fail, and
 * a loaded WasmModule goes to schedulePrepare together with the runtime.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

public final class WasmModuleLoadCallback implements DirichletRuntime.ModuleLoadCallback {
    public final RewardAdController loader;
    public final DirichletRuntime runtime;

    public WasmModuleLoadCallback(RewardAdController rewardAdController, DirichletRuntime dirichletRuntime) {
        this.loader = rewardAdController;
        this.runtime = dirichletRuntime;
    }

    @Override // com.tapsdk.tapad.internal.runtime.DirichletRuntime.ModuleLoadCallback
    public final void onError(Exception exc) {
        this.loader.fail(exc);
    }

    @Override // com.tapsdk.tapad.internal.runtime.DirichletRuntime.ModuleLoadCallback
    public final void onSuccess(WasmModule wasmModule) {
        // The runtime is stored at construction because the success callback supplies only the
        // module.
        this.loader.schedulePrepare(this.runtime, wasmModule);
    }
}
