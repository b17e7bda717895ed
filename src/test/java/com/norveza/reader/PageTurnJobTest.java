package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.browser.BrowserActivity;
import com.norveza.launch.Launcher;
import com.norveza.router.SchemeConfig;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Job "turn pages": on the read route's book, its bottom banner below the page, a tap on the right turns
 * forward and on the left back, a swipe turns, in each style the settings menu offers; back from
 * elsewhere, the volume keys turn pages; in the turning styles the footer and the title line seen are the page's
 * own, its progress and its chapter's name;
 * in the scroll style (上下), a finger drawing the page up scrolls on into the next chapter; taps past the
 * book's last page open its end page in the browser.
 * Touches go to the activity's window, as a finger's do. The host draws no frames by itself, so the
 * test draws the read view as a display would, and measures text as a device does, so a chapter takes pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnJobTest {

    @Test
    public void tapsAndSwipesTurnPagesInEachStyle() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        String url = SchemeConfig.pageUrlPrefix + "read?biz=" + Uri.encode("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}");
        start.openReader(() -> start.launcher.step("url:" + url));
        // the bottom banner's ad (the GDT stand-in's) shows below the page, over no part of it
        start.launcher.step("until:优量汇广告");
        putAwayMenu(start);
        Reader reader = ReaderStart.reader();
        View view = (View) reader.getReadView();
        View banner = ActivityStack.getTopActivity().findViewById(com.norveza.controller.main.R.id.bottom_container);
        int[] page = new int[2];
        int[] bottom = new int[2];
        view.getLocationInWindow(page);
        banner.getLocationInWindow(bottom);
        assertTrue(banner.getHeight() > 0 && page[1] + view.getHeight() <= bottom[1]);
        int w = view.getWidth();
        int h = view.getHeight();
        assertEquals(-1, chapter(reader)); // the title page
        tap(view, w * 5 / 6, h / 2);
        assertEquals(0, chapter(reader));
        assertTrue(ReaderStart.text(reader.getSentenceList()).startsWith("雾港的清晨总是来得很慢。"));
        tap(view, w / 6, h / 2);
        assertEquals(-1, chapter(reader));
        swipe(view, w * 5 / 6, w / 6);
        assertEquals(0, chapter(reader));

        // each page-turn style the settings menu offers, as its buttons set it; at each turn the footer and the title
        // line that the window shows on top are the page's own: the progress moves, and 第一章's second page is
        // titled with the chapter's name
        View window = ActivityStack.getTopActivity().getWindow().getDecorView();
        Field field = NorvezaReaderActivity.class.getDeclaredField("settingPresenter");
        field.setAccessible(true);
        ReaderActionDelegate menu = (ReaderActionDelegate) field.get(ActivityStack.getTopActivity());
        for (PageTurningMode mode : new PageTurningMode[] {PageTurningMode.MODE_SIMULATION,
                PageTurningMode.MODE_NO_EFFECT, PageTurningMode.MODE_SMOOTH}) {
            menu.setPageTurningMode(mode);
            if (mode == PageTurningMode.MODE_SIMULATION) {
                // 仿真: a finger halfway through a forward turn: the page shown folds away on the left, the next shows on
                // the right; lifted where it started, the turn springs back
                View shown = reader.getReadController().getCurrentPageCanvas().getPageView();
                long t = SystemClock.uptimeMillis();
                touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 5 / 6f, h / 2f, 0));
                touch(view, MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, w * 2 / 3f, h / 2f, 0));
                touch(view, MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, w / 2f, h / 2f, 0));
                Bitmap drawn = drawn((View) shown.getParent());
                assertTrue(sameStrip(drawn, drawn(shown), w / 20, w / 6));
                assertTrue(sameStrip(drawn, drawn(reader.getReadController().getNextPageCanvas().getPageView()), w * 5 / 6, w * 19 / 20));
                touch(view, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 5 / 6f, h / 2f, 0));
                frames(view);
            }
            String progress = progressShown(window);
            for (int i = 0; i < 2 && chapter(reader) != 1; i++) {
                tap(view, w * 5 / 6, h * 5 / 6);
                assertNotEquals(mode.name(), progress, progress = progressShown(window));
            }
            assertEquals(mode.name(), 1, chapter(reader));
            assertTrue(ReaderStart.text(reader.getSentenceList()).startsWith("茶馆的老板娘听完许青的话"));
            tap(view, w / 6, h / 6);
            assertEquals(mode.name(), 0, chapter(reader));
            assertNotEquals(mode.name(), progress, progressShown(window));
            assertEquals(mode.name(), "第一章 没有邮票的信", ((TextView) ((ViewGroup) drawnOnTop(window,
                    com.bravadex.android.readsdk.R.id.header_view)).getChildAt(0)).getText().toString());
        }

        // the reader comes back from the background: the volume keys turn pages
        start.launcher.step("back"); // the menu that the cover page opened
        start.launcher.step("background:1");
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        frames(view);
        assertEquals(1, chapter(reader));
        // the reader refuses a turn within 500 ms of its last one, by the wall clock: wait that out
        Field last = NorvezaReaderPresenter.class.getDeclaredField("lastTurnTime");
        last.setAccessible(true);
        while (System.currentTimeMillis() - last.getLong(ReaderStart.presenter()) < 600) {
            Thread.sleep(50);
        }
        key(KeyEvent.KEYCODE_VOLUME_UP);
        frames(view);
        assertEquals(0, chapter(reader));

        // the menu's 上下 style: a finger drawing the page up scrolls on into the next chapter
        menu.setPageTurningMode(PageTurningMode.MODE_SCROLL);
        frames(view);
        for (int i = 0; i < 20 && chapter(reader) != 1; i++) {
            scroll(view, h * 4 / 5, h / 5);
        }
        assertEquals(1, chapter(reader));

        // taps read on past the book's last page: the browser opens the end page, and the stand-in answers it (the taps
        // are low on the right, below the card of the chapters' ad pages)
        menu.setPageTurningMode(PageTurningMode.MODE_SMOOTH);
        for (int i = 0; i < 10 && !(ActivityStack.getTopActivity() instanceof BrowserActivity); i++) {
            tap(view, w * 5 / 6, h * 5 / 6);
            start.launcher.step("wait:1");
        }
        String address = ((BrowserActivity) ActivityStack.getTopActivity()).getCurrentUrl();
        String end = AppConfigManager.getWebUrl("webviewLastPage");
        assertTrue(address, address.startsWith(end.substring(0, end.indexOf('?') + 1)) && address.contains("&from=reader&"));
        assertEquals(200, ((HttpURLConnection) new URL(address).openConnection()).getResponseCode());
    }

    /**
     * The menu that the cover page opened stands over the page and the banner: back puts it away; its first
     * close shows the reading guide, which back puts away and which opens the menu again; back puts that away
     * (the menu hides over 600 ms and takes the key until it has).
     */
    static void putAwayMenu(ReaderStart start) {
        for (int i = 0; i < 3; i++) {
            start.launcher.step("back");
            start.launcher.step("wait:1");
        }
    }

    /** A finger moves up or down the view at its middle, slowly enough not to fling. */
    static void scroll(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        touch(view, MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, toY, 0));
        touch(view, MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, x, toY, 0));
        frames(view);
    }

    private static void key(int code) {
        Activity top = ActivityStack.getTopActivity();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The progress that the footer drawn on top shows. */
    static String progressShown(View window) {
        View footer = drawnOnTop(window, com.bravadex.android.readsdk.R.id.footer_view);
        return ((TextView) footer.findViewById(com.norveza.controller.main.R.id.read_progress)).getText().toString();
    }

    /** The shown view of the id that the window draws last, over the others, or null. */
    static View drawnOnTop(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View top = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = drawnOnTop(((ViewGroup) view).getChildAt(i), id);
                if (child != null) {
                    top = child;
                }
            }
        }
        return top;
    }

    /** The view drawn as the window draws it. */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the two drawings have the same pixels from column x0 up to x1. */
    private static boolean sameStrip(Bitmap a, Bitmap b, int x0, int x1) {
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    static int chapter(Reader reader) {
        return reader.getReadController().getChapterCache().getMarkInfo().getChapterIndex();
    }

    /** Draws the view 16 ms apart for a second, as a display would. */
    static void frames(View view) {
        Launcher.frames(view, 1000);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(view);
    }

    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        touch(view, MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, toX, y, 0));
        frames(view);
    }

    /**
     * A finger's event at a point of the view, given in the view's coordinates, through the view's window, so
     * the topmost view there takes it (the read view's getRootView answers itself, not its window's root).
     */
    private static void touch(View view, MotionEvent event) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        event.offsetLocation(at[0], at[1]);
        View window = view;
        while (window.getParent() instanceof View) {
            window = (View) window.getParent();
        }
        window.dispatchTouchEvent(event);
    }
}
