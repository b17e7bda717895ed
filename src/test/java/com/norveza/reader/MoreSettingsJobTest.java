package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ToggleButton;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.ReaderSettings;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "more settings": each control shows its word; line spacing and tap-to-turn set there are saved, applied by
 * the reader and shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsJobTest {

    @Test
    public void moreSettingsAreSavedAndReadBackByTheReader() throws Exception {
        ReaderStart start = new ReaderStart();
        Reader reader = start.openSampleBook();
        float lineHeight = reader.getRenderParams().getLeftIconWidth();

        // each control says what it is or switches, and no toggle shows the framework's ON/OFF
        String words = openMoreSettings(start);
        assertTrue(words, words.contains("点击左侧翻下一页\n关\n显示通知栏\n关\n音量键翻页\n开\n屏幕常亮\n5分钟\n10分钟\n跟随系统\n常亮\n"
                + "间距\n默认\n进度条范围\n本章\n全书\n阅读进度\n本章\n全书\n"));
        assertFalse(words, words.contains("ON\n") || words.contains("OFF\n"));
        start.launcher.step("click:紧凑");
        SettingsMenuJobTest.click(R.id.y4_moresetting_item_next_page_toggle_btn);
        String screen = start.launcher.step("back");
        assertTrue(screen, screen.contains("[com.norveza.reader.NorvezaReaderActivity]"));

        assertEquals(1, ReadSettings.getStyle());
        assertTrue(reader.getRenderParams().getLeftIconWidth() < lineHeight);
        assertTrue(ReaderStart.presenter().getSettingsManager().getSettings().isPageClickEnabled());
        assertFalse(ReadSettings.isReadViewSimpleMode()); // simple mode, not changed there, stays off

        openMoreSettings(start);
        Activity more = ActivityStack.getTopActivity();
        assertTrue(more.findViewById(R.id.y4_moresetting_item_space_style_1).isSelected());
        assertTrue(((ToggleButton) more.findViewById(R.id.y4_moresetting_item_next_page_toggle_btn)).isChecked());

        // 上下 is kept only in full screen: leaving it with the setting saved saves another page mode
        start.launcher.step("back");
        ReaderSettings settings = ReaderStart.presenter().getSettingsManager().getSettings();
        settings.setPageTurnMode(PageTurningMode.MODE_SCROLL.ordinal(), true);
        settings.toggleFullScreen(false, true);
        assertNotEquals(PageTurningMode.MODE_SCROLL.ordinal(), ReadSettings.getPageTurnMode());
    }

    private static String openMoreSettings(ReaderStart start) {
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:设置");
        String screen = start.launcher.step("click:更多设置");
        assertTrue(screen, screen.contains("[com.norveza.y4.MoreReadSettingActivity]"));
        return screen;
    }
}
