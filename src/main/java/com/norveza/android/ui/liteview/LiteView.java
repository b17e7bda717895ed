package com.norveza.android.ui.liteview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义的轻量级视图，用于分发View的基本功能，如事件，绘制等
 */
public class LiteView implements Drawable.Callback {

    /**
     * Bounds are in the parent's coordinates. draw() translates by left/top, so the background,
     * onDraw and children all paint in local coordinates starting at (0, 0).
     */
    private final Rect mBounds = new Rect();
    private final DebugBorder debugBorder = new DebugBorder();
    private final Context mContext;
    private final Transform transform = new Transform();

    private View host;
    private Drawable mBackground;
    private LiteParent parent;

    private OnHitListener hitListener;

    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;

    /**
     * For debug
     */
    private String description;

    /**
     * The view is visible or not, default is true.
     */
    private boolean visible = true;

    /**
     * The view could receive the hit event or not.
     */
    private boolean mEnabled = true;

    /**
     * The view is selected or not, default is false
     */
    private boolean selected = false;

    /**
     * The layout gravity of the view, default is {@link Gravity#CENTER} .
     *
     * @see Gravity
     */
    private int mGravity = Gravity.CENTER;

    /**
     * The view's identity
     */
    private int mId;

    public LiteView(Context context) {
        mContext = context;
    }

    /**
     * Attaches this LiteView to the given host view and calls {@link #onAttachedToWindow()}.
     *
     * @param view The view creates this LiteView object.
     */
    void attachToView(View view) {
        host = view;
        onAttachedToWindow();
    }

    /**
     * @return the view creates this LiteView object.
     */
    protected View getHost() {
        return host;
    }

    /**
     * Called by the method {@link #attachToView}, when the host has been created
     * and the LiteView has been attached to it.
     */
    protected void onAttachedToWindow() {
    }

    /**
     * Called when the LiteView has been detached from its parent.
     */
    protected void onDetachedFromWindow() {
    }

