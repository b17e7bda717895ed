/*
 * Frame that sizes itself to a fixed width-to-height ratio and, in night mode, draws a tinted
 * layer over its children. Drawing is enabled in both constructors so that the overridden draw
 * method is reached.
 */
package com.norveza.ad.topview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bravadex.android.ad.sdk.R;
import com.bravadex.android.skin.data.setting.SkinSettingManager;

public class TopViewAdContainer extends FrameLayout {

    private Paint mPaint = null;

    public TopViewAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout with no background skips draw(), so without this line the night overlay in
        // draw would never paint.
        this.setWillNotDraw(false);
    }

    public TopViewAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width alone, whatever the height spec says. For example, a width of 1080
        // gives round(370.08), which is 370.
        int height = Math.round(width * 0.34266666F);
        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (SkinSettingManager.getInstance().isNightMode()) {
            // The paint is built once, on the first night-mode draw, and its colour is then kept
            // for later draws.
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setColor(getResources().getColor(R.color.c_nightlayer_final));
                mPaint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRect(0f, 0f, getWidth(), getHeight(), mPaint);
        }
    }
}
