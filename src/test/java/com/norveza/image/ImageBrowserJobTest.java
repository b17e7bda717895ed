package com.norveza.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.activity.NorvezaImageBrowserActivity;
import com.norveza.image.browser.ui.ZoomImageView;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.NorvezaServer;

/**
 * The image viewer, by its own opener (NorvezaImageBrowserActivity.launchWithImage; nothing else in
 * the first commit opens it): a cover the server serves is shown, a double tap zooms it, and 保存
 * writes the image into the pictures folder and says where.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserJobTest {

    @Test
    public void opensZoomsAndSaves() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        String url = NorvezaServer.startShared().getUrl() + "/files/cover/b1001.png";
        NorvezaImageBrowserActivity.launchWithImage(ActivityStack.getTopActivity(), url, null, false, true);
        launcher.step("wait:1");
        NorvezaImageBrowserActivity browser = (NorvezaImageBrowserActivity) ActivityStack.getTopActivity();
        ZoomImageView zoom = browser.findViewById(com.norveza.controller.ui.R.id.zoom_imageview);
        for (int i = 0; i < 300 && !zoom.isImageLoaded(); i++) {
            idle(100);
            sleep(50);
        }
        assertTrue("the cover did not load", zoom.isImageLoaded());
        idle(1000);
        assertEquals(1f, zoom.getScale(), 0.01f);

        // a double tap at the image's middle zooms it in
        View root = browser.getWindow().getDecorView();
        int[] at = new int[2];
        zoom.getLocationInWindow(at);
        float x = at[0] + zoom.getWidth() / 2f;
        float y = at[1] + zoom.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (long[] tap : new long[][] {{t, t + 50}, {t + 150, t + 200}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(tap[0], tap[0], MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(tap[0], tap[1], MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(1000);
        assertEquals(2f, zoom.getScale(), 0.01f);

        // 保存 copies the image into the pictures folder and says where
        String screen = launcher.step("click:保存");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "b1001.png");
        assertTrue(screen, saved.isFile());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(120, image.getWidth()); // the cover as served, 120 x 160
        assertEquals(160, image.getHeight());
        assertEquals("图片已保存到 " + saved.getParent(), toastText(ShadowToast.getLatestToast().getView()));
    }

    /** The text the app's toast (its own view) shows. */
    private static String toastText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = toastText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
