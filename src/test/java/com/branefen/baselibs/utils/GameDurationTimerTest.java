/*
 * Runs a two-minute GameDurationTimer for three virtual minutes on Robolectric's main looper and
 * checks each callback's minutes, running total and foreground flag.
 */
package com.branefen.baselibs.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDurationTimerTest {

    @Test
    public void aTwoMinuteTimerHearsEveryTwoMinutesAndTheRestAtStop() {
        List<String> heard = new ArrayList<>();
        GameDurationTimer.addTimer(new GameDurationTimer(2, (minute, total, foreground) -> heard.add(minute + "/" + total + "/" + foreground)));
        GameDurationTimer.enable(true);
        GameDurationTimer.start();
        GameDurationTimer.onActivityResume();

        // At minute 2 the timer reports 2 of 2 in the foreground. The pause comes before stop, so
        // stop delivers the remaining 1 minute for a total of 3 with foreground false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        GameDurationTimer.onActivityPause();
        GameDurationTimer.stop();

        assertEquals("[2/2/true, 1/3/false]", heard.toString());
    }
}
