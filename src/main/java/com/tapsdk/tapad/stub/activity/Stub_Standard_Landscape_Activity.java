/*
 * Runs a full-screen rewarded video ad, picking a layout from the video cover's shape, and
 * switches to a completion page when the reward countdown controller reports completion. onCreate
 * reads the ad, request and registry id from the intent extras, builds a
 * RewardCountdownController, and calls setupContent, which binds the two banner views and starts
 * playVideo. pausePlayback and resumePlayback pause and resume the video and the countdown
 * together. resumePlayback does nothing while the screen is closing or while a close dialog, an
 * APK dialog pause, the reward popup fragment or a pausing Lottie overlay is up. The countdown
 * listener drives the timer text, the mid-play reward popup and the final page switch, and events
 * go to the AdListenerRegistry entry for this screen.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.AccelerateTipHideTask;
import com.tapsdk.tapad.AdActionHelper;
import com.tapsdk.tapad.AdClickConfig;
import com.tapsdk.tapad.AdClickHandler;
import com.tapsdk.tapad.AdCloseEvent;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.AdEventListener;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.AdResponse;
import com.tapsdk.tapad.AdSessionCallback;
import com.tapsdk.tapad.AdListenerRegistry;
import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.ApkOpenDialogManager;
import com.tapsdk.tapad.BannerVideoListener;
import com.tapsdk.tapad.BlurTransformation;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.DialogStyler;
import com.tapsdk.tapad.ExposureConfig;
import com.tapsdk.tapad.ExposureHandler;
import com.tapsdk.tapad.ExposureThrottle;
import com.tapsdk.tapad.FloatingDialog;
import com.tapsdk.tapad.InteractionCallback;
import com.tapsdk.tapad.IoniaManager;
import com.tapsdk.tapad.LandscapeActivityCallback;
import com.tapsdk.tapad.ListenerHolder;
import com.tapsdk.tapad.LottieConfig;
import com.tapsdk.tapad.MediaPlayerWrapper;
import com.tapsdk.tapad.MonitorUrlReporter;
import com.tapsdk.tapad.MonitorUrlUtils;
import com.tapsdk.tapad.NotificationConfig;
import com.tapsdk.tapad.RequestConfig;
import com.tapsdk.tapad.RewardButtonClickListener;
import com.tapsdk.tapad.RewardCountdownController;
import com.tapsdk.tapad.RewardCountdownTimer;
import com.tapsdk.tapad.RewardPopupConfig;
import com.tapsdk.tapad.RewardSkipDialog;
import com.tapsdk.tapad.RoundedOutlineProvider;
import com.tapsdk.tapad.SessionBar;
import com.tapsdk.tapad.SessionParams;
import com.tapsdk.tapad.ShakeController;
import com.tapsdk.tapad.RemoteConfig;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.TrackedVideoPlayer;
import com.tapsdk.tapad.ViewUtils;
import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;
import com.tapsdk.tapad.internal.reward.views.RewardDialogFragment;
import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.internal.ui.overlay.LottieOverlayView;
import com.tapsdk.tapad.internal.ui.overlay.LottieOverlayController;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.internal.ui.views.video.ControlPausedButtonFrameLayout;
import com.tapsdk.tapad.internal.ui.views.video.PauseBubbleView;
import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.model.entities.VideoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励视频/全屏视频落地页 — 横屏素材（标准模版）
 */
public class Stub_Standard_Landscape_Activity extends FragmentActivity implements LottieOverlayController.LottieOverlayListener {

    public static final int DEFAULT_FLAG;
    /**
     * Banner shown during playback. It is released and set to null in onDestroy and on the
     * change-ad path, so later uses must null-check it.
     */
    public NewRewardLandscapeBannerView landscapeBanner;
    /**
     * Banner on the completion page. It stays GONE until the countdown listener's onComplete makes
     * it visible.
     */
    public NewRewardCompleteBannerView completeBanner;
    public RelativeLayout completeLayout;
    public RelativeLayout footerLayout;
    public VideoSurfaceView videoSurface;
    public FrameLayout countDownLayout;
    public TextView countDownText;
    public LinearLayout skipLayout;
    public TextView skipText;
    public ImageView coverImage;
    public ImageView volumeImage;
    public ImageView soundToggleImage;
    /**
     * Wrapper whose MediaPlayer the surface callback attaches its display to. It is always cleared
     * together with videoPlayer when the player is released.
     */
    public MediaPlayerWrapper mediaHolder;
    /**
     * Player built in playVideo around mediaHolder. It is null before playVideo runs, after the
     * countdown completes, and after onDestroy.
     */
    public TrackedVideoPlayer videoPlayer;
    /**
     * Integer.MIN_VALUE means there is no registry id. onCreate finishes when the "c_id" extra is
     * missing, and onDestroy resets the field to this value.
     */
    public int adId = Integer.MIN_VALUE;
    /**
     * Session entry looked up from AdListenerRegistry.entries by adId. onDestroy sets it to null,
     * which is why every callback checks it before use.
     */
    public volatile AdListenerRegistry.Entry adListener;
    public AdInfo adInfo = null;
    public AdRequest adRequest;
    public AdConfig adController;
    public String videoUri;
    /**
     * toggleSound treats 1 as full volume and 0 as muted; the sound icon follows the same mapping.
     */
    public int soundState;
    public ImageView completeBackgroundImage;
    public ExposureHandler viewabilityTracker = null;
    /**
     * Stays true unless the first video's cover has a positive width greater than its positive
     * height. It selects the layout and whether the footer can show.
     */
    public boolean isPortraitVideo = true;
    /**
     * Makes reportExposure record its exposure at most once per screen.
     */
    public boolean impressionSent = false;
    /**
     * resumePlayback only restarts the video and dispatches countdown events while this is true.
     */
    public boolean closeAllowed = true;
    /**
     * 此标志位用来控制恢复播放
     */
    public boolean playOnResume = false;
    /**
     * Set when the skip button finishes watching, after which resumePlayback no longer restarts
     * anything.
     */
    public boolean isClosing = false;
    /**
     * True while a close-confirm dialog is up. showCloseConfirm and showApkDialogIfNeeded will not
     * open another dialog while it is set.
     */
    public final AtomicBoolean dialogShowing =
            new AtomicBoolean(false);
    /**
     * Set while the APK dialog is shown, so resumePlayback stays blocked until that dialog's
     * onDismiss clears it.
     */
    public boolean permissionPaused = false;
    /**
     * Set by onBannerClick so that the following onPause pauses only the video and leaves the
     * countdown running. onResume clears it.
     */
    public volatile boolean clickPending = false;
    public RewardCountdownController countDownController;
    /**
     * 遮罩点击防抖
     */
    public final ExposureThrottle clickGuard = new ExposureThrottle();
    /**
     * True while a change-ad request is in flight. It keeps the permission dialog's dismiss from
     * resuming playback and keeps onDestroy from removing the registry entry.
     */
    public boolean morePending = false;
    /**
     * 交互事件上报回调
     */
    public final InteractionCallback popupClickListener = this::trackInteraction;

    static {
        DEFAULT_FLAG = 0;
    }

    public TextView privacyVersionText;
    public TextView describeText;
    public TextView privacyText;
    public TextView permissionText;
    public TextView supplierText;
    public ControlPausedButtonFrameLayout pausedButtonLayout;
    public View skipDivider;
    public PauseBubbleView pauseBubble;
    /**
     * Lottie 遮罩层控制器
     */
    public FloatingDialog overlayController;
    /**
     * One-shot guard for showRewardPopup. triggerRewardPopup resets it so the popup can appear
     * again.
     */
    public final AtomicBoolean rewardPopupShown =
            new AtomicBoolean(false);
    /**
     * True between the popup fragment's onShown and onDismissed callbacks. trackInteraction only
     * accelerates the countdown while it is set.
     */
    public final AtomicBoolean popupVisible = new AtomicBoolean(false);
    /**
     * When set, onResume tries to show the reward popup again under the template 5 rules, or
     * clears the flag.
     */
    public final AtomicBoolean pendingPopup = new AtomicBoolean(false);
    /**
     * Taken from adInfo.getRewardPopupObject in onCreate. When it is null there is no popup, and
     * showCloseConfirm uses the skip dialog instead of RewardCloseDialog.
     */
    public RewardPopupConfig rewardPopupInfo;
    /**
     * Non-null while the popup fragment is attached. resumePlayback refuses to resume while it is
     * set, so onDismissed clears it before calling resumePlayback.
     */
    public RewardDialogFragment rewardRemindFragment;
    /**
     * These three fields hold the visibilities captured in the popup's onShown, and onDismissed
     * restores them.
     */
    public int savedCountDownLayoutVisibility = View.VISIBLE;
    public int savedCountDownTextVisibility = View.VISIBLE;
    public int savedSkipLayoutVisibility = View.VISIBLE;
    /**
     * Seconds left before the reward, as last shown by onTick. onDismissed writes the countdown
     * text back from this value.
     */
    public int remainingSeconds = 0;
    /**
     * Set when the popup closes without a granted reward while the extra config is enabled. It
     * switches off the guide condition used by the close dialog, the session bar and onResume.
     */
    public boolean rewardAllowed = false;
    /**
     * Keeps repeated onShown calls from overwriting the saved visibilities with GONE.
     */
    public boolean widgetsHidden = false;

