/*
 * Network image view that tints with the night color filter during night mode and can swap each
 * loaded bitmap for a rounded-corner drawable. It attaches itself as a theme observer once, at
 * construction, and each theme update just requests a redraw.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;

/**
 * norveza 使用的自定义netimageview，用于使用skin改变imageview的暗夜模式显示问题
 */
public class NorvezaNetImageView extends NetImageView implements ISkinView {

    public NorvezaNetImageView(Context context) {
        super(context);
        init();
    }

    public NorvezaNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorvezaNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Object 为 attach ，而不是 register
        SkinThemeManager.getInstance().attachObserver(this);
    }

    /**
     * 是否设置圆角
     */
    private boolean roundCorners;

    /**
     *  圆角弧度
     */
    private int cornerRadius;

    /**
     * 设置本对象一组圆角效果
     *
     * @param is     是否一组圆角
     * @param radius 圆角半径
     */
    public void setRoundCorners(boolean is, int radius) {
        // Only stores the values; they take effect on the next applyDrawable, not on an image
        // already shown.
        this.roundCorners = is;
        this.cornerRadius = radius;
    }

    @Override
    protected void applyDrawable(Drawable drawable, Bitmap cachedBitmap) {
        // Rounding needs the cached bitmap; when it is null, the given drawable passes through
        // unchanged. The radius is set before handing off to the parent.
        if (roundCorners && cachedBitmap != null) {
            drawable = new RoundedBitmapDrawable(getResources(), cachedBitmap);
            ((RoundedBitmapDrawable) drawable).setCornerRadius(cornerRadius);
        }
        super.applyDrawable(drawable, cachedBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter is chosen at draw time from the global setting, so a redraw alone switches
        // modes.
        if (SkinSettingManager.getInstance().isNightMode()) {
            this.setColorFilter(NightModeHelper.getColorFilter());
        } else {
            this.clearColorFilter();
        }
        super.onDraw(canvas);
    }

    @Override
    public void onThemeUpdate() {
        postInvalidate();
    }

}
