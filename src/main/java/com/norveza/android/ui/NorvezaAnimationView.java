/*
 * Frame that shows a Lottie animation or a still image under a full-size night mask view, creating
 * each child lazily on first use. The mask is added at construction; image and animation views are
 * inserted at index 0, so they sit beneath it. Theme updates show or hide the mask from the global
 * night setting, and measuring sets the frame's height from the shown drawable's aspect ratio. A
 * scale type set before a child exists is stored and applied when that child is created.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;

public class NorvezaAnimationView extends FrameLayout implements ISkinView {
    private LottieAnimationView lottieView;
    private ImageView imageView;
    private Context context;
    private View backgroundMask;
    private ImageView.ScaleType scaleType;

    public NorvezaAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NorvezaAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The mask starts visible with the night color whatever the current mode, and is hidden only
     * when onThemeUpdate runs in day mode; being non-clickable, it does not consume touches.
     */
    private void initView(Context context) {
        this.context = context;
        backgroundMask = new View(context);
        backgroundMask.setBackgroundColor(NightModeHelper.getVaryColor());
        backgroundMask.setClickable(false);
        addView(backgroundMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    @Override
    public void onThemeUpdate() {
        if (backgroundMask == null) {
            return;
        }
        if (isNightMode()) {
            backgroundMask.setVisibility(VISIBLE);
            // The color is read again on each update so a changed night color takes effect.
            backgroundMask.setBackgroundColor(NightModeHelper.getVaryColor());
        } else {
            backgroundMask.setVisibility(GONE);
        }
    }

    /**
     * 是否夜间模式
     *
     * @return true 夜间模式
     */
    protected boolean isNightMode() {
        return SkinSettingManager.getInstance().isNightMode();
    }

    /**
     * Created once and reused; the stored scale type and non-clickable state are applied on every
     * call.
     */
    private void ensureImageView() {
        if (imageView == null) {
            imageView = new ImageView(context);
            addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        // 设置不响应点击事件
        imageView.setClickable(false);
    }

    private void ensureLottieView() {
        if (lottieView == null) {
            lottieView = new LottieAnimationView(context);
            addView(lottieView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (scaleType != null) {
            lottieView.setScaleType(scaleType);
        }
        // 设置不响应点击事件
        lottieView.setClickable(false);
    }

    /**
     * Setters that need the animation create it on demand, so calling any of them adds it.
     */
    public void setComposition(LottieComposition composition) {
        ensureLottieView();
        lottieView.setComposition(composition);
    }

    public void setRepeatMode(int mode) {
        ensureLottieView();
        lottieView.setRepeatMode(mode);
    }

    public void setRepeatCount(int count) {
        ensureLottieView();
        lottieView.setRepeatCount(count);
    }

    /**
     * Applies to existing children now and is kept for children created later.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (lottieView != null) {
            lottieView.setScaleType(scaleType);
        }
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
        this.scaleType = scaleType;
    }

    public void setImageDrawable(Drawable mImageDrawable) {
        ensureImageView();
        imageView.setImageDrawable(mImageDrawable);
    }

    public void setImageBitmap(Bitmap mYuangongGif) {
        ensureImageView();
        imageView.setImageBitmap(mYuangongGif);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The animation's drawable wins when both children exist; with neither child, no drawable,
        // or zero intrinsic width, the size from the first measure pass is kept.
        Drawable d = null;
        if (lottieView != null) {
            d = lottieView.getDrawable();
        } else if (imageView != null) {
            d = imageView.getDrawable();
        } else {
            return;
        }
        if (d == null) {
            return;
        }
        int dh = d.getIntrinsicHeight();
        int dw = d.getIntrinsicWidth();
        if (dw == 0) {
            return;
        }
        // 根据图片宽高比计算视图的高
        int viewHeight = (int) ((float) getMeasuredWidth() * dh / dw);
        // Example: measured width 1080 and a 750 by 300 drawable give 1080 * 300 / 750 = 432. That
        // height is written into the layout params and the frame is measured again at exactly 432;
        // if the params already hold 432, no second pass runs.
        int sourceHeight = getLayoutParams().height;
        if (sourceHeight != viewHeight) {
            getLayoutParams().height = viewHeight;
            // 重新根据高设置
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        }
    }
}
