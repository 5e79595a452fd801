/*
 * Builds the whole screen in code, layering an avatar video, a top bar with countdown and close
 * button, a waiting hint and a hidden end card over the web view. onCreate refuses to run without
 * the ad, the request and a live registry session. It then wires the session, the PlayableDialog
 * countdown and the web view's playback callbacks, loads the first HTML material and starts the
 * session. The countdown follows the lifecycle, and onDestroy frees the web view and avatar video
 * and unregisters the session.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.AdActionHelper;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.AdEventListener;
import com.tapsdk.tapad.AdPlaybackCallback;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.AdResponse;
import com.tapsdk.tapad.AdListenerRegistry;
import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.InteractionCallback;
import com.tapsdk.tapad.MraidTrackingInfo;
import com.tapsdk.tapad.PlayableDialog;
import com.tapsdk.tapad.PlayableRewardCallback;
import com.tapsdk.tapad.RewardAdCallbacks;
import com.tapsdk.tapad.SessionParams;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;
import com.tapsdk.tapad.internal.ui.views.playable.PlayableBannerView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Reward screen of a playable ad (material type 5), landscape. The playable page runs in an
 * MRAID web view while the reward counts down over it; once the reward is granted the close
 * button appears (per closeMode), and closing the playable shows the end card, whose close ends
 * the screen. Events go to the ad's session registered under c_id.
 */
public class Stub_Playable_Landscape_Activity extends Activity {

    /**
     * The avatar video beside the playable.
     */
    public static final class PlayableVideoView extends FrameLayout {
        /**
         * Null unless the ad has an avatar video; it is created in buildViews.
         */
        public AvatarSurfaceView surfaceView;

        public PlayableVideoView(Activity activity) {
            super(activity);
        }
    }

    public AdInfo adInfo;
    public AdRequest adRequest;
    /**
     * Integer.MIN_VALUE marks a missing id and matches the default used when reading c_id.
     */
    public int adId = Integer.MIN_VALUE;
    /**
     * Looked up in AdListenerRegistry.entries by adId. onDestroy clears its callback and removes
     * the entry.
     */
    public AdListenerRegistry.Entry session;
    public AdConfig adConfig;
    public PlayableDialog rewardConfig;
    public RewardAdCallbacks.RewardListener rewardListener;
    public FrameLayout playableLayout;
    public MRAIDWebView webView;
    public PlayableVideoView videoView;
    public LinearLayout topBar;
    public FrameLayout countdownLayout;
    public TextView countdownText;
    public TextView closeButton;
    public TextView waitingView;
    public FrameLayout endCardLayout;
    public NewRewardCompleteBannerView endCardView;
    /**
     * Holds the same object as adConfig.
     */
    public AdConfig endCardListener;
    public InteractionCallback endCardOptions;
    /** The download banners over the playable: the main one and the floating one. */
    public PlayableBannerView banner;
    public PlayableBannerView floatingBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Each assignment runs only if the previous check passed, so a missing extra stops at that
        // field and leaves later ones unset. Finishing here still leads to onDestroy, which is why
        // every cleanup step there checks for null.
        if (extras == null || (adInfo = extras.getParcelable("data")) == null
                || (adRequest = extras.getParcelable("request")) == null
                || (adId = extras.getInt("c_id", Integer.MIN_VALUE)) == Integer.MIN_VALUE
                || (session = AdListenerRegistry.entries.get(adId)) == null) {
            finish();
            return;
        }
        // Rewards and tracked events are forwarded to the session only while it is set, because
        // onDestroy nulls it.
        rewardListener = (amount, name) -> {
            if (session != null) {
                session.notifyReward(amount, name);
            }
        };
        adConfig = new AdConfig(this, new AdEventListener(this, adInfo), null, AdFormat.RewardedAd);
        adConfig.setAdInfo(adInfo);
        endCardListener = adConfig;
        endCardOptions = event -> {
            if (session != null) {
                session.trackEvent(event);
            }
        };
        buildViews();
        // Assigned before any later lifecycle callback or click, so the close button's listener
        // uses it without a null check.
        rewardConfig = new PlayableDialog(adInfo, adRequest, createPlayableCallback());