    /**
     * Draw the contents of the view into the output canvas.
     *
     * @param canvas the canvas which the view draws on.
     */
    public void draw(Canvas canvas) {
        // A hidden view or one with empty bounds draws nothing, not even its children or debug
        // border.
        if (!visible) {
            return;
        }
        if (mBounds.isEmpty()) {
            return;
        }
        // This save and the final restore bracket the translate, scale and clip, so the caller's
        // canvas is unchanged on return.
        canvas.save();
        canvas.translate(getLeft(), getTop());
        // Scaling pivots on the local centre. With width 100 and height 40 the pivot is (50, 20).
        // Integer division rounds down, so width 101 also gives 50.
        canvas.scale(transform.scaleX, transform.scaleY, getWidth() / 2, getHeight() / 2);
        if (transform.alpha < 255) {
            canvas.save();
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), transform.alpha, Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        // The clip comes after the translate, so nothing drawn below can paint outside this view's
        // own rectangle.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        if (mBackground != null) {
            mBackground.draw(canvas);
        }
        onDraw(canvas);
        // Children draw after onDraw and so appear on top of it. The debug border is drawn last,
        // over everything.
        drawChildren(canvas);
        drawDebugBorder(canvas);
        canvas.restore();
    }

    /**
     * Called in {@link #draw(Canvas)} to draw your own view, override it if your view
     * needs special drawing.
     *
     * @param canvas The the canvas on which the view draws
     * @see #draw(Canvas)
     */
    protected void onDraw(Canvas canvas) {

    }

    /**
     * 绘制子View
     */
    protected void drawChildren(Canvas canvas) {

    }

    private void drawDebugBorder(Canvas canvas) {
        debugBorder.setInsetBounds(mBounds);
        debugBorder.draw(canvas);
    }

    /**
     * 获取父容器
     */
    public LiteParent getParent() {
        return parent;
    }

    /**
     * 设置父容器
     */
    void setParent(LiteParent parent) {
        this.parent = parent;
    }

    public void setPosition(int x, int y) {
        int width = getWidth();
        // Before the first layout the width and height are 0, so the measured size is used
        // instead. The base measured size is also 0, so unless a subclass overrides it the view
        // stays empty and is never drawn.
        if (width == 0) {
            width = getMeasuredWidth();
        }
        int height = getHeight();
        if (height == 0) {
            height = getMeasuredHeight();
        }
        layout(x, y, x + width, y + height);
    }

    public void setBoundsSize(int left, int top, int width, int height) {
        layout(left, top, left + width, top + height);
    }

    /**
     * Assign a size and position to a view and all of its descendants
     * <p/>
     * <p>This is the second phase of the layout mechanism.
     * Derived classes must call this method for each of their children.
     * Derived classes with children should override
     * onLayout. In that method, they should
     * call layout on each of their children.</p>
     *
     * @param left   Left position, relative to parent
     * @param top    Top position, relative to parent
     * @param right  Right position, relative to parent
     * @param bottom Bottom position, relative to parent
     */
    public void layout(int left, int top, int right, int bottom) {
        // initial is true when all four edges match the current bounds. Laying out with the same
        // bounds again does nothing, so onLayout only ever receives changed = true.
        boolean initial = mBounds.left == left && mBounds.top == top
                && mBounds.right == right && mBounds.bottom == bottom;
        if (!initial) {
            // Asks for a redraw of the old position before moving. This is skipped while the old
            // bounds are still empty.
            if (!mBounds.isEmpty()) {
                invalidate();
            }
            mBounds.set(left, top, right, bottom);
            onLayout(!initial, left, top, right, bottom);
            if (mBackground != null) {
                // The background is kept at (0, 0, width, height) to match the translated canvas
                // in draw().
                mBackground.setBounds(0, 0, mBounds.width(), mBounds.height());
            }
            invalidate();
        }
    }

    /**
     * The base class has no intrinsic size. Subclasses override this so that setPosition can size
     * a view that has never been laid out.
     */
    public int getMeasuredHeight() {
        return 0;
    }

    public int getMeasuredWidth() {
        return 0;
    }

    public int getWidth() {
        return mBounds.width();
    }

    public int getHeight() {
        return mBounds.height();
    }

    public int getLeft() {
        return mBounds.left;
    }

    public int getTop() {
        return mBounds.top;
    }

    public int getRight() {
        return mBounds.right;
    }

    public int getBottom() {
        return mBounds.bottom;
    }

    /**
     * Called when the bounds of the view have changed.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * The context who create the view.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return A resources object from the context of the view.
     */
    public Resources getResources() {
        return mContext.getResources();
    }

    /**
     * The layout gravity of the view, default is {@link Gravity#CENTER} .
     *
     * @see Gravity
     */
    public int getGravity() {
        return mGravity;
    }

    /**
     * Set the layout gravity of the view.
     * <p/>
     * WARNING! This method would not cause the view re-layout.
     *
     * @param gravity 0 for nothing. see {@link Gravity}
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    /**
     * Set the visibility of the view.
     */
    public void setVisible(boolean visible) {
        // Setting the current value again requests no redraw.
        if (visible == this.visible) {
            return;
        }
        this.visible = visible;
        if (host != null && !mBounds.isEmpty()) {
            host.invalidate();
        }
    }

    /**
     * @return The visibility of the view, default is true
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set the state of the view.
     */
    public void setSelected(boolean selected) {
        // Changing the selection requests no redraw and no state refresh.
        if (this.selected != selected) {
            this.selected = selected;
        }
    }

    /**
     * @return The selection state of the view.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set the identity to the view
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * 请求重新绘制View
     */
    public void invalidate() {
        // Every invalidation redraws the whole host view. Nothing happens before attachment, while
        // the bounds are empty, or while the view is hidden.
        if (host != null && !mBounds.isEmpty() && visible) {
            host.invalidate();
        }
    }

    /**
     * 请求重新布局View
     */
    public void requestLayout() {
        if (host != null) {
            host.requestLayout();
        }
    }

    /**
     * Turn on debug lines.
     */
    public void setDebugBorderEnabled(boolean enabled) {
        debugBorder.setEnabled(enabled);
    }

    public void setBackgroundResource(int resid) {
        setBackground(mContext.getResources().getDrawable(resid));
    }

    public void setBackgroundColor(int color) {
        setBackground(new ColorDrawable(color));
    }

    public void setBackground(Drawable background) {
        // The same instance returns early, so its callback is not cleared and set again.
        if (mBackground == background) {
            return;
        }
        if (mBackground != null) {
            // Detaches the old drawable so its invalidations no longer reach this view.
            mBackground.setCallback(null);
        }
        mBackground = background;
        if (mBackground != null) {
            // Sized to the current bounds. Before the first layout this is 0x0, and layout()
            // resizes it later.
            mBackground.setBounds(0, 0, mBounds.width(), mBounds.height());
            mBackground.setCallback(this);
        }
        invalidate();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // A hidden or disabled view never consumes a touch.
        if (!visible || !mEnabled) {
            return false;
        }
        // Without a listener no touch is consumed. With one, the touch is consumed exactly when it
        // lands inside the bounds.
        if (hitListener != null) {
            if (isTouchInside(event)) {
                hitListener.onHit(this);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Only the background's invalidations cause a redraw. Subclasses that own more drawables
        // extend verifyDrawable.
        if (verifyDrawable(who)) {
            invalidate();
        }
    }

    protected boolean verifyDrawable(Drawable who) {
        if (who == mBackground) {
            return true;
        }
        return false;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Drawable animation steps run through the host's message queue. Before attachment they
        // are dropped.
        if (who == mBackground && host != null) {
            host.postDelayed(what, when - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == mBackground && host != null) {
            host.removeCallbacks(what);
        }
    }

    /**
     * Copies the given view's drawable state, such as pressed or focused, into a stateful
     * background. A stateless background is left untouched.
     */
    public void refreshState(View view) {
        if (mBackground != null && mBackground.isStateful()) {
            mBackground.setState(view.getDrawableState());
            invalidate();
        }
    }


    @Override
    public String toString() {
        return "description: " + description + ", visible: " + visible
                + ", selected: " + selected
                + ", bounds: " + mBounds + ", this: " + super.toString();
    }

    /**
     * 判断触摸点是否在该LiteView中
     */
    private boolean isTouchInside(MotionEvent ev) {
        // Touch coordinates are in host space, but the bounds are relative to the parent, so the
        // parent's offset is removed. Example: parent left 100 and touch x 130 give local x 30,
        // which is inside a child spanning 20 to 60. Only one level of offset is removed.
        int parentLeft = 0;
        int parentTop = 0;
        if (parent != null) {
            parentLeft = parent.getLeft();
            parentTop = parent.getTop();
        }

        float touchX = ev.getX() - parentLeft;
        float touchY = ev.getY() - parentTop;

        // Casting to int truncates, so 59.9 becomes 59. Rect.contains excludes the right and
        // bottom edges.
        return mBounds.contains((int) touchX, (int) touchY);
    }

    public interface OnHitListener {
        void onHit(LiteView liteView);
    }

    /**
     * Draws an opaque red 2px outline inside the view's local rectangle when enabled.
     */
    private static final class DebugBorder {
        private final Paint mPaint;
        private final Rect mBounds = new Rect();
        private boolean mEnabled;

        private DebugBorder() {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFFFF0000);
            mPaint.setStrokeWidth(2f);
            mPaint.setStyle(Paint.Style.STROKE);
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        public void setInsetBounds(Rect bounds) {
            mBounds.set(0, 0, bounds.width(), bounds.height());
            // The 2px inset keeps the stroke inside the clip. For example, 100x40 becomes (2, 2,
            // 98, 38). A view 4px or smaller in either dimension gets an empty rectangle and no
            // border.
            mBounds.inset(2, 2);
        }

        public void draw(Canvas canvas) {
            if (mEnabled && mBounds != null && !mBounds.isEmpty()) {
                canvas.drawRect(mBounds, mPaint);
            }
        }
    }

    /**
     * The defaults are the identity: a scale of 1 and an alpha of 255, which is fully opaque and
     * skips the layer branch in draw().
     */
    private static final class Transform {

        float scaleX = 1.0f;
        float scaleY = 1.0f;
        int alpha = 255;
    }
}
