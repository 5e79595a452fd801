/*
 * Holds one ad of a TapAd bid answer. The constructor copies prices, ids, interaction, app,
 * material, logo and style data and the monitor URL lists out of the AdObject, while headers,
 * banner style and similar values are read from it on demand. Values set after loading (media id,
 * offset, cached video, overlay flag) travel alongside. Parcelling writes the AdObject's
 * serialized bytes, so a parcelled copy rebuilds every derived field from them. The experiment
 * context and the parsed reward popup are not parcelled and start unset in a copy.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tapsdk.tapad.FeatureFlagResolver;
import com.tapsdk.tapad.NotificationConfig;
import com.tapsdk.tapad.RewardPopupConfig;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad of a bid answer, read from its TapAdResp.AdObject, with the request it came from.
 * Parcelled as the ad object's bytes plus the fields set after loading.
 */
public class AdInfo implements Parcelable {
    public final TapAdResp.AdObject adObject;
    public final TrackBackData trackBackData;

    public final String trackId;
    /** Epoch seconds. */
    public final long expireTime;
    public final long bidPrice;
    public final Long spaceId;
    /**
     * The constructor does not set it, so it stays 0 until it is assigned after loading or
     * restored from a parcel.
     */
    public long mediaId;
    /**
     * Starts from the AdObject but stays writable, and on reading a parcel the parcelled value
     * replaces the AdObject's.
     */
    public long minaId;
    public final String btnName;
    public final InteractionInfo btnInteractionInfo;
    public final InteractionInfo viewInteractionInfo;
    public final AppInfo appInfo;
    public final MaterialInfo materialInfo;
    public final LogoInfo logoInfo;
    public final RenderStyles renderStyles;
    public final List<TagDetail> highlightTags = new ArrayList<>();
    /**
     * A new HashMap built from the AdObject's map, so changes here leave the AdObject untouched.
     */
    public final Map<String, Object> mediaExtraInfoMap;
    /**
     * This list and the monitor and notice lists below are taken exactly as the AdObject returns
     * them; nothing is copied here.
     */
    public final List<String> viewMonitorUrls;
    public final List<String> clickMonitorUrls;
    public final List<String> videoViewMonitorUrls;
    public final List<String> openDeeplinkMonitorUrls;
    public final List<String> dpSuccessMonitorUrlsList;
    public final List<String> dpFailedMonitorUrlsList;
    public final List<String> installStartMonitorUrls;
    public final List<String> installedMonitorUrls;
    public final List<String> reminderActivationMonitorUrls;
    public final List<String> winNoticeUrls;
    /** Seconds of play that earn the reward. */
    public final int incentiveTime;
    /** JSON of the ad's extra settings (reward popup, click config). */
    public final String extra;
    public TapADTrackerObject tapADTrackerObject;
    /** Index of the ad in its bid answer. */
    public int offset;
    public String cachedVideoUri;

    private boolean overlayShown;
    private ExperimentRequestContext experimentRequestContext;
    private RewardPopupConfig rewardPopup;
    private boolean rewardPopupParsed;

