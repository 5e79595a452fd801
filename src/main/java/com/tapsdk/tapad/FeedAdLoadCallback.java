/*
 * Bridges an async feed-ad load to the caller's feed listener: a success passes the result list
 * through unchanged, and a failure is reported against the request's space id as a native feed ad.
 */
package com.tapsdk.tapad;

import java.util.List;

public final class FeedAdLoadCallback implements AsyncLoader.LoadCallback {
    public final TapAdNative.FeedAdListener listener;
    public final AdRequest request;

    public FeedAdLoadCallback(FeedAdListenerWrapper wrapper, AdRequest request) {
        this.listener = wrapper;
        this.request = request;
    }

    @Override
    public final void onSuccess(Object result) {
        List ads = (List) result;
        this.listener.onFeedAdLoad(ads);
    }

    @Override
    public final void onError(Exception error) {
        ThrowableUtils.notifyError(error, this.listener, this.request.spaceId, AdFormat.NativeFeedAd);
    }
}
