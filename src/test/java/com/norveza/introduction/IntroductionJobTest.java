package com.norveza.introduction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norveza.common.AppPrefs;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A start after an update (an earlier version is on record) shows the introduction pages (the guide
 * images); the last page's start button opens home, and the next start goes straight there.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionJobTest {

    @Test
    public void startAfterAnUpdateShowsTheIntroductionThenHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("tips", Context.MODE_PRIVATE)
                .edit().putString("versionchange", "earlier").commit();
        Launcher launcher = new Launcher();
        String intro = launcher.run(null, "click:同意;allow;allow");
        assertTrue(intro, intro.startsWith("[com.norveza.activity.introduction.IntroductionImageActivity]"));
        assertFalse(AppPrefs.isNewVersionTipShown());
        // the start button is on the last page only, and back is swallowed
        assertTrue(launcher.step("click:开始").startsWith("[com.norveza.activity.introduction.IntroductionImageActivity]"));
        assertTrue(launcher.step("back").startsWith("[com.norveza.activity.introduction.IntroductionImageActivity]"));
        for (int i = 0; i < 3; i++) {
            launcher.step("swipe");
        }
        String home = launcher.step("click:开始");
        assertTrue(home, home.startsWith("[com.norveza.home.MainActivity]"));
        assertTrue(AppPrefs.isNewVersionTipShown());
        String later = launcher.run(null, "");
        assertTrue(later, later.startsWith("[com.norveza.home.MainActivity]"));
    }
}
