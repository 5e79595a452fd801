/*
 * Abstract full-screen activity that shows a CSJ native feed ad as a reward ad inside
 * DirichletRewardFragment. onCreate reads the track id and ad info from the intent, looks up the
 * TapCSJRewardNativeInnerAd stored under that track id in its static map, and attaches or reuses
 * the fragment. Once the fragment's view exists, registerAdInteraction binds the feed ad's views
 * and its click, download and video listeners, sending each event both to the fragment's UI and to
 * the ad's listener. onDestroy reports close and releases the ad, the feed ad and the map entry,
 * except during a configuration change.
 */
package com.tapsdk.tapad.lib_csjadapter.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.group.views.DirichletRewardFragment;
import com.tapsdk.tapad.lib_csjadapter.TapCSJRewardNativeInnerAd;

import java.io.Serializable;
import java.util.List;

public abstract class DirichletCSJRewardActivity extends AppCompatActivity {

    DirichletRewardFragment fragment;

    TapCSJRewardNativeInnerAd ad;
    DirichletAdInfo adInfo;
    String trackId;

    FragmentManager.FragmentLifecycleCallbacks callback;


    /**
     * Held apart from ad so onDestroy can still destroy the feed ad after ad has been cleared.
     */
    TTFeedAd ttFeedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flags with stable, fullscreen layout let the ad draw behind the status and
        // navigation bars, and the navigation bar is made transparent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        trackId = getIntent().getStringExtra("track_id");

        // 获取 ad info
        Serializable adInfoObj = getIntent().getSerializableExtra("dirichlet_ad_info");
        // instanceof also rejects a missing extra (null), so the activity finishes before any
        // layout is set.
        if (!(adInfoObj instanceof DirichletAdInfo)) {
            DirichletADLogger.e("找不到 csj reward info");
            finish();
            return;
        }
        adInfo = (DirichletAdInfo) adInfoObj;
        try {
            // Any exception from this lookup finishes the activity; a lookup that yields null
            // passes here and is caught by the ad check below.
            ad = TapCSJRewardNativeInnerAd.map.get(trackId).get();
        } catch (Exception ex) {
            Log.e("TapAD", "activity 中无法找到csj激励原生数据", ex);
            finish();
            return;
        }
        setContentView(R.layout.dirichlet_csj_reward_activity);

