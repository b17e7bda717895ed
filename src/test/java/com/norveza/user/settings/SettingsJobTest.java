package com.norveza.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings from the personal tab: the rows, clearing the cache, the about page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsClearTheCacheAndOpenAbout() throws InterruptedException {
        Launcher app = new Launcher();
        app.run(null, "click:同意;allow;allow");
        app.step("click:我的");
        String screen = app.step("click:设置");
        assertTrue(screen, screen.contains("[com.norveza.user.settings.SettingsActivity]"));
        assertTrue(screen, screen.contains("清除缓存") && screen.contains("《用户协议》《隐私政策》"));
        // a guest has nothing to sign out of
        assertFalse(screen, screen.contains("退出登录"));
        TextView cache = ActivityStack.getTopActivity().findViewById(R.id.tv_cache);
        assertFalse(cache.getText().toString().isEmpty());

        // the cache is cleared on a worker thread, the page answers a second later
        app.step("click:清除缓存");
        for (int i = 0; i < 50 && !cache.getText().toString().isEmpty(); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertEquals("", cache.getText().toString());

        screen = app.step("click:关于");
        assertTrue(screen, screen.contains("[com.norveza.about.AboutNorvezaActivity]"));
        assertTrue(screen, screen.contains("《用户协议》") && screen.contains("开源许可"));
        // the app's version, from its manifest
        assertTrue(screen, screen.contains("版本 2.0.4.15"));
    }
}
