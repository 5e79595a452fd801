/*
 * Gathers results from two id-service callbacks and uses a latch of two counts so a waiting thread
 * can tell when both have reported. The id callback copies the oa_id_flag string into idInfo.text
 * when idInfo is set.
 */
package com.tapsdk.tapad;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public final class OaIdFetcher {
    public final OaIdCallback oaIdCallback;
    public final OaIdLimitCallback oaLimitCallback;
    public final CountDownLatch latch;
    /**
     * Must be assigned before the callbacks fire. Otherwise the result is not stored, but the
     * latch still counts down.
     */
    public TextHolder idInfo;

    public OaIdFetcher() {
        oaIdCallback = new OaIdCallback(this);
        oaLimitCallback = new OaIdLimitCallback(this);
        latch = new CountDownLatch(2); // 需要等待两个回调
    }

    public static final class OaIdCallback extends IdResultCallback.IdServiceCallbackBase {
        public final OaIdFetcher owner;

        public OaIdCallback(OaIdFetcher owner) {
            this.owner = owner;
        }

        @Override
        public final void onResult(int statusCode, Bundle bundle) {
            Objects.toString(bundle);
            // A nonzero status stores nothing but still counts down.
            if (statusCode == 0) {
                try {
                    TextHolder info = owner.idInfo;
                    if (info != null) {
                        info.text = bundle.getString("oa_id_flag");
                    }
                } catch (Exception e) {
                    e.getMessage();
                    owner.countDown();
                }
            }
            owner.countDown();
        }

        @Override
        public final void onCancelled() {
        }
    }

    public static final class OaIdLimitCallback extends IdResultCallback.IdServiceCallbackBase {
        public final OaIdFetcher owner;

        public OaIdLimitCallback(OaIdFetcher owner) {
            this.owner = owner;
        }

        @Override
        public final void onResult(int statusCode, Bundle bundle) {
            Objects.toString(bundle);
            if (statusCode == 0) {
                try {
                    if (owner.idInfo != null) {
                        bundle.getBoolean("oa_id_limit_state");
                    }
                } catch (Exception e) {
                    e.getMessage();
                    owner.countDown();
                }
            }
            owner.countDown();
        }

        @Override
        public final void onCancelled() {
        }
    }

    /**
     * Counting down past zero has no effect, so extra calls leave the latch open.
     */
    private void countDown() {
        try {
            latch.countDown();
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
