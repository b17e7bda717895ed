package com.norveza.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norveza.activity.ImageCropActivity;
import com.norveza.android.ui.image.crop.ui.edge.Edge;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The image crop page, by its own opener (ImageCropActivity.start; nothing else in the first commit
 * opens it): the square window over the image shrinks as its corner is dragged in, and 选取 hands the
 * window's part of the image, as it shows, to the caller and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropJobTest {

    @Test
    public void dragsTheWindowAndCrops() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        List<Bitmap> results = new ArrayList<>();
        ImageCropActivity.start(ActivityStack.getTopActivity(),
                Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), results::add);
        String screen = launcher.step("wait:1");
        assertTrue(screen, screen.startsWith("[com.norveza.activity.ImageCropActivity]"));
        ImageCropActivity crop = (ImageCropActivity) ActivityStack.getTopActivity();

        // the image fits the page's height (512 px here, so 256 wide); the window is the largest square on it
        View image = crop.findViewById(com.norveza.controller.ui.R.id.edit_image_drag_view);
        assertEquals(256, image.getWidth());
        assertEquals(256f, Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate(), 0.01f);
        assertEquals(256f, Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate(), 0.01f);

        // the window's bottom right corner, dragged 40 px up and left, makes it a square of 216
        View root = crop.getWindow().getDecorView();
        int[] at = new int[2];
        ((View) image.getParent()).getLocationInWindow(at);
        float x = at[0] + Edge.RIGHT.getCoordinate();
        float y = at[1] + Edge.BOTTOM.getCoordinate();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 10 * i, y - 10 * i, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 40, y - 40, 0));
        assertEquals(216f, Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate(), 0.01f);
        assertEquals(216f, Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate(), 0.01f);

        // 选取: the caller gets that square of the image as it shows, and the page closes
        View pick = crop.getBdActionBar().getMenuItemAt(0).getView(); // drawn, no text view for click:
        long down = SystemClock.uptimeMillis();
        pick.getLocationInWindow(at);
        x = at[0] + pick.getWidth() / 2f;
        y = at[1] + pick.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        screen = launcher.step("wait:1");
        assertEquals(1, results.size());
        assertEquals(216, results.get(0).getWidth());
        assertEquals(216, results.get(0).getHeight());
        assertTrue(screen, screen.startsWith("[com.norveza.home.MainActivity]"));
    }
}
