package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravadex.android.pm.ProtectModeUtils;
import com.bravadex.android.readsdk.api.Reader;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Job "the settings menu": font size, page mode, typeface list, brightness and eye protection change the open book. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuJobTest {

    @Test
    public void settingsMenuChangesTheReader() throws Exception {
        ReaderStart start = new ReaderStart();
        Reader reader = start.openSampleAtFirstChapter();

        String menu = menu(start);
        assertTrue(menu, menu.contains("目录") && menu.contains("设置"));
        String settings = start.launcher.step("click:设置");
        assertTrue(settings, settings.contains("24") && settings.contains("护眼模式"));

        float size = reader.getRenderParams().getTitleSize();
        click(R.id.y4_view_menu_setting_textsize_add);
        assertTrue(reader.getRenderParams().getTitleSize() > size);
        assertTrue(start.launcher.step("wait:1").contains("26"));
        assertTrue(ActivityStack.getTopActivity().findViewById(R.id.y4_view_menu_setting_textsize_add).isEnabled());

        start.launcher.step("click:仿真");
        assertEquals(1, reader.getPageTurnMode());

        // brightness: dragging the bar leaves the system's brightness for the reader's own
        View bar = ActivityStack.getTopActivity().findViewById(R.id.y4_view_menu_setting_brightness_seekbar);
        drag(bar, bar.getWidth() / 10f, bar.getWidth() * 0.8f);
        float brightness = ActivityStack.getTopActivity().getWindow().getAttributes().screenBrightness;
        assertTrue(String.valueOf(brightness), brightness > 0.5f && brightness < 1f);

        // eye protection, with the overlay permission the user has given
        ShadowSettings.setCanDrawOverlays(true);
        start.launcher.step("click:护眼模式");
        assertTrue(ProtectModeUtils.isProtectModeEnabled());

        String fonts = start.launcher.step("click:noto_sans_hans_demi_light");
        assertTrue(fonts, fonts.contains("系统字体") && fonts.contains("0.7M"));
    }

    /** A tap in the middle of the page opens the reader's menu. */
    static String menu(ReaderStart start) {
        View page = (View) ((NorvezaReaderActivity) ActivityStack.getTopActivity()).getReadView();
        drag(page, page.getWidth() / 2f, page.getWidth() / 2f);
        return start.launcher.step("wait:0");
    }

    static void click(int id) {
        Activity top = ActivityStack.getTopActivity();
        top.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at x that moves to toX (a tap when both are the same), halfway down the view. */
    static void drag(View view, float x, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
