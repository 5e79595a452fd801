/*
 * Hands the result of an asynchronous module load to a thread blocked on the shared latch. Each
 * callback first stores its value, the loaded module in moduleRef or the exception in errorRef,
 * and then counts down. So once await returns, the waiting thread sees the stored value.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 模块加载回调：记录加载结果或异常，并释放等待的 CountDownLatch。
 */
public final class ModuleLoadWaiter implements DirichletRuntime.ModuleLoadCallback {

    public final AtomicReference moduleRef;
    public final CountDownLatch loadLatch;
    public final AtomicReference errorRef;

    public ModuleLoadWaiter(AtomicReference moduleRef, CountDownLatch loadLatch, AtomicReference errorRef) {
        this.moduleRef = moduleRef;
        this.loadLatch = loadLatch;
        this.errorRef = errorRef;
    }

    @Override
    public final void onError(Exception e) {
        errorRef.set(e);
        loadLatch.countDown();
    }

    @Override
    public final void onSuccess(WasmModule module) {
        moduleRef.set(module);
        loadLatch.countDown();
    }
}
