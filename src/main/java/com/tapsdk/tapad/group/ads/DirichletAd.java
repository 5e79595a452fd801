package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.http.RequestInfo;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One ad of one network as the mediation sees it. I is the inner ad type, O the public ad that
 * wraps it. The core binds the code bit, the request and the load's request info after the
 * network delivered it, and records the prices of the ranking (bp: this ad's bid, fp: the winning
 * price, sp: the second price).
 */
public abstract class DirichletAd<I, O> {

    private final DirichletAdListener<I, O> listener;
    public AdCodeBitConfig config;
    public WeakReference<O> outerAd = new WeakReference<>(null);
    private DirichletAdRequest adSlot;
    private RequestInfo requestInfo;
    private final String trackId = UUID.randomUUID().toString();
    private long bp;
    private long fp;
    private long sp;
    /** Position of this ad among the load's candidates, and how many took part. */
    private int attemptIndex;
    private int attemptCount;
    private String showId = "";
    private boolean destroyed;

    public DirichletAd(DirichletAdListener<I, O> listener) {
        this.listener = listener;
    }

    public DirichletAdListener<I, O> getListener() {
        return listener;
    }

    public AdCodeBitConfig getConfig() {
        return config;
    }

    public DirichletAdRequest getAdSlot() {
        return adSlot;
    }

    /** Called by the core once the network has delivered the ad. */
    public void bind(AdCodeBitConfig config, DirichletAdRequest request, RequestInfo requestInfo) {
        this.config = config;
        this.adSlot = request;
        this.requestInfo = requestInfo;
    }

    public void setOuterAd(O outer) {
        this.outerAd = new WeakReference<>(outer);
    }

    public void setPrices(long bidPrice, long firstPrice, long secondPrice) {
        this.bp = bidPrice;
        this.fp = firstPrice;
        this.sp = secondPrice;
    }

    public void setAttempt(int index, int count) {
        this.attemptIndex = index;
        this.attemptCount = count;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getRequestId() {
        return requestInfo == null ? "" : requestInfo.getRequestId();
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    /** The network's own id of the ad, as its extra info names it. */
    public String getAdnTrackId() {
        Object id = getMediaExtraInfo().get("request_id");
        return id == null ? "" : String.valueOf(id);
    }

    public long getBp() {
        return bp;
    }

    public long getFp() {
        return fp;
    }

    public long getSp() {
        return sp;
    }

    /** The price this ad bids with: the network's own for bidding, else the configured one. */
    public long getBiddingPrice() {
        if (config != null && config.getBiddingType() == com.tapsdk.tapad.group.BiddingType.RTB) {
            return getAAA();
        }
        return config == null ? 0 : config.getPrice();
    }

    public void addAttemptTelemetryFields(Map<String, Object> params) {
        params.put("attempt_index", attemptIndex);
        params.put("attempt_count", attemptCount);
        params.put("show_id", showId);
    }

    public void addSiriusTelemetryFields(Map<String, Object> params) {
        if (requestInfo != null) {
            requestInfo.addSiriusTelemetryFields(params);
        }
    }

    /** Marks the show about to start; a second call keeps the first show's id. */
    public void recordId() {
        if (showId.isEmpty()) {
            showId = UUID.randomUUID().toString();
        }
    }

    public Map<String, Object> getDirichletExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("track_id", trackId);
        info.put("request_id", getRequestId());
        info.put("adn_track_id", getAdnTrackId());
        if (config != null) {
            info.put("network", config.getAdNetworkType() == null ? "" : config.getAdNetworkType().getName());
            info.put("network_space_id", config.getNetworkSpaceId());
        }
        if (BiddingUtil.isPriceEnable()) {
            info.put("price", bp);
        }
        return info;
    }

    /** Fields every event of this ad carries. */
    public Map<String, Object> trackingParams() {
        Map<String, Object> params = new HashMap<>();
        if (config != null && requestInfo != null) {
            params.putAll(config.toMap(requestInfo));
        }
        TrackingManager.putRequestIdAliases(params, getRequestId());
        params.put("ad_track_id", trackId);
        params.put("adn_track_id", getAdnTrackId());
        params.put("ad_type", getAdType().getName());
        params.put("price", bp);
        params.put("first_price", fp);
        params.put("second_price", sp);
        addAttemptTelemetryFields(params);
        return params;
    }

    /**
     * The app's own auction: this ad won at the given price.
     */
    public void win(long price) {
        Map<String, Object> params = trackingParams();
        params.put("win_price", price);
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_MEDIA_WIN, params);
        innerWin(price, getBiddingPrice(), "");
    }

    /**
     * The app's own auction: this ad lost to another at winnerPrice.
     */
    public void loss(long winnerPrice, String reason, String winBidder) {
        Map<String, Object> params = trackingParams();
        params.put("win_price", winnerPrice);
        params.put("loss_reason", reason);
        params.put("win_bidder", winBidder);
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_MEDIA_LOSS, params);
        innerLoss(winnerPrice, reason, winBidder);
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        getListener().onDestroy(this);
    }

    public abstract boolean isValid();

    public abstract AdType getAdType();

    protected abstract Map<String, Object> getMediaExtraInfo();

    protected abstract long getAAA();

    public abstract void innerWin(long secondPrice, long winPrice, String bidder);

    public abstract void innerLoss(long winPrice, String reason, String winBidder);
}
