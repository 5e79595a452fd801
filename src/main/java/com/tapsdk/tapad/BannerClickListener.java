/*
 * Handles shake-interaction callbacks for a banner. On each progress event with a listener set, it
 * reports a supplementary click carrying the request id and the lowercased layout orientation,
 * then notifies the listener. It always schedules the banner's interaction check to run again 1200
 * ms later on the container's queue. onFinish does nothing.
 */
package com.tapsdk.tapad;

import android.widget.RelativeLayout;

import com.tapsdk.tapad.model.entities.TrackBackData;

import java.util.HashMap;
import java.util.Map;

public final class BannerClickListener implements ShakeInteraction.InteractionCallback {
    public final BannerComponent holder;
    public final RelativeLayout container;

    public BannerClickListener(BannerComponent holder, HostLayout container) {
        this.holder = holder;
        this.container = container;
    }

    @Override
    public void onProgress(final int rotatedAngle) {
        {
            if (holder.listener != null) {
                // Stays empty when the ad has no trackback data, so the click is still reported.
                String trackBackData2 = "";
                if (holder.adInfo.trackBackData != null) {
                    trackBackData2 = holder.adInfo.trackBackData.requestId;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("is_click_supplement", true);
                data.put("layout_type", holder.config.orientation.name().toLowerCase());
                AdSdkCore.getInstance().reportAdClick(trackBackData2, holder.adInfo.trackId,
                        AdFormat.Banner, data);
                holder.listener.onClickSupplement(holder.adInfo);
            }
        }
        // Runs even when no listener is set.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                BannerComponent.checkInteraction(holder);
            }
        }, 1200);
    }

    @Override
    public void onFinish() {
    }
}
