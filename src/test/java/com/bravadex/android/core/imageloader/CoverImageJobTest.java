package com.bravadex.android.core.imageloader;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bookstore's book covers load from the server into their ImageViews through the image loader. */
@RunWith(RobolectricTestRunner.class)
public class CoverImageJobTest {

    @Test
    public void bookstoreCoversLoadIntoTheirImageViews() throws InterruptedException {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow");

        // the feed and its covers come from the server on worker threads; a cover shows rounded
        Drawable cover = null;
        for (int i = 0; i < 50 && !(cover instanceof RoundedBitmapDrawable); i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
            List<BookCoverView> covers = new ArrayList<>();
            collect(ActivityStack.getTopActivity().getWindow().getDecorView(), covers);
            cover = covers.isEmpty() ? null : covers.get(0).getDrawable();
        }
        // the server's cover, 120 x 160
        assertTrue(String.valueOf(cover), cover instanceof RoundedBitmapDrawable
                && cover.getIntrinsicWidth() > 0 && cover.getIntrinsicWidth() * 4 == cover.getIntrinsicHeight() * 3);
    }

    private static void collect(View view, List<BookCoverView> out) {
        if (view instanceof BookCoverView) {
            out.add((BookCoverView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
