package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.common.file.ReadSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "auto page turn": started from the settings menu it turns pages by itself; the volume keys speed it up and slow it down, back stops it. */
@RunWith(RobolectricTestRunner.class)
public class AutoTurnJobTest {

    @Test
    public void autoTurnStartsChangesSpeedAndStops() throws Exception {
        ReaderStart start = new ReaderStart();
        Reader reader = start.openSampleAtFirstChapter();
        View page = (View) reader.getReadView();
        int chapter = PageTurnJobTest.chapter(reader);

        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:设置");
        start.launcher.step("click:自动翻页");
        PageTurnJobTest.frames(page);
        assertTrue(reader.isAutoTurn());
        assertTrue(PageTurnJobTest.chapter(reader) > chapter);

        // the volume keys speed it up and slow it down; back stops it
        int speed = ReadSettings.getInstance(page.getContext()).getAutoSpeed();
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(speed + 1, ReadSettings.getInstance(page.getContext()).getAutoSpeed());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(speed - 1, ReadSettings.getInstance(page.getContext()).getAutoSpeed());
        start.launcher.step("back"); // the reading guide of a first open goes, the menu shows
        start.launcher.step("back"); // the menu goes
        start.launcher.step("wait:1");
        assertTrue(reader.isAutoTurn());
        start.launcher.step("back");
        assertFalse(reader.isAutoTurn());
        // stopping it leaves the page on the screen, not the settings menu
        assertFalse(((NorvezaReaderActivity) ActivityStack.getTopActivity()).isMenuShowing());
    }

    private static void key(int code) {
        Activity top = ActivityStack.getTopActivity();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
