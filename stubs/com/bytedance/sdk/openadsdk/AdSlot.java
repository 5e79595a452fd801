package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's ad request: the placement (code id) and what the app passes along.
 */
public class AdSlot {
    private String codeId;
    private String userID;
    private String mediaExtra;
    private int orientation;
    private TTAdLoadType adLoadType = TTAdLoadType.UNKNOWN;

    public String getCodeId() {
        return codeId;
    }

    public String getUserID() {
        return userID;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public int getOrientation() {
        return orientation;
    }

    public TTAdLoadType getAdLoadType() {
        return adLoadType;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.userID = userID;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            slot.adLoadType = type;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
