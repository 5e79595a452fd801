/*
 * Wraps one instantiated WebAssembly module and turns Java calls into export invocations. call
 * does the work: it refuses once unloaded, flattens the arguments into raw longs that match the
 * export's declared parameters, copies string and byte arguments into module memory, invokes the
 * export, and frees those buffers afterwards. The public entry points only choose the thread:
 * callVoid posts to the runtime queue, while the Sync variants run on the caller under the
 * module's lock. The security helpers decode two export conventions on top of callIntSync.
 */
package com.tapsdk.tapad.internal.runtime;

import android.view.MotionEvent;

import com.dylibso.chicory.runtime.ExportFunction;
import com.dylibso.chicory.runtime.Instance;
import com.dylibso.chicory.runtime.Memory;
import com.dylibso.chicory.wasm.types.Export;
import com.dylibso.chicory.wasm.types.ExportSection;
import com.dylibso.chicory.wasm.types.ExternalType;
import com.dylibso.chicory.wasm.types.Value;
import com.dylibso.chicory.wasm.types.ValType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A module of the plugin runtime, running on the WebAssembly engine with the runtime's host
 * functions. Numbers pass as the export's parameter types; a String or byte[] argument is copied
 * into the module's memory through its "alloc" export and passes as (pointer, length). Calls into
 * one module are serialised on the module.
 */
public final class WasmModule {
    public final String name;
    public final String bundleId;
    public final Instance instance;
    /**
     * Volatile so that a flag set on another thread is seen by call, which throws once it is true.
     */
    public volatile boolean unloaded;

    public WasmModule(String name, String bundleId, Instance instance) {
        this.name = name;
        this.bundleId = bundleId;
        this.instance = instance;
    }

    /**
     * Scans the export section on every call; callVoid, the security helpers and the dealloc check
     * inside call all use it.
     */
    public final boolean hasFunction(String function) {
        ExportSection exports = instance.module().exportSection();
        for (int i = 0; i < exports.exportCount(); i++) {
            Export export = exports.getExport(i);
            if (export.exportType() == ExternalType.FUNCTION && export.name().equals(function)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isUnloaded() {
        return unloaded;
    }

    /** Runs the export on the runtime queue, or here when the queue is not running. */
    public final void callVoid(final String function, final Object... args) {
        // Checked on the caller's thread, so a missing export fails here and not later on the
        // queue.
        if (!hasFunction(function)) {
            throw new IllegalStateException("wasm export not found: " + function);
        }
        // A false return means the task was not queued, so it runs here instead; the export's
        // result is dropped either way.
        if (!DirichletRuntime.getInstance().runOnRuntimeQueue(() -> call(function, args))) {
            call(function, args);
        }
    }

    /**
     * Unlike callVoid, it neither checks hasFunction first nor changes thread.
     */
    public final void callVoidSync(String function, Object... args) {
        call(function, args);
    }

    public final int callIntSync(String function, Object... args) {
        long[] result = call(function, args);
        if (result == null || result.length == 0) {
            throw new IllegalStateException("wasm export returns nothing: " + function);
        }
        // Only the first result is used, narrowed to int, so the high bits of an i64 result are
        // lost.
        return (int) result[0];
    }

    /**
     * The security module's one entry: security_exec(op, ptr, len) answers a pointer to a
     * little-endian length followed by the bytes, or 0 for an empty answer.
     */
    public final byte[] callSecurityExecSync(int op, byte[] input) {
        // Holds the module lock across the call and the read, so no other call can reuse or
        // overwrite the answer's memory in between; call's own lock is reentrant.
        synchronized (this) {
            // A null input becomes an empty array, which still goes through alloc for one byte and
            // passes as length 0.
            int pointer = callIntSync("security_exec", op, input != null ? input : new byte[0]);
            if (pointer == 0) {
                return new byte[0];
            }
            Memory memory = instance.memory();
            // The length is the int at pointer and the bytes start 4 after it; e.g. a pointer of
            // 1024 holding 3 yields the bytes at 1028 to 1030.
            return memory.readBytes(pointer + 4, memory.readInt(pointer));
        }
    }

    /** Hands a touch of the ad to the security module; false when it has no recorder or refuses. */
    public final boolean recordSecurityMotionEvent(String ad, MotionEvent event) {
        if (!hasFunction("security_motion")) {
            return false;
        }
        // The ad string expands to (pointer, length); the action, coordinates and time then take
        // whatever types the export declares at the following positions.
        return callIntSync("security_motion", ad, event.getActionMasked(), event.getX(), event.getY(),
                event.getEventTime()) != 0;
    }

    /**
     * Synchronized on the module, so calls from any thread run one at a time.
     */
    final synchronized long[] call(String function, Object... args) {
        if (unloaded) {
            throw new IllegalStateException("wasm module unloaded: " + name);
        }
        ExportFunction export = instance.export(function);
        List<ValType> params = instance.exportType(function).params();
        List<Long> values = new ArrayList<>();
        List<int[]> buffers = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof String || arg instanceof byte[]) {
                byte[] bytes = arg instanceof String ? ((String) arg).getBytes(StandardCharsets.UTF_8) : (byte[]) arg;
                // Allocates at least one byte, so an empty argument still gets a pointer while the
                // length passed on stays 0.
                int pointer = (int) instance.export("alloc").apply(Math.max(1, bytes.length))[0];
                instance.memory().write(pointer, bytes);
                buffers.add(new int[]{pointer, bytes.length});
                values.add((long) pointer);
                values.add((long) bytes.length);
            } else {
                // The type comes from the parameter at the current flattened position, after any
                // earlier (pointer, length) pairs; an argument beyond the declared list falls back
                // to I32 and is caught by the count check. E.g. for params (i32, i32, f32), the
                // call ("ab", 2.5f) fills slots 0 and 1 with pointer and length and converts 2.5f
                // as F32.
                ValType type = values.size() < params.size() ? params.get(values.size()) : ValType.I32;
                values.add(toWasm(arg, type));
            }
        }
        // Counts flattened values, so each String or byte[] counts as two parameters.
        if (values.size() != params.size()) {
            throw new IllegalArgumentException(function + " takes " + params.size() + " values, got " + values.size());
        }
        long[] raw = new long[values.size()];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = values.get(i);
        }
        try {
            return export.apply(raw);
        } finally {
            // Runs even when the export throws; each buffer is freed with the same size alloc was
            // given, and the step is skipped when the module has no dealloc export.
            if (hasFunction("dealloc")) {
                for (int[] buffer : buffers) {
                    instance.export("dealloc").apply(buffer[0], Math.max(1, buffer[1]));
                }
            }
        }
    }

    /**
     * Encodes one non-buffer argument as the raw long the engine expects: a Boolean becomes 1 or 0
     * whatever the type, F32 and F64 become the value's bit pattern, and integers are widened or
     * truncated. Anything that is neither Boolean nor Number, null included, becomes 0. E.g. 2.5
     * against I32 becomes 2, against F32 the bits of 2.5f.
     */
    static long toWasm(Object arg, ValType type) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? 1L : 0L;
        }
        Number number = arg instanceof Number ? (Number) arg : 0;
        if (type.equals(ValType.F32)) {
            return Value.floatToLong(number.floatValue());
        }
        if (type.equals(ValType.F64)) {
            return Value.doubleToLong(number.doubleValue());
        }
        if (type.equals(ValType.I64)) {
            return number.longValue();
        }
        return number.intValue();
    }
}
