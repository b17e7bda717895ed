/*
 * A RelativeLayout that can paint a scrolling window of a bitmap behind its children instead of a
 * plain background. A base64 string is decoded and copied in applyBitmap, and prepareScrollData
 * sets the source rectangle in the bitmap and the destination rectangle matching the view.
 * scrollBackground moves the source window as content scrolls, and dispatchDraw draws it with
 * optional editing and night overlays. If the bitmap or the view size is unusable, or
 * closeScrollBackground is called, scrolling turns off and a drawable resource serves as the
 * background.
 */
package com.norveza.android.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.utils.BitmapUtils;
import com.norveza.controller.ui.R;
import com.norveza.support.global.AppLog;

/**
 * 可变背景视图
 */
public class VariableBgView extends RelativeLayout {
    private final String TAG = getClass().getSimpleName();

    /**
     * System display density, used by pxToDp to turn view pixels into bitmap rows.
     */
    final float density = Resources.getSystem().getDisplayMetrics().density;

    private final int defaultBgResId = R.drawable.bg_new_common_title;

    private boolean scrollEnabled = false;        // 是否支持滚动

    private Bitmap bgBitmap = null;               // View滚动背景
    /**
     * mRect is the source window in bitmap pixels; scrollBounds is the destination in view pixels.
     */
    Rect mRect;
    RectF scrollBounds;
    private int coverColor = 0x4C000000;
    private TextView mTitleTextView;
    private boolean supportNight = false;
    private boolean editing = false;
    private int mOffsetY = 0;

    public VariableBgView(Context context) {
        super(context);
        initRects();
    }

