package com.norveza.speed;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointedSeekBarTest {

    @Test
    public void labelsSetForFewerTicksStillDrawOnceTheTicksGrow() {
        PointedSeekBar bar = new PointedSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(3);
        bar.setMarkText(new String[] {"0.5x", "1.0x", "1.5x"});
        bar.setMax(5);
        bar.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 60);

        bar.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));

        // five ticks drawn, the last two with no label
        assertArrayEquals(new float[] {0, 100, 200, 300, 400}, bar.getMarkPositons(), 0f);
    }
}
