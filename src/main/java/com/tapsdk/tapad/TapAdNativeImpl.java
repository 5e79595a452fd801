/*
 * Implements the ad-loading entry points for banner, splash, rewarded video, feed and interstitial
 * ads. Each one checks its request and SDK config, builds a load tracker and a listener wrapper,
 * then runs a fetch method on AsyncLoader whose callback wraps the resulting AdInfo for the
 * caller. Rewarded video first tries a plugin (wasm) runtime through tryWasmRewardLoad and falls
 * back to the Java path at most once. Splash ads come from an encrypted local bid cache when
 * possible, and the stored track ids are consumed as ads are handed out. Feed ads share one
 * exposure pipeline in which per-activity ViewTrackerRegistry objects call dispatchExposure;
 * pause, resume and dispose gate and tear down that shared state, and bidding win and loss results
 * go out through notice URLs and AdSdkCore.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;
import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.HtmlInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.model.entities.VideoInfo;
import com.tapsdk.tapad.stub.activity.Stub_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TapAdNativeImpl implements TapAdNative {
    /**
     * Held weakly so this instance does not keep the host context alive; the load callbacks and
     * tryWasmRewardLoad recheck get() for null before using it.
     */
    public final WeakReference<Context> contextRef;
    public final AdLoader adLoader;
    public final TapAdConfig config;
    public final VolumeState sessionTracker;

    /**
     * Entries that the previous dispatchExposure call saw as shown. An entry in this set is not
     * reported again until it drops out of a shown set.
     */
    public final HashSet exposedItems;
    /**
     * Scratch list used only inside dispatchExposure to rank the shown entries; it is cleared at
     * the end of each call and by dispose.
     */
    public final ArrayList pendingItems;
    /**
     * Video views of feed ads, handed to each FeedAdImpl by wrapAd. Weak keys let entries
     * disappear once their keys are collected, and pause and dispose walk the values.
     */
    public final WeakHashMap videoViews;
    /**
     * Volatile so that a write from pause or resume is visible to any thread running
     * dispatchExposure, which skips all exposure work while this is true.
     */
    public volatile boolean paused;
    /**
     * Track ids for which onDistinctAdShow has already fired. dispose leaves this set untouched,
     * so a distinct show fires once per track id for the life of this instance.
     */
    public final HashSet shownTrackIds;
    /**
     * Track ids of interstitials launched by openInterstitial; a present key blocks a second
     * launch for the same ad. Entries are only ever added in this class.
     */
    public final ConcurrentHashMap<String, Boolean> activeInterstitialTrackIds;

    /**
     * Registry for the activity found at construction, handed to every feed ad built by wrapAd; it
     * stays null if no activity was found or creating the registry threw.
     */
    public ViewTrackerRegistry<TapFeedAd> currentFeedLoader;
    /**
     * One registry per activity, filled by obtainViewTracker. Weak keys let a finished activity's
     * entry be collected, and dispose stops and clears every registry stored here.
     */
    public final WeakHashMap<Context, ViewTrackerRegistry<TapFeedAd>> feedLoaderByContext;
    /**
     * At most one floating dialog is tracked at a time: showFloatingDialog sets it, and
     * dismissFloatingDialog or the dialog's own dismiss callback clears it.
     */
    public FloatingAdDialog interactionDialog;

    public TapAdNativeImpl(Context context, TapAdConfig adConfig) {
        this.exposedItems = new HashSet();
        this.pendingItems = new ArrayList();
        this.videoViews = new WeakHashMap();
        this.paused = false;
        this.shownTrackIds = new HashSet();
        this.activeInterstitialTrackIds = new ConcurrentHashMap();
        this.feedLoaderByContext = new WeakHashMap();
        this.contextRef = new WeakReference(context);
        this.adLoader = new AdLoader();
        this.config = adConfig;
        this.sessionTracker = new VolumeState();
        // Looks up an Activity behind the given context; when none is found, currentFeedLoader
        // stays null and feed ads receive a null registry.
        Activity activity = ActivityUtils.findActivity(context);
        if (activity != null) {
            try {
                // This works because instance field initializers, exposureListener among them, run
                // before the constructor body. The registry is also stored in feedLoaderByContext,
                // so later lookups for the same activity reuse it.
                this.currentFeedLoader = this.exposureListener.obtainViewTracker(activity);
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public final Context getContext() {
        return this.contextRef.get();
    }

    @Override
    public final void pause() {
        // Setting the flag first makes any later dispatchExposure return early; each tracked video
        // view is then suspended. resume only clears the flag, so playback restarts only when a
        // later dispatchExposure call plays a video.
        this.paused = true;

        for (Object obj : this.videoViews.entrySet()) {
            FeedAdVideoView videoView = (FeedAdVideoView) ((Map.Entry) obj).getValue();
            if (videoView != null) {
                videoView.suspend();
            }
        }

    }

    @Override
    public final void resume() {
        this.paused = false;
    }

    @Override
    public final void dispose() {
        // Teardown runs in this order: the floating dialog, the video players, the static feed
        // caches, the per-activity registries and finally the exposure lists. shownTrackIds and
        // activeInterstitialTrackIds are left as they are.
        this.dismissFloatingDialog();

        for (Object obj : this.videoViews.entrySet()) {
            FeedAdVideoView videoView = (FeedAdVideoView) ((Map.Entry) obj).getValue();
            if (videoView != null) {
                TrackedVideoPlayer player = videoView.player;
                if (player != null) {
                    // Nulling the player and its view after release keeps the video view from
                    // reaching a released player.
                    player.release();
                    videoView.player = null;
                    videoView.playerView = null;
                }
            }
        }

        this.videoViews.clear();
        // These caches are static fields of FeedAdCache, so clearing them affects every
        // TapAdNativeImpl, not only this one.
        FeedAdCache.adObjectRefs.clear();
        FeedAdCache.adCacheRefs.clear();

        try {
            // The catch-all lets the map and lists below be cleared even if a registry fails to
            // stop. A single failure ends the loop, though, and any registries after it stay
            // running.
            for (Map.Entry<Context, ViewTrackerRegistry<TapFeedAd>> entry : this.feedLoaderByContext.entrySet()) {
                ViewTrackerRegistry registry = entry.getValue();
                if (registry != null) {
                    registry.stop();
                    // Removing every pending message and callback from the registry's handler
                    // keeps anything it already posted from running after disposal.
                    registry.handler.removeCallbacksAndMessages((Object) null);
                    registry.entries.clear();
                }
            }
        } catch (Throwable unused) {
        }

        this.feedLoaderByContext.clear();
        this.exposedItems.clear();
        this.pendingItems.clear();
    }

    @Override
    public final void loadBannerAd(AdRequest request, TapAdNative.BannerAdListener listener) {
        // Every loader validates in the same order: a null request gives 100002 and a missing
        // config gives 100004, each reported only when a listener exists.
        if (request == null) {
            if (listener != null) {
                listener.onError(100002, "参数无效");
            }
        } else {
            // All later steps, including the callbacks, read this snapshot rather than the
            // caller's request.
            final AdRequest snapshot = request.snapshotForLoadAttempt();
            if (this.config == null) {
                if (listener != null) {
                    listener.onError(100004, "SDK 未初始化");
                }
            } else {
                // Banner loads, like feed loads, skip the AdDebounce check that splash, reward and
                // interstitial loads apply.
                AdLoadTracker loadTracker = AdLoadTracker.create(snapshot.requestId, snapshot.spaceId, AdFormat.Banner);
                loadTracker.runtime = "java";
                final BannerAdListenerWrapper wrapper = new BannerAdListenerWrapper(loadTracker, listener);
                loadTracker.loadSource = "network";
                // fetchBannerAd runs inside AsyncLoader; the AdRequestException it throws for an
                // empty result reaches onError below.
                AsyncLoader.fromCallable(() -> {
                    return this.fetchBannerAd(snapshot, loadTracker);
                }).subscribe(new AsyncLoader.LoadCallback<AdInfo>() {
                    @Override
                    public final void onSuccess(AdInfo adInfo) {
                        Context context = TapAdNativeImpl.this.contextRef.get();
                        // The context may have been collected while the request ran; the ad is
                        // then dropped and 101004 is reported instead.
                        if (context == null) {
                            wrapper.onError(101004, "Context 为空");
                        } else {
                            // The lambda routes the banner's bidding results back through this
                            // instance's reportBiddingResult.
                            BannerAdImpl banner = new BannerAdImpl(context, adInfo, (adType, success, ad, map) -> {
                                TapAdNativeImpl.this.reportBiddingResult(adType, success, ad, map);
                            });
                            wrapper.onBannerAdLoad(banner);
                        }
                    }

                    @Override
                    public final void onError(Exception error) {
                        ThrowableUtils.notifyError(error, wrapper, snapshot.spaceId, AdFormat.Banner);
                    }
                });
            }
        }
    }

    @Override
    public final void loadSplashAd(AdRequest request, TapAdNative.SplashAdListener listener) {
        if (request == null) {
            if (listener != null) {
                listener.onError(100002, "参数无效");
            }
        } else {
            final AdRequest snapshot = request.snapshotForLoadAttempt();
            if (this.config == null) {
                if (listener != null) {
                    listener.onError(100004, "SDK 未初始化");
                }
            } else {
                AdFormat adType = AdFormat.SplashAd;
                // Debounced per ad format and space id. When tryAcquireKey refuses, 103004 is
                // reported and no fetch starts.
                if (!AdDebounce.tryAcquireKey(adType, String.valueOf(snapshot.spaceId))) {
                    if (listener != null) {
                        listener.onError(103004, "请求过于频繁");
                    }
                } else {
                    AdLoadTracker tracker = AdLoadTracker.create(snapshot.requestId, snapshot.spaceId, adType);
                    tracker.runtime = "java";
                    final SplashAdListenerWrapper wrapper = new SplashAdListenerWrapper(tracker, listener);
                    // loadSource is not set here; fetchSplashAd sets it to cache or network
                    // depending on where the ad came from.
                    AsyncLoader.fromCallable(() -> {
                        return this.fetchSplashAd(snapshot, tracker);
                    }).subscribe(new AsyncLoader.LoadCallback() {
                        @Override
                        public final void onSuccess(Object result) {
                            AdInfo adInfo = (AdInfo) result;
                            Context context = TapAdNativeImpl.this.contextRef.get();
                            // The image preload is optional: the ad is delivered even when the
                            // context is gone or the material has no image.
                            if (context != null && adInfo != null && adInfo.materialInfo != null && !adInfo.materialInfo.images.isEmpty()) {
                                Glide.with(context.getApplicationContext()).load(((ImageInfo) adInfo.materialInfo.images.get(0)).imageUrl).preload();
                            }

                            SplashAdImpl splashAd = new SplashAdImpl(TapAdNativeImpl.this, adInfo);
                            wrapper.onSplashAdLoad(splashAd);
                        }

                        @Override
                        public final void onError(Exception error) {
                            ThrowableUtils.notifyError(error, wrapper, snapshot.spaceId, AdFormat.SplashAd);
                        }
                    });
                }
            }
        }
    }

    @Override
    public final void loadRewardVideoAd(AdRequest request, TapAdNative.RewardVideoAdListener listener) {
        if (request == null) {
            if (listener != null) {
                listener.onError(100002, "参数无效");
            }
        } else {
            final AdRequest request1 = request.snapshotForLoadAttempt();
            if (this.config == null) {
                if (listener != null) {
                    listener.onError(100004, "SDK 未初始化");
                }
            } else {
                AdFormat adType = AdFormat.RewardedAd;
                // Same debounce as splash, keyed on the rewarded format and the space id.
                if (!AdDebounce.tryAcquireKey(adType, String.valueOf(request1.spaceId))) {
                    if (listener != null) {
                        listener.onError(103004, "请求过于频繁");
                    }
                } else {
                    AdLoadTracker tracker = AdLoadTracker.create(request1.requestId, request1.spaceId, adType);
                    // The proxy wraps the caller's listener, and both the wasm path and the Java
                    // path deliver through it.
                    final TapAdNative.RewardVideoAdListener proxy = new RewardVideoListenerProxy(tracker, listener);
                    tracker.loadSource = "network";
                    // tryWasmRewardLoad returns false only when the context, the plugin flag or
                    // runtime setup rules wasm out, and then the Java path runs right here. When
                    // it returns true, the Java path runs only if the fallback lambda is
                    // triggered.
                    if (!this.tryWasmRewardLoad(request1, proxy, () -> {
                        this.loadRewardVideoJava(tracker, request1, proxy);
                    }, tracker)) {
                        tracker.runtime = "java";
                        this.loadRewardVideoAsync(tracker, request1, proxy);
                    }
                }
            }
        }
    }

    /**
     * Makes the same wasm-or-Java choice as loadRewardVideoAd, but without a tracker or debounce,
     * and its Java path keeps the given session entry instead of creating a new one.
     */
    public final void onWasmRewardFallback(AdRequest request, TapAdNative.RewardVideoAdListener wasmListener, AdListenerRegistry.Entry session) {
        if (this.config == null) {
            // Unlike the public loaders, this calls the listener without a null check.
            wasmListener.onError(100004, "SDK 未初始化");
        } else if (!this.tryWasmRewardLoad(request, wasmListener, () -> {
            this.loadRewardVideoInternal(request, wasmListener, session);
        }, (AdLoadTracker) null)) {
            this.loadRewardVideoInternal(request, wasmListener, session);
        }
    }

    /**
     * Returns false when wasm cannot be attempted, which leaves the caller to run Java directly.
     * Once it returns true, this call owns the outcome: a wasm load in flight, the fallback run at
     * most once, or an error sent to the listener.
     */
    public final boolean tryWasmRewardLoad(AdRequest request, final TapAdNative.RewardVideoAdListener listener, Runnable fallback, AdLoadTracker tracker) {
        Context context = this.contextRef.get();
        if (context == null) {
            return false;
        }

        // Creates the shared controller lazily. The second check under the class lock keeps a
        // caller that waited on the lock from replacing an instance another caller has just
        // installed.
        if (PluginRuntimeController.instance == null) {
            synchronized (PluginRuntimeController.class) {
                if (PluginRuntimeController.instance == null) {
                    PluginRuntimeController.instance = new PluginRuntimeController();
                }
            }
        }

        PluginRuntimeController controller = PluginRuntimeController.instance;
        // The parameter store is initialized on first use with the application context.
        DynamicParamStore store = DynamicParamStore.getInstance();
        if (!store.initialized) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                store.init(appContext);
            }
        }

        // The resolved flag is written to the shared controller, so this call also sets
        // pluginEnabled for every other user of it; when the flag is false, wasm is skipped.
        boolean primary = controller.resolveEnabled(PluginRuntimeController.parseConfig());
        controller.pluginEnabled = primary;
        if ((controller.pluginEnabled ? 2 : 1) != 2) {
            return false;
        }
        // A runtime that cannot be prepared for this context also sends the caller to the Java
        // path.
        if (!controller.ensureRuntime(context)) {
            return false;
        }

        // Shared by the fallback handler and the code below so that the fallback runs at most
        // once, whichever side triggers it first.
        final AtomicBoolean triggered = new AtomicBoolean(false);
        RewardAdController rewardAdController = null;

        created:
        {
            try {
                // A constructor failure leaves rewardAdController null and skips the load, which
                // leads to an immediate fallback below.
                rewardAdController = new RewardAdController(context, request, this.config);
            } catch (Throwable t) {
                break created;
            }

            try {
                if (tracker != null) {
                    tracker.runtime = "wasm";
                }

                // The handler lets the wasm controller ask for the Java path later. runOnce flips
                // the same flag, so a fallback already started below is not repeated.
                RewardAdController.FallbackHandler handler = (error) -> this.runOnce(triggered, fallback, error);
                rewardAdController.load(new WasmLoadCallback(rewardAdController, listener, handler));
                // The normal exit: the load is running, and its outcome arrives through
                // WasmLoadCallback or the fallback handler. Reaching the code below means creation
                // or load threw.
                return true;
            } catch (Throwable t) {
            }
        }

        // If the handler fired before load threw, the fallback is already running and nothing more
        // is done.
        if (triggered.get()) {
            return true;
        }

        if (rewardAdController == null) {
            if (triggered.compareAndSet(false, true)) {
                fallback.run();
            }
            return true;
        }

        // 1: load never started, fall back; 2: load in progress, abort with error; 3: already settled
        int action = 3;
        // When loadFinished is already set, action stays 3 and nothing happens. Otherwise the
        // state moves by compareAndSet, retrying if another thread changed it in between: 0
        // becomes 2 and means fall back, 2 and 3 stay as they are, and any other value becomes 3
        // and means report an error. Example: a state of 0 is claimed as 2, the controller is
        // released and the Java path starts.
        if (!rewardAdController.loadFinished) {
            RewardLoadState loadState = rewardAdController.loadState;
            int transition;
            while (true) {
                int current = loadState.state.get();
                if (current == 2 || current == 3) {
                    transition = 3;
                    break;
                }

                int next = current == 0 ? 2 : 3;
                if (!loadState.state.compareAndSet(current, next)) {
                    continue;
                }

                if (current == 0) {
                    transition = 1;
                } else {
                    transition = 2;
                }
                break;
            }

            if (transition == 1) {
                action = 1;
            } else if (transition == 2) {
                action = 2;
            }
        }

        // The wasm controller is released before the Java path starts.
        if (action == 1) {
            rewardAdController.release();
            if (triggered.compareAndSet(false, true)) {
                fallback.run();
            }
        } else if (action == 2) {
            // Error 100003 goes straight to the listener, and no Java fallback is attempted in
            // this case.
            listener.onError(100003, "wasm reward load failed");
        }

        return true;
    }

    public final void loadRewardVideoAsync(AdLoadTracker tracker, AdRequest request, TapAdNative.RewardVideoAdListener listener) {
        Map map = new HashMap();
        map.put("space_id", request.spaceId);
        map.put("user_id", request.userId);
        map.put("reward_name", request.rewardName);
        map.put("reward_amount", request.rewardAmount);
        // Each Java load through this method gets a new AdListenerRegistry.Entry as its session,
        // whereas loadRewardVideoInternal passes the caller's entry through.
        AsyncLoader.fromCallable(() -> {
            return this.fetchRewardAd(request, tracker);
        }).subscribe(new RewardVideoLoadCallback(request, listener, this, new AdListenerRegistry.Entry()));
    }

    public final void loadRewardVideoInternal(AdRequest request, TapAdNative.RewardVideoAdListener listener, AdListenerRegistry.Entry session) {
        // Unlike loadRewardVideoAsync, no tracker takes part in this load.
        AsyncLoader.fromCallable(() -> {
            return this.fetchRewardAdOrThrow(request);
        }).subscribe(new RewardVideoLoadCallback(request, listener, this, session));
    }

    /**
     * Takes only the first loaded ad. An empty result throws the no-ad error, and an expired video
     * or HTML material throws the init error; both carry the request id.
     */
    private AdInfo fetchRewardAd(AdRequest request, AdLoadTracker tracker) {
        AdLoader loader = this.adLoader;
        List ads = AdLoader.loadAds(request, this.config, AdFormat.RewardedAd, tracker);
        if (ads.isEmpty()) {
            AdErrorType noAd = AdErrorType.COMMON_NO_AD_ERROR;
            throw new AdRequestException(noAd.errorCode.code, noAd.message, request.requestId);
        } else {
            AdInfo ad = (AdInfo) ads.get(0);
            if (!isMaterialValid(ad)) {
                AdErrorType invalid = AdErrorType.COMMON_INIT_ERROR;
                throw new AdRequestException(invalid.errorCode.code, invalid.message, request.requestId);
            } else {
                ad.mediaId = this.config.mMediaId;
                ad.minaId = request.minaId;
                return ad;
            }
        }
    }

    /**
     * Same as fetchRewardAd without the expiry check: banner materials are not passed through
     * isMaterialValid.
     */
    private AdInfo fetchBannerAd(AdRequest request, AdLoadTracker tracker) {
        AdLoader loader = this.adLoader;
        List ads = AdLoader.loadAds(request, this.config, AdFormat.Banner, tracker);
        if (ads.isEmpty()) {
            AdErrorType noAd = AdErrorType.COMMON_NO_AD_ERROR;
            throw new AdRequestException(noAd.errorCode.code, noAd.message, request.requestId);
        } else {
            AdInfo ad = (AdInfo) ads.get(0);
            ad.mediaId = this.config.mMediaId;
            ad.minaId = request.minaId;
            return ad;
        }
    }

    /**
     * Fetches splash ads cache-first: a stored encrypted bid response is tried, and otherwise a
     * network bid refreshes that cache. Either way, the final pick must have an image and a track
     * id still listed in the stored id cache, and that id is then consumed.
     */
    private AdInfo fetchSplashAd(AdRequest request, AdLoadTracker tracker) {
        AdLoader loader = this.adLoader;
        TapAdConfig cfg = this.config;
        AdFormat type = AdFormat.SplashAd;
        AdLoader.RequestContext requestContext = AdLoader.buildRequestContext(request, cfg);
        AdLoader.reportRequestInfo(request, type);
        ArrayList ads;
        loaded:
        {
            try {
                // Keys shorter than 64 characters are rejected before any cache or network access.
                // The rest of the method uses the part from index 32 onward as the cipher key, so
                // this check also keeps substring(32) in range.
                if (cfg == null || cfg.mMediaKey == null || cfg.mMediaKey.length() < 64) {
                    throw new AdRequestException(101003, "媒体密钥无效", request.requestId);
                }

                // Try the locally cached bid response first
                try {
                    String key = AdLoader.materialCacheKey(cfg.mMediaId, request.spaceId);
                    String cached = (String) loader.settingsStore.read(key, String.class, 2);
                    // Any failure in reading, decrypting or parsing the cached response is
                    // swallowed by the outer catch, and the network path below runs instead.
                    TapAdResp.BidResponse bidResponse = TapAdResp.BidResponse.parseFrom(CryptoUtils.decrypt(cached == null ? "" : cached, cfg.mMediaKey.substring(32)));
                    if (bidResponse != null && bidResponse.getAdsCount() > 0) {
                        com.google.protobuf.Internal.ProtobufList cachedAdObjects = bidResponse.getAdsList();

                        try {
                            // Cached ads pass through filterPreloadedAds and then get this
                            // request's experiment context, resolved from the cached response; a
                            // null resolution falls back to FeatureFlagResolver.ENABLED.
                            ads = loader.filterPreloadedAds(cachedAdObjects, request, cfg, bidResponse);
                            FeatureFlagResolver experimentResult = AdLoader.resolveExperiment(bidResponse, request, cfg, true, requestContext);
                            String reqId = request.requestId;
                            long reqTime = requestContext.timestamp;
                            String requestUuid = requestContext.token;
                            FeatureFlagResolver result = experimentResult == null ? FeatureFlagResolver.ENABLED : experimentResult;
                            Iterator cachedIterator = ads.iterator();

                            while (cachedIterator.hasNext()) {
                                AdInfo ad = (AdInfo) cachedIterator.next();
                                if (ad != null) {
                                    ad.bindExperimentRequestContext(result, reqId, reqTime, requestUuid);
                                }
                            }

                            // This uses the same test as the selection loop after the block, so
                            // the cache is used only when one of its ads would pass selection.
                            // Otherwise the cached list is discarded and the network is asked.
                            if (this.hasUsableSplashAd(ads, request)) {
                                if (tracker != null) {
                                    tracker.loadSource = "cache";
                                }
                                // On a usable cache hit, the network request and the cache rewrite
                                // below are skipped.
                                break loaded;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }

                if (tracker != null) {
                    tracker.loadSource = "network";
                }

                // Reached on a cache miss, an unusable cache or any cache error.
                TapAdResp.BidResponse response = AdLoader.requestBid(request, cfg, requestContext);
                System.currentTimeMillis();
                if (response != null) {
                    // The whole response is encrypted and written back under the same key before
                    // its ads are inspected, so even a response with no ads replaces the cached
                    // one.
                    String key = AdLoader.materialCacheKey(cfg.mMediaId, request.spaceId);
                    String encrypted = CryptoUtils.encrypt(response.toByteArray(), cfg.mMediaKey.substring(32));
                    loader.settingsStore.write(key, encrypted, 2);
                    if (response.getAdsCount() > 0) {
                        ads = new ArrayList();
                        ArrayList trackIds = new ArrayList();
                        Iterator objectIterator = response.getAdsList().iterator();

                        while (objectIterator.hasNext()) {
                            TapAdResp.AdObject o = (TapAdResp.AdObject) objectIterator.next();
                            // Each ad's track id is collected so that cacheTrackIds stores exactly
                            // the ids of this response for the selection step.
                            trackIds.add(o.getTrackId());
                            String requestId = response.getRequestId();
                            String uuid = response.getRequestUuid();
                            long spaceId = request.spaceId;
                            // Every ad carries the response's request id and request uuid plus the
                            // request's space id, which reportBiddingResult later reads from
                            // trackBackData.
                            TrackBackData trackData = new TrackBackData(spaceId, requestId, uuid);
                            AdInfo adInfo = new AdInfo(o, trackData);
                            ads.add(adInfo);
                        }

                        // Network ads take their experiment config from AdSdkCore, keyed by
                        // request id, rather than from resolveExperiment as the cached path does;
                        // null again means ENABLED.
                        FeatureFlagResolver result = AdSdkCore.getInstance().lookupAdConfig(request.requestId);
                        String reqIdx = request.requestId;
                        long reqTime = requestContext.timestamp;
                        String requestUuid = requestContext.token;
                        FeatureFlagResolver finalResult = result == null ? FeatureFlagResolver.ENABLED : result;
                        Iterator adsIterator = ads.iterator();

                        while (adsIterator.hasNext()) {
                            AdInfo ad = (AdInfo) adsIterator.next();
                            if (ad != null) {
                                ad.bindExperimentRequestContext(finalResult, reqIdx, reqTime, requestUuid);
                            }
                        }

                        loader.cacheTrackIds(trackIds, request, cfg);
                    } else {
                        // With no ads in the response, or no response at all, the candidate list
                        // becomes loader.trackIds as it is.
                        ads = loader.trackIds;
                    }
                } else {
                    ads = loader.trackIds;
                }
            } catch (AdRequestException e) {
                throw e;
            } catch (ServerException e) {
                throw e;
            } catch (Throwable t) {
                String message = t.getMessage();
                String requestId = request.requestId;
                throw new AdRequestException(103001, message, requestId);
            }
        }

        // Selection keeps ads that have at least one image and a track id in the stored id list,
        // then takes the first. Example: with stored ids {A, B} and candidates A (with an image)
        // and C, A is chosen.
        ArrayList valid = new ArrayList();
        AdLoader loader2 = this.adLoader;
        TapAdConfig cfgX = this.config;
        List cachedIds = Arrays.asList(loader2.readCachedTrackIds(request, cfgX));
        ArrayList cachedList = new ArrayList(cachedIds);
        HashSet cachedSet = new HashSet(cachedList);
        Iterator candidates = ads.iterator();

        while (candidates.hasNext()) {
            AdInfo candidate = (AdInfo) candidates.next();
            MaterialInfo materialInfo = candidate.materialInfo;
            if (materialInfo != null && !materialInfo.images.isEmpty() && cachedSet.contains(candidate.trackId)) {
                valid.add(candidate);
            }
        }

        if (!valid.isEmpty()) {
            AdInfo selected = (AdInfo) valid.get(0);
            TapAdConfig cfgXx = this.config;
            selected.mediaId = cfgXx.mMediaId;
            selected.minaId = request.minaId;
            AdLoader loader3 = this.adLoader;
            String trackId = selected.trackId;
            String[] storedIds = loader3.readCachedTrackIds(request, cfgXx);
            // The chosen track id is removed from the stored list so the same splash is not picked
            // from cache again. Continuing the example, {A, B} is rewritten as {B}; a later pick
            // of B leaves an empty set, which also removes the cached bid response before the
            // empty list is stored.
            if (storedIds.length > 0) {
                HashSet remaining = new HashSet(Arrays.asList(storedIds));
                remaining.remove(trackId);
                if (remaining.size() == 0) {
                    loader3.removeCachedKey(AdLoader.materialCacheKey(cfgXx.mMediaId, request.spaceId));
                }
                loader3.cacheTrackIds(new ArrayList(remaining), request, cfgXx);
            }
            return selected;
        } else {
            // If no candidate passes the filter, the no-ad error is thrown even though ads were
            // loaded.
            AdErrorType noMaterial = AdErrorType.COMMON_NO_AD_ERROR;
            throw new AdRequestException(noMaterial.errorCode.code, noMaterial.message, request.requestId);
        }
    }

    /**
     * Returns true as soon as one ad has an image and a track id found in the stored id list; null
     * ads are skipped, and an empty list gives false.
     */
    private boolean hasUsableSplashAd(List ads, AdRequest request) {
        HashSet storedIds = new HashSet(Arrays.asList(this.adLoader.readCachedTrackIds(request, this.config)));
        for (Object o : ads) {
            AdInfo ad = (AdInfo) o;
            if (ad != null && ad.materialInfo != null && !ad.materialInfo.images.isEmpty() && storedIds.contains(ad.trackId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the single-ad fetches, every loaded ad is stamped and wrapped. Ads that wrapAd
     * rejects for lacking material are dropped, so the returned list can be empty even though the
     * load was not.
     */
    private List fetchFeedAds(AdRequest request, AdLoadTracker tracker) {
        AdLoader loader = this.adLoader;
        List loaded = AdLoader.loadAds(request, this.config, AdFormat.NativeFeedAd, tracker);
        if (loaded.isEmpty()) {
            AdErrorType error = AdErrorType.COMMON_NO_AD_ERROR;
            throw new AdRequestException(error.errorCode.code, error.message, request.requestId);
        } else {
            Long mediaId = this.config.mMediaId;
            long minaId = request.minaId;
            ArrayList out = new ArrayList();

            for (int i = 0; i < loaded.size(); ++i) {
                AdInfo ad = (AdInfo) loaded.get(i);
                ad.mediaId = mediaId;
                ad.minaId = minaId;
                FeedAdImpl wrapped = this.wrapAd(ad);
                if (wrapped != null) {
                    out.add(wrapped);
                }
            }

            return out;
        }
    }

    /**
     * Applies the same checks as fetchRewardAd: no ads gives the no-ad error, and an expired first
     * material gives the init error.
     */
    private AdInfo fetchInterstitialAd(AdRequest request, AdLoadTracker tracker) {
        AdLoader loader = this.adLoader;
        TapAdConfig cfg = this.config;
        AdFormat type = AdFormat.InterstitialAd;
        List ads = AdLoader.loadAds(request, cfg, type, tracker);
        if (ads.isEmpty()) {
            AdErrorType noAd = AdErrorType.COMMON_NO_AD_ERROR;
            throw new AdRequestException(noAd.errorCode.code, noAd.message, request.requestId);
        } else {
            AdInfo ad = (AdInfo) ads.get(0);
            if (!isMaterialValid(ad)) {
                AdErrorType initError = AdErrorType.COMMON_INIT_ERROR;
                throw new AdRequestException(initError.errorCode.code, initError.message, request.requestId);
            } else {
                ad.mediaId = this.config.mMediaId;
                ad.minaId = request.minaId;
                return ad;
            }
        }
    }

    /**
     * Variant used by loadRewardVideoInternal: there is no tracker, and each error is thrown as a
     * RuntimeException wrapping the AdRequestException.
     */
    private AdInfo fetchRewardAdOrThrow(AdRequest request) {
        AdLoader loader = this.adLoader;
        List ads = AdLoader.loadAds(request, this.config, AdFormat.RewardedAd, (AdLoadTracker) null);
        if (ads.isEmpty()) {
            AdErrorType noAd = AdErrorType.COMMON_NO_AD_ERROR;
            throw new RuntimeException(new AdRequestException(noAd.errorCode.code, noAd.message, request.requestId));
        } else {
            AdInfo ad = (AdInfo) ads.get(0);
            if (!isMaterialValid(ad)) {
                AdErrorType initError = AdErrorType.COMMON_INIT_ERROR;
                throw new RuntimeException(new AdRequestException(initError.errorCode.code, initError.message, request.requestId));
            } else {
                ad.mediaId = this.config.mMediaId;
                ad.minaId = request.minaId;
                return ad;
            }
        }
    }

    /**
     * The runtime is set to java only when this path actually runs, so a tracker that was marked
     * wasm is relabeled on fallback.
     */
    private void loadRewardVideoJava(AdLoadTracker tracker, AdRequest request, TapAdNative.RewardVideoAdListener listener) {
        tracker.runtime = "java";
        this.loadRewardVideoAsync(tracker, request, listener);
    }

    /**
     * Ignores the error and runs the action only for the caller that flips the flag from false to
     * true.
     */
    private void runOnce(AtomicBoolean flag, Runnable action, Exception error) {
        if (flag.compareAndSet(false, true)) {
            action.run();
        }
    }

    /**
     * Material type 5 selects the playable stub activities, and any other type or missing material
     * selects the standard ones. Within each pair, orientation 1 picks landscape and any other
     * value portrait; renderStyles must be non-null.
     */
    public static Intent createAdIntent(Activity activity, AdInfo adInfo) {
        boolean isPlayable = adInfo.materialInfo != null && 5 == adInfo.materialInfo.materialType;
        return (Intent) (!isPlayable ? new Intent(activity, adInfo.renderStyles.orientation != 1 ? Stub_Standard_Portrait_Activity.class : Stub_Standard_Landscape_Activity.class) : new Intent(activity, adInfo.renderStyles.orientation != 1 ? Stub_Playable_Portrait_Activity.class : Stub_Playable_Landscape_Activity.class));
    }

    /**
     * Checks only expiry, and only on the first video or first HTML item. A null ad or null
     * material counts as valid, and an expireTime of -1 means no expiry. Example: expireTime 1000
     * against a current time of 2000 seconds makes a video invalid, while 3000 keeps it valid. A
     * materialType outside MaterialType's range throws from values().
     */
    public static boolean isMaterialValid(AdInfo adInfo) {
        if (adInfo != null && adInfo.materialInfo != null) {
            if (MaterialType.values()[adInfo.materialInfo.materialType] == MaterialType.MaterialType_video && adInfo.materialInfo.videos.size() > 0 && ((VideoInfo) adInfo.materialInfo.videos.get(0)).expireTime != -1L && ((VideoInfo) adInfo.materialInfo.videos.get(0)).expireTime < System.currentTimeMillis() / 1000L) {
                return false;
            } else {
                return !(MaterialType.values()[adInfo.materialInfo.materialType] == MaterialType.MaterialType_html && adInfo.materialInfo.htmls.size() > 0 && ((HtmlInfo) adInfo.materialInfo.htmls.get(0)).expireTime != -1L && ((HtmlInfo) adInfo.materialInfo.htmls.get(0)).expireTime < System.currentTimeMillis() / 1000L);
            }
        } else {
            return true;
        }
    }

    /**
     * Returns null when there is no material. Otherwise the ad shares this instance's context
     * reference, current registry, video map, session tracker and both listener objects, and gets
     * a callback into reportBiddingResult.
     */
    public final FeedAdImpl wrapAd(AdInfo info) {
        boolean hasValidResource = info.materialInfo != null;
        if (!hasValidResource) {
            return null;
        } else {
            return new FeedAdImpl(
                    info,
                    this.contextRef,
                    this.currentFeedLoader,
                    this.videoViews,
                    this.sessionTracker,
                    this.floatingAdListener,
                    (adType, success, ad, map) -> {
                        this.reportBiddingResult(adType, success, ad, map);
                    },
                    this.exposureListener
            );
        }
    }

    /**
     * Read from remote config on every call, with 0 passed as the default.
     */
    @Override
    public final int canSwitchPassiveConnection() {
        Integer defaultValue = 0;
        return (Integer) RemoteConfig.get("tapfeedad_passive_native_support_switch", Integer.class, defaultValue);
    }

    public final FeedAdImpl.OverlayRegistry exposureListener = new FeedAdImpl.OverlayRegistry() {
        public final ViewTrackerRegistry<TapFeedAd> obtainViewTracker(Activity activity) {
            // Returns the stored registry for this activity when one exists and is non-null.
            // Otherwise a new registry is created, wired to dispatchExposure and stored, replacing
            // any null entry.
            if (TapAdNativeImpl.this.feedLoaderByContext.containsKey(activity) && TapAdNativeImpl.this.feedLoaderByContext.get(activity) != null) {
                return TapAdNativeImpl.this.feedLoaderByContext.get(activity);
            } else {
                ViewTrackerRegistry loader = new ViewTrackerRegistry(activity);
                loader.visibilityListener = (shown, hidden) -> {
                    this.dispatchExposure(shown, hidden);
                };
                TapAdNativeImpl.this.feedLoaderByContext.put(activity, loader);
                return loader;
            }
        }

        // Removes the ad's entries, matched by identity, from both exposure lists, so the next
        // dispatch that shows the ad reports it again.
        public final void unregister(FeedAdImpl ad) {
            if (ad != null) {
                Iterator it = TapAdNativeImpl.this.exposedItems.iterator();
                while (it.hasNext()) {
                    ViewTrackerRegistry.ViewTrackerEntry entry = (ViewTrackerRegistry.ViewTrackerEntry) it.next();
                    if (entry != null && entry.ad == ad) {
                        it.remove();
                    }
                }

                Iterator pendingIt = TapAdNativeImpl.this.pendingItems.iterator();
                while (pendingIt.hasNext()) {
                    ViewTrackerRegistry.ViewTrackerEntry entry = (ViewTrackerRegistry.ViewTrackerEntry) pendingIt.next();
                    if (entry != null && entry.ad == ad) {
                        pendingIt.remove();
                    }
                }
            }
        }

        private void dispatchExposure(Set shown, Set hidden) {
            // While paused nothing runs, not even the update of exposedItems, so entries shown
            // during the pause count as new once dispatching resumes.
            if (TapAdNativeImpl.this.paused) {
                return;
            }

            ArrayList visibleVideos = new ArrayList();
            ArrayList hiddenVideos = new ArrayList();
            if (shown != null && shown.size() > 0) {
                for (Object item : shown) {
                    ViewTrackerRegistry.ViewTrackerEntry entry = (ViewTrackerRegistry.ViewTrackerEntry) item;
                    // An entry is reported only if it was not in the previous shown set. Example:
                    // a call with {a, b} reports both, a next call with {b, c} reports only c, a
                    // following {b} reports nothing, and a later {a} reports a again.
                    if (shown.contains(entry) && !TapAdNativeImpl.this.exposedItems.contains(entry) && entry != null) {
                        FeedAdImpl feedAd = (FeedAdImpl) entry.ad;
                        if (feedAd != null) {
                            try {
                                AdInfo info = feedAd.adInfo;
                                TapADTrackerObject trackerObj = info.tapADTrackerObject;
                                ExposureTrackerObject exposureObj;
                                // An enabled exposure tracker object takes precedence; otherwise
                                // the view monitor URLs are requested with their headers.
                                if (trackerObj != null && (exposureObj = trackerObj.exposureTracker) != null && exposureObj.enabled) {
                                    exposureObj.reportExposure();
                                } else {
                                    List<String> viewMonitorUrls = info.viewMonitorUrls;
                                    List<DynamicHeader> headers = info.getViewMonitorHeaderListWrapper();
                                    MonitorUrlReporter.report(viewMonitorUrls, (HashMap) null, headers);
                                }

                                TapFeedAd.AdInteractionListener listener = feedAd.interactionListener;
                                if (listener != null) {
                                    AdInfo adInfo = feedAd.adInfo;
                                    if (adInfo != null) {
                                        String trackId = adInfo.trackId;
                                        // onDistinctAdShow fires once per non-empty track id for
                                        // this instance, and onAdShow fires on every new exposure.
                                        // Ads without an interaction listener are neither recorded
                                        // in shownTrackIds nor notified.
                                        if (trackId != null && trackId.length() > 0 && !TapAdNativeImpl.this.shownTrackIds.contains(adInfo.trackId)) {
                                            TapAdNativeImpl.this.shownTrackIds.add(adInfo.trackId);
                                            listener.onDistinctAdShow(feedAd);
                                        }
                                    }

                                    listener.onAdShow(feedAd);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            // The shown set replaces the remembered set rather than extending it, which is what
            // lets an ad be reported again after it leaves and reappears.
            TapAdNativeImpl.this.exposedItems.clear();
            if (shown != null) {
                TapAdNativeImpl.this.exposedItems.addAll(shown);
            }

            if (shown != null) {
                TapAdNativeImpl.this.pendingItems.addAll(shown);
                // Ranking for autoplay: a null sort key on the first argument sorts first, higher
                // priority comes next, then smaller y, then smaller x. Example: priority 2
                // precedes priority 1, and with equal priority y 100 precedes y 300.
                Collections.sort(TapAdNativeImpl.this.pendingItems, (ViewTrackerRegistry.ViewTrackerEntry first, ViewTrackerRegistry.ViewTrackerEntry second) -> {
                    ViewTrackerRegistry.SortKey ka = first.sortKey;
                    ViewTrackerRegistry.SortKey kb = second.sortKey;
                    if (ka == null) {
                        return -1;
                    } else if (kb == null) {
                        return 1;
                    } else if (ka.priority != kb.priority) {
                        return kb.priority - ka.priority;
                    } else {
                        return ka.y != kb.y ? ka.y - kb.y : ka.x - kb.x;
                    }
                });
                Iterator pendingIterator = TapAdNativeImpl.this.pendingItems.iterator();

                while (pendingIterator.hasNext()) {
                    ViewTrackerRegistry.ViewTrackerEntry entry = (ViewTrackerRegistry.ViewTrackerEntry) pendingIterator.next();
                    Reference viewRef = entry.viewRef;
                    View view = viewRef == null ? null : (View) viewRef.get();
                    if (view != null) {
                        // Only entries whose view is still alive and contains the feed video
                        // container contribute a video.
                        FeedAdVideoView videoView = (FeedAdVideoView) view.findViewById(R.id.tapad_feedAdVideoContainerView);
                        if (videoView != null) {
                            visibleVideos.add(videoView);
                        }
                    }
                }
            }

            try {
                boolean foundAutoplay = false;

                int p;
                FeedAdVideoView v;
                // The first video in rank order that is not forbidden to play is started, and
                // every other visible video is paused. A failure partway through is reported as a
                // media player error and ends the loop.
                for (p = 0; p < visibleVideos.size(); ++p) {
                    v = (FeedAdVideoView) visibleVideos.get(p);
                    if (!v.getForbiddenPlay() && !foundAutoplay) {
                        v.play();
                        foundAutoplay = true;
                    } else {
                        v.pause();
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.reportInternalError(InternalErrorCode.MEDIA_PLAYER_FAIL_TO_UPDATE_STATUS, t, Collections.emptyMap());
            }

            hiddenVideos.clear();
            // Videos of hidden entries are paused after the visible pass, so a view that appears
            // in both sets ends up paused.
            if (hidden != null) {
                Iterator hiddenIterator = hidden.iterator();

                while (hiddenIterator.hasNext()) {
                    ViewTrackerRegistry.ViewTrackerEntry entry = (ViewTrackerRegistry.ViewTrackerEntry) hiddenIterator.next();
                    Reference viewRef = entry.viewRef;
                    View view = viewRef == null ? null : (View) viewRef.get();
                    if (view != null) {
                        FeedAdVideoView videoView = (FeedAdVideoView) view.findViewById(R.id.tapad_feedAdVideoContainerView);
                        if (videoView != null) {
                            hiddenVideos.add(videoView);
                        }
                    }
                }
            }

            try {
                for (int p = 0; p < hiddenVideos.size(); ++p) {
                    FeedAdVideoView hiddenVideo = (FeedAdVideoView) hiddenVideos.get(p);
                    hiddenVideo.pause();
                }
            } catch (Throwable t) {
                ErrorReporter.reportInternalError(InternalErrorCode.MEDIA_PLAYER_FAIL_TO_UPDATE_STATUS, t, Collections.emptyMap());
            }

            // pendingItems is emptied so that the next call ranks only its own shown set.
            TapAdNativeImpl.this.pendingItems.clear();
        }
    };
    public final FeedAdImpl.DownloadWindowListener floatingAdListener = new FeedAdImpl.DownloadWindowListener() {
        public final void dismissFloatingDialog() {
            TapAdNativeImpl.this.dismissFloatingDialog();
        }

        public final void showFloatingDialog(TapFeedAd feedAd, boolean fromView) {
            FeedAdImpl ad = (FeedAdImpl) feedAd;
            // Nothing is shown once the ad's context is gone. The container's context is preferred
            // for finding the host activity, with the ad's own context as a fallback.
            if (ad.contextRef.get() == null) {
                return;
            }

            Activity feedActivity = null;
            if (ad.container != null) {
                feedActivity = ActivityUtils.findActivity(ad.container.getContext());
            }

            if (feedActivity == null) {
                feedActivity = ActivityUtils.findActivity((Context) ad.contextRef.get());
            }

            if (ActivityUtils.isInvalid(feedActivity)) {
                return;
            }

            // A tracked dialog that is still added wins, and the new request is ignored. A tracked
            // dialog that is no longer added is dismissed and released before a new one is built.
            if (TapAdNativeImpl.this.interactionDialog != null) {
                if (TapAdNativeImpl.this.interactionDialog.isAdded()) {
                    return;
                }
                TapAdNativeImpl.this.dismissFloatingDialog();
            }

            AdInfo info = ad.adInfo;
            int flags = FloatingAdDialog.DEFAULT_FLAG;
            Bundle args = new Bundle();
            FloatingAdDialog dialog = new FloatingAdDialog();
            args.putParcelable("extra_ad_info", info);
            dialog.setArguments(args);
            TapAdNativeImpl.this.interactionDialog = dialog;
            AdConfig config = ad.downloadManager;
            // Binds the ad's download manager to the dialog. A relay registered with a different
            // earlier binding is removed from it, the relay is created once per dialog, and it
            // joins the manager's callbacks only if absent, so repeated binding never registers it
            // twice.
            if (config != null) {
                AdConfig currentConfig = dialog.adBinding;
                if (currentConfig != null && currentConfig != config) {
                    BannerDismissRelay oldRelay = dialog.bannerHolder;
                    if (oldRelay != null) {
                        currentConfig.callbacks.remove(oldRelay);
                    }
                }

                dialog.adBinding = config;
                if (dialog.bannerHolder == null) {
                    dialog.bannerHolder = new BannerDismissRelay(dialog);
                }

                BannerDismissRelay relay = dialog.bannerHolder;
                if (relay != null && !config.callbacks.contains(relay)) {
                    config.callbacks.add(relay);
                }
            }

            dialog.dismissCallback = new FloatingAdDialog.DismissCallback() {
                // The dismissed dialog is forgotten, so the next feed ad may open its own.
                public void onAdDialogDismissed() {
                    // The identity check keeps a dialog that closes late from clearing a newer
                    // dialog that replaced it.
                    if (TapAdNativeImpl.this.interactionDialog == dialog) {
                        TapAdNativeImpl.this.interactionDialog = null;
                    }
                }
            };

            try {
                // If showing throws, the field is cleared, the dialog's ad is released and no
                // download is triggered.
                dialog.show(feedActivity.getFragmentManager(), "FloatingDialogFragment");
            } catch (Throwable t) {
                if (TapAdNativeImpl.this.interactionDialog == dialog) {
                    TapAdNativeImpl.this.interactionDialog = null;
                }

                dialog.releaseAd();
                return;
            }

            InteractionInfo interaction = null;
            // fromView chooses between the view and button interaction info. An interaction type
            // of 1 dispatches a material download action for this ad once the dialog is up.
            if (fromView) {
                interaction = ad.adInfo.viewInteractionInfo;
            } else {
                interaction = ad.adInfo.btnInteractionInfo;
            }

            boolean triggerDownload = interaction != null && (1 == interaction.interactionType);
            if (triggerDownload) {
                ad.downloadManager.dispatch(new AdConfig.MaterialDownloadAction(ad.adInfo));
            }

        }
    };

    /**
     * The field is cleared before anything else, so the dialog's dismiss callback, if it runs,
     * sees null rather than this dialog and leaves the field alone. Each step has its own catch,
     * so a failed dismissal still lets the callback be detached and the ad released.
     */
    public final void dismissFloatingDialog() {
        FloatingAdDialog floatingAdDialog = this.interactionDialog;
        this.interactionDialog = null;
        if (floatingAdDialog != null) {
            try {
                if (floatingAdDialog.isAdded()) {
                    floatingAdDialog.dismissAllowingStateLoss();
                }
            } catch (Throwable ignored) {
            }

            try {
                floatingAdDialog.dismissCallback = null;
            } catch (Throwable ignored) {
            }

            try {
                floatingAdDialog.releaseAd();
            } catch (Throwable ignored) {
            }

        }
    }

    /**
     * Does nothing for a missing or empty track id, or while the same track id is marked active.
     * The mark is set before the activity starts and is never removed in this class.
     */
    public final void openInterstitial(Activity activity, final AdInfo adInfo, final AdRequest request, final TapInterstitialAd.InterstitialAdInteractionListener listener) {
        if (adInfo != null && adInfo.trackId != null && adInfo.trackId.length() != 0) {
            if (!this.activeInterstitialTrackIds.containsKey(adInfo.trackId)) {
                // Orientation 1 picks the landscape stub; any other value, including missing
                // render styles, picks the portrait stub.
                Class stubClass = adInfo.renderStyles != null && adInfo.renderStyles.orientation == 1 ? Stub_Landscape_Activity.class : Stub_Portrait_Activity.class;
                Intent intent = new Intent(activity, stubClass);
                this.activeInterstitialTrackIds.put(adInfo.trackId, Boolean.TRUE);
                // The caller's listener is held weakly inside InterstitialAdCallback, which is put
                // into the static AdListenerRegistry.listeners map under its hash code, and that
                // code is passed as the c_id extra. A hash of Integer.MIN_VALUE is neither
                // registered nor sent.
                final WeakReference<TapInterstitialAd.InterstitialAdInteractionListener> ref = new WeakReference<>(listener);
                AdListenerRegistry.AdEventListener eventListener = new InterstitialAdCallback(this, ref, adInfo);
                Bundle extras = new Bundle();
                int cid = eventListener.hashCode();
                if (cid != Integer.MIN_VALUE) {
                    AdListenerRegistry.listeners.put(cid, eventListener);
                    extras.putInt("c_id", cid);
                }

                // The ad info, the request and the ad type string travel as extras of the intent
                // started from the given activity.
                extras.putParcelable("data", adInfo);
                extras.putParcelable("request", request);
                extras.putString("adType", "InterstitialAd");
                intent.putExtras(extras);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public final void loadFeedAd(AdRequest request, TapAdNative.FeedAdListener listener) {
        if (request == null) {
            if (listener != null) {
                listener.onError(100002, "参数无效");
            }
        } else {
            // Feed loads are not debounced; the snapshot drives the tracker, the fetch and error
            // reporting.
            final AdRequest snapshot = request.snapshotForLoadAttempt();
            String requestId = snapshot.requestId;
            if (this.config == null) {
                if (listener != null) {
                    listener.onError(100004, "SDK 未初始化");
                }
            } else {
                AdLoadTracker loadTracker = AdLoadTracker.create(requestId, snapshot.spaceId, AdFormat.NativeFeedAd);
                loadTracker.runtime = "java";
                // The wrapper goes to FeedAdLoadCallback, which forwards the list from
                // fetchFeedAds unchanged.
                FeedAdListenerWrapper wrapper = new FeedAdListenerWrapper(loadTracker, listener);
                loadTracker.loadSource = "network";
                AsyncLoader.fromCallable(() -> {
                    return this.fetchFeedAds(snapshot, loadTracker);
                }).subscribe(new FeedAdLoadCallback(wrapper, snapshot));
            }
        }
    }

    @Override
    public final void loadInterstitialAd(AdRequest request, final TapAdNative.InterstitialAdListener listener) {
        if (request == null) {
            if (listener != null) {
                listener.onError(100002, "参数无效");
            }

        } else {
            final AdRequest validatedRequest = request.snapshotForLoadAttempt();
            if (this.config == null) {
                if (listener != null) {
                    listener.onError(100004, "SDK 未初始化");
                }

            } else {
                AdFormat adType = AdFormat.InterstitialAd;
                if (!AdDebounce.tryAcquireKey(adType, String.valueOf(validatedRequest.spaceId))) {
                    if (listener != null) {
                        listener.onError(103004, "请求过于频繁");
                    }

                } else {
                    AdLoadTracker loadTracker = AdLoadTracker.create(validatedRequest.requestId, validatedRequest.spaceId, adType);
                    loadTracker.runtime = "java";
                    final InterstitialAdListenerWrapper wrapper = new InterstitialAdListenerWrapper(loadTracker, listener);
                    loadTracker.loadSource = "network";
                    // The fetch is built as a task whose source is mapped before subscribing, so
                    // the image preload below runs on the loaded ad before onSuccess sees it.
                    AsyncLoader.LoadTask task = AsyncLoader.fromCallable(() -> {
                        return this.fetchInterstitialAd(validatedRequest, loadTracker);
                    });
                    // Preloads the first image at its declared size, but only when the held
                    // context is an Activity that is neither destroyed nor finishing; the ad is
                    // returned unchanged either way.
                    AsyncLoader.ResultMapper<AdInfo, AdInfo> preloadMapper = (ad) -> {
                        if (!ad.materialInfo.images.isEmpty()) {
                            ImageInfo image = (ImageInfo) ad.materialInfo.images.get(0);
                            Context context = this.contextRef.get();
                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                if (!activity.isDestroyed() && !activity.isFinishing()) {
                                    Glide.with(activity).load(image.imageUrl).preload(image.width, image.height);
                                }
                            }
                        }

                        return ad;
                    };
                    AsyncLoader.map(task.source, preloadMapper).subscribe(new AsyncLoader.LoadCallback() {
                        @Override
                        public final void onSuccess(Object result) {
                            AdInfo ad = (AdInfo) result;
                            if (wrapper != null) {
                                TapInterstitialAdImpl interstitialAd = new TapInterstitialAdImpl(TapAdNativeImpl.this, validatedRequest, ad);
                                wrapper.onInterstitialAdLoad(interstitialAd);
                            }

                        }

                        @Override
                        public final void onError(Exception error) {
                            ThrowableUtils.notifyError(error, wrapper, validatedRequest.spaceId, AdFormat.InterstitialAd);
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the request id, request uuid and space id decoded from the cache key into the
     * caller's params map, which is changed in place, then sends a loss with no AdInfo and the
     * Banner format. A key that does not decode, or any exception, results in no report.
     */
    @Override
    public final void sendLossNotification(String cacheKey, Map<String, Object> params) {
        try {
            TrackBackData backData = ThrowableUtils.decodeTrackBackData(cacheKey);
            if (backData != null) {
                String requestIdValue = backData.requestId;
                if (requestIdValue != null && requestIdValue.length() > 0) {
                    params.put("request_id", backData.requestId);
                }

                String reqUuid = backData.reqUuid;
                if (reqUuid != null && reqUuid.length() > 0) {
                    params.put("req_uuid", backData.reqUuid);
                }

                long spaceId = backData.spaceId;
                // A negative space id is left out of the params.
                if (spaceId >= 0L) {
                    params.put("space_id", spaceId);
                }

                this.reportBiddingResult(AdFormat.Banner, false, (AdInfo) null, params);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public final void reportBiddingResult(AdFormat adType, boolean successful, AdInfo adInfo, Map<String, Object> params) {
        // In this method, config is the global GlobalConfigResult, which supplies lossNoticeUrl,
        // while this.config is the SDK's TapAdConfig, which supplies media_id.
        final GlobalConfigResult config = GlobalConfigManager.InstanceHolder.INSTANCE.config;

        // Without an AdInfo only a loss can be reported: media_id is added to the caller's map,
        // and the global loss notice URL carries the map as query parameters. A win without an
        // AdInfo is ignored.
        if (adInfo == null) {
            if (!successful) {
                params.put("media_id", this.config.mMediaId);
                String url = UrlUtils.appendQueryParams(config.lossNoticeUrl, params);
                MonitorUrlReporter.reportUrl(url, null, null);
            }
            return;
        }

        // With an AdInfo, nothing is reported unless adType and params are present and the first
        // win notice URL passes UrlUtils.isHttpUrl; that URL is the base for both win and loss
        // notices.
        if (adType == null || params == null) return;
        if (adInfo.winNoticeUrls == null || adInfo.winNoticeUrls.size() == 0) return;
        if (!UrlUtils.isHttpUrl(adInfo.winNoticeUrls.get(0))) return;

        adType.name();
        String winNoticeUrl = adInfo.winNoticeUrls.get(0);
        params.toString();

        // Everything from here runs inside one catch-all, so a failure in URL building or
        // reporting silently drops any report not yet sent.
        try {
            // extraParams is copied from params before the win branch edits params, so those later
            // edits do not reach it.
            HashMap extraParams = new HashMap(params);
            extraParams.put("media_id", this.config.mMediaId);
            extraParams.put("space_id", adInfo.spaceId);

            if (successful) {
                // On a win, expect_cost_price in params is replaced by a formatted price, and
                // params then fills placeholders in the win URL. extraParams, copied earlier,
                // still holds the unformatted expect_cost_price that is parsed for reportAdWin.
                if (params.containsKey("expect_cost_price")) {
                    Object expectCostPriceObj = params.get("expect_cost_price");
                    params.remove("expect_cost_price");
                    params.put("price", PriceFormatter.format(String.valueOf(expectCostPriceObj)));
                }
                extraParams.put("dsp_track_id", adInfo.trackId);
                extraParams.put("x_code", String.valueOf(50102004));

                // Placeholders are filled from params first, and then extraParams is appended as
                // query parameters.
                String finalUrl = UrlUtils.appendQueryParams(UrlUtils.resolveQueryPlaceholders(winNoticeUrl, (Map) params), extraParams);
                MonitorUrlReporter.reportUrl(finalUrl, null, null);

                TrackBackData trackBackData = adInfo.trackBackData;
                String request_id = trackBackData != null ? trackBackData.requestId : null;
                // Numeric fields accept a Number or a parseable string; anything else leaves the
                // value null. Example: a win_price of "1.5" becomes 1.5, while "abc" stays null
                // and the win is reported with 0.0.
                Object winPriceObj = extraParams.get("win_price");
                Double winPrice = null;
                if (winPriceObj != null) {
                    try {
                        if (winPriceObj instanceof Number) winPrice = ((Number) winPriceObj).doubleValue();
                        else winPrice = Double.parseDouble(String.valueOf(winPriceObj));
                    } catch (Throwable ignore) {
                    }
                }
                Object expectCostPriceObj = extraParams.get("expect_cost_price");
                Double expectCostPrice = null;
                if (expectCostPriceObj != null) {
                    try {
                        if (expectCostPriceObj instanceof Number)
                            expectCostPrice = ((Number) expectCostPriceObj).doubleValue();
                        else
                            expectCostPrice = Double.parseDouble(String.valueOf(expectCostPriceObj));
                    } catch (Throwable ignore) {
                    }
                }
                // price comes only from the caller's map; when it is absent, it is formatted from
                // win_price, and it stays null if both are absent.
                String priceStr = (String) extraParams.get("price");
                if (priceStr == null && winPrice != null) {
                    try {
                        priceStr = PriceFormatter.format(String.valueOf(winPrice));
                    } catch (Throwable ignore) {
                    }
                }
                String mediaId = null;
                TapAdConfig cfg = this.config;
                if (cfg != null) mediaId = String.valueOf(cfg.mMediaId);
                // A media id from config that is empty or "0" gives way to the ad's own mediaId
                // when that is positive.
                if (mediaId == null || mediaId.length() == 0 || "0".equals(mediaId)) {
                    long mediaIdLong = adInfo.mediaId;
                    if (mediaIdLong > 0) mediaId = String.valueOf(mediaIdLong);
                }
                AdSdkCore.getInstance().reportAdWin(
                        request_id,
                        adInfo.trackId,
                        adType,
                        adInfo.spaceId.longValue(),
                        winPrice != null ? winPrice : 0.0,
                        expectCostPrice,
                        priceStr,
                        mediaId
                );
            } else {
                // On a loss, params are added to extraParams again, and then the request uuid and
                // request id from the ad's TrackBackData are set, overwriting any caller values
                // under those keys. mergeQueryInto combines the result with the win URL and the
                // global loss notice URL.
                extraParams.putAll(params);
                extraParams.put("req_uuid", adInfo.trackBackData.reqUuid);
                extraParams.put("request_id", adInfo.trackBackData.requestId);

                String finalUrl = UrlUtils.mergeQueryInto(extraParams, winNoticeUrl,
                        config.lossNoticeUrl);
                MonitorUrlReporter.reportUrl(finalUrl, null, null);

                TrackBackData trackBackData = adInfo.trackBackData;
                String request_id = trackBackData != null ? trackBackData.requestId : null;
                // lose_reason is parsed like the prices; a missing or unparsable value is reported
                // as -1 with a null reason name.
                Object loseReasonObj = extraParams.get("lose_reason");
                Integer loseReason = null;
                if (loseReasonObj != null) {
                    try {
                        if (loseReasonObj instanceof Number)
                            loseReason = ((Number) loseReasonObj).intValue();
                        else loseReason = Integer.parseInt(String.valueOf(loseReasonObj));
                    } catch (Throwable ignore) {
                    }
                }
                String lossReasonStr = null;
                if (loseReason != null) {
                    int code = loseReason;
                    // Known codes map to names, and any other code maps to its decimal string.
                    // Example: a lose_reason of "2" becomes 2 and NO_AD, while 7 becomes "7".
                    switch (code) {
                        case 1:
                            lossReasonStr = "LOW_PRICE";
                            break;
                        case 2:
                            lossReasonStr = "NO_AD";
                            break;
                        case 101:
                            lossReasonStr = "NOT_COMPETITION";
                            break;
                        case 10001:
                            lossReasonStr = "OTHER";
                            break;
                        default:
                            lossReasonStr = String.valueOf(loseReason);
                            break;
                    }
                }
                // highest_loss_price and adn_id follow the same parsing rule and are passed as
                // null when absent or unparsable.
                Object highestLossPriceObj = extraParams.get("highest_loss_price");
                Double highestLossPrice = null;
                if (highestLossPriceObj != null) {
                    try {
                        if (highestLossPriceObj instanceof Number)
                            highestLossPrice = ((Number) highestLossPriceObj).doubleValue();
                        else
                            highestLossPrice = Double.parseDouble(String.valueOf(highestLossPriceObj));
                    } catch (Throwable ignore) {
                    }
                }
                Object adnIdObj = extraParams.get("adn_id");
                Integer adnId = null;
                if (adnIdObj != null) {
                    try {
                        if (adnIdObj instanceof Number) adnId = ((Number) adnIdObj).intValue();
                        else adnId = Integer.parseInt(String.valueOf(adnIdObj));
                    } catch (Throwable ignore) {
                    }
                }
                TrackBackData trackBackData2 = adInfo.trackBackData;
                String reqUuid = trackBackData2 != null ? trackBackData2.reqUuid : null;
                AdSdkCore.getInstance().reportAdLoss(
                        request_id,
                        adInfo.trackId,
                        adType,
                        adInfo.spaceId.longValue(),
                        loseReason != null ? loseReason : -1,
                        lossReasonStr,
                        highestLossPrice,
                        adnId,
                        reqUuid
                );
            }
        } catch (Throwable ignore) {

        }
    }
}
