/*
 * A full-size overlay with a fixed background color that draws the reading guide image in its
 * center and hides itself on any tap. Drawing loads the bitmap lazily from resources and reloads
 * it when it is missing or recycled. It creates a grey stroke paint once, then branches on the
 * scroll-mode flag. In scroll mode it outlines the middle third of the view as a rectangle before
 * drawing the image; otherwise it draws the image alone.
 */
package com.norveza.y4.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.norveza.y4.R;

/**
 * 阅读中间引导区域
 */
public class ReaderGuideView extends View implements View.OnClickListener {
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private Paint mPaint;
    /**
     * Read only in onDraw, so a change shows at the next redraw.
     */
    private boolean scrollMode = false;
    /**
     * Cached across draws; null until the first draw loads it.
     */
    private Bitmap guideBitmap;

    public ReaderGuideView(Context context) {
        this(context, null);
    }

    public ReaderGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(getResources().getColor(R.color.y4_guide_bg));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any tap hides the view and removes it from layout.
        setVisibility(GONE);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        // postInvalidate requests a redraw and may also be called from a non-UI thread.
        postInvalidate();
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * 是否是滚动模式
     *
     * @param mode 是否为滚动模式
     */
    public void setIsScrollMode(boolean mode) {
        scrollMode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Loaded on the first draw, and again whenever the cached bitmap has been recycled.
        if (guideBitmap == null || guideBitmap.isRecycled()) {
            int guideResId = R.drawable.ic_reader_guide_middle;
            guideBitmap = loadGuideBitmap(guideResId);
        }
        // Drawing stops here when the resource yields no drawable; the background has already been
        // drawn.
        if (guideBitmap == null) {
            return;
        }

        // Created once and reused; its grey stroke is used only for the scroll-mode lines.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.parseColor("#666666"));
            mPaint.setStyle(Paint.Style.STROKE);
        }

        if (scrollMode) {
            drawGridGuide(canvas);
        } else {
            // 非滚动模式，仅居中绘制引导图
            drawCenteredGuide(canvas);
        }

    }

    private void drawGridGuide(Canvas canvas) {
        // 底线
        if (guideBitmap != null && !guideBitmap.isRecycled()) {
            // The four lines outline the middle third of the view; on a 1080x1920 view they span x
            // 360 to 720 and y 640 to 1280.
            canvas.drawLine(getWidth() / 3f, getHeight() * 2 / 3f, getWidth() * 2 / 3f, getHeight() * 2 / 3f,
                    mPaint);
            // 右线
            canvas.drawLine(getWidth() * 2 / 3f, getHeight() / 3f, getWidth() * 2 / 3f, getHeight() * 2 / 3f, mPaint);
            // 上线
            canvas.drawLine(getWidth() / 3f, getHeight() / 3f, getWidth() * 2 / 3f, getHeight() / 3f, mPaint);
            // 左线
            canvas.drawLine(getWidth() / 3f, getHeight() / 3f, getWidth() / 3f, getHeight() * 2 / 3f, mPaint);

            // 画图片
            int left = (getWidth() - guideBitmap.getWidth()) / 2;
            // Integer division truncates odd remainders: a 200 px image in a 1081 px wide view
            // starts at x 440, where the float version below gives 440.5.
            int top = (getHeight() - guideBitmap.getHeight()) / 2;
            canvas.drawBitmap(guideBitmap, left, top, NightModeHelper.getPaint());
        }
    }

    private void drawCenteredGuide(Canvas canvas) {
        // 画图片
        if (guideBitmap != null && !guideBitmap.isRecycled()) {
            float left = (getWidth() - guideBitmap.getWidth()) / 2.0f;
            float top = (getHeight() - guideBitmap.getHeight()) / 2.0f;
            canvas.drawBitmap(guideBitmap, left, top, NightModeHelper.getPaint());
        }
    }

    private Bitmap loadGuideBitmap(int resId) {
        // The resource must be a bitmap drawable, since the cast throws otherwise.
        BitmapDrawable guide = (BitmapDrawable) getResources().getDrawable(resId);
        if (guide == null) {
            return null;
        } else {
            return guide.getBitmap();
        }
    }
}
