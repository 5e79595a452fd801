package com.tapsdk.tapad;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reward video through the plugin runtime's RewardAdController: the Java path serves the ad while
 * the runtime is off or gives up before its load request; a module that fails after it makes the
 * load fail with 100003.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeRewardTest extends RuntimeTestBase {

    final List<Object> loaded = Collections.synchronizedList(new ArrayList<>());
    Activity activity;

    private void load() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRequest request = new AdRequest.Builder().withSpaceId(backend.AdRoutes.SPACE_REWARD)
                .withRewardName("coin").withRewardAmount(5).withUserId("u1").build();
        new TapAdNativeImpl(activity, config).loadRewardVideoAd(request, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
            }

            @Override
            public void onError(int code, String message) {
                loaded.add(code);
            }
        });
        waitFor(() -> !loaded.isEmpty());
    }

    private void startWith(byte[] module) throws Exception {
        runtimeOn(1, module);
        initSdk();
        waitFor(() -> BundleVersionStore.getInstance(app).getStagedVersion("core") == 1 && bundleFile().exists());
    }

    @Test
    public void runtimeOffServesTheAdOnTheJavaPath() throws Exception {
        initSdk();
        load();
        assertTrue(loaded.get(0) instanceof RewardVideoAdImpl);
    }

    @Test
    public void moduleWithoutTheAdExportsFallsBackToTheJavaPath() throws Exception {
        startWith(null);
        load();
        assertTrue(loaded.get(0) instanceof RewardVideoAdImpl);
    }

    @Test
    public void moduleFailingAfterItsLoadRequestFailsTheLoadWith100003() throws Exception {
        startWith(testModule("trap"));
        load();
        assertEquals(Collections.<Object>singletonList(100003), loaded);
    }
}
