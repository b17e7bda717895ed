package com.bravadex.android.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.audio.manager.TimerManager;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The listening stop timer: counts down once a second, then tells the player to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {

    private final List<String> events = new ArrayList<>();

    private final TimerManager.TimerCallback callback = new TimerManager.TimerCallback() {
        @Override
        public void onTimerTick(int time, int total) {
            events.add(time + "/" + total);
        }

        @Override
        public void onTimerFinished() {
            events.add("finished");
        }

        @Override
        public void onTimerStopped(boolean remove) {
            events.add("stopped");
        }
    };

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // The toast draws its background from the skin, which the app installs at start.
    }

    @Test
    public void countsDownThenFinishesWithAToast() {
        TimerManager timer = new TimerManager();
        timer.start(1, 2, new Handler(Looper.getMainLooper()), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(List.of("1/2", "0/2", "0/2", "finished"), events);
        assertFalse(timer.isTimeRunning());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void stoppedTimerNeverFinishes() {
        TimerManager timer = new TimerManager();
        timer.start(1, 5, new Handler(Looper.getMainLooper()), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        timer.stop(1, true, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(List.of("4/5", "3/5", "stopped"), events);
    }
}
