/*
 * Full-screen view whose only drawing is its background color; ProtectModeUtils adds it as the
 * overlay.
 */
package com.bravadex.android.pm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class ProtectModeView extends View {

    private Paint mPaint = null;

    public ProtectModeView(Context context) {
        super(context);
        init(context);
    }

    public ProtectModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProtectModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Read once at construction, so only a newly created view picks up the configured color.
        int color = ProtectModeEngine.getColor();
        // -1 表示未配置颜色，使用默认资源颜色
        if (color != -1) {
            setBackgroundColor(color);
        } else {
            setBackgroundColor(context.getResources().getColor(R.color.protect_mode_color));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No custom drawing; the background color set in init fills the overlay.
        super.onDraw(canvas);
    }
}
