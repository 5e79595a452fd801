/*
 * Turns a space id into loaded ads for one activity. Each typed load method adapts its public
 * listener to a private Result, and the generic load does the rest: it checks init, reports the
 * load, then either reuses the cached code bit configs or fetches the space config before starting
 * a Load. A Load keeps all its state (queue, running count, filled ads) on the main looper, so
 * network answers are posted there before they touch it. Listener callbacks are also always posted
 * to the main thread, whatever thread the config fetch or a network answered on.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.StackTraceUtils;
import com.tapsdk.tapad.group.ads.BiddingUtil;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdNetworkCapabilityDetector;
import com.tapsdk.tapad.group.config.AdSpaceConfig;
import com.tapsdk.tapad.group.config.ConfigHelper;
import com.tapsdk.tapad.group.config.SiriusDecisionContext;
import com.tapsdk.tapad.group.entities.DirichletSdk;
import com.tapsdk.tapad.group.http.RequestInfo;
import com.tapsdk.tapad.group.http.SpaceConfigRequestCallback;
import com.tapsdk.tapad.group.model.AdLoadRunnable;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loads the ads of one space through the networks its space config names. Each code bit's load
 * runs through its network's adapter (&lt;adapter package&gt;.Tap&lt;network&gt;&lt;kind&gt;LoadRunnable),
 * at most the space's concurrent count at a time: bidding (RTB) code bits first, then the
 * waterfall ones by level and price, where a waterfall code bit cheaper than an ad already filled
 * is skipped. When every load has ended, or the space's timeout ran out, the filled ads are ranked
 * (BiddingUtil), the winners get the win notice with the price behind them, the others the loss
 * notice with the winning price, and the winners reach the listener wrapped as public ads.
 */
public class DirichletAdNative {

    /**
     * Codes handed to the listeners' onError. NOT_INIT means a config is missing, SPACE_CONFIG
     * means a null request or a failed config fetch, and NO_AD means nothing filled. ACTIVITY and
     * VIDEO come only from showRewardVideoAutoAd.
     */
    public static final int ERROR_NOT_INIT = 200001;
    public static final int ERROR_SPACE_CONFIG = 200002;
    public static final int ERROR_NO_AD = 200003;
    public static final int ERROR_ACTIVITY = 200004;
    public static final int ERROR_VIDEO = 200005;

    /**
     * Sent with every innerLoss; losers here are always outranked by price, so this is the only
     * reason given.
     */
    private static final String LOSS_REASON_PRICE = "1";

    /**
     * Read again each time a code bit starts, so a collected activity reaches the adapter as null
     * and the loader never keeps it alive.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Used only by load() to move listener callbacks onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DirichletAdNative(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String msg);

        void onSplashAdLoad(DirichletSplashAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String msg);

        void onBannerAdLoad(DirichletBannerAd ad);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onInterstitialAdLoad(DirichletInterstitialAd ad);
    }

    public interface ExpressFeedAdListener {
        void onError(int code, String msg);

        void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads);
    }

    public interface NativeFeedAdListener {
        void onError(int code, String msg);

        void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads);
    }

    /** A reward video loaded and shown in one call. */
    public interface RewardVideoAutoAdListener {
        void onError(int code, String msg);

        void onAdShow();

        void onAdClose();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onAdClick();
    }

    /**
     * The shape every typed listener is adapted to. onLoad receives the winners in rank order and
     * is never called with an empty list, because finish reports an empty fill through onError
     * instead.
     */
    private interface Result<T> {
        void onError(int code, String msg);

        void onLoad(List<T> ads);
    }

