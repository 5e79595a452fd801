package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The plugin runtime switched on and off by the ad server's dynamic params: its bundle downloaded,
 * checked and installed, updated and removed, and the runtime started from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeTest extends RuntimeTestBase {

    private BundleVersionStore store() {
        return BundleVersionStore.getInstance(app);
    }

    private void awaitStaged(long version) throws Exception {
        waitFor(() -> store().getStagedVersion("core") == version && bundleFile().exists());
    }

    @Test
    public void switchedOnLaterTheBundleIsInstalledAndTheNextProcessStartsTheRuntime() throws Exception {
        initSdk();
        assertFalse(PluginRuntimeController.parseConfig().plugin_enabled);
        assertFalse(bundleFile().exists());

        runtimeOn(1, null);
        refreshConfig();
        awaitStaged(1);
        assertFalse(new File(app.getFilesDir(), "plugin-bundles-staging/core-1.drch.part").exists());
        // This process latched the runtime off when it started; its ads stay on the Java path.
        assertFalse(PluginRuntimeController.instance.ensureRuntime(app));

        // The next process latches it on and starts the runtime on the installed bundle.
        PluginRuntimeController next = new PluginRuntimeController();
        assertTrue(next.ensureRuntime(app));
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        assertTrue(runtime.isReady());
        assertEquals(1L, store().getActiveVersion("core"));
        assertArrayEquals(new byte[]{0, 'a', 's', 'm', 1, 0, 0, 0}, runtime.readBundleAsset("core", "module.wasm"));
    }

    @Test
    public void aNewerBundleIsStagedAndActivatedThenRemovedWhenTheServerForcesTheEmbeddedOne() throws Exception {
        runtimeOn(1, null);
        initSdk();
        awaitStaged(1);
        PluginRuntimeController controller = PluginRuntimeController.instance;
        assertTrue(controller.ensureRuntime(app));

        runtimeOn(2, testModule("trap"));
        refreshConfig();
        awaitStaged(2);
        assertEquals(1L, store().getActiveVersion("core"));
        assertTrue(controller.ensureRuntime(app));
        assertEquals(2L, store().getActiveVersion("core"));
        assertArrayEquals(testModule("trap"), DirichletRuntime.getInstance().readBundleAsset("core", "module.wasm"));

        post("plugin_runtime", new JSONObject().put("enable", false).put("version", 2)
                .put("force_embedded", new JSONArray().put("core")));
        refreshConfig();
        assertFalse(bundleFile().exists());
        assertEquals(0L, store().getActiveVersion("core"));
        // Switched off for the rest of the process: ads take the Java path.
        assertFalse(controller.ensureRuntime(app));
    }

    @Test
    public void bundlesFailingTheHostSdkOrHashChecksAreNotInstalled() throws Exception {
        initSdk();
        File staging = new File(app.getFilesDir(), "plugin-bundles-staging");

        runtimeOn(1, null, "host_compatibility_id", "00000000000000000000000000000000000000000000000000000000000000aa");
        refreshConfig();
        assertTrue(PluginBundleManager.instance.inFlightKeys.isEmpty());
        runtimeOn(1, null, "min_sdk_version_code", 50200000);
        refreshConfig();
        assertTrue(PluginBundleManager.instance.inFlightKeys.isEmpty());
        assertFalse(staging.exists() && staging.list().length > 0);

        runtimeOn(1, null, "sha256", "11111111111111111111111111111111111111111111111111111111111111ff");
        refreshConfig();
        waitFor(() -> store().preferences.contains("core.failed_versions"));
        assertFalse(bundleFile().exists());
        assertEquals("recent_failed", store().checkVersion(PluginRuntimeController.parseConfig().bundles.get(0)));
        assertNull(DirichletRuntime.getInstance().readBundleAsset("core", "module.wasm"));
    }
}
