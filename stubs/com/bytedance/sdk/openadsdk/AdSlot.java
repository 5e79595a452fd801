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
    private int adCount = 1;
    private int rewardAmount;
    private String rewardName;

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

    public int getAdCount() {
        return adCount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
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

        public Builder setExt(String ext) {
            slot.mediaExtra = ext;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = Math.max(count, 1);
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        /**
         * The requested size is dropped in this stub, whereas Pangle's AdSlot keeps the accepted
         * express view width and height for rendering.
         */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        /**
         * Ignored here, like the deep-link flag below; Pangle's builder keeps both on the built
         * slot.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