    public AdInfo(TapAdResp.AdObject adObject, TrackBackData trackBackData) {
        this.adObject = adObject;
        this.trackBackData = trackBackData;
        this.trackId = adObject.getTrackId();
        this.expireTime = adObject.getExpireTime();
        this.bidPrice = adObject.getBidPrice();
        this.spaceId = adObject.getSpaceId();
        this.minaId = adObject.getMinaId();
        this.btnName = adObject.getBtnName();
        this.btnInteractionInfo = new InteractionInfo(adObject.getBtnInteractionInfo());
        this.viewInteractionInfo = new InteractionInfo(adObject.getViewInteractionInfo());
        // Optional parts become null when the AdObject lacks them, while both interaction infos
        // and the render styles are always wrapped.
        this.appInfo = adObject.hasAppInfo() ? new AppInfo(adObject.getAppInfo()) : null;
        this.materialInfo = adObject.hasMaterialInfo() ? new MaterialInfo(adObject.getMaterialInfo()) : null;
        this.logoInfo = adObject.hasLogoInfo() ? new LogoInfo(adObject.getLogoInfo()) : null;
        this.renderStyles = new RenderStyles(adObject.getRenderStyles());
        for (TapAdResp.TagDetail tag : adObject.getHighlightTagsList()) {
            highlightTags.add(new TagDetail(tag));
        }
        this.mediaExtraInfoMap = new HashMap<String, Object>(adObject.getMediaExtraInfoMap());
        this.viewMonitorUrls = adObject.getViewMonitorUrlsList();
        this.clickMonitorUrls = adObject.getClickMonitorUrlsList();
        this.videoViewMonitorUrls = adObject.getVideoViewMonitorUrlsList();
        this.openDeeplinkMonitorUrls = adObject.getOpenDeeplinkMonitorUrlsList();
        this.dpSuccessMonitorUrlsList = adObject.getDpSuccessMonitorUrlsList();
        this.dpFailedMonitorUrlsList = adObject.getDpFailedMonitorUrlsList();
        this.installStartMonitorUrls = adObject.getInstallStartMonitorUrlsList();
        this.installedMonitorUrls = adObject.getInstalledMonitorUrlsList();
        this.reminderActivationMonitorUrls = adObject.getReminderActivationMonitorUrlsList();
        this.winNoticeUrls = adObject.getWinNoticeUrlsList();
        this.incentiveTime = adObject.getIncentiveTime();
        this.extra = adObject.getExtra();
    }

    /**
     * Builds a fresh wrapper list on every call; none of the header getters below caches, so each
     * call walks the AdObject's list again.
     */
    private static List<DynamicHeader> headers(List<TapAdResp.DynamicHeader> list) {
        List<DynamicHeader> headers = new ArrayList<>();
        for (TapAdResp.DynamicHeader header : list) {
            headers.add(new DynamicHeader(header));
        }
        return headers;
    }

    public List<DynamicHeader> getViewMonitorHeaderListWrapper() {
        return headers(adObject.getViewMonitorHeadersList());
    }

    public List<DynamicHeader> getClickMonitorHeaderListWrapper() {
        return headers(adObject.getClickMonitorHeadersList());
    }

    public List<DynamicHeader> getVideoViewMonitorHeaderListWrapper() {
        return headers(adObject.getVideoViewMonitorHeadersList());
    }

    public List<DynamicHeader> getOpenDeepLinkMonitorHeaderListWrapper() {
        return headers(adObject.getOpenDeeplinkMonitorHeadersList());
    }

    public List<DynamicHeader> getInstallStartMonitorHeaderListWrapper() {
        return headers(adObject.getInstallStartMonitorHeadersList());
    }

    public List<DynamicHeader> getInstalledMonitorHeaderListWrapper() {
        return headers(adObject.getInstalledMonitorHeadersList());
    }

    public int getBannerStyle() {
        return adObject.getBannerStyle();
    }

    public String getExpressFeedAdStyle() {
        return adObject.getExpressFeedAdStyle();
    }

    public int getDefaultOpenWebMode() {
        return adObject.getDefaultOpenWebMode();
    }

    /** 1 offers to open the app once it is installed. */
    public int getShowApkOpenDialog() {
        return adObject.getShowApkOpenDialog();
    }

