package com.norveza.ad.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.common.AppPrefs;
import com.norveza.launch.Launcher;
import com.norveza.splash.ColdSplashManager;
import com.norveza.support.global.app.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash ad at a cold start of a returning user (the introduction seen in an earlier run): the ad
 * of the splash resource is fetched from the server, shown over the home screen through its network
 * source and counted down, then the home screen stays; with no fill the home screen opens without it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdJobTest {

    private final Launcher launcher = new Launcher();

    @Before
    public void returningUser() {
        AppPrefs.setNewVersionTipShown(true);
    }

    /** The app leaves, and the next test's user is a first-run one again. */
    @After
    public void closeApp() {
        System.clearProperty("norveza.ads.fill");
        AppPrefs.setNewVersionTipShown(false);
        ActivityStack.clearTask();
        launcher.step("wait:0");
    }

    @Test
    public void splashAdShowsAtColdStartThenHomeStays() {
        String screen = start();
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertTrue(screen, screen.contains("\nAD\n"));
        assertFalse(ColdSplashManager.getInstance().isIdle());

        screen = launcher.step("wait:4");
        assertFalse(screen, screen.contains("\nAD\n"));
        assertTrue(screen, screen.contains("书架") && screen.contains("书城"));
        assertTrue(ColdSplashManager.getInstance().isIdle());
    }

    @Test
    public void noFillOpensHomeWithoutAd() {
        System.setProperty("norveza.ads.fill", "none");
        String screen = start();
        assertTrue(ColdSplashManager.getInstance().isIdle());
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        assertFalse(screen, screen.contains("\nAD\n"));
        assertTrue(screen, screen.contains("书架") && screen.contains("书城"));
    }

    /** Agrees to the protocol (the splash ad is requested meanwhile) and allows storage and the phone state. */
    private String start() {
        launcher.run(null, "click:同意;allow");
        return launcher.step("allow");
    }
}
