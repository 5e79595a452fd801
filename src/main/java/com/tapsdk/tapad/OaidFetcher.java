/*
 * Asks every provider to load an identifier and runs the callback once. That happens when every
 * provider has either reported or thrown, or after 15 seconds, whichever comes first. A shared
 * counter tracks the providers still pending, and a per-provider flag makes each provider count
 * once. A shared done flag keeps the callback from running twice. The identifiers themselves are
 * not kept.
 */
package com.tapsdk.tapad;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class OaidFetcher {

    /**
     * Collects providers in order; build() hands them to a constructor that copies them into an
     * unmodifiable list.
     */
    public static final class OaidFetcherBuilder {
        public final ArrayList providerList;

        public final OaidFetcher build() {
            return new OaidFetcher(this.providerList);
        }

        public final OaidFetcherBuilder addProvider(AdProvider provider) {
            this.providerList.add(provider);
            return this;
        }

        public OaidFetcherBuilder() {
            this.providerList = new ArrayList();
        }
    }
    public final List<AdProvider> providers;

    /**
     * One daemon thread shared by every instance runs the timeouts, so a pending timeout does not
     * keep the process alive.
     */
    public static final ScheduledExecutorService timeoutExecutor;

    /**
     * For example, with three providers the third distinct report brings the count to 0. That
     * cancels the timeout and runs the callback, unless the timeout already ran it. A repeated
     * report from the same provider is ignored.
     */
    public static void onProviderResult(AtomicBoolean invoked, AtomicInteger remaining, final AtomicBoolean resolved, ScheduledFuture<?> timeout, Runnable callback, String oaid) {
        if (invoked.compareAndSet(false, true)) {
            int remain = remaining.decrementAndGet();
            if (remain == 0 && callback != null) {
                if (timeout != null) {
                    timeout.cancel(false);
                }
                if (resolved.compareAndSet(false, true)) {
                    callback.run();
                }
            }
        }
    }
    public final void fetchOaid(Context context, final Runnable callback) {
        // With no providers, the callback runs at once on the caller's thread.
        if (providers.isEmpty()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        final AtomicInteger total = new AtomicInteger(providers.size());
        final AtomicBoolean done = new AtomicBoolean(false);

        // No timer is scheduled when there is no callback to run.
        ScheduledFuture<?> timeout = callback == null ? (ScheduledFuture<?>) null : timeoutExecutor.schedule(() -> {
            if (done.compareAndSet(false, true)) {
                total.get();
                callback.run();
            }
        }, 15000L, TimeUnit.MILLISECONDS);
        List<AdProvider> list = providers;
        for (final AdProvider provider : list) {
            final AtomicBoolean providerResolved = new AtomicBoolean(false);

            try {
                String name = provider.getName();

                AdProvider.ResultCallback listener = oaid -> OaidFetcher.onProviderResult(providerResolved, total, done, timeout, callback, oaid);
                provider.load(context, listener);
            } catch (Throwable error) {
                provider.getName();

                if (providerResolved.compareAndSet(false, true)) {
                    int remain = total.decrementAndGet();
                    if (remain == 0 && callback != null) {
                        if (timeout != null) {
                            timeout.cancel(false);
                        }

                        if (done.compareAndSet(false, true)) {
                            callback.run();
                        }
                    }
                }
            }
        }

    }

    public OaidFetcher(ArrayList providerList) {
        // The list is copied, so later changes to the builder's list do not affect this fetcher.
        this.providers = Collections.unmodifiableList(new ArrayList(providerList));
    }

    static {
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "TapAd-OaidCompletion");
            thread.setDaemon(true);
            return thread;
        };
        timeoutExecutor = Executors.newSingleThreadScheduledExecutor(factory);
    }
}