    public void loadRewardVideoAd(DirichletAdRequest request, RewardVideoAdListener listener) {
        // Single-ad kinds pass multiple as false, so finish keeps exactly one winner and
        // ads.get(0) is that ad.
        this.<DirichletRewardVideoInnerAd>load(AdType.RewardedAd, "RewardedAd", request, false, new Result<DirichletRewardVideoInnerAd>() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onLoad(List<DirichletRewardVideoInnerAd> ads) {
                listener.onRewardVideoAdLoad(new DirichletRewardVideoAd(ads.get(0)));
            }
        });
    }

    public void loadSplashAd(DirichletAdRequest request, SplashAdListener listener) {
        this.<DirichletSplashInnerAd>load(AdType.SplashAd, "SplashAd", request, false, new Result<DirichletSplashInnerAd>() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onLoad(List<DirichletSplashInnerAd> ads) {
                listener.onSplashAdLoad(new DirichletSplashAd(ads.get(0)));
            }
        });
    }

    public void loadBannerAd(DirichletAdRequest request, BannerAdListener listener) {
        this.<DirichletBannerInnerAd>load(AdType.Banner, "Banner", request, false, new Result<DirichletBannerInnerAd>() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onLoad(List<DirichletBannerInnerAd> ads) {
                listener.onBannerAdLoad(new DirichletBannerAd(ads.get(0)));
            }
        });
    }

    public void loadInterstitialAd(DirichletAdRequest request, InterstitialAdListener listener) {
        this.<DirichletInterstitialInnerAd>load(AdType.InterstitialAd, "InterstitialAd", request, false, new Result<DirichletInterstitialInnerAd>() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onLoad(List<DirichletInterstitialInnerAd> ads) {
                listener.onInterstitialAdLoad(new DirichletInterstitialAd(ads.get(0)));
            }
        });
    }

    public void loadExpressFeedAd(DirichletAdRequest request, ExpressFeedAdListener listener) {
        // Feed kinds pass multiple as true: up to the space's ads count of winners arrive, and
        // each one is wrapped in rank order.
        this.<DirichletExpressFeedInnerAd>load(AdType.ExpressFeedAd, "ExpressFeedAd", request, true, new Result<DirichletExpressFeedInnerAd>() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onLoad(List<DirichletExpressFeedInnerAd> ads) {
                List<DirichletExpressFeedAd> result = new ArrayList<>();
                for (DirichletExpressFeedInnerAd ad : ads) {
                    result.add(new DirichletExpressFeedAd(ad));
                }
                listener.onExpressFeedAdLoad(result);
            }
        });
    }

    public void loadNativeFeedAd(DirichletAdRequest request, NativeFeedAdListener listener) {
        this.<DirichletNativeFeedInnerAd>load(AdType.NativeFeedAd, "NativeFeedAd", request, true, new Result<DirichletNativeFeedInnerAd>() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onLoad(List<DirichletNativeFeedInnerAd> ads) {
                List<DirichletNativeFeedAd> result = new ArrayList<>();
                for (DirichletNativeFeedInnerAd ad : ads) {
                    result.add(new DirichletNativeFeedAd(ad));
                }
                listener.onNativeFeedAdLoad(result);
            }
        });
    }

    /**
     * Loads the space's reward video and shows it at once in the activity.
     */
    public void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener) {
        // Chains a normal reward video load with an immediate show; load errors go straight to the
        // auto listener.
        loadRewardVideoAd(request, new RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                // The activity is checked only when the ad arrives, because the load can outlive
                // it; the ad is destroyed since it will never be shown.
                if (activity == null || activity.isFinishing()) {
                    listener.onError(ERROR_ACTIVITY, "activity is gone");
                    ad.destroy();
                    return;
                }
                // Copies the ad's extra info into a new map, so adding ad_space_id does not alter
                // the ad's own map.
                Map<String, Object> params = new HashMap<>(ad.getDirichletExtraInfo());
                params.put("ad_space_id", request.spaceId);
                TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_ADS_LOAD_AUTO_SHOW, params);
                ad.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        listener.onAdClick();
                    }

                    @Override
                    public void onAdClose() {
                        // The auto flow owns the ad, so it destroys it as soon as the user closes
                        // it.
                        listener.onAdClose();
                        ad.destroy();
                    }

                    // Completion and skip have no counterpart in RewardVideoAutoAdListener, so
                    // they are dropped.
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        listener.onError(ERROR_VIDEO, "video error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        listener.onRewardVerify(rewardVerify, rewardAmount, rewardName, code, msg);
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // The interaction listener is set before show, so the first show and click events
                // already reach the caller.
                ad.show(activity);
            }
        });
    }

    /**
     * The kind string must match the adapter class name part (for example "RewardedAd"), because
     * Load.build uses it to find the adapter by reflection.
     */
    private <T extends DirichletAd<T, ?>> void load(AdType spaceType, String kind, DirichletAdRequest request,
                                                     boolean multiple, Result<T> result) {
        // Every outcome, including the early errors below, goes through this wrapper, so the
        // caller's Result runs on the main thread even when called from the config fetch callback.
        Result<T> onMain = new Result<T>() {
            @Override
            public void onError(int code, String msg) {
                mainHandler.post(() -> result.onError(code, msg));
            }

            @Override
            public void onLoad(List<T> ads) {
                mainHandler.post(() -> result.onLoad(ads));
            }
        };
        if (request == null) {
            onMain.onError(ERROR_SPACE_CONFIG, "request is null");
            return;
        }
        // Both the manager's config and ConfigHelper's config must be present; either one being
        // null counts as not initialised.
        if (DirichletAdManager.get().dirichletAdConfig == null || ConfigHelper.getInstance().config == null) {
            onMain.onError(ERROR_NOT_INIT, "DirichletSdk is not initialised");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ad_space_id", request.spaceId);
        params.put("ad_type", spaceType.getName());
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_LOAD, params);

        final long spaceId = request.spaceId;
        List<AdCodeBitConfig> cached = ConfigHelper.getInstance().getAdCodeBitConfigs(spaceId);
        // The cached configs are reused only if some exist and the space is not request-scoped;
        // that path has no Sirius decisions, so it uses an empty context. Request-scoped spaces
        // fetch their config on every load.
        if (!cached.isEmpty() && !ConfigHelper.getInstance().isRequestScopedSpaceConfig(spaceId)) {
            new Load<T>(spaceType, kind, request, multiple, SiriusDecisionContext.empty(), onMain).start();
            return;
        }
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_SDK_SPACE_CONFIG_REQUEST, params);
        // The start time for the delay field that the success and failure events report.
        final long started = System.currentTimeMillis();
        ConfigHelper.getInstance().requestSpaceConfig(Collections.singletonList(spaceId), request.minaId,
                new SpaceConfigRequestCallback.SpaceConfigListener() {
                    @Override
                    public void onFail(Exception e) {
                        Map<String, Object> fail = new HashMap<>(params);
                        fail.put("error_code", ERROR_SPACE_CONFIG);
                        fail.put("error_msg", e.getMessage());
                        fail.put("error_stack_trace", StackTraceUtils.toStackTraceString(e));
                        fail.put("delay", System.currentTimeMillis() - started);
                        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_SDK_SPACE_CONFIG_REQUEST_FAIL, fail);
                        onMain.onError(ERROR_SPACE_CONFIG, "space config request failed: " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(DirichletSdk.SpaceConfigResponse response) {
                        Map<String, Object> success = new HashMap<>(params);
                        success.put("delay", System.currentTimeMillis() - started);
                        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_SDK_SPACE_CONFIG_REQUEST_SUCCESS, success);
                        // Sirius decisions come only from a fresh response; without dynamic params
                        // the load runs with an empty context.
                        SiriusDecisionContext sirius = response.hasSdkDynamicParams()
                                ? SiriusDecisionContext.fromSdkParam(response.getSdkDynamicParams())
                                : SiriusDecisionContext.empty();
                        // The config must be stored before the Load is built, because its
                        // constructor and start() read the space and code bit configs back from
                        // ConfigHelper.
                        ConfigHelper.getInstance().updateSpaceConfig(response, request.minaId, spaceType, sirius);
                        new Load<T>(spaceType, kind, request, multiple, sirius, onMain).start();
                    }
                });
    }

    /**
     * One load of one space: the code bits' loads, the ranking and the notices.
     */
    private final class Load<T extends DirichletAd<T, ?>> {
        final AdType spaceType;
        final String kind;
        final DirichletAdRequest request;
        final boolean multiple;
        final Result<T> result;
        /**
         * May be null; the defaults then are group id "", a 30000 ms timeout, 5 concurrent loads
         * and 1 winner.
         */
        final AdSpaceConfig spaceConfig;
        final RequestInfo requestInfo;
        final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Code bits not yet started: bidding ones first, then the sorted waterfall ones; next()
         * polls from the head.
         */
        final LinkedList<AdCodeBitConfig> pending = new LinkedList<>();
        /**
         * filled and filledBits are parallel: the ad at index i came from the code bit at index i,
         * which finish and bestWaterfallPrice rely on.
         */
        final List<T> filled = new ArrayList<>();
        final List<AdCodeBitConfig> filledBits = new ArrayList<>();
        /**
         * Loads started but not yet answered; raised in next() and lowered in the posted
         * callbacks, always on the main looper.
         */
        int running;
        /**
         * The number of code bits queued after the network filter, passed to every ad with its
         * fill index.
         */
        int attempts;
        /**
         * Set once by finish; afterwards no code bit starts, and late ads are destroyed instead of
         * kept.
         */
        boolean done;
        /**
         * The reason shown in the no-ad error; it is overwritten by the latest failure, empty fill
         * or missing adapter.
         */
        String lastError = "no available code bit";

        Load(AdType spaceType, String kind, DirichletAdRequest request, boolean multiple, SiriusDecisionContext sirius, Result<T> result) {
            this.spaceType = spaceType;
            this.kind = kind;
            this.request = request;
            this.multiple = multiple;
            this.result = result;
            this.spaceConfig = ConfigHelper.getInstance().getAdSpaceConfig(request.spaceId);
            this.requestInfo = new RequestInfo(request.spaceId, spaceConfig == null ? "" : spaceConfig.getGroupId(), sirius);
            // Decisions are registered under this load's request id only when the context is both
            // valid and non-empty.
            if (sirius.isValid() && !sirius.isEmpty()) {
                TrackingManager.getInstance().registerSiriusDecisions(requestInfo.getRequestId(), sirius);
            }
        }

        void start() {
            List<AdCodeBitConfig> bidding = new ArrayList<>();
            List<AdCodeBitConfig> waterfall = new ArrayList<>();
            for (AdCodeBitConfig bit : ConfigHelper.getInstance().getAdCodeBitConfigs(request.spaceId)) {
                // Code bits whose network has no type or is not initialised never enter the queue
                // and do not count in attempts.
                if (bit.getAdNetworkType() == null || !ConfigHelper.getInstance().isAdNetworkInitialized(bit.getAdNetworkType())) {
                    report(SdkStatusEvent.DIRICHLET_AD_CODEBIT_SKIPPED, bit, "reason", "network_not_initialized");
                    continue;
                }
                (bit.getBiddingType() == BiddingType.RTB ? bidding : waterfall).add(bit);
            }
            // Waterfall order is level ascending, then price descending. For example, (level 1,
            // 50), (level 2, 100) and (level 1, 80) run as 80, 50, 100.
            Collections.sort(waterfall, (a, b) -> a.getLevel() != b.getLevel()
                    ? Integer.compare(a.getLevel(), b.getLevel()) : Long.compare(b.getPrice(), a.getPrice()));
            pending.addAll(bidding);
            pending.addAll(waterfall);
            attempts = pending.size();
            // With nothing to load, finish runs at once and reports ERROR_NO_AD with the default
            // lastError.
            if (pending.isEmpty()) {
                finish();
                return;
            }
            Map<String, Object> params = new HashMap<>();
            TrackingManager.putRequestIdAliases(params, requestInfo.getRequestId());
            params.put("ad_space_id", request.spaceId);
            if (!bidding.isEmpty()) {
                TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_RTB_START, params);
            }
            if (!waterfall.isEmpty()) {
                TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_WATERFALL_START, params);
            }
            // One deadline covers the whole load: the larger of the RTB and waterfall timeouts,
            // for example 3000 and 5000 give 5000 ms. finish() then ranks whatever has filled.
            long timeout = spaceConfig == null ? 30000 : Math.max(spaceConfig.getRtbTimeout(), spaceConfig.getWaterfallTimeout());
            handler.postDelayed(this::finish, timeout);
            // next() is posted rather than called directly, so the queue starts on the main looper
            // even when start() runs on the config callback's thread.
            handler.post(this::next);
        }

        /** Starts code bits while fewer than the space's concurrent count are running. */
        void next() {
            // The cap on loads in flight at once; it falls back to 5 without a space config.
            int concurrent = spaceConfig == null ? 5 : spaceConfig.getConcurrentCount();
            while (!done && running < concurrent && !pending.isEmpty()) {
                AdCodeBitConfig bit = pending.poll();
                // A waterfall code bit is skipped only when it is strictly cheaper than the best
                // waterfall ad already filled. If an 80 filled, a pending 50 is skipped but
                // another 80 still loads; RTB code bits are never skipped.
                if (bit.getBiddingType() != BiddingType.RTB && bit.getPrice() < bestWaterfallPrice()) {
                    report(SdkStatusEvent.DIRICHLET_AD_CODEBIT_SKIPPED, bit, "reason", "lower_than_filled");
                    continue;
                }
                AdLoadRunnable<T> runnable = build(bit);
                // A code bit without an adapter is dropped without raising running, so the loop
                // goes straight on to the next one.
                if (runnable == null) {
                    continue;
                }
                running++;
                final long started = System.currentTimeMillis();
                report(SdkStatusEvent.DIRICHLET_AD_CODEBIT_REQUEST_START, bit);
                // the networks build some ads (banner, interstitial) on the activity
                Activity activity = activityRef.get();
                // Each answer is posted to this Load's handler, so running, filled and lastError
                // change only on the main looper, even when a network answers synchronously or on
                // another thread.
                runnable.start(activity, request, new IAdIpc.IAdLoadListener<T>() {
                    @Override
                    public void onLoadSuccess(List<T> ads) {
                        handler.post(() -> {
                            running--;
                            int count = 0;
                            for (T ad : ads) {
                                if (ad == null) {
                                    continue;
                                }
                                // Every ad is bound to its code bit and request before anything
                                // else, including ads that are about to be destroyed.
                                ad.bind(bit, request, requestInfo);
                                // An ad arriving after finish is destroyed rather than added, so
                                // the listener never sees an ad outside the ranking.
                                if (done) {
                                    ad.destroy();
                                    continue;
                                }
                                filled.add(ad);
                                filledBits.add(bit);
                                count++;
                            }
                            report(SdkStatusEvent.DIRICHLET_AD_CODEBIT_REQUEST_SUCCESS, bit, "count", count,
                                    "delay", System.currentTimeMillis() - started);
                            // A success with no usable ads counts as a failure for the error
                            // message.
                            if (count == 0) {
                                lastError = bit.getAdNetworkType().getName() + ": no ad";
                            }
                            afterOne();
                        });
                    }

                    @Override
                    public void onLoadFail(int code, String msg) {
                        handler.post(() -> {
                            running--;
                            lastError = bit.getAdNetworkType().getName() + ": " + code + " " + msg;
                            // The adapter's timeout code is reported as its own event; any other
                            // code is a plain request failure.
                            report(code == AdLoadRunnable.CODE_TIMEOUT ? SdkStatusEvent.DIRICHLET_AD_CODEBIT_LOAD_TIMEOUT
                                            : SdkStatusEvent.DIRICHLET_AD_CODEBIT_REQUEST_FAIL, bit,
                                    "error_code", code, "error_msg", msg, "delay", System.currentTimeMillis() - started);
                            afterOne();
                        });
                    }
                });
            }
            // This check ends the load when every code bit was skipped, failed to build or has
            // answered; otherwise the timeout or a later answer ends it.
            if (!done && running == 0 && pending.isEmpty()) {
                finish();
            }
        }

        /**
         * Each answer frees one slot, so the queue continues, unless finish already ran.
         */
        void afterOne() {
            if (!done) {
                next();
            }
        }

        /**
         * Only filled waterfall ads count. With none filled the result is Long.MIN_VALUE, so no
         * code bit is skipped.
         */
        long bestWaterfallPrice() {
            long best = Long.MIN_VALUE;
            for (AdCodeBitConfig bit : filledBits) {
                if (bit.getBiddingType() != BiddingType.RTB) {
                    best = Math.max(best, bit.getPrice());
                }
            }
            return best;
        }

        @SuppressWarnings("unchecked")
        AdLoadRunnable<T> build(AdCodeBitConfig bit) {
            AdNetworkType type = bit.getAdNetworkType();
            // The adapter is found by name: a network named N loading kind "Banner" needs the
            // class <adapter package>.TapNBannerLoadRunnable with a no-argument constructor.
            String className = AdNetworkCapabilityDetector.getAdapterPackageName(type) + ".Tap" + type.getName() + kind + "LoadRunnable";
            try {
                AdLoadRunnable<T> runnable = (AdLoadRunnable<T>) Class.forName(className).getDeclaredConstructor().newInstance();
                runnable.config = bit;
                report(SdkStatusEvent.DIRICHLET_AD_CODEBIT_BUILD_SUCCESS, bit);
                return runnable;
            } catch (Throwable e) {
                lastError = type.getName() + ": no " + kind + " adapter";
                report(SdkStatusEvent.DIRICHLET_AD_CODEBIT_BUILD_FAIL, bit, "error_msg", className);
                return null;
            }
        }

        /**
         * Reached by the timeout, by next() once nothing is left, or from start() with an empty
         * queue; the done check makes only the first call count.
         */
        void finish() {
            if (done) {
                return;
            }
            done = true;
            // Drops the pending timeout or next() posts, so neither runs once the result is
            // decided.
            handler.removeCallbacksAndMessages(null);
            Map<String, Object> params = new HashMap<>();
            TrackingManager.putRequestIdAliases(params, requestInfo.getRequestId());
            params.put("ad_space_id", request.spaceId);
            params.put("fill_count", filled.size());
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_RTB_COMPLETE, params);
            // The fill count is reported before ranking, so it includes ads that later lose.
            TrackingManager.getInstance().sendRequestFillEvent(requestInfo, filled.size());
            if (filled.isEmpty()) {
                params.put("error_code", ERROR_NO_AD);
                params.put("error_msg", lastError);
                TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_ADS_ON_LOAD_FAIL, params);
                result.onError(ERROR_NO_AD, "no ad: " + lastError);
                return;
            }
            List<BiddingUtil.Candidate> candidates = new ArrayList<>();
            for (int i = 0; i < filled.size(); i++) {
                T ad = filled.get(i);
                AdCodeBitConfig bit = filledBits.get(i);
                // Each ad learns its fill order index and the total code bits tried, for example 2
                // of 5.
                ad.setAttempt(i, attempts);
                candidates.add(new BiddingUtil.Candidate(ad.getBiddingPrice(), bit.getAdNetworkType().getName(),
                        bit.getBiddingType().getValue(), bit.getLevel()));
            }
            // rank returns indices into candidates (and so into filled and filledBits), best
            // first.
            List<Integer> order = BiddingUtil.rank(candidates);
            // For example, 4 filled feed ads with an ads count of 3 give 3 winners, and 2 filled
            // ads give 2; single-ad kinds always keep 1.
            int winners = multiple ? Math.min(order.size(), spaceConfig == null ? 1 : spaceConfig.getAdsCount()) : 1;
            long firstPrice = candidates.get(order.get(0)).price;
            String firstBidder = candidates.get(order.get(0)).network;
            // The price behind the winners is that of the best loser. With 4 filled and 3 winners
            // it is the 4th ranked ad's price; with no loser it is 0 and the bidder is "".
            long secondPrice = winners < order.size() ? candidates.get(order.get(winners)).price : 0;
            String secondBidder = winners < order.size() ? candidates.get(order.get(winners)).network : "";
            List<T> won = new ArrayList<>();
            for (int rank = 0; rank < order.size(); rank++) {
                int index = order.get(rank);
                T ad = filled.get(index);
                long price = candidates.get(index).price;
                // Every ad, winner or loser, gets its own price plus the top and runner-up prices.
                ad.setPrices(price, firstPrice, secondPrice);
                Map<String, Object> fields = ad.trackingParams();
                fields.put("rank", rank);
                if (rank < winners) {
                    // Winners are told the price behind them, their own price and the bidder who
                    // set that price.
                    ad.innerWin(secondPrice, price, secondBidder);
                    TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_CODEBIT_WIN, fields);
                    won.add(ad);
                } else {
                    // Losers are told the top price and its bidder, then destroyed, so only the
                    // winners stay alive.
                    ad.innerLoss(firstPrice, LOSS_REASON_PRICE, firstBidder);
                    TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_CODEBIT_LOSS, fields);
                    ad.destroy();
                }
            }
            params.put("price", firstPrice);
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_FILL, params);
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_ADS_ON_LOAD_SUCCESS, params);
            // Winners arrive in rank order, so a single-ad kind's ads.get(0) is the top-ranked ad.
            result.onLoad(won);
        }

        void report(SdkStatusEvent event, AdCodeBitConfig bit, Object... extra) {
            Map<String, Object> params = bit.toMap(requestInfo);
            TrackingManager.putRequestIdAliases(params, requestInfo.getRequestId());
            params.put("ad_space_type", spaceType.getName());
            // extra holds key, value pairs; a trailing key without a value is ignored, and
            // non-string keys become strings.
            for (int i = 0; i + 1 < extra.length; i += 2) {
                params.put(String.valueOf(extra[i]), extra[i + 1]);
            }
            TrackingManager.getInstance().reportStatusEvent(event, params);
        }
    }
}
