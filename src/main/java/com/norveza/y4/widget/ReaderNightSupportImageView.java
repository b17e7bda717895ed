package com.norveza.y4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norveza.y4.skin.SkinHelper;

/**
 * 阅读页里的图片：夜间皮肤下蒙一层暗色，免得图片比正文刺眼
 */
public class ReaderNightSupportImageView extends ImageView {

    public ReaderNightSupportImageView(Context context) {
        super(context);
    }

    public ReaderNightSupportImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (SkinHelper.isNightSkin()) {
            setColorFilter(Color.argb(0x80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        super.onDraw(canvas);
    }
}
