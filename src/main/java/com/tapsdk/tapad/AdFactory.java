/*
 * Maps an ad style code to an ad object: style 1 builds an AdCallbackHolder for the given
 * activity, ad info and index, while every other code, including 2 and 3, throws
 * IllegalArgumentException.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class AdFactory {
    /**
     * 创建广告实例
     */
    public static AdCallbackHolder createAd(Activity activity, AdInfo adInfo, int index, int adStyle) {
        switch (adStyle) {
            case 1:
                return new AdCallbackHolder(activity, adInfo, index);
            case 2: // 激励视频广告
                throw new IllegalArgumentException("Rewarded video not yet supported");
            case 3: // 试玩广告
                throw new IllegalArgumentException("Playable ads not yet supported");
            default:
                throw new IllegalArgumentException(TextUtil.appendInt("Unknown ad type: ", adStyle));
        }
    }
}
