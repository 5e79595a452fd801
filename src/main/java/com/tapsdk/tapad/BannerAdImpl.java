/*
 * Builds and shows a banner ad view and forwards bidding results for one AdInfo. getBannerView
 * creates the view once and caches it. Banner style 1 or 2 binds a TrainBannerView or
 * WavesBannerView. Any other style prepares the AdPresenter's AdConfig and assembles a
 * BannerComponent whose view, view holder and component are stored back on the presenter. show()
 * reuses that cached view and attaches it to the activity's content frame at the top or bottom.
 * dispose() detaches the view, clears the cache and listener, and releases the presenter.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.internal.ui.views.banner.TrainBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.WavesBannerView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class BannerAdImpl implements TapBannerAd {
    public final AdInfo adInfo;
    /**
     * Held weakly, so getBannerView returns null once the context has been collected.
     */
    public final WeakReference<Context> contextRef;
    
    /**
     * Cache filled by the first successful getBannerView; later calls return it unchanged.
     */
    public RelativeLayout bannerView;
    /**
     * Read only when the view is first built, so it must be set before getBannerView or show to
     * reach the banner views.
     */
    public BannerInteractionListener interactionListener;

    public interface BiddingResultReporter {
        void reportBiddingResult(AdFormat adType, boolean isWinner, AdInfo adInfo,
                                 Map<String, Object> biddingParams);
    }

    public final BiddingResultReporter biddingReporter;

    public final AdPresenter bannerController;

    public BannerAdImpl(Context context, AdInfo adInfo, BiddingResultReporter biddingReporter) {
        this.contextRef = new WeakReference<>(context);
        this.adInfo = adInfo;
        this.biddingReporter = biddingReporter;
        this.bannerController = new AdPresenter(context, adInfo);
    }

    @Override
    public View getBannerView() {
        // A cached view wins even if the listener has changed since it was built.
        if (bannerView != null) {
            return bannerView;
        }
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        final AdInfo currentAdInfo = this.adInfo;
        final BannerInteractionListener currentListener = this.interactionListener;
        final AdPresenter presenter = this.bannerController;

        // A non-Activity context builds nothing, so bannerView stays null and null is returned.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int bannerStyle = currentAdInfo.getBannerStyle();
            if (bannerStyle == 1) {
                TrainBannerView trainBannerView = new TrainBannerView(activity);
                trainBannerView.bind(activity, currentAdInfo, currentListener);
                bannerView = trainBannerView;
            } else if (bannerStyle == 2) {
                WavesBannerView wavesBannerView = new WavesBannerView(activity);
                wavesBannerView.bind(activity, currentAdInfo, currentListener);
                bannerView = wavesBannerView;
            } else {
                // 确保 presenter 的配置已就绪
                if (presenter.adConfig != null) {
                    presenter.reuseConfig(presenter.adConfig);
                } else {
                    // Falls back from the presenter's weak context to its strong one. If both are
                    // null, adConfig stays null and configCreated is not set.
                    Context loadCtx = presenter.contextRef.get();
                    if (loadCtx == null) loadCtx = presenter.context;
                    if (loadCtx != null) {
                        // Creates the presenter listener lazily so an existing one is kept and
                        // passed to the new AdConfig.
                        if (presenter.listener == null) {
                            presenter.listener = new AdPresenter.PresenterListener(presenter);
                        }
                        presenter.adConfig = new AdConfig(loadCtx, presenter.listener, presenter.adInfo, AdFormat.Banner);
                        presenter.configCreated = true;
                    }
                }

                BannerComponent.Config2 config = new BannerComponent.Config2();
                // Direction 1 lays the component out horizontally without a divider. Every other
                // value gives a vertical layout with a divider.
                if (currentAdInfo.renderStyles.direction == 1) {
                    config.orientation = BannerComponent.Orientation.HORIZONTAL;
                    config.showDivider = false;
                } else {
                    config.orientation = BannerComponent.Orientation.VERTICAL;
                    config.showDivider = true;
                }

                InteractionChecker checker = new InteractionChecker(presenter);
                // Single-slot array handed to BannerViewListener before the view exists; it is
                // filled at the line below the view creation, so the listener can reach the view
                // later.
                final View[] outViews = new View[1];
                BannerViewListener listener = new BannerViewListener(activity, presenter, currentListener, outViews);
                BannerComponent.Builder builder = new BannerComponent.Builder(activity, currentAdInfo);
                builder.config = config;
                builder.listener = listener;
                builder.componentListener = checker;
                builder.interactionListener = currentListener;
                BannerComponent currentComponent = new BannerComponent(builder);
                // createView runs only if the component has no view yet.
                if (currentComponent.bannerView == null) {
                    currentComponent.bannerView = currentComponent.createView();
                }
                bannerView = currentComponent.bannerView;
                outViews[0] = bannerView;

                BannerViewHolder viewHolder = currentComponent.viewHolder;
                // Only a non-null holder replaces the presenter's current one.
                if (viewHolder != null) {
                    presenter.viewHolder = viewHolder;
                }
                presenter.bannerComponent = currentComponent;
            }
        }
        return bannerView;
    }

    @Override
    public void dispose() {
        // Detaches first so the view is not left on screen after the cache is cleared.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        // With the cache cleared, a later getBannerView call goes through the build path again.
        bannerView = null;
        interactionListener = null;
        bannerController.release();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }

    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }

    @Override
    public boolean isValid() {
        // expireTime is treated as seconds and scaled by 1000L (long arithmetic, no int overflow)
        // before comparing with the millisecond clock. For example, 1700000000 becomes
        // 1700000000000 ms, and the ad is valid only while the clock is below that.
        return adInfo.expireTime * 1000L > DensityUtils.currentTimeMillis();
    }

    @Override
    public void sendLossNotification(Map<String, Object> biddingParams) {
        // Loss and win differ only in the boolean passed to the reporter; both tag the result as a
        // Banner format.
        biddingReporter.reportBiddingResult(AdFormat.Banner, false, adInfo, biddingParams);
    }

    @Override
    public void sendWinNotification(Map<String, Object> biddingParams) {
        biddingReporter.reportBiddingResult(AdFormat.Banner, true, adInfo, biddingParams);
    }

    @Override
    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void show(Activity activity, int position, int margin) {
        View bannerView = getBannerView();
        // If no view could be built (non-Activity or collected context), show does nothing.
        if (bannerView != null) {
            // A View can have only one parent, so it is detached before being added again; addView
            // would otherwise throw.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            // 0 表示顶部，其余表示底部
            if (position == 0) {
                // Position 0 pins the banner to the top with a top margin. Any other value pins it
                // to the bottom with a bottom margin, e.g. position 1, margin 20 gives margins (0,
                // 0, 0, 20).
                params.setMargins(0, margin, 0, 0);
                params.gravity = Gravity.TOP;
            } else {
                params.setMargins(0, 0, 0, margin);
                params.gravity = Gravity.BOTTOM;
            }

            // The content frame is the FrameLayout that holds the activity's layout, so the banner
            // overlays it full-width at its wrapped height.
            FrameLayout rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.addView(bannerView, params);
        }
    }
}
