/*
 * A rewarded-video ad handle for one AdInfo: it reports bidding results through the
 * TapAdNativeImpl controller and launches the ad activity. showRewardVideoAd binds this object to
 * its registry entry and sends the entry's hash code as the "c_id" extra. dispose later removes
 * that key from AdListenerRegistry.entries. registryKey stays Integer.MIN_VALUE until a show
 * stores a key, so dispose before show does nothing.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

public final class RewardVideoAdImpl implements TapRewardVideoAd {
    public final TapAdNativeImpl adController;
    public final AdInfo adInfo;
    public TapRewardVideoAd.RewardAdInteractionListener interactionListener;
    public final AdListenerRegistry.Entry registrar;
    public int registryKey = Integer.MIN_VALUE;
    public final AdRequest request;

    public RewardVideoAdImpl(AdRequest adRequest, TapAdNativeImpl tapAdNativeImpl, AdListenerRegistry.Entry entry, AdInfo adInfo) {
        this.adController = tapAdNativeImpl;
        this.adInfo = adInfo;
        this.registrar = entry;
        this.request = adRequest;
    }

    @Override
    public final void dispose() {
        int i = this.registryKey;
        if (i != Integer.MIN_VALUE) {
            Integer numValueOf = Integer.valueOf(i);
            AdListenerRegistry.entries.remove(numValueOf);
        }
    }

    @Override
    public final Map<String, Object> getMediaExtraInfo() {
        return this.adInfo.mediaExtraInfoMap;
    }

    @Override
    public final long getPrice() {
        return this.adInfo.bidPrice;
    }

    @Override
    public final boolean isValid() {
        // expireTime is in seconds and is multiplied by 1000 before comparing with the millisecond
        // clock. For example, expireTime 100 stays valid while the clock reads below 100000.
        return this.adInfo.expireTime * 1000L > DensityUtils.currentTimeMillis();
    }

    @Override
    public final void sendLossNotification(Map<String, Object> map) {
        this.adController.reportBiddingResult(AdFormat.RewardedAd, false, this.adInfo, map);
    }

    @Override
    public final void sendWinNotification(Map<String, Object> map) {
        this.adController.reportBiddingResult(AdFormat.RewardedAd, true, this.adInfo, map);
    }

    @Override
    public final void setRewardAdInteractionListener(TapRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener) {
        this.interactionListener = rewardAdInteractionListener;
    }

    @Override
    public final void showRewardVideoAd(Activity activity) {
        // AdDebounce gates repeated show calls for the same track id; a rejected call returns
        // without binding or starting anything.
        if (!AdDebounce.tryAcquireAd(AdFormat.RewardedAd, this.adInfo.trackId)) {
            return;
        }
        Intent intentCreateAdIntent = TapAdNativeImpl.createAdIntent(activity, this.adInfo);
        // bind runs before the key is taken and the activity starts, so the registry entry already
        // refers to this ad at launch.
        this.registrar.bind(this);
        Bundle bundle = new Bundle();
        // A hash code equal to MIN_VALUE cannot be told apart from the unset sentinel, so it is
        // neither stored nor sent.
        if (this.registrar.hashCode() != Integer.MIN_VALUE) {
            int iHashCode = this.registrar.hashCode();
            this.registryKey = iHashCode;
            bundle.putInt("c_id", iHashCode);
        }
        // The ad data and the request travel as Parcelables in the same bundle as the key.
        bundle.putParcelable("data", this.adInfo);
        bundle.putParcelable("request", this.request);
        intentCreateAdIntent.putExtras(bundle);
        activity.startActivity(intentCreateAdIntent);
    }
}
