/*
 * One shared bus: subscribers register, and post calls each of them in turn on the posting thread
 * with any event object, leaving the filtering to them.
 */
package com.tapsdk.tapad;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of an ad's life ({@link TrackEvents}) to whoever subscribed, e.g. the screen
 * showing that ad.
 */
public final class TrackEventBus {
    public static final TrackEventBus instance = new TrackEventBus();

    public interface Subscriber {
        void onEvent(Object event);
    }

    /**
     * Copy-on-write, so subscribers may register or unregister during a post; that post keeps
     * iterating the list as it was when it began.
     */
    public final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public void register(Subscriber subscriber) {
        // Registering the same subscriber twice keeps one entry, so it is called once per post.
        subscribers.addIfAbsent(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
