/*
 * A request is only built through the Builder, because the constructor is private.
 * DirichletAdNative reads spaceId and minaId, and the remaining public fields travel with the
 * request to the networks' loads.
 */
package com.tapsdk.tapad.group;

/**
 * One ad request: the mediation space, and what the networks pass on (sizes in px, -1 when not
 * given; the reward; the app's pass-through data).
 */
public class DirichletAdRequest {
    /**
     * This stays 0 unless withSpaceId is called, and the load then looks up configs for space 0.
     */
    public long spaceId;
    public long minaId;
    public int expressViewAcceptedWidth = -1;
    public int expressViewAcceptedHeight = -1;
    public int expressImageAcceptedWidth = -1;
    public int expressImageAcceptedHeight = -1;
    public int rewardAmount;
    /**
     * String fields start as empty strings, not null; a builder call with null replaces that
     * default.
     */
    public String rewardName = "";
    public String extra1 = "";
    public String userId = "";
    public String query = "";

    private DirichletAdRequest() {
    }

    public static class Builder {
        /**
         * The builder wraps a single request and build() returns that same object. Calling a
         * with-method after build changes a request already handed out, and two build() calls
         * share one instance.
         */
        private final DirichletAdRequest request = new DirichletAdRequest();

        public Builder withSpaceId(long spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public Builder withMinaId(long minaId) {
            request.minaId = minaId;
            return this;
        }

        /**
         * Width and height are set together, so a size left unset keeps both at -1.
         */
        public Builder withExpressViewAcceptedSize(int width, int height) {
            request.expressViewAcceptedWidth = width;
            request.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder withExpressImageAcceptedSize(int width, int height) {
            request.expressImageAcceptedWidth = width;
            request.expressImageAcceptedHeight = height;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            request.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            request.rewardName = rewardName;
            return this;
        }

        public Builder withExtra1(String extra1) {
            request.extra1 = extra1;
            return this;
        }

        public Builder withUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public Builder withQuery(String query) {
            request.query = query;
            return this;
        }

        public DirichletAdRequest build() {
            return request;
        }
    }
}
