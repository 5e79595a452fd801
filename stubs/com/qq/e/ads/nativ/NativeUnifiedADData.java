package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.StandInAd;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for one GDT self-rendered ad, built from the position id (an id containing "app" is an
 * app ad, one containing "video" a video ad). Bound to the app's views, it counts the exposure when
 * the container is attached and a click on any bound view; its video plays for a second.
 */
public class NativeUnifiedADData extends StandInAd {

    private NativeADEventListener eventListener;
    private DownloadConfirmListener downloadConfirmListener;
    private int appStatus;

    NativeUnifiedADData(String posId) {
        super(posId);
    }

    /**
     * A fixed text built from the position id in this stub, while the SDK returns the title of the
     * ad it fetched.
     */
    public String getTitle() {
        return "GDT ad " + posId;
    }

    public String getDesc() {
        return "A self-rendered GDT ad";
    }

    public String getIconUrl() {
        return "https://img.example/gdt_icon.png";
    }

    public String getImgUrl() {
        return "https://img.example/gdt_image.png";
    }

    public List<String> getImgList() {
        return Arrays.asList(getImgUrl());
    }

    public int getPictureWidth() {
        return 1280;
    }

    public int getPictureHeight() {
        return 720;
    }

    public int getAppScore() {
        return 4;
    }

    public boolean isAppAd() {
        return posId.contains("app");
    }

    /** 2 for a video ad, 1 for an image. */
    public int getAdPatternType() {
        return posId.contains("video") ? 2 : 1;
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return isAppAd() ? new NativeUnifiedADAppMiitInfo("GDT app " + posId) : null;
    }

    /** 0 not downloaded. */
    public int getAppStatus() {
        return appStatus;
    }

    /**
     * Always 0 in this stub, since nothing downloads, while the SDK reports the app download's
     * progress.
     */
    public int getProgress() {
        return 0;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> creativeViews) {
        // GDT's ad mark, where the app asks or else at the bottom right
        container.addView(StandIn.adView(context, "广告"), logoParams != null ? logoParams
                : new FrameLayout.LayoutParams(80, 40, android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT));
        View.OnClickListener click = v -> {
            NativeADEventListener l = eventListener;
            if (l instanceof NativeADEventListenerWithClickInfo) {
                ((NativeADEventListenerWithClickInfo) l).onADClicked(v);
            } else if (l != null) {
                l.onADClicked();
            }
        };
        for (List<View> views : Arrays.asList(clickViews, creativeViews)) {
            if (views != null) {
                for (View view : views) {
                    view.setOnClickListener(click);
                }
            }
        }
        // counted once on screen, after the app has set its event listener
        container.setOnAttached(() -> StandIn.MAIN.post(() -> {
            if (eventListener != null) {
                eventListener.onADExposed();
            }
        }));
    }

    /** Plays the video in the media view; without one (the app shows no media), nothing plays. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        if (mediaView == null) {
            return;
        }
        mediaView.addView(StandIn.adView(mediaView.getContext(), "GDT video " + posId));
        if (listener == null) {
            return;
        }
        StandIn.MAIN.post(() -> {
            listener.onVideoInit();
            listener.onVideoLoaded(1);
            listener.onVideoReady();
            listener.onVideoStart();
        });
        StandIn.MAIN.postDelayed(listener::onVideoCompleted, 1000);
    }

    /**
     * Only changes the status in this stub, since there is no download to pause or resume.
     */
    public void pauseAppDownload() {
        appStatus = 32;
    }

    public void resumeAppDownload() {
        appStatus = 4;
    }
}