    /**
     * Callbacks from RewardCountdownController that turn countdown progress into screen changes.
     */
    public final RewardCountdownController.RewardCountdownListener countDownListener = new RewardCountdownController.RewardCountdownListener() {
        @Override
        public final void onRewardVerified() {
            // Replaces the timer text with the reward-obtained message, then forwards the reward
            // amount and name from the request to the session.
            if (countDownText != null) {
                countDownText.setText("已获得奖励");
            }
            if (adListener != null) {
                AdListenerRegistry.Entry session = adListener;
                session.notifyReward(adRequest.rewardAmount, adRequest.rewardName);
            }
        }

        @Override
        public final void onTick(long millis) {
            int rewardCountdownStatusLayoutVisible = View.VISIBLE;
            // The normal branch runs while the controller is not in state 5 and time remains.
            // Seconds round up: for example, 4200 ms shows 5 seconds.
            if (countDownController.state != 5 && millis > 0L) {
                countDownLayout.setVisibility(rewardCountdownStatusLayoutVisible);
                int seconds = (int) Math.ceil((double) millis / 1000.0);
                // Once the controller has granted the reward, the obtained message is shown, and
                // remainingSeconds keeps the last pre-reward value.
                if (!countDownController.rewardGranted) {
                    remainingSeconds = seconds;
                    countDownText.setText(seconds + " 秒后可获得奖励");
                } else {
                    countDownText.setText("已获得奖励");
                }
                // Elapsed time is measured against incentiveTime, not against the controller's
                // total. For example, incentiveTime 15 with 10000 ms left gives 5000 ms elapsed,
                // which reaches a popupDelay of 5 and shows the popup; showRewardPopup's guard
                // keeps later ticks from showing it again.
                long elapsed = adInfo.incentiveTime * 1000L - millis;
                RewardPopupConfig popupConfig = rewardPopupInfo;
                if (popupConfig != null && popupConfig.templateId != 5 && elapsed >= popupConfig.popupDelay * 1000L) {
                    showRewardPopup();
                }
            } else {
                // Reached when no time is left or the controller is in state 5. The skip control
                // becomes a skip button, except in state 5, where its text becomes close.
                countDownLayout.setVisibility(rewardCountdownStatusLayoutVisible);
                countDownText.setText("奖励已获得");
                if (countDownController.state != 5) {
                    rewardCountdownSkipLayoutVisible();
                } else {
                    skipText.setText(R.string.tapad_btn_close);
                }
            }
        }

        @Override
        public final void onComplete() {
            // Dismisses any Lottie overlay first, so it does not stay over the completion page.
            if (overlayController != null) {
                LottieOverlayController overlay = overlayController.overlayController;
                if (overlay != null) {
                    LottieOverlayView lottieView = overlay.overlayView;
                    if (lottieView != null) {
                        lottieView.dismiss(LottieOverlayView.DismissReason.AUTO_DISMISS);
                    }
                }
            }
            // The player is released here, so later pausePlayback and resumePlayback calls find no
            // video to control.
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
                mediaHolder = null;
            }
            // Banner UI switching
            if (landscapeBanner != null) {
                landscapeBanner.setVisibility(View.GONE);
            }
            // Hides the video surface and shows the countdown area, which now holds the final
            // reward text.
            videoSurface.setVisibility(View.GONE);
            countDownLayout.setVisibility(View.VISIBLE);
            Activity activity = Stub_Standard_Landscape_Activity.this;
            // Glide refuses to start a load for a destroyed activity, hence the check. The app
            // icon is loaded blurred as the completion background.
            if (activity != null && !activity.isDestroyed()) {
                Glide.with(activity).load(adInfo.appInfo.iconInfo.imageUrl).placeholder(R.drawable.tapad_app_icon_default).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 4, activity))).into(completeBackgroundImage);
            }
            if (skipText != null) {
                skipText.setVisibility(View.VISIBLE);
                skipText.setText(R.string.tapad_btn_close);
            }
            if (skipDivider != null) {
                skipDivider.setVisibility(View.VISIBLE);
            }
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
            // Shows the completion layout and hides the cover and the old volume icon. The sound
            // toggle stays visible.
            if (completeLayout != null) {
                completeLayout.setVisibility(View.VISIBLE);
            }
            if (volumeImage != null) {
                volumeImage.setVisibility(View.GONE);
            }
            if (skipDivider != null) {
                skipDivider.setVisibility(View.VISIBLE);
            }
            if (soundToggleImage != null) {
                soundToggleImage.setVisibility(View.VISIBLE);
            }
            if (landscapeBanner != null) {
                landscapeBanner.resume();
            }
            // Shows the completion banner, resumes it and fills its tag list from the ad's
            // highlight tags.
            if (completeBanner != null) {
                completeBanner.setVisibility(View.VISIBLE);
                completeBanner.resume();
                completeBanner.tagsView.setTags(adInfo.highlightTags, 10, 1, 0, -1);
            }
            // Hides the footer, the pause button and the pause bubble, since nothing is playing
            // any more.
            if (footerLayout != null) {
                footerLayout.setVisibility(View.GONE);
            }
            if (pausedButtonLayout != null) {
                pausedButtonLayout.setVisibility(View.GONE);
            }
            if (pauseBubble != null) {
                pauseBubble.setVisibility(View.GONE);
            }
            // Starts avatar playback on whichever banner is still visible after the switch.
            if (landscapeBanner != null && landscapeBanner.getVisibility() == View.VISIBLE) {
                landscapeBanner.resume();
                if (landscapeBanner.avatarView != null) {
                    landscapeBanner.avatarView.play();
                }
            }
            if (completeBanner != null && completeBanner.getVisibility() == View.VISIBLE) {
                completeBanner.resume();
                if (completeBanner.avatarView != null) {
                    completeBanner.avatarView.play();
                }
            }
        }

        @Override
        public final void onCountdownEnd() {
            // Forwards the end of the countdown to the session, when one is still attached.
            if (adListener != null) {
                adListener.notifyCountdownEnd();
            }
        }
    };
    /**
     * Skip dialog shown by showCloseConfirm when there is no popup config. It is cleared by its
     * dismiss callback, and a non-null value blocks another close dialog.
     */
    public RewardSkipDialog permissionDialog = null;
    /**
     * Timer that hides the accelerate tip one second after trackInteraction shows it. onDestroy
     * cancels it.
     */
    public Timer acceleratePopupTimer = null;
    /**
     * Makes sure the download acceleration in trackInteraction runs at most once per screen.
     */
    public final AtomicBoolean accelerateTriggered =
            new AtomicBoolean(false);

    /**
     * 轻量封面图 URL 提取
     */
    public static String getCoverImageUrl(AdInfo adInfo) {
        // Prefers the extra config's icon URL when that config is enabled, then the app icon URL,
        // and otherwise returns an empty string. A null adInfo uses AdClickConfig.DEFAULT for the
        // first check and skips the second.
        AdClickConfig AdClickConfig = getExtraConfig(adInfo);
        if (AdClickConfig.enabled && !TextUtils.isEmpty(AdClickConfig.iconUrl)) {
            return AdClickConfig.iconUrl;
        }
        if (adInfo != null && adInfo.appInfo != null
                && adInfo.appInfo.iconInfo != null
                && !TextUtils.isEmpty(adInfo.appInfo.iconInfo.imageUrl)) {
            return adInfo.appInfo.iconInfo.imageUrl;
        }
        return "";
    }

    public static AdClickConfig getExtraConfig(AdInfo adInfo) {
        // Parses the ad's extra field each time it is called. A null ad falls back to the default
        // config.
        return adInfo != null ? AdClickConfig.from(adInfo.extra) : AdClickConfig.DEFAULT;
    }

    private void toggleSound(View view) {
        // Flips between 1 and 0. The icon is updated even when no player exists, for example after
        // the completion page releases it.
        if (soundState == 0) {
            soundState = 1;
        } else {
            soundState = 0;
        }
        if (soundState == 1) {
            if (videoPlayer != null) {
                videoPlayer.setVolume(1.0f, 1.0f);
            }
        } else {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0.0f, 0.0f);
            }
        }
        soundToggleImage.setImageResource(soundState == 1
                ? R.drawable.tapad_ic_sound_on
                : R.drawable.tapad_ic_sound_off);
    }

    private void onSkipClick(View view) {
        // Only states 2 and 3 count as a skip for the session. State 2 asks for confirmation,
        // state 3 ends watching and marks the screen as closing, and state 5 just finishes the
        // activity.
        boolean trackInteraction = true;
        if (countDownController.state == 2) {
            showCloseConfirm();
        } else if (countDownController.state == 3) {
            countDownController.finishWatching();
            isClosing = true;
        } else {
            trackInteraction = false;
            if (countDownController.state == 5) {
                finish();
            }
        }
        if (trackInteraction && adListener != null) {
            adListener.notifySkip();
        }
    }

    private void showActivationDialog() {
        // Reports an interaction event with the "activation_dialog" URL through trackInteraction.
        // It is the activation callback handed to the APK dialog.
        AdResponse.Builder builder = new AdResponse.Builder(0);
        builder.url = "activation_dialog";
        trackInteraction(new AdResponse(builder));
    }

    public final void playVideo(AdInfo adInfo) {
        // Any exception while building the player is swallowed, so the screen stays without video
        // and the countdown is left to resumePlayback or the no-video path.
        try {
            MediaPlayerWrapper mediaPlayerWrapper = new MediaPlayerWrapper();
            TrackBackData trackBackData = adInfo.trackBackData;
            String requestId = trackBackData != null ? trackBackData.requestId : null;
            videoPlayer = new TrackedVideoPlayer(mediaPlayerWrapper, requestId, adInfo.trackId, "RewardedAd");
            mediaHolder = mediaPlayerWrapper;
            Uri uri = Uri.parse(videoUri);
            // A failing data source is ignored. The player keeps going without a source, and the
            // error listener below is the only report.
            try {
                videoPlayer.setDataSource(this, uri);
            } catch (Exception e) {
                e.getMessage();
            }
            // The remote switch defaults to -1, so a missing key counts as off. Only the value 1
            // prepares the player here.
            Integer isCustomPlaytime = -1;
            if (((Integer) RemoteConfig.get("custom_playtime_switch", Integer.class, isCustomPlaytime)).intValue() == 1) {
                videoPlayer.delegate.prepareAsync();
            }

            // Only when the custom playtime switch is off does completion end watching: watched
            // time is totalMs minus countdownMs. For example, 30000 total with 5000 left is 25000
            // watched, which finishes watching when minWatchMs is 20000 and watching has not
            // already finished.
            videoPlayer.delegate.setOnCompletionListener(player -> {
                if (countDownController != null) {
                    Integer defaultValue = -1;
                    boolean isCustomPlaytimeInt = ((Integer) RemoteConfig.get("custom_playtime_switch", Integer.class, defaultValue)).intValue() == 1;
                    if (!isCustomPlaytimeInt) {
                        RewardCountdownController controller = countDownController;
                        controller.videoCompleted = true;
                        if (controller.totalMs - controller.countdownMs >= controller.minWatchMs && !controller.finished) {
                            controller.finishWatching();
                        }
                    }
                }
            });
            // Surface listener
            videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Re-creates the MediaPlayer if the wrapper has lost it, then attaches the new
                    // surface. The display must be set again whenever the surface is re-created.
                    MediaPlayerWrapper wrapper = mediaHolder;
                    if (wrapper != null) {
                        if (wrapper.mediaPlayer == null) {
                            try {
                                wrapper.mediaPlayer = new MediaPlayer();
                            } catch (Exception e) {
                            }
                        }
                        wrapper.mediaPlayer.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The surface goes away when the window is hidden, so playback is paused.
                    // Errors from an already released player are ignored.
                    try {
                        if (videoPlayer != null) {
                            videoPlayer.pause();
                        }
                    } catch (Throwable th) {
                    }
                }
            });
            videoPlayer.setListeners(
                    new VideoPreparedListener(this, adInfo),
                    (mp, what, extra) -> {
                        // Playback errors are passed to the session. An exception from the session
                        // callback is dropped, so it cannot break the player callback.
                        try {
                            if (adListener != null) {
                                adListener.notifyError();
                            }
                        } catch (Throwable th) {
                        }
                        return false;
                    },
                    (mp, width, height) -> {
                        // Zero or missing dimensions are ignored, so the surface keeps its last
                        // size until real video dimensions arrive.
                        if (mp != null && mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                            int mpWidth = mp.getVideoWidth();
                            int mpHeight = mp.getVideoHeight();
                            videoSurface.setVideoSize(mpWidth, mpHeight);
                        }
                    }
            );
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void setupSoundButton(AdInfo adInfo) {
        // A first-video volumeLevel of 0 sets soundState to 1, and any other value sets it to 0.
        // With no videos, the field keeps its current value.
        List videos = adInfo.materialInfo.videos;
        if (videos != null && videos.size() > 0) {
            if (((VideoInfo) adInfo.materialInfo.videos.get(0)).volumeLevel == 0) {
                soundState = 1;
            } else {
                soundState = 0;
            }
        }
        soundToggleImage.setImageResource(soundState == 1
                ? R.drawable.tapad_ic_sound_on
                : R.drawable.tapad_ic_sound_off);
        soundToggleImage.setOnClickListener(this::toggleSound);
    }

    /**
     * Must run after setContentView and after adInfo is assigned, because it reads both the
     * inflated views and the ad's app info.
     */
    public final void bindViews() {
        // The pause bubble is wired into the pause button layout, which shows it. Both start
        // hidden.
        pausedButtonLayout = findViewById(R.id.adsControlPausedButtonFrameLayout);
        pausedButtonLayout.setVisibility(View.GONE);
        pauseBubble = findViewById(R.id.adsPopupBubbleView);
        pauseBubble.setVisibility(View.GONE);
        pausedButtonLayout.setBubbleView(pauseBubble);
        // Banner (landscape)
        landscapeBanner = findViewById(R.id.landscapeBannerView);
        volumeImage = findViewById(R.id.volumeImageView);
        soundToggleImage = findViewById(R.id.newVolumeImageView);
        coverImage = findViewById(R.id.coverImageView);
        videoSurface = findViewById(R.id.adsSurfaceView);
        // INVISIBLE rather than GONE keeps the surface in the layout, so its holder can still be
        // created for playback.
        videoSurface.setVisibility(View.INVISIBLE);
        completeLayout = findViewById(R.id.horizontalRewardCompleteRelativeLayout);
        completeBanner = findViewById(R.id.rightBannerView);
        skipLayout = findViewById(R.id.rewardSkipLinearLayout);
        countDownText = findViewById(R.id.rewardCountDownTimeTextView);
        countDownLayout = findViewById(R.id.rewardCountDownTimeFrameLayout);
        skipDivider = findViewById(R.id.skipDividerView);
        skipText = findViewById(R.id.skipTextView);
        completeBackgroundImage = findViewById(R.id.completePageBackgroundImageView);
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            // Exposure is measured on the content root. The ad's tracker object, if any, is
            // registered and also calls reportExposure, whose flag keeps the session report
            // single.
            viewabilityTracker = new ExposureHandler(rootView, this::reportExposure);
            if (adInfo.tapADTrackerObject != null) {
                viewabilityTracker.addTracker(adInfo.tapADTrackerObject.exposureTracker);
                adInfo.tapADTrackerObject.onExposed = this::reportExposure;
            }
        }
        // Footer
        footerLayout = findViewById(R.id.landscapeBannerFooterRelativeLayout);
        if (footerLayout != null) {
            // The footer only appears for a button interaction of type 1 on a landscape
            // (horizontal) video.
            if (adInfo.btnInteractionInfo != null && 1 == adInfo.btnInteractionInfo.type && !isPortraitVideo) {
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
            }
            // An empty click listener makes the footer consume taps, so they do not reach the
            // views behind it.
            footerLayout.setOnClickListener(view -> {
            });
            privacyVersionText = findViewById(R.id.landscapeOuterPrivacyVersionTextView);
            describeText = findViewById(R.id.landscapeOuterDescribeTextView);
            privacyText = findViewById(R.id.landscapeOuterPrivacyTextView);
            permissionText = findViewById(R.id.landscapeOuterPermissionTextView);
            supplierText = findViewById(R.id.landscapeOuterSupplierTextView);

            // Each link stays hidden when its URL is empty. The click handlers open the matching
            // app info URL through AdClickHandler.
            describeText.setVisibility(TextUtils.isEmpty(adInfo.appInfo.functionDescUrl) ? View.GONE : View.VISIBLE);
            describeText.setOnClickListener(this::onDescribeClick);
            privacyText.setVisibility(TextUtils.isEmpty(adInfo.appInfo.privacyUrl) ? View.GONE : View.VISIBLE);
            privacyText.setOnClickListener(this::onPrivacyClick);
            permissionText.setVisibility(TextUtils.isEmpty(adInfo.appInfo.permissionUrl) ? View.GONE : View.VISIBLE);
            permissionText.setOnClickListener(this::onPermissionClick);
            // Fills the version title from a resource format string, or clears it when there is no
            // version name.
            if (adInfo.appInfo.versionName != null && adInfo.appInfo.versionName.length() > 0) {
                privacyVersionText.setText(String.format(Stub_Standard_Landscape_Activity.this.getResources()
                        .getString(R.string.tapad_ad_version_title), adInfo.appInfo.versionName));
            } else {
                privacyVersionText.setText("");
            }
            supplierText.setText(adInfo.appInfo.developerName != null && adInfo.appInfo.developerName.length() > 0 ? adInfo.appInfo.developerName : "");
        }
    }

    private void onPrivacyClick(View view) {
        // Opens the app's privacy URL; the two handlers below do the same for the description and
        // permission URLs.
        AdClickHandler.openUrl(Stub_Standard_Landscape_Activity.this, adInfo.appInfo.privacyUrl, adInfo);
    }

    private void onDescribeClick(View view) {
        AdClickHandler.openUrl(Stub_Standard_Landscape_Activity.this, adInfo.appInfo.functionDescUrl, adInfo);
    }

    private void onPermissionClick(View view) {
        AdClickHandler.openUrl(Stub_Standard_Landscape_Activity.this, adInfo.appInfo.permissionUrl, adInfo);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is passed to IoniaManager with the track id and the request id (empty when
        // missing) before normal dispatch. The return value is the normal dispatch's.
        IoniaManager.INSTANCE.dispatchMotionEvent(getTrackId(), adInfo == null || adInfo.trackBackData == null || TextUtils.isEmpty(adInfo.trackBackData.requestId) ? "" : adInfo.trackBackData.requestId, event);
        return super.dispatchTouchEvent(event);
    }

    public final void reportExposure() {
        // Runs once, the first time either the exposure handler or the tracker object fires while
        // a session is attached. It records 100 percent visibility for 1000 ms with landscape
        // video tags.
        if (adListener != null && !impressionSent) {
            impressionSent = true;
            ExposureConfig.Builder builder = new ExposureConfig.Builder();
            builder.visiblePercent = 100;
            builder.duration = 1000L;
            ExposureConfig.Builder configured = builder.put("visibility_pixels", Integer.valueOf(0)).put("orientation", "landscape").put("render_type", "standard_landscape").put("material_type", "video");
            ExposureConfig config = new ExposureConfig(configured);
            this.adListener.recordExposure(config);
        }
    }

    private void onDialogShow(DialogInterface dialog) {
        // Pauses both the video and the countdown while the close dialog is on screen.
        pausePlayback(true);
    }

    private void onPermissionDialogDismiss() {
        // Clears the dialog state first. Playback only resumes when no change-ad request is
        // pending, so a replacement ad does not start under a running video.
        permissionDialog = null;
        dialogShowing.set(false);
        if (!morePending) {
            if (pausedButtonLayout != null) {
                pausedButtonLayout.setPausedVisible(false);
            }
            if (playOnResume) {
                closeAllowed = true;
            }
            resumePlayback();
        }
    }

    private void rewardCountdownSkipLayoutVisible() {
        // Shows the skip button with its divider once the countdown has run out.
        skipText.setVisibility(View.VISIBLE);
        skipDivider.setVisibility(View.VISIBLE);
        skipText.setText(R.string.tapad_btn_skip);
    }

    public final void trackInteraction(AdResponse AdResponse) {
        // Forwards every interaction to the session first. Acceleration below needs button
        // interaction type 1, a visible popup, and the one-time flag winning its compare-and-set.
        if (adListener != null) {
            adListener.trackEvent(AdResponse);
        }
        InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
        if (btnInteractionInfo != null && btnInteractionInfo.type == 1 && rewardRemindFragment != null && popupVisible.get()
                && accelerateTriggered.compareAndSet(false, true)) {
            // If the download remain time is shorter than what is left, the countdown restarts at
            // that time; otherwise it completes at once. For example, 5 seconds against 12000 ms
            // left restarts at 5000 ms, and against 3000 ms it completes.
            int delaySeconds = adInfo.getRewardPopupObject().rewardDownloadRemainTime;
            RewardCountdownController controller = countDownController;
            long total = delaySeconds * 1000L;
            if (total < controller.countdownMs) {
                controller.countdownMs = total;
                CountDownTimer timer = controller.timer;
                if (timer != null) {
                    timer.cancel();
                    controller.timer = null;
                }
                if (controller.timer == null) {
                    RewardCountdownController.RewardCountdownListener listener = controller.listener;
                    if (listener != null) {
                        // The listener gets one tick at the full incentive time before the shorter
                        // timer starts, so the text refreshes right away.
                        listener.onTick(controller.adInfo.incentiveTime * 1000L);
                        controller.timer = new RewardCountdownTimer(controller, controller.countdownMs);
                        controller.timer.start();
                    }
                }
            } else {
                controller.completeCountdown();
            }
            // The popup is dismissed and the accelerate tip is shown, then AccelerateTipHideTask
            // is scheduled one second later on a java.util.Timer thread.
            DialogFragment fragment = rewardRemindFragment;
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
            findViewById(R.id.tapad_accelerate_tip).setVisibility(View.VISIBLE);
            acceleratePopupTimer = new Timer();
            acceleratePopupTimer.schedule(new AccelerateTipHideTask(this), 1000L);
        }
    }

    public final void resumePlayback() {
        // Any close, dialog, APK dialog pause or popup fragment blocks resuming; in that case only
        // the pause bubble is hidden.
        if (!this.isClosing && !dialogShowing.get() && !permissionPaused && rewardRemindFragment == null) {
            boolean overlayBlocking = false;
            FloatingDialog controller = this.overlayController;
            if (controller != null) {
                LottieOverlayController overlay = controller.overlayController;
                boolean overlayShowing;
                if (overlay != null) {
                    LottieOverlayView lottieView = overlay.overlayView;
                    overlayShowing = lottieView != null && lottieView.isShowing && !lottieView.isDismissed;
                } else {
                    overlayShowing = false;
                }
                LottieConfig config;
                // An overlay that is showing, not dismissed, and configured to pause video blocks
                // playback. The countdown is instead told the overlay is shown, and the method
                // returns.
                if (overlayShowing && (config = controller.lottieData) != null && config.pauseVideoOnShow) {
                    overlayBlocking = true;
                }
            }
            if (overlayBlocking) {
                if (this.closeAllowed) {
                    if (this.countDownController != null) {
                        this.countDownController.dispatch(new RewardCountdownController.OverlayShownEvent());
                    }
                }
                return;
            }
            // The video restarts only when it is not already playing, and exposure tracking
            // restarts with it.
            if (this.playOnResume && this.closeAllowed) {
                if (this.videoPlayer != null && !this.videoPlayer.delegate.isPlaying()) {
                    this.videoPlayer.start();
                    if (this.viewabilityTracker != null) {
                        this.viewabilityTracker.startTracking();
                    }
                }
            }
            if (this.closeAllowed) {
                // The countdown gets a start event even when the video was not restarted, for
                // example on the no-video path.
                this.countDownController.dispatch(new RewardCountdownController.StartEvent());
            }
            return;
        }
        if (pauseBubble != null) {
            pauseBubble.setVisibility(View.GONE);
        }
    }

    public final void showCloseConfirm() {
        // After the reward is granted there is nothing to confirm, so the activity closes
        // directly.
        if (countDownController != null && countDownController.rewardGranted) {
            finish();
        } else if (!isFinishing() && !isDestroyed() && !dialogShowing.get() && permissionDialog == null) {
            // Marked before either dialog is built, so a second call while one is being created is
            // refused.
            dialogShowing.set(true);
            if (rewardPopupInfo != null) {
                // RewardCloseDialog is used when a popup config exists. Its dismiss clears the
                // flag and resumes playback, and its window background is made transparent.
                RewardCloseDialog dlg = new RewardCloseDialog(this);
                dlg.setOnShowListener(Stub_Standard_Landscape_Activity.this::onDialogShow);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing.set(false);
                        resumePlayback();
                    }
                });
                Window window = dlg.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                dlg.show();
            } else {
                // The skip dialog path pauses the video and countdown itself, because that dialog
                // has no show listener here.
                pausePlayback(true);
                permissionDialog = RewardSkipDialog.newInstance(new RewardSkipDialog.RewardActionListener() {
                    @Override
                    public void onConfirm() {
                        // Choosing to continue watching hides the pause button and resumes
                        // playback.
                        if (pausedButtonLayout != null) {
                            pausedButtonLayout.setPausedVisible(false);
                        }
                        if (playOnResume) {
                            closeAllowed = true;
                        }
                        resumePlayback();
                    }

                    @Override
                    public void onChangeAd() {
                        // Ignores repeated change-ad taps while a request is pending. Without a
                        // session, it only shows the no-more-ads toast.
                        if (morePending) {
                            return;
                        }
                        if (adListener == null) {
                            Toast.makeText(Stub_Standard_Landscape_Activity.this, "没有更多广告", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        morePending = true;
                        ListenerHolder holder = new ListenerHolder();
                        holder.listener = new ListenerHolder.Listener() {
                            @Override
                            public void onShow() {
                                // A replacement ad is showing, so this screen releases its player
                                // and banners and finishes 300 ms later on the main thread.
                                if (videoPlayer != null) {
                                    videoPlayer.release();
                                    videoPlayer = null;
                                    mediaHolder = null;
                                }
                                if (landscapeBanner != null) {
                                    if (landscapeBanner.avatarView != null) {
                                        landscapeBanner.avatarView.release();
                                        landscapeBanner.avatarView = null;
                                    }
                                    AdConfig bannerController = landscapeBanner.adController;
                                    if (bannerController != null) {
                                        BannerVideoListener videoListener = landscapeBanner.videoListener;
                                        if (videoListener != null) {
                                            bannerController.callbacks.remove(videoListener);
                                            landscapeBanner.videoListener = null;
                                        }
                                    }
                                    landscapeBanner = null;
                                }
                                if (completeBanner != null) {
                                    completeBanner.release();
                                    completeBanner = null;
                                }
                                new Handler(Looper.getMainLooper()).postDelayed(() -> Stub_Standard_Landscape_Activity.this.finish(), 300L);
                            }

                            @Override
                            public void onHide() {
                                // No replacement is available, so the pending flag is cleared and
                                // the dialog's change-ad button is hidden for good.
                                Toast.makeText(Stub_Standard_Landscape_Activity.this, "没有更多广告", Toast.LENGTH_SHORT).show();
                                morePending = false;
                                if (permissionDialog != null) {
                                    permissionDialog.noMoreAd = true;
                                    permissionDialog.changeAdButton.setVisibility(View.GONE);
                                }
                            }
                        };
                        try {
                            // A failing request is handled like an empty one: the flag is cleared
                            // and the user is told there are no more ads.
                            adListener.setListener(holder);
                        } catch (Throwable th) {
                            morePending = false;
                            Toast.makeText(Stub_Standard_Landscape_Activity.this, "没有更多广告", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAbort() {
                        finish();
                    }
                }, adInfo, false, "");
                try {
                    // Set after newInstance so that dismissal runs onPermissionDialogDismiss. Show
                    // errors are swallowed.
                    permissionDialog.dismissCallback = this::onPermissionDialogDismiss;
                    permissionDialog.show(Stub_Standard_Landscape_Activity.this.getFragmentManager(), "AdPermissions");
                } catch (Exception e) {
                }
            }
        }
    }

    public final boolean showApkDialogIfNeeded() {
        // Returns true only when the APK dialog was actually requested. onResume then skips
        // resumePlayback, because the dialog's onShow pauses everything.
        if (dialogShowing.get()) {
            return false;
        }
        if (!ApkOpenDialogManager.InstanceHolder.INSTANCE.shouldShowApkDialog(this, adInfo)) {
            return false;
        }
        ApkOpenDialogManager dialogManager = ApkOpenDialogManager.InstanceHolder.INSTANCE;
        AdInfo adInfo = this.adInfo;
        ApkOpenDialogManager.DialogListener dialogListener = new ApkOpenDialogManager.DialogListener() {
            // While the APK dialog is up, permissionPaused keeps resumePlayback blocked; onDismiss
            // clears it and resumes.
            @Override
            public void onShow() {
                permissionPaused = true;
                pausePlayback(true);
            }

            @Override
            public void onDismiss() {
                permissionPaused = false;
                resumePlayback();
            }
        };
        Runnable activationCallback = this::showActivationDialog;
        // Shows the dialog while holding the shared manager's lock.
        synchronized (dialogManager) {
            dialogManager.showApkDialog(this, adInfo, dialogListener, activationCallback);
        }
        return true;
    }

    public final boolean onBannerClick() {
        // Debounced and ignored while finishing or after the change-ad path has cleared the
        // banner.
        if (!clickGuard.tryAcquire()) {
            return false;
        }
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        NewRewardLandscapeBannerView banner = landscapeBanner;
        if (banner == null) {
            return false;
        }
        // Marks the click so the onPause that usually follows leaves the countdown running.
        clickPending = true;

        // The banner's click runs the ad's action once, with the banner's own click source and
        // controller, and is reported once, with the click monitors. The return value tells
        // whether the screen took it.
        AdActionHelper.performAction(this, banner.clickSource, banner.adController, 0, true, false, null);

        // After the banner's own action, the click is reported to the banner's tracker, the click
        // monitor URLs and the banner's interaction listener.
        if (banner.trackListener != null) {
            AdResponse.Builder builder = new AdResponse.Builder(0);
            builder.url = "landscape_banner";
            builder.token = "overlay";
            builder.label = "interaction";
            AdResponse AdResponse = new AdResponse(builder);
            banner.trackListener.trackEvent(AdResponse);
        }
        MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(0, adInfo.clickMonitorUrls), null,
                adInfo.getClickMonitorHeaderListWrapper());
        TapBannerAd.BannerInteractionListener interactionListener = banner.interactionListener;
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
        // Stops the banner's shake sensors so a shake cannot fire a second click.
        ShakeController shakeController = banner.shakeController;
        if (shakeController != null) {
            shakeController.unregisterRotationVector();
            shakeController.unregisterAccelerometer();
        }

        // The result is the screen controller's action for the ad, which also becomes the
        // overlay's back-interceptor result.
        return AdActionHelper.performAction(this, adController, adInfo);
    }

    public final boolean showRewardPopup() {
        // Returns false without a popup config or while finishing. A repeat call returns whether a
        // popup is still up.
        if (rewardPopupInfo == null) {
            return false;
        }
        if (isFinishing()) {
            return false;
        }
        if (!rewardPopupShown.compareAndSet(false, true)) {
            return popupVisible.get() || rewardRemindFragment != null;
        }

        // The popup's request config carries the ad's title, description, cover URL, request id,
        // interaction type and click monitors. Missing material or track data become empty
        // strings.
        String coverImageUrl = getCoverImageUrl(adInfo);
        AdClickConfig AdClickConfig = getExtraConfig(adInfo);
        RewardDialogFragment dialog = new RewardDialogFragment();
        rewardRemindFragment = dialog;

        String trackId = adInfo.trackId;
        RequestConfig.RequestConfigBuilder builder = new RequestConfig.RequestConfigBuilder();
        MaterialInfo materialInfo = adInfo.materialInfo;
        builder.title = materialInfo == null ? "" : materialInfo.title;
        builder.description = materialInfo == null ? "" : materialInfo.description;
        builder.coverUrl = coverImageUrl;
        TrackBackData trackBackData = adInfo.trackBackData;
        builder.requestId = trackBackData != null ? trackBackData.requestId : "";
        InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
        builder.interactive = btnInteractionInfo != null && btnInteractionInfo.type == 1;
        RequestConfig.RequestConfigBuilder configured = builder.applyConfig(AdClickConfig);
        InteractionInfo interactionInfo = adInfo.btnInteractionInfo;
        configured.interactionType = interactionInfo == null ? 0 : interactionInfo.type;
        List<String> clickMonitorUrls = adInfo.clickMonitorUrls;
        List<DynamicHeader> clickMonitorHeaders = adInfo.getClickMonitorHeaderListWrapper();
        // Clearing first keeps monitor URLs from a reused builder list from being sent twice.
        configured.monitorUrls.clear();
        if (clickMonitorUrls != null) {
            configured.monitorUrls.addAll(clickMonitorUrls);
        }
        configured.dynamicHeaders = clickMonitorHeaders;
        RequestConfig config = new RequestConfig(configured);
        RewardPopupConfig popupConfig = rewardPopupInfo;
        dialog.trackId = trackId;
        dialog.requestConfig = config;
        dialog.popupConfig = popupConfig;
        // Instant mode shows the close control immediately. Otherwise a negative closeDelay counts
        // as zero: 3 gives 3000 ms, and -2 gives 0.
        dialog.delayMs = dialog.isInstantMode() ? 0L : Math.max(popupConfig.closeDelay, 0) * 1000L;
        rewardRemindFragment.callback = new RewardDialogFragment.Callback() {
            @Override
            public final void onAccelerate() {
                // Acceleration from the popup completes the countdown immediately.
                countDownController.completeCountdown();
            }

            @Override
            public final void onProgress(int progress) {
                // Popup progress is mirrored on the playback banner.
                landscapeBanner.updateProgress(Stub_Standard_Landscape_Activity.this, progress);
            }

            @Override
            public final void onDismissed() {
                // Puts back the countdown text, the saved visibilities and the control states that
                // onShown changed.
                popupVisible.set(false);
                RewardCountdownController controller = countDownController;
                if (controller != null && controller.rewardGranted) {
                    if (countDownText != null) {
                        countDownText.setText("已获得奖励");
                    }
                } else {
                    // Closing the popup before the reward with the extra config enabled sets
                    // rewardAllowed, which turns the guide off for later dialogs.
                    if (getExtraConfig(adInfo).enabled) {
                        rewardAllowed = true;
                    }
                    int seconds = remainingSeconds;
                    if (seconds > 0) {
                        remainingSeconds = seconds;
                        countDownText.setText(seconds + " 秒后可获得奖励");
                    }
                }

                if (countDownLayout != null) {
                    countDownLayout.setVisibility(savedCountDownLayoutVisibility);
                }

                if (countDownText != null) {
                    countDownText.setVisibility(savedCountDownTextVisibility);
                }

                if (skipLayout != null) {
                    skipLayout.setVisibility(savedSkipLayoutVisibility);
                }

                // Cleared so the next onShown captures fresh visibilities.
                widgetsHidden = false;
                if (countDownLayout != null) {
                    countDownLayout.setPressed(false);
                    countDownLayout.setSelected(false);
                    countDownLayout.clearFocus();
                }

                if (countDownText != null) {
                    countDownText.setPressed(false);
                    countDownText.setSelected(false);
                    countDownText.clearFocus();
                }

                if (skipLayout != null) {
                    skipLayout.setPressed(false);
                    skipLayout.setSelected(false);
                    skipLayout.clearFocus();
                }

                if (soundToggleImage != null) {
                    soundToggleImage.setPressed(false);
                    soundToggleImage.setSelected(false);
                    soundToggleImage.clearFocus();
                }

                if (skipText != null) {
                    skipText.setPressed(false);
                    skipText.setSelected(false);
                    skipText.clearFocus();
                }

                if (pausedButtonLayout != null) {
                    View pausedButton = pausedButtonLayout.pausedButton;
                    if (pausedButton != null) {
                        pausedButton.setVisibility(View.GONE);
                        pausedButtonLayout.pausedButton.invalidate();
                    }
                    pausedButtonLayout.isPaused = false;
                    pausedButtonLayout.setPressed(false);
                    pausedButtonLayout.setSelected(false);
                }

                if (pauseBubble != null) {
                    pauseBubble.setVisibility(View.GONE);
                }

                // Must be cleared before resumePlayback, which refuses to resume while the
                // fragment reference is set.
                rewardRemindFragment = null;
                resumePlayback();
            }

            @Override
            public final void onCloseClick() {
                // Closing the popup after the reward finishes the activity; before the reward it
                // goes through the close confirmation.
                if (countDownController.rewardGranted) {
                    finish();
                    return;
                }
                showCloseConfirm();
            }

            @Override
            public final void onRewardCheck() {
                if (countDownController.state == 5) {
                    TextView rewardText = (TextView) findViewById(R.id.rewardCountDownTimeTextView);
                    rewardText.setText("已获得奖励");
                }
            }

            @Override
            public final void onShortcutClick(int clickSource) {
                // Reports the shortcut click as an interaction with the given click source and two
                // marker extras.
                if (adListener != null) {
                    AdResponse.Builder evt = new AdResponse.Builder(clickSource);
                    evt.url = "shortcut_popup";
                    if (evt.extras == null) {
                        evt.extras = new HashMap<>();
                    }
                    evt.extras.put("shortcut_click", Boolean.TRUE);
                    if (evt.extras == null) {
                        evt.extras = new HashMap<>();
                    }
                    evt.extras.put("shortcut_click_source", "shortcut_popup");
                    AdResponse event = new AdResponse(evt);
                    adListener.trackEvent(event);
                }
            }

            @Override
            public final void onShown() {
                // Saves and hides the timer and skip controls once, clears pressed and focus
                // states, and pauses video and countdown.
                popupVisible.set(true);

                if (!widgetsHidden) {
                    widgetsHidden = true;
                    if (countDownLayout != null) {
                        savedCountDownLayoutVisibility = countDownLayout.getVisibility();
                        countDownLayout.setVisibility(View.GONE);
                    }
                    if (countDownText != null) {
                        savedCountDownTextVisibility = countDownText.getVisibility();
                        countDownText.setVisibility(View.GONE);
                    }
                    if (skipLayout != null) {
                        savedSkipLayoutVisibility = skipLayout.getVisibility();
                        skipLayout.setVisibility(View.GONE);
                    }
                    if (countDownLayout != null) {
                        countDownLayout.setPressed(false);
                        countDownLayout.setSelected(false);
                        countDownLayout.clearFocus();
                    }
                    if (countDownText != null) {
                        countDownText.setPressed(false);
                        countDownText.setSelected(false);
                        countDownText.clearFocus();
                    }
                    if (skipLayout != null) {
                        skipLayout.setPressed(false);
                        skipLayout.setSelected(false);
                        skipLayout.clearFocus();
                    }
                    if (soundToggleImage != null) {
                        soundToggleImage.setPressed(false);
                        soundToggleImage.setSelected(false);
                        soundToggleImage.clearFocus();
                    }
                    if (skipText != null) {
                        skipText.setPressed(false);
                        skipText.setSelected(false);
                        skipText.clearFocus();
                    }
                    if (pausedButtonLayout != null) {
                        View pausedButton = pausedButtonLayout.pausedButton;
                        if (pausedButton != null) {
                            pausedButton.setVisibility(View.GONE);
                            pausedButtonLayout.pausedButton.invalidate();
                        }
                        pausedButtonLayout.isPaused = false;
                        pausedButtonLayout.setPressed(false);
                        pausedButtonLayout.setSelected(false);
                    }
                    if (pauseBubble != null) {
                        pauseBubble.setVisibility(View.GONE);
                    }
                }
                // 暂停视频
                pausePlayback(true);

                // In state 5 the timer text shows the reward-obtained message even though it is
                // hidden while the popup is up.
                if (countDownController.state == 5) {
                    TextView rewardText = (TextView) findViewById(R.id.rewardCountDownTimeTextView);
                    rewardText.setText("已获得奖励");
                }
            }
        };
        // commitAllowingStateLoss lets the popup be added even from a tick that arrives after the
        // activity state is saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(rewardRemindFragment, "dirichlet_reward_remind");
        transaction.commitAllowingStateLoss();
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Hides the action bar and goes fullscreen before any content is set.
        super.onCreate(savedInstanceState);

        ViewUtils.WindowUtils.hideActionBarAndFullscreen(this);

        AdInfo adInfo;
        Bundle extras = getIntent().getExtras();
        // Each required extra (ad, request, registry id) ends the screen when missing, before any
        // layout is inflated.
        if (extras == null) {
            finish();
            return;
        }
        adInfo = extras.getParcelable("data");
        if (adInfo == null) {
            finish();
            return;
        }
        this.adInfo = adInfo;
        AdRequest parcelable2 = extras.getParcelable("request");
        adRequest = parcelable2;
        if (parcelable2 == null) {
            finish();
            return;
        }
        int intExtra = extras.getInt("c_id", Integer.MIN_VALUE);
        adId = intExtra;
        if (intExtra == Integer.MIN_VALUE) {
            finish();
            return;
        }
        if (adInfo.materialInfo != null && adInfo.materialInfo.videos != null && adInfo.materialInfo.videos.size() > 0) {
            ImageInfo videoCover = ((VideoInfo) adInfo.materialInfo.videos.get(0)).cover;
            if (videoCover != null) {
                int coverWidth = videoCover.width;
                int coverHeight = videoCover.height;
                // A wide cover such as 1280x720 selects the horizontal layout, while 720x1280 or
                // any zero or negative size keeps the vertical one.
                this.isPortraitVideo = coverWidth <= 0 || coverHeight <= 0 || coverWidth <= coverHeight;
            }
        }
        setContentView(isPortraitVideo ? R.layout.tapad_activity_new_reward_landscape_material_vertical : R.layout.tapad_activity_new_reward_landscape_material_horizontal);
        closeAllowed = true;
        // The session must already be registered under the id; without it nothing could be
        // reported, so the screen closes.
        adListener = AdListenerRegistry.entries.get(Integer.valueOf(adId));
        if (adListener == null) {
            finish();
            return;
        }
        if (adInfo.materialInfo.videos.size() == 0) {
            finish();
            return;
        }
        // Views are bound before the controllers, because setupContent and the countdown setup
        // below write to them.
        bindViews();
        adController = new AdConfig(this, new AdEventListener(this, adInfo), null, AdFormat.RewardedAd);
        adController.setAdInfo(adInfo);
        // The countdown controller is given milliseconds, computed from incentiveTime in seconds.
        int rewardTime = adInfo.incentiveTime * 1000;
        AdRequest requestRef = adRequest;
        Integer defaultValue = -1;
        boolean customPlaytime = ((Integer) RemoteConfig.get("custom_playtime_switch", Integer.class, defaultValue)).intValue() == 1;
        if (customPlaytime && rewardTime < 30) {
            int ceil = (int) Math.ceil(30f / rewardTime);
            if (ceil > 0) {
                rewardTime *= ceil;
            }
        }
        // Created before setupSoundButton and setupContent, because the no-video path in
        // setupContent dispatches a start event to it.
        countDownController = new RewardCountdownController(this, countDownListener, rewardTime, requestRef, adInfo, TapAdManager.get().tapAdConfig);

        this.setupSoundButton(adInfo);
        // Fills the notification container with the cover icon, title and description and sets its
        // top margin in pixels. It starts hidden until scheduleShow displays it.
        if (adInfo.getNotificationConfig() != null) {
            NotificationConfig config = adInfo.getNotificationConfig();
            NotificationFrameLayout notificationContainer = findViewById(R.id.tapad_reward_notification_container);
            MaterialInfo materialInfo = adInfo.materialInfo;
            String title = materialInfo == null ? "" : materialInfo.title;
            String desc = materialInfo == null ? "" : materialInfo.description;
            String iconUrl = getCoverImageUrl(adInfo);
            LandscapeActivityCallback callback = new LandscapeActivityCallback(this);
            notificationContainer.config = config;
            notificationContainer.callback = callback;
            ImageView iconView = notificationContainer.findViewById(R.id.tapad_reward_popup_notification_icon);
            // Converts 18 dp to pixels for the icon's corner radius.
            int iconRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0F, iconView.getResources().getDisplayMetrics());
            Glide.with(iconView).load(iconUrl)
                    .placeholder(R.drawable.tapad_app_icon_default)
                    .error(R.drawable.tapad_app_icon_default)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(iconRadius))).into(iconView);
            ((TextView) notificationContainer.findViewById(R.id.tapad_reward_popup_notification_title)).setText(title);
            ((TextView) notificationContainer.findViewById(R.id.tapad_reward_popup_notification_desc)).setText(desc);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) notificationContainer.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dpToPx(config.topMarginDp);
            notificationContainer.setLayoutParams(layoutParams);
            notificationContainer.setVisibility(View.GONE);
            notificationContainer.scheduleShow();
        }

        // Binds the banners, picks the video source and starts playback or the countdown.
        setupContent(adInfo);

        rewardPopupInfo = adInfo.getRewardPopupObject();
        // Template 5 uses a session bar instead of the timed popup. The local named rewardGranted
        // is true when no reward is granted yet, the extra config is enabled and rewardAllowed is
        // false.
        if (rewardPopupInfo != null && rewardPopupInfo.templateId == 5 && this.adInfo != null) {
            RewardCountdownController controller = countDownController;
            boolean rewardGranted = (controller == null || !controller.rewardGranted)
                    && getExtraConfig(this.adInfo).enabled && !rewardAllowed;
            if (rewardGranted || this.adInfo.btnInteractionInfo != null) {
                View sessionBar = SessionBar.create(this, this.adInfo, rewardGranted);
                if (sessionBar != null) {
                    sessionBar.setOnClickListener(new RewardButtonClickListener(this, sessionBar, rewardGranted));
                }
            }
        }
        // In controller state 1 the skip control starts hidden.
        if (this.countDownController.state == 1) {
            skipText.setVisibility(View.GONE);
            skipDivider.setVisibility(View.GONE);
        }

        // Opens the session with landscape standard-template tags, both as session params and as
        // event params.
        AdListenerRegistry.Entry session = this.adListener;
        SessionParams.Builder sessionBuilder = new SessionParams.Builder();
        sessionBuilder.params.put("render_type", "standard_landscape");
        sessionBuilder.params.put("orientation", "landscape");
        sessionBuilder.eventParams.put("render_type", "standard_landscape");
        sessionBuilder.eventParams.put("orientation", "landscape");
        sessionBuilder.eventParams.put("material_type", "video");
        SessionParams sessionParams = new SessionParams(sessionBuilder);
        session.startSession(sessionParams);

        // Reports the show to IoniaManager with the same ids that dispatchTouchEvent uses.
        IoniaManager.INSTANCE.showEvent(getTrackId(), this.adInfo == null || this.adInfo.trackBackData == null || TextUtils.isEmpty(this.adInfo.trackBackData.requestId) ? "" : this.adInfo.trackBackData.requestId);
        TapADTrackerObject tapADTrackerObject = adInfo.tapADTrackerObject;
        if (tapADTrackerObject != null) {
            ExposureTrackerObject exposureTracker = tapADTrackerObject.exposureTracker;
            // An enabled exposure tracker reports on its own, and the method returns so the view
            // monitor URLs are not also hit.
            if (exposureTracker != null && exposureTracker.enabled) {
                exposureTracker.reportExposure();
                return;
            }
        }
        MonitorUrlReporter.report(adInfo.viewMonitorUrls, (HashMap) null, adInfo.getViewMonitorHeaderListWrapper());
    }

    @Override
    public final void onDestroy() {
        // Reports the close to IoniaManager before any fields are cleared, since getTrackId reads
        // adInfo.
        IoniaManager.INSTANCE.closeEvent(getTrackId(), adInfo == null || adInfo.trackBackData == null || TextUtils.isEmpty(adInfo.trackBackData.requestId) ? "" : adInfo.trackBackData.requestId);
        if (acceleratePopupTimer != null) {
            acceleratePopupTimer.cancel();
        }
        if (overlayController != null) {
            overlayController.dismiss();
            overlayController = null;
        }
        AdListenerRegistry.Entry session = this.adListener;
        // While a change-ad request is pending, the session callback and registry entry are left
        // in place for the replacement ad.
        if (session != null && !this.morePending) {
            session.setCallback((AdSessionCallback) null);
        }
        if (adId != Integer.MIN_VALUE && !this.morePending) {
            AdListenerRegistry.entries.remove(Integer.valueOf(adId));
        }
        // Reset so that no later callback can reach the old session.
        adId = Integer.MIN_VALUE;
        adListener = null;
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
            mediaHolder = null;
        }
        // Releases the banner avatar and removes the banner's video listener from its controller
        // before dropping the banner.
        NewRewardLandscapeBannerView beacon = landscapeBanner;
        if (beacon != null) {
            if (beacon.avatarView != null) {
                beacon.avatarView.release();
                beacon.avatarView = null;
            }
            AdConfig bannerController = beacon.adController;
            if (bannerController != null) {
                BannerVideoListener videoListener = beacon.videoListener;
                if (videoListener != null) {
                    bannerController.callbacks.remove(videoListener);
                    beacon.videoListener = null;
                }
            }
            landscapeBanner = null;
        }
        if (completeBanner != null) {
            completeBanner.release();
            completeBanner = null;
        }

        // Both controllers receive a close event after the views are released.
        if (adController != null) {
            adController.dispatch(new AdCloseEvent());
        }
        if (countDownController != null) {
            countDownController.dispatch(new AdCloseEvent());
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // After a banner click only the video pauses, so the countdown keeps running while the
        // user is elsewhere; otherwise both pause.
        pausePlayback(!clickPending);
        // Sensors are unregistered and avatars paused for both banners while the screen is in the
        // background.
        if (landscapeBanner != null) {
            if (landscapeBanner.shakeController != null) {
                landscapeBanner.shakeController.unregisterRotationVector();
                landscapeBanner.shakeController.unregisterAccelerometer();
            }
            if (landscapeBanner.avatarView != null) {
                landscapeBanner.avatarView.pause();
            }
        }
        NewRewardCompleteBannerView beacon = completeBanner;
        if (beacon != null) {
            if (beacon.shakeController != null) {
                beacon.shakeController.unregisterRotationVector();
                beacon.shakeController.unregisterAccelerometer();
            }
            if (beacon.avatarView != null) {
                beacon.avatarView.pause();
            }
        }
    }

    @Override
    public final void onResume() {
        View view;
        ViewGroup container;
        FloatingDialog.AdOverlayBuilder builder;
        super.onResume();
        // The overlay is built once, and only when a dialog is already up or no APK dialog is due.
        // Template 5 and ads without Lottie JSON get no overlay.
        if (this.overlayController == null && this.adInfo != null && (this.dialogShowing.get() || !ApkOpenDialogManager.InstanceHolder.INSTANCE.shouldShowApkDialog(this, this.adInfo))) {
            RewardPopupConfig rewardInfo = this.rewardPopupInfo;
            if (rewardInfo == null || rewardInfo.templateId != 5) {
                try {
                    if (this.adInfo.getLottieOverlayJson() != null) {
                        // Uses the overlay container if it exists, inflates the stub otherwise,
                        // and leaves the builder's default parent when neither is a ViewGroup.
                        view = this.findViewById(R.id.tapad_overlay_container);
                        if (!(view instanceof ViewGroup)) {
                            View stubView = this.findViewById(R.id.tapad_overlay_stub);
                            if (stubView instanceof ViewStub) {
                                view = ((ViewStub) stubView).inflate();
                                container = view instanceof ViewGroup ? (ViewGroup) view : null;
                            } else {
                                container = null;
                            }
                        } else {
                            container = (ViewGroup) view;
                        }
                        builder = new FloatingDialog.AdOverlayBuilder(this);
                        builder.adScene = "rewarded";
                        builder = builder.withAdInfo(this.adInfo);
                        // The overlay's back interceptor is routed to onBannerClick.
                        builder.backInterceptor = this::onBannerClick;
                        builder.overlayListener = this;
                        if (container != null) {
                            builder.parent = container;
                        }
                        // Errors while building the overlay are swallowed, and playback continues
                        // without it.
                        this.overlayController = builder.build().show();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        // Any click handoff is over once the screen is back.
        this.clickPending = false;
        boolean apkShown = this.showApkDialogIfNeeded();
        // A pending popup is retried only for template 5 with a non-type-1 button once the guide
        // no longer applies; in every other case the flag is simply cleared.
        if (!apkShown && this.pendingPopup.get()) {
            boolean triggerPopup = false;
            if (this.rewardPopupInfo != null && this.rewardPopupInfo.templateId == 5 && this.adInfo != null) {
                InteractionInfo btnInteractionInfo = this.adInfo.btnInteractionInfo;
                if (btnInteractionInfo != null && btnInteractionInfo.type != 1) {
                    RewardCountdownController controller = this.countDownController;
                    boolean showGuide = (controller == null || !controller.rewardGranted)
                            && getExtraConfig(this.adInfo).enabled && !this.rewardAllowed;
                    triggerPopup = !showGuide;
                }
            }
            if (triggerPopup) {
                if (this.showRewardPopup()) {
                    RewardDialogFragment fragment = this.rewardRemindFragment;
                    if (fragment != null) {
                        // The flag is only cleared once the fragment exists to resume its display.
                        fragment.resumeDisplay();
                        this.pendingPopup.set(false);
                    }
                }
            } else {
                this.pendingPopup.set(false);
            }
        }
        // When the APK dialog was requested, its onDismiss resumes playback instead.
        if (!apkShown) {
            this.resumePlayback();
        }
        if (this.completeBanner != null) {
            this.completeBanner.resume();
        }
        if (this.landscapeBanner != null) {
            this.landscapeBanner.resume();
        }
    }

    public final void setupContent(AdInfo info) {
        // The playback banner is bound and visible first. It gets rounded corners only on the
        // horizontal layout.
        landscapeBanner.setVisibility(View.VISIBLE);
        landscapeBanner.bind(Stub_Standard_Landscape_Activity.this, info, adController, popupClickListener);
        final float density = getResources().getDisplayMetrics().density;
        // 12 dp in pixels, rounded: at density 2.75 this gives 33.5, truncated to 33.
        final int cornerRadius = (int) (density * 12.0F + 0.5f);
        if (!isPortraitVideo) {
            landscapeBanner.setOutlineProvider(new RoundedOutlineProvider(cornerRadius));
            landscapeBanner.setClipToOutline(true);
        }

        completeBanner.bind(Stub_Standard_Landscape_Activity.this, info, adController, popupClickListener);

        // The completion page stays hidden until the countdown listener's onComplete.
        completeLayout.setVisibility(View.GONE);
        completeBanner.setVisibility(View.GONE);
        if (landscapeBanner != null && landscapeBanner.getVisibility() == View.VISIBLE) {
            landscapeBanner.resume();
            if (landscapeBanner.avatarView != null) {
                landscapeBanner.avatarView.play();
            }
        }
        if (completeBanner != null && completeBanner.getVisibility() == View.VISIBLE) {
            completeBanner.resume();
            if (landscapeBanner.avatarView != null) {
                landscapeBanner.avatarView.play();
            }
        }

        // A cached local copy wins over the first video's remote URL. With neither, the URI stays
        // empty and no player is created.
        videoUri = "";
        if (info.cachedVideoUri != null && info.cachedVideoUri.length() > 0) {
            videoUri = info.cachedVideoUri;
        } else {
            if (info.materialInfo.videos != null && info.materialInfo.videos.size() > 0) {
                videoUri = ((VideoInfo) info.materialInfo.videos.get(0)).videoUrl;
            }
        }

        // The cover fades in over 500 ms, and a successful load makes the exposure handler report
        // immediately.
        if (info.materialInfo.videos != null && info.materialInfo.videos.size() > 0 && ((VideoInfo) info.materialInfo.videos.get(0)).cover != null && ((VideoInfo) info.materialInfo.videos.get(0)).cover.imageUrl != null) {
            Glide.with(Stub_Standard_Landscape_Activity.this).load(((VideoInfo) info.materialInfo.videos.get(0)).cover.imageUrl).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    viewabilityTracker.reportNow();
                    return false;
                }
            }).into(coverImage);
            coverImage.setAlpha(0f);
            coverImage.animate().alpha(1f).setDuration(500L).setListener(new CoverFadeInListener());
        }
        // Without a video the cover stands in for it, and the countdown and exposure start right
        // away.
        if (videoUri != null && videoUri.length() > 0) {
            this.playVideo(info);
        } else {
            videoSurface.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            if (countDownController != null) {
                countDownController.dispatch(new RewardCountdownController.StartEvent());
            }
            if (viewabilityTracker != null) {
                viewabilityTracker.reportNow();
            }
        }

        // Attached last, after playback or the countdown has been set up.
        skipLayout.setOnClickListener(this::onSkipClick);
    }

    public final void pausePlayback(boolean shouldPause) {
        // The video is always paused if playing; the countdown only pauses when shouldPause is
        // true.
        if (videoPlayer != null && videoPlayer.delegate.isPlaying()) {
            videoPlayer.pause();
        }
        if (shouldPause && countDownController != null) {
            countDownController.dispatch(new RewardCountdownController.PauseEvent());
        }
    }

    /**
     * IoniaManager 上报用的 trackId。
     */
    public final String getTrackId() {
        // Falls back to the request id joined with the ad offset, for example "abc" and 2 give
        // "abc#2", and to an empty string when neither exists.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.trackId)) {
            return adInfo.trackId;
        }
        if (adInfo != null && adInfo.trackBackData != null && !TextUtils.isEmpty(adInfo.trackBackData.requestId)) {
            return adInfo.trackBackData.requestId + "#" + adInfo.offset;
        }
        return "";
    }

    public final boolean triggerRewardPopup(String location) {
        // Refused once the reward is granted. With the extra config enabled and no popup up, the
        // one-shot guards are reset so the popup can open again.
        if (countDownController != null && countDownController.rewardGranted) {
            return false;
        }
        boolean showGuide = getExtraConfig(adInfo).enabled;
        if (showGuide && !popupVisible.get() && rewardRemindFragment == null) {
            rewardAllowed = false;
            rewardPopupShown.set(false);
        }
        boolean shown = showRewardPopup();
        if (shown) {
            RewardDialogFragment fragment = rewardRemindFragment;
            // An instant-mode popup records the trigger source and runs it immediately if its
            // content view already exists; otherwise it stays pending.
            if (fragment != null && fragment.isInstantMode()) {
                fragment.triggerPending = true;
                fragment.triggerSource = location;
                if (fragment.isInstantMode() && fragment.contentView != null) {
                    fragment.triggerPending = false;
                    fragment.performTrigger(fragment.triggerSource);
                }
            }
        }
        return shown;
    }

    @Override
    public final void onShow() {
        // A visible Lottie overlay pauses video and countdown; hiding it goes through
        // resumePlayback's usual checks.
        pausePlayback(true);
    }

    @Override
    public final void onHide() {
        resumePlayback();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it cannot close the ad; other keys return false without
        // reaching super.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        return true;
    }

    /**
     * Close-confirmation dialog for the popup-config case. Its layout follows the popup template,
     * and the guide style applies while the reward is still pending.
     */
    public final class RewardCloseDialog extends Dialog {
        public final void setupDialogViews() {
            final Stub_Standard_Landscape_Activity activity = Stub_Standard_Landscape_Activity.this;

            // Without popup config the template defaults to 1, which falls into the last layout
            // branch.
            int templateId = activity.rewardPopupInfo == null ? 1 : activity.rewardPopupInfo.templateId;
            // Same guide condition as in onCreate: no granted reward, the extra config enabled,
            // and rewardAllowed still false.
            boolean showGuide = !(activity.countDownController != null && activity.countDownController.rewardGranted
                    || !getExtraConfig(activity.adInfo).enabled || activity.rewardAllowed);

            Window window = getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.4f);
                window.getDecorView().setSystemUiVisibility(5894);
            }
            // Templates 2 and 3 have their own layouts. Any other value uses the last layout,
            // which is moved to the top in portrait orientation.
            if (templateId == 2) {
                setContentView(R.layout.tapad_reward_close_dialog_ylh_a);
            } else if (templateId == 3) {
                setContentView(R.layout.tapad_reward_close_dialog_ylh_b);
            } else {
                setContentView(R.layout.tapad_reward_close_dialog_csj);
                if (window != null) {
                    try {
                        int orientation = getContext().getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Restyles the chosen layout for the guide only while the reward is still pending.
            if (showGuide) {
                DialogStyler.apply(this, templateId);
            }

            // Close button (X)
            findViewById(R.id.tapad_reward_dialog_close).setOnClickListener(v -> {
                // Closing from the dialog ends the whole ad screen. The continue button only
                // dismisses, which resumes playback through the dismiss listener set in
                // showCloseConfirm.
                dismiss();
                Stub_Standard_Landscape_Activity.this.finish();
            });

            // Continue button -> dismiss dialog
            findViewById(R.id.tapad_reward_dialog_continue).setOnClickListener(v -> dismiss());

            // Loads the app icon with 16 dp rounded corners, or an empty string when there is no
            // icon.
            ImageView closeIv = findViewById(R.id.tapad_reward_dialog_close_icon);
            if (closeIv != null) {
                int iconRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, closeIv.getResources().getDisplayMetrics());
                AppInfo appInfo = Stub_Standard_Landscape_Activity.this.adInfo.appInfo;
                Glide.with(closeIv).load(appInfo != null && appInfo.iconInfo != null ? appInfo.iconInfo.imageUrl : "").apply(RequestOptions.bitmapTransform(new RoundedCorners(iconRadius))).into(closeIv);
            }
        }

        public RewardCloseDialog(final Context context) {
            super(context);
            // Views are built in the constructor, so the content is ready before show is called.
            setupDialogViews();
        }
    }
}
