package com.norveza.ad.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Hot start: back from the background after the server's interval (3 s), the hot splash shows the
 * own ad server's splash ad and counts down, then the home screen returns; back sooner, no splash.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSplashJobTest {

    @Test
    public void hotSplashShowsAfterAWhileInTheBackgroundThenTheAppReturns() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;wait:4"); // the cold splash ad counts down
        String screen = launcher.step("background:1");
        assertTrue(screen, screen.startsWith("[com.norveza.home.MainActivity]"));

        screen = launcher.step("background:4");
        assertTrue(screen, screen.startsWith("[com.norveza.splash.HotSplashActivity]"));
        for (int i = 0; i < 50 && !screen.contains("汇川广告"); i++) { // the ad and its image come from the server
            Thread.sleep(100);
            screen = launcher.step("wait:0");
        }
        assertTrue(screen, screen.contains("汇川广告") && screen.contains("跳过"));

        screen = launcher.step("wait:6");
        assertTrue(screen, screen.startsWith("[com.norveza.home.MainActivity]") && screen.contains("书城"));
        assertFalse(screen, screen.contains("汇川广告"));
    }
}