    /** The Lottie animation laid over the ad, or null when it has none. */
    public JSONObject getLottieOverlayJson() {
        String json = adObject.getLottieOverlay();
        // An empty overlay string returns null, and malformed JSON also returns null instead of
        // throwing, so callers need only a null check.
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The reward popup of extra's reward_popup_template, or the default one. */
    /** The ad's reward popup settings, or null when its extra names no popup template. */
    public synchronized RewardPopupConfig getRewardPopupObject() {
        // Parsed at most once under the object's lock; rewardPopupParsed keeps a null result too,
        // so extra is not parsed again on later calls.
        if (!rewardPopupParsed) {
            rewardPopup = RewardPopupConfig.parse(extra);
            rewardPopupParsed = true;
        }
        return rewardPopup;
    }

    public NotificationConfig getNotificationConfig() {
        // Goes through the lazy popup parse, so the first call may parse extra.
        RewardPopupConfig popup = getRewardPopupObject();
        return popup != null ? popup.notification : null;
    }

    public boolean isOverlayShown() {
        return overlayShown;
    }

    public void setOverlayShown(boolean shown) {
        this.overlayShown = shown;
    }

    /** The experiments of the load that brought this ad, bound once the bid answer is read. */
    public void bindExperimentRequestContext(FeatureFlagResolver result, String requestId, long timestamp, String token) {
        // Each call replaces any context bound before.
        this.experimentRequestContext = new ExperimentRequestContext(result, requestId, timestamp, token);
    }

    public ExperimentRequestContext getExperimentRequestContext() {
        // With nothing bound, this builds a new default context on every call, with ENABLED, no
        // request id, timestamp 0 and an empty token. The default is not stored, so a later bind
        // still takes effect.
        return experimentRequestContext != null ? experimentRequestContext
                : new ExperimentRequestContext(FeatureFlagResolver.ENABLED, null, 0L, "");
    }

    /** The request id of the load, or of the bid answer when no load context is bound. */
    public String getOriginLoadRequestId() {
        // Example: bound with request id "r1", this returns "r1". Unbound, or bound with a null
        // id, it returns trackBackData's request id, or null when trackBackData is null too.
        if (experimentRequestContext != null && experimentRequestContext.requestId != null) {
            return experimentRequestContext.requestId;
        }
        return trackBackData != null ? trackBackData.requestId : null;
    }

    /** Adds the experiment ids (vids) of the load to an event. */
    public void addExperimentTelemetryFields(HashMap<String, Object> params) {
        // Does nothing when no context is bound, unlike getExperimentRequestContext, which falls
        // back to the ENABLED default.
        if (experimentRequestContext != null) {
            experimentRequestContext.result.config.putVids(params);
        }
    }

    public static final class ExperimentRequestContext {
        public final FeatureFlagResolver result;
        public final String requestId;
        public final long timestamp;
        public final String token;
        public final Params params;

        public ExperimentRequestContext(FeatureFlagResolver result, String requestId, long timestamp, String token) {
            // A null resolver becomes FeatureFlagResolver.ENABLED, so result is never null.
            this.result = result != null ? result : FeatureFlagResolver.ENABLED;
            this.requestId = requestId;
            this.timestamp = timestamp;
            this.token = token;
            // putVids fills a scratch map, and its "vids" entry, read as a String, becomes
            // params.vids; when that entry is absent, params.vids is null.
            HashMap<String, Object> vids = new HashMap<>();
            this.result.config.putVids(vids);
            this.params = new Params((String) vids.get("vids"));
        }
    }

    public static final class Params {
        /** JSON array of the experiment vids, or null. */
        public final String vids;

        public Params(String vids) {
            this.vids = vids;
        }
    }

    protected AdInfo(Parcel in) {
        // Reads in the exact order that writeToParcel writes: AdObject bytes, TrackBackData,
        // mediaId, minaId, offset, cachedVideoUri, overlay flag. Changing one side without the
        // other shifts every later field. The minaId read here overrides the one the delegated
        // constructor took from the AdObject.
        this(parse(in.createByteArray()), (TrackBackData) in.readParcelable(TrackBackData.class.getClassLoader()));
        this.mediaId = in.readLong();
        this.minaId = in.readLong();
        this.offset = in.readInt();
        this.cachedVideoUri = in.readString();
        this.overlayShown = in.readInt() == 1;
    }

    private static TapAdResp.AdObject parse(byte[] bytes) {
        // Bytes that fail to parse surface as an IllegalStateException wrapping the parse error;
        // the this() call that uses this method must be the constructor's first statement and
        // cannot sit inside a try.
        try {
            return TapAdResp.AdObject.parseFrom(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(adObject.toByteArray());
        dest.writeParcelable(trackBackData, flags);
        dest.writeLong(mediaId);
        dest.writeLong(minaId);
        dest.writeInt(offset);
        dest.writeString(cachedVideoUri);
        // The flag is written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(overlayShown ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