        // The request id comes from trackBackData when present, otherwise null. The render type is
        // fixed to playable_landscape.
        webView.trackingInfo = new MraidTrackingInfo(adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null,
                adInfo.trackId, "RewardedAd");
        webView.setPlayableTrackingRenderType("playable_landscape");
        webView.setGameLifeCircleInterface(new AdPlaybackCallback() {
            // Both startPlayback and stopPlayback close the countdown dialog.
            @Override
            public void startPlayback() {
                rewardConfig.close();
            }

            @Override
            public void pausePlayback() {
                if (session != null) {
                    session.notifyError();
                }
            }

            @Override
            public void resumePlayback() {
                // Runs the ad's action with this screen's config, then tracks an event through the
                // same session path as other events.
                AdActionHelper.performAction(Stub_Playable_Landscape_Activity.this, adInfo, adConfig, 0, true, false, null);
                endCardOptions.trackEvent(new AdResponse(new AdResponse.Builder(0)));
            }

            @Override
            public void stopPlayback() {
                rewardConfig.close();
            }
        });
        // Only the first HTML material is shown. Content starting with http, which also matches
        // https, loads as a URL. Anything else loads as inline HTML with no base URL, so relative
        // links in it have nothing to resolve against.
        if (adInfo.materialInfo != null && adInfo.materialInfo.htmls != null && !adInfo.materialInfo.htmls.isEmpty()) {
            String page = adInfo.materialInfo.htmls.get(0).content;
            if (page.startsWith("http")) {
                webView.loadUrl(page);
            } else {
                webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
            }
        }
        // render_type goes into both maps, but material_type only into the event parameters. The
        // session starts last, once the views exist and the page has begun loading.
        SessionParams.Builder builder = new SessionParams.Builder();
        builder.params.put("render_type", "playable");
        builder.eventParams.put("render_type", "playable");
        builder.eventParams.put("material_type", "playable");
        session.startSession(new SessionParams(builder));
    }

    /**
     * Drives this screen from the playable's countdown.
     */
    protected PlayableDialog.PlayableCallback createPlayableCallback() {
        // Protected so a subclass can supply a different callback. The default is built from this
        // activity, the request and the ad.
        return new PlayableRewardCallback(this, adRequest, adInfo);
    }

    private void buildViews() {
        // Later children draw on top: the playable, avatar video, top bar, waiting hint, and
        // finally the end card, which covers everything when shown. -1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        playableLayout = new FrameLayout(this);
        webView = new MRAIDWebView(this);
        playableLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        root.addView(playableLayout, new FrameLayout.LayoutParams(-1, -1));

        videoView = new PlayableVideoView(this);
        videoView.setVisibility(View.GONE);
        // The avatar view stays hidden unless the ad's app info has an avatar video.
        if (adInfo.appInfo != null && adInfo.appInfo.avatarVideo != null) {
            videoView.surfaceView = new AvatarSurfaceView(this);
            videoView.addView(videoView.surfaceView, new FrameLayout.LayoutParams(-1, -1));
            videoView.surfaceView.setup(this, adInfo, null, true);
            videoView.setVisibility(View.VISIBLE);
        }
        // A 64 dp square anchored bottom-start, converted to pixels for the screen density.
        int avatar = DensityUtils.dpToPx(64);
        root.addView(videoView, new FrameLayout.LayoutParams(avatar, avatar, Gravity.BOTTOM | Gravity.START));

        topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // 0x99000000 is black at about 60 percent opacity (0x99 = 153 of 255), so the playable
        // shows through the bar.
        topBar.setBackgroundColor(0x99000000);
        int padding = DensityUtils.dpToPx(8);
        topBar.setPadding(padding, padding, padding, padding);
        countdownLayout = new FrameLayout(this);
        countdownText = new TextView(this);
        countdownText.setTextColor(Color.WHITE);
        countdownLayout.addView(countdownText);
        topBar.addView(countdownLayout);
        closeButton = new TextView(this);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText(R.string.tapad_btn_close);
        closeButton.setPadding(padding * 2, 0, 0, 0);
        // Starts hidden, and nothing in buildViews shows it. A click closes the countdown dialog,
        // not the screen.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> rewardConfig.close());
        topBar.addView(closeButton);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        barParams.setMargins(0, padding * 2, padding * 2, 0);
        root.addView(topBar, barParams);

        waitingView = new TextView(this);
        waitingView.setText("试玩中，完成后可领取奖励");
        waitingView.setTextColor(Color.WHITE);
        waitingView.setBackgroundColor(0x99000000);
        waitingView.setPadding(padding, padding, padding, padding);
        root.addView(waitingView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));

        endCardLayout = new FrameLayout(this);
        // The end card backdrop is nearly opaque black (0xE6 = 230 of 255, about 90 percent) and
        // starts hidden along with the card.
        endCardLayout.setBackgroundColor(0xE6000000);
        endCardLayout.setVisibility(View.GONE);
        endCardView = new NewRewardCompleteBannerView(this);
        endCardView.setVisibility(View.GONE);
        int margin = DensityUtils.dpToPx(32);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER);
        cardParams.setMargins(margin, margin, margin, margin);
        endCardLayout.addView(endCardView, cardParams);
        TextView endClose = new TextView(this);
        endClose.setText(R.string.tapad_btn_close);
        endClose.setTextColor(Color.WHITE);
        endClose.setPadding(padding, padding, padding, padding);
        // This button is the only one that finishes the activity, since the back key is consumed.
        endClose.setOnClickListener(v -> finish());
        endCardLayout.addView(endClose, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.addView(endCardLayout, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting on each resume and pausing in onPause keeps the countdown in step with the
        // foreground. rewardConfig is null only if onCreate returned early.
        if (rewardConfig != null) {
            rewardConfig.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardConfig != null) {
            rewardConfig.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed; the playable is left through its close buttons.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (rewardConfig != null) {
            rewardConfig.pause();
        }
        // The web view is released, destroyed and nulled so no later call can reach it.
        if (webView != null) {
            webView.release();
            webView.destroy();
            webView = null;
        }
        if (videoView != null && videoView.surfaceView != null) {
            videoView.surfaceView.release();
        }
        // Clearing the callback and removing the registry entry means this ad's id no longer
        // reaches the session once the screen is gone.
        if (session != null) {
            session.setCallback(null);
            AdListenerRegistry.entries.remove(adId);
            session = null;
        }
        super.onDestroy();
    }
}