    public VariableBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRects();
    }

    public VariableBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRects();
    }

    private void initRects() {
        mRect = new Rect();
        scrollBounds = new RectF();
    }

    /**
     * 打开滚动背景（传入为空时不做处理）
     */
    public void setScrollBackground(String bmBase64) {
        if (!TextUtils.isEmpty(bmBase64)) {
            Bitmap bm = BitmapUtils.decodeBase64Bitmap(bmBase64);
            applyBitmap(bm);
            // A decoded scroll background always turns the night overlay on, though it is drawn
            // only while scrolling is enabled.
            setmSupportNight(true);
        }
    }

    protected void applyBitmap(Bitmap bm) {

        // The new bitmap is checked before the old one is recycled, so even a bad input clears the
        // previous background bitmap.
        boolean isReady = isBitmapReady(bm);
        recycleBitmap(bgBitmap);
        bgBitmap = null;

        if (isReady) {
            // Fresh rectangles drop the previous window; prepareScrollData then refills them from
            // the current view size.
            initRects();
            try {
                // The RGB_565 copy drops the alpha channel and uses two bytes per pixel; bm stays
                // with the caller and is neither stored nor recycled here.
                bgBitmap = bm.copy(Bitmap.Config.RGB_565, true);
                // Before the first layout the view is zero by zero, so this fails and scrolling
                // stays off.
                if (prepareScrollData()) {
                    AppLog.error(TAG, "openScrollBackground() success: Bitmap[width=" + bgBitmap.getWidth() + ",height="
                            + bgBitmap.getHeight() + "]");
                    setEnable(true);
                    postInvalidate(); // 更新View
                } else {
                    AppLog.error(TAG, "openScrollBackground() error: view size error mRectF[right=" + scrollBounds.right
                            + ",bottom=" + scrollBounds.bottom + "]");
                    setEnable(false);
                }
            } catch (OutOfMemoryError er) {
                // An OutOfMemoryError from the copy just turns scrolling off.
                AppLog.errorTrace(TAG, er);
                setEnable(false);
            }
        } else {
            AppLog.error(TAG, "openScrollBackground() error: isBitMapReady not ready");
            setEnable(false);
        }
    }

    // 是否支持滚动
    private void setEnable(boolean enable) {
        scrollEnabled = enable;
    }

    /**
     * 判断本地图片是否可以显示
     */
    private boolean isBitmapReady(Bitmap bitmap) {
        boolean ready = (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0);
        AppLog.info(TAG, "isBitMapReady() " + ready);
        return ready;
    }


    public void resetBackground() {
        closeScrollBackground(defaultBgResId);
    }

    /**
     * 关闭滚动背景
     */
    public void closeScrollBackground(int resourceId) {
        AppLog.error(TAG, "closeScrollBackground:" + resourceId);
        // Turning scrolling off stops dispatchDraw from painting the bitmap, but the bitmap is not
        // recycled here.
        setEnable(false);
        // Zero or negative ids fall back to the default title background.
        if (resourceId <= 0) {
            resourceId = defaultBgResId;
        }
        setBackgroundResource(resourceId);
        postInvalidate();
    }

    /**
     * 背景滚动
     */
    public void scrollBackground(int moveY) {// 滚动监听
        moveY += mOffsetY;
        // scrollEnabled is only true after a bitmap copy succeeded, so that check must stay first
        // or a null bgBitmap would be read. The window stops before its bottom reaches the bitmap
        // height: at density 3, with a 150 px view and a 200-row bitmap, moveY 449 gives 599/3 =
        // 199 and scrolls, while 450 gives 200 and is ignored.
        if (!scrollEnabled || moveY < 0 || pxToDp(getHeight() + moveY) >= bgBitmap.getHeight()) { // 默认不滚动
            return;
        }
        // Only a change of the top row invalidates; at density 3, moveY 300 gives top 100 and
        // bottom (300 + height) / 3.
        if (mRect.top != pxToDp(moveY)) {
            mRect.top = pxToDp(moveY);
            mRect.bottom = pxToDp(moveY + getHeight());
            postInvalidate();
        }
    }

    /**
     * 准备滚动数据信息
     *
     * @return 滚动数据是否准备好
     */
    public boolean prepareScrollData() {
        if (bgBitmap != null) {
            int viewWidth = getWidth(); // View宽度
            int viewHeight = getHeight(); // View高度
            // 滚动范围
            mRect.left = 0;
            // The offset shifts the starting row with the same pixel-to-row conversion that
            // scrollBackground uses.
            mRect.top = pxToDp(mOffsetY);
            mRect.right = bgBitmap.getWidth();
            mRect.bottom = pxToDp(viewHeight + mOffsetY);

            // 背景区域
            scrollBounds.left = 0;
            scrollBounds.top = 0;
            scrollBounds.right = viewWidth;
            scrollBounds.bottom = viewHeight;

            AppLog.info(TAG, "readyData() View宽度：" + viewWidth);
        }
        // The result depends only on the destination size, which onMeasure may already have set
        // even when there is no bitmap.
        return scrollBounds.right > 0 && scrollBounds.bottom > 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (scrollEnabled) {// 是否支持滚动背景
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                // Drawn before super.dispatchDraw so the children render on top of the background.
                canvas.drawBitmap(bgBitmap, mRect, scrollBounds, null);
            }
            if (editing) {
                canvas.drawColor(coverColor);
            }
            // The night overlay is drawn after the editing cover, so it tints that too.
            if (supportNight) {
                canvas.drawColor(NightModeHelper.getVaryColor());
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero measured sizes are ignored so an earlier valid destination size is kept.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            scrollBounds.right = getMeasuredWidth();
            scrollBounds.bottom = getMeasuredHeight();
        }
    }

    private int pxToDp(int px) {
        // Integer division truncates: 299 px at density 3 gives 99.
        return (int) (px / density);
    }


    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setTitleTextView(TextView titleTextView) {
        this.mTitleTextView = titleTextView;
    }

    public void setEditeState(boolean editable) {
        this.editing = editable;
        // Redraws at once; setCoverColor does not redraw and shows from the next draw.
        postInvalidate();
    }

    public void setOffsetY(int mOffsetY) {
        // Takes effect from the next scrollBackground or prepareScrollData call; the current
        // window does not move.
        this.mOffsetY = mOffsetY;
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
    }

    public void setmSupportNight(boolean supportNight) {
        this.supportNight = supportNight;
    }
}
