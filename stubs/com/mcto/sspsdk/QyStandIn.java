package com.mcto.sspsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The iQIYI stand-in's ads, built from the request's code id: its last "_"-separated part, when
 * a number, is the ad's price (else 100); a code id containing "nofill" gets no ad. Shows call
 * back in order and draw a plain view.
 */
final class QyStandIn {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long VIDEO_MS = 1000;

    private QyStandIn() {
    }

    static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 150, 80));
        view.setMinHeight(120);
        return view;
    }

    /** Base of the ads: extras, validity, release. */
    abstract static class Ad implements IQyAd {
        final String codeId;
        final QyAdSlot slot;
        final Map<String, String> extra = new HashMap<>();
        boolean destroyed;

        Ad(QyAdSlot slot) {
            this.slot = slot;
            this.codeId = slot.getCodeId();
            extra.put("impressionId", UUID.randomUUID().toString());
            String last = codeId.substring(codeId.lastIndexOf('_') + 1);
            extra.put("price", last.matches("\\d+") ? last : "100");
        }

        @Override
        public Map<String, String> getAdExtra() {
            return extra;
        }

        @Override
        public boolean isValid() {
            return !destroyed;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    static final class Native implements IQYNative {
        private final Context context;

        Native(Context context) {
            this.context = context;
        }

        private interface Fill {
            void run(int code, String msg);
        }

        /** Posts the load; false with the error given when the slot gets no ad. */
        private boolean error(QyAdSlot slot, Fill onError) {
            if (!QySdk.isInitialised()) {
                onError.run(1002, "sdk not init");
                return true;
            }
            if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
                onError.run(1003, "code id is empty");
                return true;
            }
            if (slot.getCodeId().contains("nofill")) {
                onError.run(2001, "no ad");
                return true;
            }
            return false;
        }

        @Override
        public void loadBannerAd(QyAdSlot slot, BannerAdListener listener) {
            MAIN.post(() -> {
                if (!error(slot, listener::onError)) {
                    listener.onBannerAdLoad(new Banner(context, slot));
                }
            });
        }

        @Override
        public void loadFullScreenAd(QyAdSlot slot, FullScreenAdListener listener) {
            MAIN.post(() -> {
                if (!error(slot, listener::onError)) {
                    listener.onFullScreenAdLoad(new FullScreen(slot));
                }
            });
        }

        @Override
        public void loadNativeAd(QyAdSlot slot, QYNativeAdListener listener) {
            MAIN.post(() -> {
                if (!error(slot, listener::onError)) {
                    List<IQyNativeAd> ads = new ArrayList<>();
                    for (int i = 0; i < slot.getAdCount(); i++) {
                        ads.add(new NativeAd(context, slot));
                    }
                    listener.onNativeAdLoad(ads);
                }
            });
        }

        @Override
        public void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener) {
            MAIN.post(() -> {
                if (!error(slot, listener::onError)) {
                    listener.onRewardVideoAdLoad(new RewardVideo(slot));
                }
            });
        }

        @Override
        public void loadSplashAd(QyAdSlot slot, SplashAdListener listener) {
            MAIN.post(() -> {
                if (!error(slot, listener::onError)) {
                    listener.onSplashAdLoad(new Splash(context, slot));
                }
            });
        }
    }

    /** Shown once attached; closes from its close mark. */
    static final class Banner extends Ad implements IQyBanner {
        private final FrameLayout view;
        private IAdInteractionListener listener;

        Banner(Context context, QyAdSlot slot) {
            super(slot);
            view = new FrameLayout(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (listener != null) {
                        listener.onRenderSuccess();
                        listener.onAdShow();
                    }
                }
            };
            View content = QyStandIn.view(context, "iQIYI banner " + codeId);
            content.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClick();
                }
            });
            view.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
            View close = QyStandIn.view(context, "×");
            close.setOnClickListener(v -> {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (listener != null) {
                    listener.onAdClose();
                }
            });
            view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
        }

        @Override
        public void setBannerInteractionListener(IAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public View getBannerView() {
            return view;
        }
    }

    /** A dialog: shown, video complete after a second, closed from its close mark. */
    static final class FullScreen extends Ad implements IQyFullScreenAd {
        private AdInteractionListener listener;

        FullScreen(QyAdSlot slot) {
            super(slot);
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showAd(Activity activity) {
            Dialog dialog = new Dialog(activity);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            View close = QyStandIn.view(activity, "×");
            close.setOnClickListener(v -> dialog.dismiss());
            content.addView(close);
            View ad = QyStandIn.view(activity, "iQIYI interstitial " + codeId);
            ad.setOnClickListener(v -> listener.onAdClick());
            content.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            dialog.setContentView(content);
            dialog.setOnDismissListener(d -> listener.onAdClose());
            dialog.show();
            listener.onAdShow();
            MAIN.postDelayed(() -> {
                if (dialog.isShowing()) {
                    listener.onVideoComplete();
                }
            }, VIDEO_MS);
        }
    }

    /** Opens the full-screen activity: shown, the video completes after a second and the reward follows. */
    static final class RewardVideo extends Ad implements IQyRewardVideoAd {
        private IAdInteractionListener listener;
        private boolean shown;

        RewardVideo(QyAdSlot slot) {
            super(slot);
        }

        @Override
        public boolean isValid() {
            return !shown && super.isValid();
        }

        @Override
        public void setRewardVideoAdInteractionListener(IAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            if (!isValid()) {
                MAIN.post(() -> listener.onVideoError(3001, "ad is not valid"));
                return;
            }
            shown = true;
            QyAdActivity.start(activity, new QyAdActivity.Screen() {
                @Override
                public View create(Activity screen) {
                    View view = QyStandIn.view(screen, "iQIYI reward video " + codeId);
                    view.setOnClickListener(v -> listener.onAdClick());
                    return view;
                }

                @Override
                public void onShown(Activity screen) {
                    listener.onAdShow();
                    MAIN.postDelayed(() -> {
                        if (!screen.isFinishing()) {
                            listener.onVideoComplete();
                            HashMap<String, Object> info = new HashMap<>();
                            info.put("rewardAmount", slot.getRewardAmount());
                            info.put("rewardTips", slot.getRewardTips());
                            listener.onRewardVerify(info);
                        }
                    }, VIDEO_MS);
                }

                @Override
                public void onClosed() {
                    listener.onAdClose();
                }
            });
        }
    }

    /** Its view counts down three seconds once attached, then times over; skip closes it early. */
    static final class Splash extends Ad implements IQySplash {
        private final FrameLayout view;
        private IAdInteractionListener listener;
        private boolean over;

        Splash(Context context, QyAdSlot slot) {
            super(slot);
            view = new FrameLayout(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (listener != null) {
                        listener.onAdShow();
                    }
                    MAIN.postDelayed(() -> end(false), 3000);
                }
            };
            View content = QyStandIn.view(context, "iQIYI splash " + codeId);
            content.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClick();
                }
            });
            view.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View skip = QyStandIn.view(context, "跳过");
            skip.setOnClickListener(v -> end(true));
            view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
        }

        private void end(boolean skipped) {
            if (over) {
                return;
            }
            over = true;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (listener != null) {
                if (skipped) {
                    listener.onAdSkip();
                } else {
                    listener.onAdTimeOver();
                }
            }
        }

        @Override
        public void setSplashInteractionListener(IAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public View getSplashView() {
            return view;
        }
    }

    /** Bound to the app's views, counts the exposure when attached and clicks on them. */
    static final class NativeAd extends Ad implements IQyNativeAd {
        private final Context context;
        private IQyVideoAdListener videoListener;

        NativeAd(Context context, QyAdSlot slot) {
            super(slot);
            this.context = context;
        }

        @Override
        public IQyAppComplianceInfo getAppComplianceInfo() {
            if (getClickThroughType() != 11) {
                return null;
            }
            return new IQyAppComplianceInfo() {
                @Override
                public String getAppName() {
                    return "iQIYI app " + codeId;
                }

                @Override
                public Map<String, String> getAllInfoKV() {
                    Map<String, String> kv = new LinkedHashMap<>();
                    kv.put("包体大小", "2048K");
                    kv.put("版本", "1.0.0");
                    kv.put("开发者", "iQIYI app developer");
                    kv.put("隐私条款", "https://iqy.example/privacy");
                    kv.put("权限列表", "https://iqy.example/permissions");
                    kv.put("应用功能", "https://iqy.example/description");
                    return kv;
                }
            };
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView,
                                               IQyNativeAdInteractionListener listener) {
            for (List<View> views : Arrays.asList(clickViews, creativeViews)) {
                if (views == null) {
                    continue;
                }
                boolean button = views == creativeViews;
                for (View v : views) {
                    v.setOnClickListener(clicked -> {
                        if (button) {
                            listener.onAdButtonClick(clicked, this);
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
                        listener.onAdShow(NativeAd.this);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        }

        @Override
        public void setDownloadListener(IQyAppDownloadListener listener) {
        }

        @Override
        public void setAppVideoAdListener(IQyVideoAdListener listener) {
            this.videoListener = listener;
        }

        @Override
        public QyImage getIcon() {
            return new QyImage("https://img.example/iqy_icon.png");
        }

        @Override
        public QyImage getCoverImage() {
            return new QyImage("https://img.example/iqy_cover.png");
        }

        @Override
        public String getTitle() {
            return "iQIYI ad " + codeId;
        }

        @Override
        public String getDspName() {
            return "iQIYI";
        }

        @Override
        public int getClickThroughType() {
            return codeId.contains("app") ? 11 : 0;
        }

        @Override
        public View getAdView() {
            if (!codeId.contains("video")) {
                return null;
            }
            View video = QyStandIn.view(context, "iQIYI video " + codeId);
            IQyVideoAdListener l = videoListener;
            if (l != null) {
                MAIN.post(() -> {
                    l.onVideoLoad(this);
                    l.onVideoAdStartPlay(this);
                });
                MAIN.postDelayed(() -> l.onVideoAdComplete(this), VIDEO_MS);
            }
            return video;
        }
    }
}
