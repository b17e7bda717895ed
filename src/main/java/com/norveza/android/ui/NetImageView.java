package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.data.setting.SkinSettingManager;

/**
 * 加载网络图片的ImageView：图片加载交给图片库的NetImageView，夜间模式下默认加上夜间滤色。
 */
public class NetImageView extends com.bravadex.android.core.imageloader.api.NetImageView {
    private boolean mSupportNight = true;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(String url, OnLoadImageListener listener) {
        load(url, false, listener);
    }

    public void setSupportNight(boolean supportNight) {
        mSupportNight = supportNight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSupportNight && SkinSettingManager.getInstance().isNightMode()) {
            setColorFilter(NightModeHelper.getColorFilter());
        } else {
            clearColorFilter();
        }
        super.onDraw(canvas);
    }
}
