/*
 * Shows a GDT native ad as a full-screen reward page and forwards its events to the wrapping ad
 * object and to a DirichletRewardFragment. onCreate reads a track id and ad info from the intent,
 * then looks up the ad object in the static TapGDTRewardNativeInnerAd.map by that id. It then
 * attaches the fragment and waits for the fragment's view before binding the ad, since binding
 * needs the fragment's media slot and creative views. onDestroy tears everything down in a fixed
 * order, but keeps the ad, its data and its map entry when the activity is only being recreated
 * for a configuration change.
 */
package com.tapsdk.tapad.lib_gdtadapter.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.game.usdk.plugin.ad.tapadn.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.group.views.DirichletRewardFragment;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTRewardNativeInnerAd;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DirichletGDTRewardActivity extends AppCompatActivity {

    /**
     * Set in onCreate; ad and adData stay null if the activity finishes early, and the later null
     * checks rely on that.
     */
    DirichletAdInfo adInfo;
    TapGDTRewardNativeInnerAd ad;
    NativeUnifiedADData adData;
    String trackId;
    DirichletRewardFragment fragment;

    /**
     * Kept so onDestroy can unregister exactly this instance.
     */
    FragmentManager.FragmentLifecycleCallbacks callback;
    /**
     * Created in registerAdInteraction and detached from its parent in onDestroy.
     */
    private MediaView mediaView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null means the saved bundle is not handed to the superclass restore step.
        super.onCreate(null);
        // Full-screen flag plus layout-behind-system-bars flags and a transparent navigation bar
        // give an edge-to-edge page.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // 从 intent 中获取必要的数据
        trackId = getIntent().getStringExtra("track_id");

        // instanceof also rejects a missing extra (null), so finish() runs before anything else is
        // set up.
        Serializable sIns = getIntent().getSerializableExtra("dirichlet_ad_info");
        if (!(sIns instanceof DirichletAdInfo)) {
            DirichletADLogger.e("找不到 gdt reward info");
            finish();
            return;
        }
        
        // 安全获取 TapGDTRewardNativeInnerAd，避免NullPointerException
        try {
            // A missing map entry makes the chained get() throw, which lands in the catch and
            // finishes the activity instead of crashing.
            ad = TapGDTRewardNativeInnerAd.map.get(trackId).get();
        } catch (Exception e) {
            android.util.Log.e("TapAD", "activity 中无法找到gdt激励原生数据", e);
            finish();
            return;
        }
        
        // 设置数据
        adInfo = (DirichletAdInfo) sIns;

        // The layout must exist before the fragment transaction that targets
        // dirichlet_reward_ad_container.
        setContentView(R.layout.dirichlet_gdt_reward_activity);

        // 检查广告对象是否可用
        if (ad != null) {
            adData = ad.ad;
            
            // 仅当 savedInstanceState != null 才需要从 fragment manager 查找，
            // 否则就是额外创建
            if (savedInstanceState != null) {
                // After recreation the fragment may already be in the container; reusing it avoids
                // stacking a second copy.
                fragment = (DirichletRewardFragment) getSupportFragmentManager().findFragmentById(R.id.dirichlet_reward_ad_container);
            }

            // replace() then commit() is asynchronous, so the fragment's view does not exist yet
            // when init runs below.
            if (fragment == null) {
                fragment = new DirichletRewardFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.dirichlet_reward_ad_container, fragment)
                        .commit();
            }
            fragment.init(trackId, adInfo);
            
            // 注册fragment回调监听onViewCreated事件
            callback = new FragmentManager.FragmentLifecycleCallbacks() {
                // The ad is bound only once the fragment's view exists, because
                // registerAdInteraction uses the fragment's creative views and media slot.
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                    // 在Fragment视图创建完成后，注册广告交互
                    registerAdInteraction();
                }
            };
            // Non-recursive registration: this fires for every fragment managed directly by this
            // activity, not only the reward fragment.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, false);
        } else {
            // Reached when the map entry holds nothing, so there is no ad data to show.
            android.util.Log.e("TapAD", "ad 为空，无法获取 adData");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under the same keys as the intent extras.
        outState.putString("track_id", trackId);
        outState.putSerializable("dirichlet_ad_info", adInfo);
    }

    /**
     * Called from the fragment view callback. It creates a full-size MediaView for the fragment,
     * binds the ad data to the container and to the media view, and installs listeners that relay
     * video and ad events.
     */
    private void registerAdInteraction() {
        // 安全检查，确保adData和ad不为空
        if (adData == null) {
            android.util.Log.e("TapAD", "adData 为空，无法注册广告交互");
            return;
        }
        if (ad == null) {
            android.util.Log.e("TapAD", "ad 为空，无法注册广告交互");
            return;
        }
        
        // 创建 MediaView 并交给 fragment
        mediaView = new MediaView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mediaView.setLayoutParams(params);
        // The fragment places the MediaView in its own layout; the ad data is bound to it
        // afterwards.
        fragment.setMediaView(mediaView);

        // A cover image is set only when the ad supplies one.
        if (adData.getImgUrl() != null) {
            fragment.setBackImageView(adData.getImgUrl());
        }

        // The container view must be a NativeAdContainer. Layout params are null, and the
        // fragment's creative view list is passed for both view-list arguments.
        adData.bindAdToView(this, (NativeAdContainer) this.findViewById(R.id.dirichlet_reward_ad_container),
                null,
                fragment.getCreativeViews(),
                fragment.getCreativeViews()
        );

        // Video autoplays with sound under every autoplay policy, shows a cover image and progress
        // bar, and gives the user no playback controls.
        adData.bindMediaView(mediaView, new VideoOption.Builder().setAutoPlayMuted(false)
                        .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                        .setNeedCoverImage(true)
                        .setNeedProgressBar(true)
                        .setEnableUserControl(false)
                        .build(),
                new NativeADMediaListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady() {

            }

            @Override
            public void onVideoLoaded(int i) {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoCompleted() {
                // When playback finishes, the fragment is told to remove the video.
                removeVideoIfAttached(fragment);
            }

            @Override
            public void onVideoError(AdError adError) {
                // Code and message are concatenated with no separator.
                android.util.Log.d("TapAD", adError.getErrorCode() + adError.getErrorMsg());
            }

            @Override
            public void onVideoStop() {

            }

            @Override
            public void onVideoClicked() {

            }
        });

        adData.setNativeAdEventListener(new NativeADEventListener() {
            // These fields are computed once, when the listener is created; apkSize is 0 and
            // appName is empty when the ad has no app info.
            final NativeUnifiedADAppMiitInfo info = adData.getAppMiitInfo();
            final String appName = info != null && info.getAppName() != null ? info.getAppName() : "";
            final long apkSize = adData.getAppMiitInfo() == null ? 0 : adData.getAppMiitInfo().getPackageSizeBytes();
            final long curBytes = 0;
            // Ensures onDownloadStart reaches the ad listener only once per download run, even
            // though status 4 can be reported repeatedly.
            final AtomicBoolean haveDownloading = new AtomicBoolean(false);

            @Override
            public void onADExposed() {
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onShow(ad, null);
                }
                if (fragment != null) {
                    fragment.onShown();
                }
            }

            @Override
            public void onADClicked() {
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onClick(ad, null, null);
                }
                if (fragment != null) {
                    fragment.onClick();
                }
            }

            @Override
            public void onADError(com.qq.e.comm.util.AdError adError) {

            }

            @Override
            public void onADStatusChanged() {
                // Status callbacks can still arrive after onDestroy has nulled adData.
                if (adData == null) {
                    return;
                }

                int status = adData.getAppStatus();

                // Status 4 runs the download-start path. The fragment gets onDownloadStart and the
                // current progress on every such callback, while the listener hears it only the
                // first time.
                if (status == 4) {
                    // compareAndSet flips false to true once; e.g. three status-4 callbacks in a
                    // row give one listener call.
                    if (haveDownloading.compareAndSet(false, true)) {
                        if (ad != null && ad.getListener() != null) {
                            ad.getListener().onDownloadStart(ad, apkSize, appName, "");
                        }
                    }
                    if (fragment != null) {
                        fragment.onDownloadStart();
                        fragment.onProgress(adData.getProgress());
                    }
                }
                // Statuses 32 and 8 both reset the flag, so a later status 4 reports download
                // start to the listener again.
                if (status == 32) {
                    haveDownloading.set(false);
                    if (ad != null && ad.getListener() != null) {
                        ad.getListener().onDownloadPause(ad, apkSize, apkSize, curBytes, appName, "");
                    }
                    if (fragment != null) {
                        fragment.onDownloadPause();
                    }
                }
                if (status == 8) {
                    haveDownloading.set(false);
                    if (ad != null && ad.getListener() != null) {
                        ad.getListener().onDownloadComplete(ad, apkSize, apkSize, appName, "");
                    }
                    if (fragment != null) {
                        fragment.onDownloadComplete();
                    }
                }

                // Status 1 runs the installed path; it does not touch the download flag.
                if (status == 1) {
                    if (ad != null && ad.getListener() != null) {
                        ad.getListener().onInstalled(ad, apkSize, appName, "");
                    }
                    if (fragment != null) {
                        fragment.onInstalled();
                    }
                }
            }
        });
    }

    /**
     * Static and null-tolerant, so the video callback can call it after the fragment field is
     * cleared.
     */
    static void removeVideoIfAttached(DirichletRewardFragment fragment) {
        if (fragment != null) {
            fragment.removeVideo();
        }
    }

    /**
     * Tears down in order: ad, superclass, media view, ad data, map entry, fragment callback,
     * fragment, then plain fields.
     */
    @Override
    protected void onDestroy() {
        // 1. 首先销毁广告对象（只因配置变化而重建时不销毁，重建的 Activity 还要用它）
        if (ad != null && !isChangingConfigurations()) {
            // Skipped during a configuration change, because the recreated activity fetches the
            // same ad object from the map again. Otherwise the listener hears onClose before the
            // ad is marked invalid and destroyed.
            try {
                if (ad.getListener() != null) {
                    ad.getListener().onClose(ad);
                }
                ad.setValid(false);
                ad.destroy();
            } catch (Exception e) {
                DirichletADLogger.d("销毁广告时发生异常: " + e.getMessage());
            }
            // Nulling ad makes the status and exposure handlers no-ops if they fire late.
            ad = null;
        }
        
        // 2. 清理UI相关对象
        super.onDestroy();
        
        // 3. 清理 mediaView
        if (mediaView != null) {
            try {
                // The cast assumes a FrameLayout parent; any other parent type throws and is only
                // logged.
                if (mediaView.getParent() != null) {
                    ((FrameLayout) mediaView.getParent()).removeView(mediaView);
                }
            } catch (Exception e) {
                DirichletADLogger.d("清理 MediaView 时发生异常: " + e.getMessage());
            }
            mediaView = null;
        }
        
        // 4. 清理其他资源
        if (adData != null && !isChangingConfigurations()) {
            // Same configuration-change guard as the ad above, so the recreated page can still use
            // the ad data.
            try {
                adData.destroy();
            } catch (Exception e) {
                DirichletADLogger.d("销毁 adData 时发生异常: " + e.getMessage());
            }
            adData = null;
        }
        
        // 5. 清理静态映射
        if (trackId != null && !isChangingConfigurations()) {
            // Dropping the entry stops later lookups by this track id; it is kept across
            // configuration changes for the same reason as the ad.
            TapGDTRewardNativeInnerAd.map.remove(trackId);
        }
        
        // 6. 移除 Fragment 回调
        if (callback != null) {
            // Unregistered so the callback does not keep a reference to this destroyed activity.
            try {
                getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
            } catch (Exception e) {
                DirichletADLogger.d("注销 Fragment 回调时发生异常: " + e.getMessage());
            }
            callback = null;
        }
        
        // 7. 移除 Fragment
        if (fragment != null) {
            try {
                if (fragment.isAdded()) {
                    // commitAllowingStateLoss is used because by onDestroy the activity state may
                    // already be saved, where a plain commit would throw.
                    getSupportFragmentManager().beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            } catch (Exception e) {
                DirichletADLogger.d("移除 Fragment 时发生异常: " + e.getMessage());
            }
            fragment = null;
        }
        
        // 8. 清理活动数据对象
        adInfo = null;
        trackId = null;
    }
}
