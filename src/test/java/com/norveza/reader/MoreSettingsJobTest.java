package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ToggleButton;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "more settings": line spacing and tap-to-turn set there are saved, applied by the reader and shown again. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsJobTest {

    @Test
    public void moreSettingsAreSavedAndReadBackByTheReader() throws Exception {
        ReaderStart start = new ReaderStart();
        Reader reader = start.openSampleBook();
        float lineHeight = reader.getRenderParams().getLeftIconWidth();

        openMoreSettings(start);
        SettingsMenuJobTest.click(R.id.y4_moresetting_item_space_style_1);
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
    }

    private static void openMoreSettings(ReaderStart start) {
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:设置");
        String screen = start.launcher.step("click:更多设置");
        assertTrue(screen, screen.contains("[com.norveza.y4.MoreReadSettingActivity]"));
    }
}
