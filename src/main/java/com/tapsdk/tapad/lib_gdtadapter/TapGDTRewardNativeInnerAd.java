/*
 * Wraps a native unified ad as a reward video ad shown in one of two dedicated activities instead
 * of by the ad itself. innerShowRewardVideoAd picks the landscape activity for screen type 1 and
 * the portrait one otherwise. It passes the track id and a DirichletAdInfo built from the ad's
 * text and compliance fields, and stores a weak reference to this instance in the public static
 * map under that track id. destroy destroys the ad, clears it and removes that entry.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Intent;

import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;
import com.tapsdk.tapad.lib_gdtadapter.view.DirichletGDTRewardLandscapeActivity;
import com.tapsdk.tapad.lib_gdtadapter.view.DirichletGDTRewardPortraitActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TapGDTRewardNativeInnerAd extends DirichletRewardVideoInnerAd {

    /**
     * Public and nulled by destroy; each method here checks it before use.
     */
    public NativeUnifiedADData ad;
    /**
     * Cleared by destroy or through setValid. isValid() also requires the ad to be present and
     * valid.
     */
    private boolean isValid = true;
    /**
     * Keyed by track id with weak references to instances. An entry is added on each show and
     * removed on destroy.
     */
    public static final WeakHashMap<String, WeakReference<TapGDTRewardNativeInnerAd>> map = new WeakHashMap<>();

    TapGDTRewardNativeInnerAd(NativeUnifiedADData ad) {
        this.ad = ad;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        if (ad == null) {
            return Collections.emptyMap();
        }
        return UIUtils.transferExtraInfo(ad.getExtraInfo());
    }

    @Override
    protected void innerShowRewardVideoAd(Activity activity) {
        // Showing does nothing for an instance marked invalid or already destroyed.
        if (!isValid || ad == null) {
            return;
        }

        Intent intent;
        if (getConfig() != null && getConfig().getScreenType() == 1) {
            intent = new Intent(activity, DirichletGDTRewardLandscapeActivity.class);
        } else {
            intent = new Intent(activity, DirichletGDTRewardPortraitActivity.class);
        }
        // The same track id goes into the intent and serves as the map key. A missing id is passed
        // as null in both places.
        intent.putExtra("track_id", (String) getDirichletExtraInfo().get("track_id"));

        map.put((String) getDirichletExtraInfo().get("track_id"), new WeakReference<>(this));

        recordId();

        // Each compliance field falls back to an empty string when the ad carries no compliance
        // info.
        NativeUnifiedADAppMiitInfo miitInfo = ad.getAppMiitInfo();
        intent.putExtra("dirichlet_ad_info", new DirichletAdInfo.Builder()
                .withTitle(ad.getTitle())
                .withDescription(ad.getDesc())
                .withAppVersion(miitInfo == null ? "" : miitInfo.getVersionName())
                .withDeveloperName(miitInfo == null ? "" : miitInfo.getAuthorName())
                .withFunctionDescUrl(miitInfo == null ? "" : miitInfo.getDescriptionUrl())
                .withPrivacyUrl(miitInfo == null ? "" : miitInfo.getPrivacyAgreement())
                .withPermissionUrl(miitInfo == null ? "" : miitInfo.getPermissionsUrl())
                .withIsAppAd(ad.isAppAd())
                .withAdIconUrl(ad.getIconUrl())
                .build());

        // The show is reported to the listener before the activity starts.
        getListener().codebitShow(this, activity);

        activity.startActivity(intent);
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    @Override
    public void destroy() {
        super.destroy();
        isValid = false;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        cleanupFromStaticMap();
    }

    private void cleanupFromStaticMap() {
        // Exceptions while reading the track id are swallowed so cleanup does not make destroy
        // throw.
        try {
            String trackId = (String) getDirichletExtraInfo().get("track_id");
            if (trackId != null) {
                map.remove(trackId);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isValid() {
        return isValid && ad != null && ad.isValid();
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        if (ad == null) return;
        ad.sendWinNotification(Utils.getWinMap(secondPrice, winPrice));
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        if (ad == null) return;
        ad.sendLossNotification(Utils.getLossMap(winPrice, lossReason, winBidder));
    }

    @Override
    protected long getAAA() {
        if (ad == null) return 0;
        return ad.getECPM();
    }
}
