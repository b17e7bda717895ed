package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravadex.android.pm.ProtectModeUtils;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.download.FontDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

/**
 * Job "the settings menu": a tap on the page opens and closes it (the first close shows the reading
 * guide, which a tap takes away); the catalog opens from it and closes, the font as it was; font size,
 * page mode, typeface list, brightness and eye protection change the open book (a book left in 上下 opens
 * again in it, and stays in it through a sign-in); the typeface list, updated from the bundled font list,
 * downloads a font from the server, and a tap on its row picks it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsMenuJobTest {

    @Test
    public void settingsMenuChangesTheReader() throws Exception {
        ReaderStart start = new ReaderStart();
        Reader reader = start.openSampleAtFirstChapter();

        String menu = menu(start);
        assertTrue(menu, menu.contains("目录") && menu.contains("设置"));
        // a tap on the page, through the window as a finger's, closes the menu
        View settingView = (View) ((NorvezaReaderActivity) ActivityStack.getTopActivity()).getSettingView();
        View window = ActivityStack.getTopActivity().getWindow().getDecorView();
        drag(window, window.getWidth() / 2f, window.getWidth() / 2f);
        PageTurnJobTest.frames((View) reader.getReadView());
        assertFalse(settingView.isShown());
        // the menu's first close shows the reading guide over the page, drawn as a display draws the
        // window; a tap takes it away
        View guide = ActivityStack.getTopActivity().findViewById(R.id.read_view_help);
        assertTrue(guide.isShown());
        PageTurnJobTest.drawn(window);
        drag(window, window.getWidth() / 2f, window.getWidth() / 2f);
        assertFalse(guide.isShown());

        // the catalog, opened from the menu and closed again, leaves the font size as it was
        menu(start);
        start.launcher.step("click:目录");
        assertTrue(start.launcher.step("wait:1").contains("第三章 守灯人"));
        start.launcher.step("back");
        assertFalse(start.launcher.step("wait:1").contains("第三章 守灯人"));
        menu(start);
        String settings = start.launcher.step("click:设置");
        // its first open sets the rows' heights: the theme row is as high as set
        View theme = ActivityStack.getTopActivity().findViewById(R.id.y4_view_menu_setting_theme_layout);
        assertEquals(theme.getResources().getDimensionPixelSize(R.dimen.read_setting_view_item_vertical_height), theme.getHeight());
        // the theme row offers the four bundled skins (6, 2, 0 and the night skin 15); a tap on each, through the
        // window, puts its colours on the page and marks its item; the night entry takes the night path, so that a
        // second tap on it goes back to the skin before (steps: tap, marked, background, text)
        int night = theme.getResources().getColor(R.color.read_page_c_night);
        themes(start, reader, new int[][] {{0, 0, 0xFFD6E4F0, 0xFF1F2F3D}, {1, 1, 0xFFD8EBD2, 0xFF233A26},
                {2, 2, 0xFFF6EBC4, 0xFF3A3226}, {3, 3, night, 0xFF333333}, {3, 2, 0xFFF6EBC4, 0xFF3A3226},
                {1, 1, 0xFFD8EBD2, 0xFF233A26}, {3, 3, night, 0xFF333333}});
        // out of the reader in night, and the book opened again from the shelf: still night, 夜间 marked; 夜间
        // tapped again goes back to day in 亮黄色's colours (the app's own reading colours), its item marked
        ReaderStart.leaveReader(start.launcher);
        start.launcher.step("click:书架");
        start.openReader(() -> start.launcher.step("click:雾港来信"));
        reader = ReaderStart.reader();
        menu(start);
        start.launcher.step("click:设置");
        themes(start, reader, new int[][] {{-1, 3, night, 0xFF333333}});
        // in night the footer's texts (time, progress, its line) take a colour apart from its strip's
        View footer = ActivityStack.getTopActivity().findViewById(R.id.footer_view);
        for (int id : new int[] {R.id.reader_time, R.id.read_progress, R.id.read_text_link}) {
            assertNotEquals(((ColorDrawable) footer.getBackground()).getColor(),
                    ((TextView) footer.findViewById(id)).getCurrentTextColor());
        }
        themes(start, reader, new int[][] {{3, 2, 0xFFF6EBC4, 0xFF3A3226}});
        // the menu closed by a tap on the page: the footer strip at the title page's foot shows the battery, the
        // time, the progress and the operations' line, each within the strip and drawn on it; then 设置 again
        window = ActivityStack.getTopActivity().getWindow().getDecorView();
        drag(window, window.getWidth() / 2f, window.getWidth() / 2f);
        PageTurnJobTest.frames((View) reader.getReadView());
        footerDrawn(window);
        menu(start);
        start.launcher.step("click:设置");
        assertTrue(settings, settings.contains("24") && settings.contains("护眼模式"));
        // the brightness toggle says what it switches, in words, not the framework's ON/OFF
        assertTrue(settings, settings.contains("系统亮度\n自动亮度\n关\n"));

        float size = reader.getRenderParams().getTitleSize();
        start.launcher.step("click:A+");
        assertTrue(reader.getRenderParams().getTitleSize() > size);
        assertTrue(start.launcher.step("wait:1").contains("26"));
        assertTrue(ActivityStack.getTopActivity().findViewById(R.id.y4_view_menu_setting_textsize_add).isEnabled());

        // 上下, then out of the reader (the book is on the shelf) and 雾港来信 opened again from 书架: it opens in 上下
        // and stays, with no 文件不存在或已损坏; a finger drawing the page up turns it, and the title line and the
        // footer over the page follow: the chapter's name once past its first page, the progress moved on from
        // the open's; 覆盖, the style before, is then set again from the menu
        int mode = reader.getPageTurnMode();
        start.launcher.step("click:上下");
        assertEquals(5, reader.getPageTurnMode());
        ReaderStart.leaveReader(start.launcher);
        start.launcher.step("click:书架");
        start.openReader(() -> start.launcher.step("click:雾港来信"));
        assertNotEquals("文件不存在或已损坏", ReaderStart.toast());
        reader = ReaderStart.reader();
        View page = (View) reader.getReadView();
        window = ActivityStack.getTopActivity().getWindow().getDecorView();
        String opened = ((TextView) window.findViewById(R.id.read_progress)).getText().toString();
        for (int i = 0; i < 10 && reader.getReadController().getChapterCache().getMarkInfo().getPageIndex() < 1; i++) {
            PageTurnJobTest.scroll(page, page.getHeight() * 4 / 5, page.getHeight() / 5);
        }
        View title = window.findViewById(com.bravadex.android.readsdk.R.id.header_view);
        TextView progress = window.findViewById(R.id.read_progress);
        assertTrue(title.isShown() && progress.isShown());
        assertEquals("第一章 没有邮票的信", ((TextView) ((ViewGroup) title).getChildAt(0)).getText().toString());
        assertNotEquals(opened, progress.getText().toString());
        // a sign-in made while 更多设置 is open (the host's part: the app's phone sign-in): back in the reader, it
        // takes the new user with a new Reader on the same page (the text shown before), still in 上下, and a finger
        // drawing the page up turns it on
        String shown = ReaderStart.text(reader);
        menu(start);
        start.launcher.step("click:设置");
        start.launcher.step("click:更多设置");
        start.launcher.step("signin:13800000001");
        start.launcher.step("back");
        for (int i = 0; i < 100 && ActivityStack.getTopActivity() instanceof NorvezaReaderActivity
                && ReaderStart.reader() == reader; i++) {
            start.launcher.step("wait:1");
        }
        assertTrue(ReaderStart.toast(), ActivityStack.getTopActivity() instanceof NorvezaReaderActivity);
        assertNotSame(reader, ReaderStart.reader());
        reader = ReaderStart.reader();
        assertEquals(5, reader.getPageTurnMode());
        for (int i = 0; i < 20 && !shown.equals(ReaderStart.text(reader)); i++) {
            start.launcher.step("wait:1");
        }
        assertEquals(shown, ReaderStart.text(reader));
        String at = pageAt(reader);
        for (int i = 0; i < 10 && at.equals(pageAt(reader)); i++) {
            PageTurnJobTest.scroll(page, page.getHeight() * 4 / 5, page.getHeight() / 5);
        }
        assertNotEquals(at, pageAt(reader));
        menu(start);
        start.launcher.step("click:设置");
        start.launcher.step("click:覆盖");
        assertEquals(mode, reader.getPageTurnMode());

        start.launcher.step("click:仿真");
        assertEquals(1, reader.getPageTurnMode());

        // brightness: a finger's drag on the bar, through the window, leaves the system's brightness for the
        // reader's own
        View bar = ActivityStack.getTopActivity().findViewById(R.id.y4_view_menu_setting_brightness_seekbar);
        PageTurnJobTest.swipe(bar, bar.getWidth() / 10f, bar.getWidth() * 0.8f);
        float brightness = ActivityStack.getTopActivity().getWindow().getAttributes().screenBrightness;
        assertTrue(String.valueOf(brightness), brightness > 0.5f && brightness < 1f);
        // 自动亮度 on, the light sensor not yet reporting: a theme picked then leaves the page as bright, not
        // dimmed to black; 自动亮度 off again
        View auto = ActivityStack.getTopActivity().findViewById(R.id.y4_view_menu_setting_brightness_auto_toggle_btn);
        Launcher.tap(auto);
        themes(start, reader, new int[][] {{1, 1, 0xFFD8EBD2, 0xFF233A26}, {2, 2, 0xFFF6EBC4, 0xFF3A3226}});
        brightness = ActivityStack.getTopActivity().getWindow().getAttributes().screenBrightness;
        assertTrue(String.valueOf(brightness), brightness > 0.5f);
        Launcher.tap(auto);

        // eye protection, with the overlay permission the user has given
        ShadowSettings.setCanDrawOverlays(true);
        start.launcher.step("click:护眼模式");
        assertTrue(ProtectModeUtils.isProtectModeEnabled());
        assertTrue(eyeProtectionShown());
        start.launcher.step("click:护眼模式");
        assertFalse(ProtectModeUtils.isProtectModeEnabled() || eyeProtectionShown());

        String fonts = start.launcher.step("click:DejaVu Sans");
        assertTrue(fonts, fonts.contains("系统字体") && fonts.contains("0.7M"));

        // the font list update (the bundled list) offers another font; 下载, confirmed on this mobile
        // network, fetches it from the server, and the row then offers it as downloaded
        fonts = start.launcher.step("until:DejaVu Serif");
        assertTrue(fonts, fonts.contains("0.4M\n下载\nDejaVu Serif"));
        fonts = start.launcher.step("click:下载");
        assertTrue(fonts, fonts.contains("当前为非WIFI网络，是否继续下载?"));
        start.launcher.step("click:确定");
        File font = new File(FontDownloader.fontDir, "DejaVuSerif.ttf");
        long fileSize = new File("stubs/server/data/files/fonts/DejaVuSerif.ttf").length();
        fonts = start.launcher.step("until:0.4M\nDejaVu Serif");
        assertTrue(fonts, fonts.contains("0.4M\nDejaVu Serif") && !fonts.contains("下载"));
        assertEquals(fileSize, font.length());
        // a tap on the font's row picks it: the reader draws with it
        start.launcher.step("click:DejaVu Serif");
        assertEquals(font, new File(reader.getRenderParams().getFontPath()));
    }

    /** The chapter and the page that the reader is at. */
    static String pageAt(Reader reader) {
        MarkInfo mark = reader.getReadController().getChapterCache().getMarkInfo();
        return mark.getChapterIndex() + "/" + mark.getPageIndex();
    }

    /** Taps the theme row's items in turn and checks each step (tap, or -1 for none; marked; background; text). */
    static void themes(ReaderStart start, Reader reader, int[][] steps) throws InterruptedException {
        ViewGroup themes = (ViewGroup) ((ViewGroup) ActivityStack.getTopActivity()
                .findViewById(R.id.y4_view_menu_setting_theme_list)).getChildAt(0);
        assertEquals(4, themes.getChildCount());
        for (int[] step : steps) {
            if (step[0] >= 0) {
                Launcher.tap(themes.getChildAt(step[0]));
            }
            // the skin loads on the skin task's own thread; the old page fades out within a second
            for (int i = 0; i < 50 && reader.getRenderParams().getBgColor() != step[2]; i++) {
                Thread.sleep(100);
                start.launcher.step("wait:0");
            }
            start.launcher.step("wait:2");
            assertEquals(step[2], reader.getRenderParams().getBgColor());
            assertEquals(step[3], reader.getRenderParams().getContentColor());
            for (int i = 0; i < 4; i++) {
                View stroke = themes.getChildAt(i).findViewById(R.id.y4_item_menu_theme_stroke);
                assertEquals(i == step[1], stroke.isShown() && stroke.getWidth() > 0);
            }
        }
    }

    /** Each view of the reader's footer lies within its strip and draws on the strip's background. */
    static void footerDrawn(View window) {
        Bitmap page = PageTurnJobTest.drawn(window);
        View strip = window.findViewById(com.bravadex.android.readsdk.R.id.footer_view);
        int[] top = new int[2];
        strip.getLocationInWindow(top);
        int background = page.getPixel(top[0], top[1]);
        for (int id : new int[] {R.id.reader_battery, R.id.reader_time, R.id.read_progress, R.id.read_text_link}) {
            View view = strip.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view + " at " + at[1], view.getHeight() > 0 && at[1] >= top[1]
                    && at[1] + view.getHeight() <= top[1] + strip.getHeight());
            int drawn = 0;
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                    drawn += page.getPixel(x, y) != background ? 1 : 0;
                }
            }
            assertTrue(view.toString(), drawn > 0);
        }
    }

    /** Whether the eye-protection overlay is among the windows the app shows. */
    static boolean eyeProtectionShown() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (view.getClass().getName().equals("com.bravadex.android.pm.ProtectModeView")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reader's menu: a tap in the middle of the page, through the window, opens it, unless it shows
     * already (the title page opens it).
     */
    public static String menu(ReaderStart start) {
        NorvezaReaderActivity reader = (NorvezaReaderActivity) ActivityStack.getTopActivity();
        if (!reader.isMenuShowing()) {
            View window = reader.getWindow().getDecorView();
            drag(window, window.getWidth() / 2f, window.getWidth() / 2f);
        }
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
