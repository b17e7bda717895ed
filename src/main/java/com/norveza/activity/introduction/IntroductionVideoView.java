/*
 * A VideoView that corrects its measured size toward a portrait ratio band from 9:16 up to
 * MAX_ASPECT_RATIO.
 */
package com.norveza.activity.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class IntroductionVideoView extends VideoView {
    private static final String TAG = "IntroductionVideoView";

    private static final float MAX_ASPECT_RATIO = 0.6451613f;
    private static final float MIN_ASPECT_RATIO = 9.0f / 16.0f;

    public IntroductionVideoView(Context context) {
        super(context);
    }

    public IntroductionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroductionVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int Dwidth = getDefaultSize(0, widthMeasureSpec);
        int Dheight = getDefaultSize(0, heightMeasureSpec);

        // A zero side keeps the size the parent measured and avoids dividing by zero.
        if (Dheight == 0 || Dwidth == 0) {
            return;
        }

        float viewAspectRatio = ((float) Dwidth) / ((float) Dheight);
        // A tolerance of 0.01 counts, for example, 0.57 as 9:16, and the size is kept.
        if (Math.abs(MIN_ASPECT_RATIO - viewAspectRatio) < 0.01d) {
            // close enough to 9:16, the measured size is kept
        } else if (viewAspectRatio < MIN_ASPECT_RATIO) {
            // Narrower than 9:16, the width grows to match. For example, 1080x2400 (0.45) becomes
            // 1350x2400.
            Dwidth = (int) (((float) Dheight) * MIN_ASPECT_RATIO);
        } else if (viewAspectRatio <= MIN_ASPECT_RATIO || viewAspectRatio > MAX_ASPECT_RATIO) {
            if (viewAspectRatio > MAX_ASPECT_RATIO) {
                // Wider than the maximum, the width shrinks and the height is then set from 9:16.
                // For example, 1080x1440 becomes 929x1651, taller than the given height.
                Dwidth = (int) (((float) Dheight) * MAX_ASPECT_RATIO);
                Dheight = (int) (((float) Dwidth) / MIN_ASPECT_RATIO);
            } else {
                Dheight = 0;
                Dwidth = 0;
            }
        } else {
            // between 9:16 and the max ratio, the measured size is kept
        }
        setMeasuredDimension(Dwidth, Dheight);
    }
}
