/*
 * Counts game minutes with a main-looper Handler and tells registered timers when their minute
 * interval elapses. start() resets the shared count and queues a tick 60 seconds later. Each tick
 * adds one minute, notifies the timers, and queues the next tick while enabled. All state is
 * static, so every instance shares one count, one foreground flag and one queue. Ticks are only
 * queued after enable(true). stop() cancels pending ticks and reports the leftover minutes.
 */
package com.branefen.baselibs.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class GameDurationTimer {
    private static final String TAG = GameDurationTimer.class.getSimpleName();

    private static final int EVENT_GAME_DURATION = 1;
    private static final int DEFAULT_MIN_DELAYED = 60 * 1000;
    private static final int DEFAULT_MIN_INTERVAL = 1;

    private static boolean enabled;
    private static boolean started;
    private static boolean inForeground;
    private static int gameDuration;

    private final int interval;
    private final OnGameDurationListener listener;

    /**
     * Registered timers; notification iterates over a copy, so listeners may add or remove timers
     * inside a callback.
     */
    private static final List<GameDurationTimer> timers;
    private static final Handler handler;

    static {
        timers = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (EVENT_GAME_DURATION == msg.what) {
                    gameDuration++;
                    notifyGameDuration(false);
                    realStart();
                }
            }
        };
    }

    private static void notifyGameDuration(boolean end) {
        List<GameDurationTimer> snapshot = new ArrayList<>(timers);
        for (GameDurationTimer timer : snapshot) {
            // This is the remainder of elapsed minutes over the timer's interval. With interval 5,
            // minute 10 gives 0, and the next line turns that into 5 so the tick fires the
            // listener. Minute 12 at stop gives 2, the unreported tail.
            int duration = gameDuration % timer.interval;
            if (!end && gameDuration > 0 && 0 == duration) duration = timer.interval;
            timer.notifyGameDuration(duration, end);
        }
    }

    private void notifyGameDuration(final int duration, boolean end) {
        Logger.i(TAG, "duration:" + duration);
        // At stop, any non-zero remainder is reported; on a tick, only a full interval is.
        if (end) {
            if (duration > 0) listener.onGameDuration(duration, gameDuration, inForeground);
        } else {
            if (duration == interval) listener.onGameDuration(duration, gameDuration, inForeground);
        }
    }

    public static void addTimer(GameDurationTimer timer) {
        if (null != timer && !timers.contains(timer)) {
            timers.add(timer);
        }
    }

    public static void removeTimer(GameDurationTimer timer) {
        timers.remove(timer);
    }

    public static void enable(boolean enabled) {
        GameDurationTimer.enabled = enabled;
        if (started) {
            realStart();
        }
    }

    public static void start() {
        if (!started) {
            started = true;
            gameDuration = 0;
            realStart();
        }
    }

    private static void realStart() {
        // The hasMessages check stops enable() and handleMessage from queueing a second tick.
        // Disabling does not cancel a tick already queued; that tick still counts a minute, and
        // then nothing new is queued.
        if (enabled && !handler.hasMessages(EVENT_GAME_DURATION)) {
            handler.sendEmptyMessageDelayed(EVENT_GAME_DURATION, DEFAULT_MIN_DELAYED);
        }
    }

    public static void onActivityResume() {
        inForeground = true;
    }

    public static void onActivityPause() {
        inForeground = false;
    }

    public static void stop() {
        if (started) {
            started = false;
            handler.removeCallbacksAndMessages(null);
            if (enabled) notifyGameDuration(true);
        }
    }

    public GameDurationTimer(int minute, OnGameDurationListener listener) {
        this.interval = minute;
        this.listener = listener;
    }

    public interface OnGameDurationListener {
        void onGameDuration(int minute, int gameDuration, boolean inForeground);
    }
}
