package com.mcto.sspsdk;

/**
 * Stand-in for iQIYI's ad request.
 */
public class QyAdSlot {
    private String codeId;
    private int adCount = 1;
    private int rewardAmount;
    private String rewardTips = "";

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardTips() {
        return rewardTips;
    }

    public static Builder newQyBannerAdSlot() {
        return new Builder();
    }

    public static Builder newQyAdSlot() {
        return new Builder();
    }

    public static Builder newQyNativeAdSlot() {
        return new Builder();
    }

    public static Builder newQyAwardAdSlot() {
        return new Builder();
    }

    public static Builder newQySplashAdSlot() {
        return new Builder();
    }

    public static class Builder {
        private final QyAdSlot slot = new QyAdSlot();

        public Builder codeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder bannerStyle(QyBannerStyle style) {
            return this;
        }

        public Builder timeout(int timeout) {
            return this;
        }

        public Builder adType(int adType) {
            return this;
        }

        public Builder adCount(int count) {
            slot.adCount = Math.max(count, 1);
            return this;
        }

        public Builder rewardVideoAdOrientation(int orientation) {
            return this;
        }

        public Builder rewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder rewardTips(String tips) {
            slot.rewardTips = tips;
            return this;
        }

        public Builder supportPreRequest(boolean support) {
            return this;
        }

        public QyAdSlot build() {
            return slot;
        }
    }
}