        // After recreation the fragment manager restores the fragment, so it is reused rather than
        // stacked under a second one; init runs in both cases so the fragment always gets the
        // track id and ad info.
        if (savedInstanceState != null) {
            fragment = (DirichletRewardFragment) getSupportFragmentManager().findFragmentById(R.id.dirichlet_reward_ad_container);
        }
        if (fragment == null) {
            fragment = new DirichletRewardFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.dirichlet_reward_ad_container, fragment).commit();
        }
        fragment.init(trackId, adInfo);

        if (ad != null) {

            this.ttFeedAd = ad.ad;

            // Interaction is bound only after the fragment's view exists, because
            // registerAdInteraction needs the fragment's creative views and the container; it runs
            // again for each new fragment view, such as after recreation.
            callback = new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                    registerAdInteraction();
                }
            };
            // false limits the callback to fragments directly owned by this manager.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, false);

        } else {
            Log.e("TapAD", "ad 为空，无法获取 ttFeedAd");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same keys that onCreate reads from the intent.
        outState.putString("track_id", trackId);
        outState.putSerializable("dirichlet_ad_info", adInfo);
    }

    private void registerAdInteraction() {
        if (ttFeedAd == null) {
            Log.e("TapAD", "ttFeedAd 为空，无法注册广告交互");
            return;
        }
        if (ad == null) {
            Log.e("TapAD", "ad 为空，无法注册广告交互");
            return;
        }

        ttFeedAd.setActivityForDownloadApp(this);

        // The same creative view list fills both the click views and the creative views of the SDK
        // call.
        ttFeedAd.registerViewForInteraction((ViewGroup) findViewById(R.id.dirichlet_reward_ad_container), fragment.getCreativeViews(), fragment.getCreativeViews(), new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                // A general click notifies both the listener and the fragment, whereas a creative
                // click below notifies only the listener.
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onClick(ad, view, null);
                }
                if (fragment != null) {
                    fragment.onClick();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onClick(ad, view, null);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onShow(ad, null);
                }
                if (fragment != null) {
                    fragment.onShown();
                }
            }
        });

        // The media view and cover image are set only when the SDK supplies them.
        if (ttFeedAd.getAdView() != null) {
            fragment.setMediaView(ttFeedAd.getAdView());
        }
        if (ttFeedAd.getVideoCoverImage() != null && ttFeedAd.getVideoCoverImage().getImageUrl() != null) {
            fragment.setBackImageView(ttFeedAd.getVideoCoverImage().getImageUrl());
        }

        ttFeedAd.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appNickname) {
                // A report with currBytes == 0 counts as the start, and every later report counts
                // as progress. Example: 5,000,000 of 20,000,000 bytes gives 5,000,000 * 100 /
                // 20,000,000 = 25, computed in long before the int cast; an unknown total (0) gives 0.
                if (currBytes == 0) {
                    if (fragment != null) {
                        fragment.onDownloadStart();
                    }
                    if (ad != null && ad.getListener() != null) {
                        ad.getListener().onDownloadStart(ad, ttFeedAd.getAppSize(), appNickname, fileName);
                    }
                } else {
                    if (fragment != null) {
                        fragment.onProgress(totalBytes > 0 ? (int) (currBytes * 100 / totalBytes) : 0);
                    }
                    if (ad != null && ad.getListener() != null) {
                        ad.getListener().onDownloadProgress(ad, ttFeedAd.getAppSize(), totalBytes, currBytes, appNickname, fileName);
                    }
                }
                // After every active report the interaction icons are rebound to toggle the
                // download through the SDK controller; onDownloadPaused rebinds them to tap the
                // first creative view, so the icons follow the download state.
                if (fragment != null && ttFeedAd.getDownloadStatusController() != null) {
                    List<View> icons = fragment.getInteractionIcons();
                    for (View v : icons) {
                        v.setOnClickListener(view -> ttFeedAd.getDownloadStatusController().changeDownloadStatus());
                    }
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appNickname) {
                if (fragment != null) {
                    List<View> icons = fragment.getInteractionIcons();
                    for (View v : icons) {
                        v.setOnClickListener(view -> {
                            List<View> creativeViews = fragment.getCreativeViews();
                            if (!creativeViews.isEmpty()) {
                                // Routes the tap through the views registered above; with no
                                // creative views the tap does nothing.
                                creativeViews.get(0).performClick();
                            }
                        });
                    }

                    fragment.onDownloadPause();
                }
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onDownloadPause(ad, ttFeedAd.getAppSize(), totalBytes, currBytes, appNickname, fileName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appNickname) {
                if (ad != null && ad.getListener() != null) {
                    // A failure is reported only to the listener and leaves the fragment's UI as
                    // it is.
                    ad.getListener().onDownloadError(ad, ttFeedAd.getAppSize(), totalBytes, currBytes, appNickname, fileName, -1, "");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (fragment != null) {
                    fragment.onDownloadComplete();
                }
                if (ad != null && ad.getListener() != null) {
                    ad.getListener().onDownloadComplete(ad, ttFeedAd.getAppSize(), totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String s, String s1) {
                if (fragment != null) {
                    fragment.onInstalled();
                }
                if (ad != null && ad.getListener() != null) {
                    // The app name (s1) is passed before the package string (s), matching the
                    // argument order used for other events.
                    ad.getListener().onInstalled(ad, ttFeedAd.getAppSize(), s1, s);
                }
            }
        });
        ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {

            }

            @Override
            public void onVideoError(int i, int i1) {

            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {

            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {

            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {

            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            // Only completion is acted on: the fragment removes its video, and the other video
            // callbacks are ignored.
            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                if (fragment != null) {
                    fragment.removeVideo();
                }
            }
        });



    }


    @Override
    protected void onDestroy() {
        // Close is reported and the ad invalidated before the activity is torn down, unless it is
        // only recreated for a configuration change. Clearing the field stops late SDK callbacks
        // from reaching its listener.
        if (ad != null && !isChangingConfigurations()) {
            if (ad.getListener() != null) {
                ad.getListener().onClose(ad);
            }
            ad.setValid(false);
            ad.destroy();
            ad = null;
        }

        super.onDestroy();

        if (ttFeedAd != null && !isChangingConfigurations()) {
            ttFeedAd.destroy();
            ttFeedAd = null;
        }

        // Drops this track id's entry, so a later lookup with the same id fails and finishes the
        // activity; the recreated activity still finds it.
        if (trackId != null && !isChangingConfigurations()) {
            TapCSJRewardNativeInnerAd.map.remove(trackId);
        }
        // Unregistered on every destroy, including configuration changes, because the anonymous
        // callback holds this activity; the recreated activity registers its own.
        if (callback != null) {
            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
            callback = null;
        }
        // These references are cleared on every destroy, while the ad and feed ad are kept through
        // a configuration change for the recreated instance to look up again.
        fragment = null;
        adInfo = null;
        trackId = null;

    }
}
