/*
 * Draws one bar over a ViewPager that follows its scroll progress. setViewPager makes this view
 * the pager's page change listener, onPageScrolled stores the position and fraction and
 * invalidates, and onDraw turns them into mIndicatorRect. The rect is either an even slot of
 * width/count, or, when an IndicatorSizeListener supplies a rect for the page, that item's rect
 * shifted by the fraction and optionally stretched elastically. Touches on the bar fake-drag the
 * pager, and a tap jumps to the tapped slot. The view observes skin changes, reloading its
 * drawable; a color gradient replaces the drawable only when mUseGradient is set and the skin is
 * default or night mode.
 */
package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.metafile.SkinMetafileBuildInfo;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.ColorUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.ui.R;
import com.norveza.support.global.AppLog;

import java.lang.reflect.Array;

/**
 * 使用Drawable作为滚动条，可以实现滚动条固定在某个区域滚动.
 * 如果想要滚动条就是一个圆点，使用{@link android.graphics.drawable.shapes.OvalShape}构造一个Drawable作为滚动条.
 * 默认会选中第一个.
 */
public class DrawablePageIndicator extends View implements ISkinView, PageIndicator {

    private static final String TAG = CommonUtils.addSqPrefix("DrawablePageIndicator");

    private Drawable mDrawable;
    /**
     * Color stops that updateGradient samples across the parent's width, paired with mPositions.
     */
    private int[] mColors;
    private Rect mIndicatorRect;

    /**
     * mCurrentPage 是当前的页面
     * mPositionOffset 是当前页面偏移的百分比
     */
    private int mCurrentPage;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPage to the next page, as reported by
     * onPageScrolled.
     */
    private float mPositionOffset;
    /**
     * X of the last processed active pointer; drag deltas passed to fakeDragBy are measured from
     * it.
     */
    private float mLastX = -1;
    private int mScrollState;
    private int mActivePointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;
    /**
     * Kept so that onThemeUpdate can resolve the same resource again against the new skin.
     */
    private int mDrawableResId = -1;
    /**
     * True when no COMMON skin unit is installed, meaning the default skin is in use.
     */
    private boolean mDefaultSkin;
    private boolean isNightMode;
    private int mTouchSlop;
    private boolean mIsDragging;
    private boolean mSmoothScroll = true;
    private boolean mElasticScroll = false;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Shadows widen the rect outward on each side; offsets move the edges by the signs described
     * on setOffsets.
     */
    private float mShadowLeft;
    private float mShadowRight;
    private float mOffsetLeft;
    private float mOffsetRight;
    /**
     * Values of zero or below mean the bar spans its full slot.
     */
    private int mIndicatorWidth = -1;
    private IndicatorSizeListener mSizeListener;
    private boolean mUseGradient = false;
    private GradientDrawable mGradientDrawable;
    private ViewPager mViewPager;
    private float[] mPositions;

    public DrawablePageIndicator(Context context) {
        this(context, null);
    }

