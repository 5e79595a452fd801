package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Pangle stand-in's other ads (express, full-screen video, feed, splash), built from the
 * request's code id: its last "_"-separated part, when a number, is the ad's price (else 100),
 * "app" in it makes an app ad and "video" a video ad. Shows call back in order and draw a plain
 * view; win and loss notices are kept in the order they arrive.
 */
public final class StandInAds {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static final List<String> NOTICES = Collections.synchronizedList(new ArrayList<>());

    private StandInAds() {
    }

    static long price(String codeId) {
        String last = codeId == null ? "" : codeId.substring(codeId.lastIndexOf('_') + 1);
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return 100;
        }
    }

    static void notice(String kind, String codeId, Double price) {
        NOTICES.add(kind + ":" + codeId + ":" + price);
    }

    static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(220, 60, 40));
        view.setMinHeight(120);
        return view;
    }

    /** Error code of a load that gets no ad, or 0. */
    static int loadError(AdSlot slot) {
        if (!TTAdSdk.isInitSuccess()) {
            return 40000;
        }
        if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
            return 40004;
        }
        return slot.getCodeId().contains("nofill") ? 20001 : 0;
    }

    /** What every ad of this stand-in offers. */
    public abstract static class Ad implements TTClientBidding {
        final AdSlot slot;
        final String requestId = UUID.randomUUID().toString();
        final long expiration = System.currentTimeMillis() + 3600 * 1000L;
        TTAppDownloadListener downloadListener;

        Ad(AdSlot slot) {
            this.slot = slot;
        }

        public Map<String, Object> getMediaExtraInfo() {
            Map<String, Object> info = new HashMap<>();
            info.put("code_id", slot.getCodeId());
            info.put("request_id", requestId);
            info.put("price", price(slot.getCodeId()));
            return info;
        }

        public void setDownloadListener(TTAppDownloadListener listener) {
            this.downloadListener = listener;
        }

        @Override
        public void win(Double auctionPrice) {
            notice("win", slot.getCodeId(), auctionPrice);
        }

        @Override
        public void loss(Double auctionPrice, String lossReason, String winBidder) {
            notice("loss", slot.getCodeId(), auctionPrice);
        }

        public void destroy() {
        }
    }

    /** Rendered into a plain view; shown once the view is attached. */
    public static final class ExpressAd extends Ad implements TTNativeExpressAd {
        private final Context context;
        private final FrameLayout view;
        private ExpressAdInteractionListener listener;
        private boolean rendered;
        private boolean shown;

        ExpressAd(Context context, AdSlot slot) {
            super(slot);
            this.context = context;
            view = new FrameLayout(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    show();
                }
            };
        }

        private void show() {
            if (rendered && !shown && view.isAttachedToWindow() && listener != null) {
                shown = true;
                listener.onAdShow(view, 1);
            }
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        }

        @Override
        public void render() {
            MAIN.post(() -> {
                if (rendered) {
                    return;
                }
                View content = StandInAds.view(context, "CSJ express " + slot.getCodeId());
                content.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(v, 1);
                    }
                });
                view.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
                rendered = true;
                if (listener != null) {
                    listener.onRenderSuccess(view, 320, 50);
                }
                show();
            });
        }

        @Override
        public View getExpressAdView() {
            return view;
        }
    }

    /** Plays through when shown: shown, video complete, closed. */
    public static final class FullScreenVideo extends Ad implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        FullScreenVideo(AdSlot slot) {
            super(slot);
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            final FullScreenVideoAdInteractionListener l = listener;
            // All three callbacks fire together in one main-thread task with no video shown,
            // unlike Pangle, which opens its own full-screen player and reports completion when
            // the video ends.
            MAIN.post(() -> {
                if (l != null) {
                    l.onAdShow();
                    l.onVideoComplete();
                    l.onAdClose();
                }
            });
        }

        @Override
        public long getExpirationTimestamp() {
            return expiration;
        }
    }

    /** A feed ad the app renders: exposure when its container is attached, clicks on its views. */
    public static final class FeedAd extends Ad implements TTFeedAd {
        private final Context context;
        private VideoAdListener videoListener;

        FeedAd(Context context, AdSlot slot) {
            super(slot);
            this.context = context;
        }

        private boolean isApp() {
            return slot.getCodeId().contains("app");
        }

        private boolean isVideo() {
            return slot.getCodeId().contains("video");
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(100, 100, "https://img.example/csj_icon.png");
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(1280, 720, "https://img.example/csj_image.png"));
        }

        @Override
        public String getTitle() {
            return "CSJ ad " + slot.getCodeId();
        }

        @Override
        public String getDescription() {
            return "A self-rendered CSJ ad";
        }

        @Override
        public long getAppSize() {
            return isApp() ? 2048 * 1024L : 0;
        }

        @Override
        public int getInteractionType() {
            return isApp() ? 4 : 3;
        }

        @Override
        public int getImageMode() {
            return isVideo() ? 5 : 3;
        }

        @Override
        public int getAppScore() {
            return 4;
        }

        @Override
        public ComplianceInfo getComplianceInfo() {
            if (!isApp()) {
                return null;
            }
            return new ComplianceInfo() {
                @Override
                public String getAppName() {
                    return "CSJ app " + slot.getCodeId();
                }

                @Override
                public String getAppVersion() {
                    return "1.0.0";
                }

                @Override
                public String getDeveloperName() {
                    return "CSJ app developer";
                }

                @Override
                public String getPrivacyUrl() {
                    return "https://csj.example/privacy";
                }

                @Override
                public String getFunctionDescUrl() {
                    return "https://csj.example/description";
                }

                @Override
                public String getPermissionUrl() {
                    return "https://csj.example/permissions";
                }
            };
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        @Override
        public Bitmap getAdLogo() {
            Bitmap logo = Bitmap.createBitmap(32, 14, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.GRAY);
            return logo;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> imageViews, List<View> clickViews,
                                               List<View> creativeViews, List<View> directDownloadViews, View dislikeView,
                                               AdInteractionListener listener) {
            List<View> creatives = new ArrayList<>();
            for (List<View> views : Arrays.asList(creativeViews, directDownloadViews)) {
                if (views != null) {
                    creatives.addAll(views);
                }
            }
            bind(container, clickViews, creatives, listener);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               AdInteractionListener listener) {
            bind(container, clickViews, creativeViews, listener);
        }

        private void bind(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
            for (List<View> views : Arrays.asList(clickViews, creativeViews)) {
                if (views == null) {
                    continue;
                }
                boolean creative = views == creativeViews;
                for (View v : views) {
                    v.setOnClickListener(clicked -> {
                        if (creative) {
                            listener.onAdCreativeClick(clicked, this);
                        } else {
                            listener.onAdClicked(clicked, this);
                        }
                    });
                }
            }
            if (container.isAttachedToWindow()) {
                MAIN.post(() -> listener.onAdShow(this));
            } else {
                container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        listener.onAdShow(FeedAd.this);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        }

        @Override
        public void setVideoAdListener(VideoAdListener listener) {
            this.videoListener = listener;
        }

        @Override
        public View getAdView() {
            if (!isVideo()) {
                return null;
            }
            final VideoAdListener l = videoListener;
            if (l != null) {
                MAIN.post(() -> {
                    l.onVideoLoad(this);
                    l.onVideoAdStartPlay(this);
                });
                MAIN.postDelayed(() -> {
                    l.onProgressUpdate(1000, 1000);
                    l.onVideoAdComplete(this);
                }, 1000);
            }
            // This stub returns a plain text view with no player; its load, start, progress and
            // completion callbacks come from fixed posts, now and a second later, not from
            // playback as in Pangle's feed video view.
            return StandInAds.view(context, "CSJ video " + slot.getCodeId());
        }

        @Override
        public TTImage getVideoCoverImage() {
            return isVideo() ? new TTImage(1280, 720, "https://img.example/csj_cover.png") : null;
        }

        @Override
        public DownloadStatusController getDownloadStatusController() {
            // Always null in this stub, while Pangle gives app ads a controller for their
            // download.
            return null;
        }
    }

    /** Shown in the app's container for three seconds, or until skipped. */
    public static final class SplashAd extends Ad implements CSJSplashAd {
        private SplashAdListener listener;
        private boolean closed;

        SplashAd(AdSlot slot) {
            super(slot);
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void showSplashView(ViewGroup container) {
            FrameLayout root = new FrameLayout(container.getContext());
            View content = StandInAds.view(container.getContext(), "CSJ splash " + slot.getCodeId());
            content.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSplashAdClick(this);
                }
            });
            root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View skip = StandInAds.view(container.getContext(), "跳过");
            skip.setOnClickListener(v -> close(container, root, 1));
            root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
            container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onSplashAdShow(this);
            }
            MAIN.postDelayed(() -> close(container, root, 2), 3000);
        }

        private void close(ViewGroup container, View root, int type) {
            if (closed) {
                return;
            }
            closed = true;
            container.removeView(root);
            if (listener != null) {
                listener.onSplashAdClose(this, type);
            }
        }
    }

    static List<TTNativeExpressAd> expressAds(Context context, AdSlot slot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.getAdCount(); i++) {
            ads.add(new ExpressAd(context, slot));
        }
        return ads;
    }

    static List<TTFeedAd> feedAds(Context context, AdSlot slot) {
        List<TTFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.getAdCount(); i++) {
            ads.add(new FeedAd(context, slot));
        }
        return ads;
    }
}
