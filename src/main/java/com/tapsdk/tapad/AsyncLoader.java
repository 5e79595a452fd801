/*
 * Wraps Callables in LoadTask objects that run on TaskExecutor.networkExecutor when subscribed.
 * Each task posts its value or exception to the main thread through TaskExecutor.runOnMain. map
 * composes a source and a mapper into one Callable, so both run on the background thread.
 */
package com.tapsdk.tapad;

import java.util.concurrent.Callable;

/**
 * Runs a load off the main thread and reports it on the main thread: a task made from a call,
 * optionally mapped, delivers its value or failure to the callback it is subscribed with.
 */
public final class AsyncLoader {

    public interface LoadCallback<T> {
        void onSuccess(T result);

        void onError(Exception error);
    }

    public interface ResultMapper<A, B> {
        B map(A value) throws Exception;
    }

    public static <T> LoadTask<T> fromCallable(Callable<T> callable) {
        return new LoadTask<>(callable);
    }

    /** The source's value passed through mapper, still off the main thread. */
    public static <A, B> LoadTask<B> map(Callable<A> source, ResultMapper<A, B> mapper) {
        // An exception from the mapper travels the same path as one from the source, so it ends in
        // onError.
        return new LoadTask<>(() -> mapper.map(source.call()));
    }

    public static final class LoadTask<T> {
        public final Callable<T> source;

        LoadTask(Callable<T> source) {
            this.source = source;
        }

        @SuppressWarnings("unchecked")
        public void subscribe(final LoadCallback callback) {
            TaskExecutor.networkExecutor.execute(() -> {
                try {
                    final T value = source.call();
                    // Only the callback runs on the main thread; the call itself has already
                    // finished on the executor.
                    TaskExecutor.runOnMain(() -> callback.onSuccess(value));
                } catch (final Exception e) {
                    TaskExecutor.runOnMain(() -> callback.onError(e));
                }
            });
        }
    }
}
