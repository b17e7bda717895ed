/*
 * Draws a circular progress ring: a full faint track circle with a colored arc over it whose sweep
 * is the set fraction of 360 degrees. Each instance registers itself with the skin theme manager
 * when built. On a theme change onThemeUpdate swaps day or night colors through setColors.
 * setProgress and setColors both invalidate, so the next onDraw picks up the new values.
 */
package com.norveza.reader.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;

public class GiftProgressView extends View implements ISkinView {
    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint();
    /**
     * Ring thickness and gap to the view edge in pixels, converted from 1.5 dp and 5 dp in the
     * constructor.
     */
    private int strokeWidth;
    private int padding;
    /**
     * Fraction to draw, stored as given without clamping.
     */
    private float mPercent;

    private int trackColor = 0x1a000000;
    private int progressColor = 0xffef4d32;

    public GiftProgressView(Context context) {
        this(context, null);
    }

    public GiftProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        strokeWidth = DisplayUtils.dip2px(context, 1.5f);
        padding = DisplayUtils.dip2px(context, 5f);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Runs last, so the first colors follow the current day or night mode instead of the field
        // defaults.
        onThemeUpdate();
    }

    private void init() {
        SkinThemeManager.getInstance().attachObserver(this);
    }

    /**
     * 设置进度
     *
     * @param percent 0-1f
     */
    public void setProgress(float percent) {
        mPercent = percent;
        invalidate();
    }

    public void setColors(int trackColor, int progressColor) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // Radius keeps the stroke inside the view, because half the stroke lies outside the circle
        // and padding adds a gap: a 100 by 80 px view with stroke 4 and padding 10 gives center
        // (50, 40) and radius 40 - 2 - 10 = 28.
        int radius = Math.min(x, y) - (strokeWidth / 2) - padding;
        mRect.set(x - radius, y - radius, x + radius, y + radius);
        mPaint.setColor(trackColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(progressColor);
        // Start angle -180 is the left side of the circle and the sweep runs clockwise, so percent
        // 0.25 sweeps 90 degrees up to the top.
        canvas.drawArc(mRect, -180, 360 * mPercent, false, mPaint);
    }

    @Override
    public void onThemeUpdate() {
        if (SkinSettingManager.getInstance().isNightMode()) {
            setColors(0x1affffff, 0xff8f2e1e);
        } else {
            setColors(0x1a000000, 0xffef4d32);
        }
    }
}