    public DrawablePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiDrawablePageIndicatorStyle);
    }

    public DrawablePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawablePageIndicator, defStyle, 0);

        Drawable background = a.getDrawable(R.styleable.DrawablePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        mShadowLeft = a.getDimension(R.styleable.DrawablePageIndicator_shadow_left, 0);
        mShadowRight = a.getDimension(R.styleable.DrawablePageIndicator_shadow_right, 0);

        // Gives -1 when the attribute is absent, and setIndicatorDrawableResId then falls back to
        // a white ColorDrawable.
        final int drawableResId = a.getResourceId(R.styleable.DrawablePageIndicator_android_src, -1);
        setIndicatorDrawableResId(drawableResId);

        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        // Registers for onThemeUpdate; the skin flags read below decide whether the gradient
        // branch in onDraw can be taken.
        SkinThemeManager.getInstance().attachObserver(this);
        mDefaultSkin = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON)
                == null;
        isNightMode = SkinSettingManager.getInstance().isNightMode();
    }

    /**
     * 设置滚动条宽度.
     */
    public void setIndicatorWidth(int width) {
        mIndicatorWidth = width;
        postInvalidate();
    }

    /**
     * 设置滚动条图片.
     */
    public void setIndicatorDrawableResId(int resId) {
        mDrawableResId = resId;
        // Only positive ids are loaded; otherwise the current drawable is kept, and on the first
        // call a null drawable becomes plain white.
        if (resId > 0) {
            mDrawable = SkinResourceUtils.getDrawable(resId);
        }
        if (mDrawable == null) {
            mDrawable = new ColorDrawable(Color.WHITE);
        }
        setIndicatorDrawable(mDrawable);
    }

    /**
     * 设置Drawable.
     */
    public void setIndicatorDrawable(Drawable drawable) {
        mDrawable = drawable;
        postInvalidate();
    }

    /**
     * 给滚动条进行left right的偏移
     *
     * @param left  左偏左则为负，右偏右则为正
     * @param right 右偏左则为正 ，左偏右则为负
     */
    public void setOffsets(float left, float right) {
        // Does not invalidate; the new offsets take effect on the next draw.
        mOffsetLeft = left;
        mOffsetRight = right;
    }

    @Override
    public void onThemeUpdate() {
        setIndicatorDrawableResId(mDrawableResId);
        mDefaultSkin = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON)
                == null;
        isNightMode = SkinSettingManager.getInstance().isNightMode();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }
        // The adapter can be assumed present because setViewPager rejects a pager without one.
        final int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // Handles a page index left past the end after the adapter shrank: setCurrentItem clamps
        // it and invalidates, so drawing resumes on the next pass.
        if (mCurrentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }
        final int paddingTop = getPaddingTop();
        // This is the y of the bottom edge inside padding, not a padding amount.
        final int paddingBottom = getHeight() - getPaddingBottom();
        if (mSizeListener != null) {
            Rect itemRect = mSizeListener.getItemRect(mCurrentPage);
            int space = mSizeListener.getIndicatorSpace();
            // Falls back to even slots when the listener has no rect for this page.
            if (itemRect == null) {
                computeIndicatorRect(count, paddingTop, paddingBottom);
            } else {
                computeElasticRect(itemRect, paddingTop, paddingBottom, space);
            }
        } else {
            computeIndicatorRect(count, paddingTop, paddingBottom);
        }

        if (mUseGradient && (mDefaultSkin || isNightMode)) {
            updateGradient();
            mGradientDrawable.setBounds(mIndicatorRect);
            mGradientDrawable.draw(canvas);
        } else {
            mDrawable.setBounds(mIndicatorRect);
            mDrawable.draw(canvas);
        }
    }

    private void updateGradient() {
        // Positions are mapped across the parent's width: the rect's left and right become
        // fractions of it, which select colors from the stops.
        ViewGroup viewGroup = (ViewGroup) getParent();
        float width = 0;
        if (viewGroup != null) {
            width = viewGroup.getWidth();
        }
        float left = mIndicatorRect.left / width;
        float right = mIndicatorRect.right / width;
        // 右侧比例不超过1
        if (right > 1) {
            right = 1;
        }
        AppLog.debug(TAG, "left = " + left + "   right：=" + right);

        int leftColor = ColorUtils.interpolateColor(left, mColors, mPositions);
        int rightColor = ColorUtils.interpolateColor(right, mColors, mPositions);
        // Example: left 0.23 and right 0.57 give leftInt 3, rightInt 6 and distance 3, so the
        // array has 5 entries: leftColor, field stops 3, 4 and 5, then rightColor.
        int leftInt = (int) Math.ceil(left * 10);
        int rightInt = (int) Math.ceil(right * 10);

        // 计算渐变颜色数组的长度
        int distance = Math.abs(rightInt - leftInt);
        // This local array shadows the field; the field stops are read through this.mColors.
        int[] mColors = (int[]) Array.newInstance(int.class, distance + 2);
        mColors[0] = leftColor;

        StringBuilder sb = new StringBuilder();
        sb.append("   :");
        try {
            for (int i = 1; i <= distance; i++) {
                int index = leftInt + i - 1;
                if (index >= 0 && index <= this.mColors.length) {
                    mColors[i] = this.mColors[index];
                    sb.append("    ,");
                    sb.append(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mColors[mColors.length - 1] = rightColor;
        String addString = "";
        AppLog.debug(TAG, "add : " + addString);

        try {
            // A radius of half the height gives the bar round ends.
            final float radius = mIndicatorRect.height() / 2.0f;
            // From API 16 the existing drawable's colors are changed in place; below that a new
            // GradientDrawable is built and replaces the field.
            if (AndroidVersion.isSdkAtLeast16()) {
                Drawable gradientDrawable = mGradientDrawable.getCurrent();
                if (gradientDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) gradientDrawable).setCornerRadius(radius);
                    ((GradientDrawable) gradientDrawable)
                            .setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    ((GradientDrawable) gradientDrawable).setColors(mColors);
                }


            } else {
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation
                        .LEFT_RIGHT, mColors);
                gradientDrawable.setCornerRadius(radius);
                mGradientDrawable = gradientDrawable;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算滚动条矩形.
     */
    private void computeIndicatorRect(int count, int paddingTop, int paddingBottom) {
        // Example: width 300 and 3 pages give itemWidth 100; page 1 at offset 0.5 gives left 150
        // and right 250.
        final float itemWidth = getWidth() / (count * 1.0f);
        final float left = (mCurrentPage + mPositionOffset) * itemWidth;
        final float right = left + itemWidth;

        if (mIndicatorRect == null) {
            mIndicatorRect = new Rect();
        }
        mIndicatorRect.setEmpty();
        mIndicatorRect.left = (int) (left - mShadowLeft + mOffsetLeft);
        mIndicatorRect.top = paddingTop;
        mIndicatorRect.right = (int) (right + mShadowRight - mOffsetRight);
        mIndicatorRect.bottom = paddingBottom;
        // Example: itemWidth 100 and mIndicatorWidth 40 give an inset of 30 per side, which is a
        // bar 40 wide when shadows and offsets are zero.
        if (mIndicatorWidth > 0 && mIndicatorWidth < mIndicatorRect.width()) {
            int inset = ((int) itemWidth - mIndicatorWidth) / 2;
            mIndicatorRect.inset(inset, 0);
        }
    }

    private void computeElasticRect(Rect itemRect, int paddingTop, int paddingBottom, int space) {
        final float itemWidth = itemRect.width();
        final float left;
        final float right;
        if (mElasticScroll) {
            // offset = 2w·p(1−p), which is 0 at p = 0 and p = 1 and peaks at w/2 at p = 0.5. Half
            // of it is added to the right edge, so the bar grows by up to a quarter of the item
            // width mid-swipe.
            float offset = -itemWidth * 2 * mPositionOffset * mPositionOffset;
            offset += itemWidth * 2 * mPositionOffset;
            // Each page step moves one item width plus the gap, which assumes equally wide items
            // separated by space.
            left = itemRect.left + (space + itemWidth) * mPositionOffset;                // 回弹效果
            right = left + itemWidth + offset * 0.5f;
        } else {
            left = itemRect.left + (space + itemWidth) * mPositionOffset;
            right = left + itemWidth;
        }
        if (mIndicatorRect == null) {
            mIndicatorRect = new Rect();
        }
        mIndicatorRect.setEmpty();
        mIndicatorRect.left = (int) (left - mShadowLeft + mOffsetLeft);
        mIndicatorRect.top = paddingTop;
        mIndicatorRect.right = (int) (right + mShadowRight - mOffsetRight);
        mIndicatorRect.bottom = paddingBottom;
        if (mIndicatorWidth > 0 && mIndicatorWidth < mIndicatorRect.width()) {
            int inset = ((int) itemWidth - mIndicatorWidth) / 2;
            mIndicatorRect.inset(inset, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the base View consumes the event, for example for a click listener, none of the drag
        // logic runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }

        if ((! isEnabled()) || mViewPager == null ||
                mViewPager.getAdapter().getCount() == 0) {
            return false;
        }

        final int action = ev.getAction();

        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                        mActivePointerId);
                final float currPointerX = MotionEventCompat.getX(ev, activePointerIndex);
                float movePointerX = currPointerX - mLastX;

                // mLastX stays at the down position until the slop is exceeded, so small moves add
                // up toward the threshold rather than being lost.
                if (!mIsDragging && Math.abs(movePointerX) > mTouchSlop) {
                    mIsDragging = true;
                }

                if (mIsDragging) {
                    mLastX = currPointerX;
                    // If beginFakeDrag fails, for example while the pager itself is being dragged,
                    // the delta is dropped.
                    if (mViewPager.isFakeDragging() || mViewPager.beginFakeDrag()) {
                        mViewPager.fakeDragBy(movePointerX);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap maps x to a slot with integer division: width 300, 3 pages and x 210 give
                // itemWidth 100 and slot 2.
                if (!mIsDragging) {
                    // 当没有移动的时候，认为是单击事件，手动跳到相应的小图标
                    if (action != MotionEvent.ACTION_CANCEL) {
                        final int count = mViewPager.getAdapter().getCount();
                        final int itemWidth = getWidth() / count;
                        float ax = ev.getX();
                        final int code = (int) (ax / itemWidth);
                        if (code != mCurrentPage) {
                            mViewPager.setCurrentItem(code, mSmoothScroll);
                            return true;
                        }
                    }
                }
                mIsDragging = false;
                mActivePointerId = INVALID_POINTER;
                try {
                    // Errors raised while ending the fake drag are logged rather than thrown.
                    if (mViewPager.isFakeDragging()) {
                        mViewPager.endFakeDrag();
                    }
                } catch (NullPointerException e) {
                    AppLog.error("DrawablePageIndicator", e.getMessage());
                }
                break;
            // The new pointer takes over, and mLastX is reset to its x so the drag does not jump
            // by the distance between fingers.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                mLastX = MotionEventCompat.getX(ev, index);
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == mActivePointerId) {
                    // When the active pointer lifts, control passes to whichever of the first two
                    // pointers remains.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                mLastX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
                break;
        }

        return true;
    }

    public void setViewPager(ViewPager vp){
        // Rebinding the same pager is a no-op; a previous pager has its listener cleared so it no
        // longer drives this view.
        if (mViewPager == vp) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = vp.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = vp;
        // This replaces any listener already set on the pager; other code should listen through
        // this view's setOnPageChangeListener, which forwards every callback.
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void bindViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setCurrentItem throws unless a pager is bound, so the binding must come first.
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Jumps without animation and records the page directly rather than waiting for callbacks.
        mViewPager.setCurrentItem(item, false);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        invalidate();
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is running, onPageScrolled already tracks position and fraction, and
        // snapping here would make the bar jump ahead of the animation.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPositionOffset = 0;
            invalidate();
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }


    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setIndicatorSizeListener(IndicatorSizeListener listener) {
        mSizeListener = listener;
    }

    public void setClickSmoothScroll(boolean smoothScroll) {
        this.mSmoothScroll = smoothScroll;
    }

    public void setIndicatorElasticScroll(boolean elasticScroll) {
        this.mElasticScroll = elasticScroll;
    }

    /**
     * getItemRect gives a page's item rect in this view's coordinates, or null to use even slots;
     * getIndicatorSpace gives the gap between items.
     */
    public interface IndicatorSizeListener {
        int getIndicatorSpace();

        Rect getItemRect(int position);
    }
}
