/*
 * Wraps one CSJ feed ad (TTFeedAd) as a reward-video ad that the Dirichlet framework can show, bid
 * on and destroy. Showing does not use an SDK player. It packs the ad's title, description,
 * compliance fields, icon URL and PNG logo into a DirichletAdInfo extra and starts a landscape or
 * portrait activity class. The only other extra is the track id, and the instance is stored under
 * that id in the static map until destroy removes it. Validity needs both the valid flag and a
 * non-null ad, and destroy clears both.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;
import com.tapsdk.tapad.lib_csjadapter.views.DirichletCSJRewardLandscapeActivity;
import com.tapsdk.tapad.lib_csjadapter.views.DirichletCSJRewardPortraitActivity;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TapCSJRewardNativeInnerAd extends DirichletRewardVideoInnerAd {

    /**
     * Maps a track id to this instance. WeakHashMap holds the key weakly and the value is a
     * WeakReference, so neither keeps the ad alive. Entries are added when the ad is shown and
     * removed by destroy.
     */
    public static final WeakHashMap<String, WeakReference<TapCSJRewardNativeInnerAd>> map = new WeakHashMap<>();
    /**
     * Set to false by destroy or setValid(false); while false, showing does nothing and isValid
     * reports false.
     */
    boolean valid = true;
    /**
     * Set to null by destroy; the methods that use it check for null first and return nothing, an
     * empty map or 0.
     */
    public TTFeedAd ad;

    TapCSJRewardNativeInnerAd(TTFeedAd ad) {
        this.ad = ad;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        if (ad == null) {
            return Collections.emptyMap();
        }

        return UIUtils.transferExtraInfo(ad.getMediaExtraInfo());
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    protected void innerShowRewardVideoAd(Activity activity) {
        // A destroyed or invalidated ad is skipped without calling the listener or starting an
        // activity.
        if (!valid || ad == null) {
            return;
        }

        Intent intent;
        AdCodeBitConfig config = getConfig();
        // Screen type 1 selects the landscape activity class; a null config or any other type
        // selects portrait.
        if (config != null && getConfig().getScreenType() == 1) {
            intent = new Intent(activity, DirichletCSJRewardLandscapeActivity.class);
        } else {
            intent = new Intent(activity, DirichletCSJRewardPortraitActivity.class);
        }
        // The same track_id value is the intent extra and the map key, so the shown activity's id
        // matches this instance's entry.
        intent.putExtra("track_id", (String) getDirichletExtraInfo().get("track_id"));
        map.put((String) getDirichletExtraInfo().get("track_id"), new WeakReference<>(this));

        // When compliance info is null, each of the five compliance fields below becomes an empty
        // string.
        ComplianceInfo appMiitInfo = ad.getComplianceInfo();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The logo is passed as PNG bytes; PNG is lossless, so Android ignores the quality value
        // 100.
        ad.getAdLogo().compress(Bitmap.CompressFormat.PNG, 100, stream);

        intent.putExtra("dirichlet_ad_info", new DirichletAdInfo.Builder().withTitle(ad.getTitle())
                .withDescription(ad.getDescription())
                .withAppVersion(appMiitInfo == null ? "" : appMiitInfo.getAppVersion())
                .withDeveloperName(appMiitInfo == null ? "" : appMiitInfo.getDeveloperName())
                .withFunctionDescUrl(appMiitInfo == null ? "" : appMiitInfo.getFunctionDescUrl())
                .withPrivacyUrl(appMiitInfo == null ? "" : appMiitInfo.getPrivacyUrl())
                .withPermissionUrl(appMiitInfo == null ? "" : appMiitInfo.getPermissionUrl())
                .withIsAppAd(ad.getInteractionType() == 4)
                .withAdIconUrl(ad.getIcon().getImageUrl())
                .withAdLogoBitmap(stream.toByteArray())
                .build());
        // The id is recorded and the show reported to the listener before the activity starts.
        recordId();
        getListener().codebitShow(this, activity);
        activity.startActivity(intent);
    }

    @Override
    public void destroy() {
        // Order: superclass cleanup, then the flag, then the SDK ad is destroyed and released, and
        // last the map entry is removed.
        super.destroy();
        valid = false;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        cleanupFromStaticMap();
    }

    private void cleanupFromStaticMap() {
        // Any exception while reading the track id is swallowed, so destroy still finishes.
        try {
            String trackId = (String) getDirichletExtraInfo().get("track_id");
            if (trackId != null) {
                map.remove(trackId);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isValid() {
        return valid && ad != null;
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        if (ad == null) {
            return;
        }

        // Only secondPrice is forwarded to the SDK, converted to double.
        ad.win((double) secondPrice);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        if (ad == null) {
            return;
        }

        // Reports the winning price and winning bidder with the fixed reason string "102".
        ad.loss((double) winPrice, "102", winBidder);
    }

    /**
     * Returns 0 after destroy; otherwise the price that Utils.getCSJPrice reads from the feed ad.
     */
    @Override
    protected long getAAA() {
        if (ad == null) {
            return 0;
        }
        return Utils.getCSJPrice(ad);
    }
}
