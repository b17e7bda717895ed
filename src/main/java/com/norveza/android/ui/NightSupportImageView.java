/*
 * Image view that tints its content with the shared night color filter while the global skin
 * setting is in night mode, and clears the filter otherwise. It subscribes to theme changes only
 * while attached, and a theme change just requests a redraw, so the filter is chosen fresh on each
 * draw.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;

/**
 * 描 述：支持日夜间模式的ImageView
 */
public class NightSupportImageView extends ImageView implements ISkinView {

    public NightSupportImageView(Context context) {
        super(context);
        init();
    }

    public NightSupportImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightSupportImageView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal on detach so a detached view gets no theme updates.
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter is set before the image draws, so this same draw already uses it.
        if (isNightMode()) {
            setColorFilter(NightModeHelper.getColorFilter());
        } else {
            clearColorFilter();
        }
        super.onDraw(canvas);
    }

    /**
     * 是否夜间模式
     *
     * @return true 夜间模式
     */
    protected boolean isNightMode() {
        return SkinSettingManager.getInstance().isNightMode();
    }

    @Override
    public void onThemeUpdate() {
        // postInvalidate rather than invalidate, so the update may come from any thread.
        postInvalidate();
    }
}
