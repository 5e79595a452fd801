package com.qq.e.comm.util;

import java.util.Map;

/**
 * Stand-in of what every GDT ad object offers: its extra info, validity, eCPM and the bidding
 * notices.
 */
public class StandInAd {
    protected final String posId;
    protected final String requestId = StandIn.newRequestId();
    protected boolean destroyed;
    protected final long expireTime = System.currentTimeMillis() + 30 * 60 * 1000L;

    public StandInAd(String posId) {
        this.posId = posId;
    }

    public Map<String, Object> getExtraInfo() {
        return StandIn.extraInfo(posId, requestId);
    }

    public boolean isValid() {
        return !destroyed && System.currentTimeMillis() < expireTime;
    }

    /**
     * Read from the position id in this stub, while the SDK returns the price of the ad it
     * fetched.
     */
    public int getECPM() {
        return StandIn.ecpm(posId);
    }

    public void sendWinNotification(Map<String, Object> info) {
        StandIn.notice("win", posId, info);
    }

    public void sendLossNotification(Map<String, Object> info) {
        StandIn.notice("loss", posId, info);
    }

    public void destroy() {
        destroyed = true;
    }
}
