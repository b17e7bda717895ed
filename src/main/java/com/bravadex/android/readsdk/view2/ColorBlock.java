/*
 * Base widget that draws itself into a parent-supplied Canvas and answers touches, without being
 * an Android View. Bounds are kept in the parent's coordinates, and draw() translates the canvas
 * to them, so onDraw, the background and any children all work in local coordinates from (0, 0). A
 * ViewHost set through setStyle receives invalidate, layout and scheduling requests; until one is
 * set, those requests do nothing. Pressed and selected flags become a drawable state array that is
 * passed to the background. Positions of enclosing containers are reached through the Positionable
 * chain, which is used for absolute bounds and touch hit tests.
 */
package com.bravadex.android.readsdk.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.controller.MarkInfo;

/**
 * 页面通用View，子View为具体的view。
 */
public class ColorBlock implements Drawable.Callback, Widget {
    /**
     * Shared by every instance and created on first use in drawDebugBounds, so a debug paint
     * exists only when verbose debugging actually draws.
     */
    private static Paint debugPaint;

    private final Rect mBounds = new Rect();
    private final Border border = new Border();
    /**
     * The border rectangle is inset by these amounts on each side, so a 2 px stroke stays inside
     * the clip set in draw().
     */
    private int cornerX = 2;
    private int cornerY = 2;
    /**
     * Values of zero or below select a plain rectangle border; drawBorder uses a rounded one only
     * when either radius is above zero.
     */
    private float radiusX = -1;
    private float radiusY = -1;

    private ClickListener clickListener;

    private final Context mContext;
    private MarkInfo controller;

    protected int marginLeft;
    protected int marginTop;
    protected int marginRight;
    protected int marginBottom;

    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;
    private int mGravity = Gravity.CENTER;
    private boolean visible = true;
    private boolean mEnabled = true;
    private boolean selected = false;
    private boolean pressed = false;

    private Drawable mBackground;
    private ViewHost host;
    private Positionable position;
    private final Transform transform = new Transform();
    /**
     * Drawable state set rebuilt by updateState and applied to the background on each
     * drawBackground call; it starts empty.
     */
    private int[] state = new int[0];
    private Object mTag;
    private String description;
    private boolean touchHandled;
    /**
     * Widget whose drawBackground and onDraw are called from draw(); it is this object unless
     * addChild replaces it, while children, border and debug bounds are still drawn by this
     * object.
     */
    private Widget renderer = this;

    public ColorBlock(Context context) {
        this.mContext = context;
    }

    @Override
    public void setStyle(ViewHost host) {
        // Must come before onAttachedToWindow, so subclasses can use getHost there; without a
        // host, invalidate and requestLayout do nothing.
        this.host = host;
        onAttachedToWindow();
    }

    @Override
    public void addChild(Widget child) {
        // Replaces the renderer rather than adding to a list, so each call discards the previous
        // one.
        renderer = child;
    }

    public boolean isBoundsEmpty() {
        return mBounds.isEmpty();
    }

    protected ViewHost getHost() {
        return host;
    }

    /**
     * This method is final. Override {@code onDraw} instead.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (!visible) {
            return;
        }

        if (isBoundsEmpty()) {
            return;
        }

        // Every transform below is undone by the matching restore, so siblings drawn afterwards
        // see the parent's canvas unchanged.
        canvas.save();

        // After this translate the widget draws in local coordinates: a widget at (30, 40) paints
        // its top-left pixel at canvas (0, 0).
        canvas.translate(getLeft(), getTop());
        // Scaling pivots on the centre, and the integer halves drop a pixel on odd sizes, e.g.
        // width 51 gives pivot 25.
        canvas.scale(transform.scaleX, transform.scaleY, getWidth() / 2, getHeight() / 2);
        // Clipping runs after scaling but before rotation, so a rotated widget is cut to its
        // unrotated frame.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.rotate(transform.rotation, (getRight() - getLeft()) / 2, (getBottom() - getTop()) / 2);

        // The background is drawn first, then content, then children, so children paint over the
        // renderer's output and the border paints over everything.
        renderer.drawBackground(canvas);

        renderer.onDraw(canvas);
        drawChildren(canvas);

        drawBorder(canvas);

        drawDebugBounds(canvas);

        canvas.restore();
    }

    /**
     * Override this method to custom own background drawing.
     */
    @Override
    public void drawBackground(Canvas canvas) {
        final Drawable drawable = mBackground;
        if (drawable == null) {
            return;
        }

        // Detaching the callback while the state is set means a state change during drawing does
        // not reach invalidateDrawable and request another redraw; the callback is reattached
        // afterwards.
        drawable.setCallback(null);
        drawable.setState(getState());
        drawable.draw(canvas);
        drawable.setCallback(this);
    }

    protected void drawChildren(Canvas canvas) {

    }


    protected void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }


    /**
     * Override this method to custom own drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * Specify the margins for this view.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public void setAlpha(int value) {
        if (value != getAlpha()) {
            transform.alpha = value;
            invalidate();
        }
    }

    public int getAlpha() {
        return transform.alpha;
    }

    private void drawBorder(Canvas canvas) {
        border.update(mBounds, cornerX, cornerY);
        if (radiusX > 0f || radiusY > 0f) {
            border.drawRoundRect(canvas, radiusX, radiusY);
        } else {
            border.drawRect(canvas);
        }

    }

    @Override
    public Positionable getPosition() {
        return position;
    }

    @Override
    public void setPosition(Positionable position) {
        this.position = position;
    }

    @Override
    public void setBounds(int left, int top, int width, int height) {
        // Turns size into edges: left 10 and width 30 give right 40.
        setFrame(left, top, width + left, height + top);
    }

    /**
     * Override {@link #onLayout} instead.
     */
    public void setFrame(int left, int top, int right, int bottom) {
        // An unchanged frame skips layout and invalidation entirely, so repeated calls with the
        // same values cost nothing.
        if (mBounds.left != left || mBounds.top != top || mBounds.right != right
                || mBounds.bottom != bottom) {
            // Repaints the old area before moving; an empty old frame is skipped, and invalidate
            // would ignore it anyway.
            if (!mBounds.isEmpty()) {
                invalidate();
            }
            mBounds.set(left, top, right, bottom);
            // onLayout sees the new bounds already stored, so subclasses may read getWidth and
            // getHeight there.
            onLayout(true, left, top, right, bottom);
            if (mBackground != null) {
                // The background is sized in local coordinates to match draw(), which has already
                // translated the canvas to the widget's origin.
                mBackground.setBounds(0, 0, mBounds.width(), mBounds.height());
            }
            invalidate();
        }
    }

    public Rect getBounds() {
        return mBounds;
    }

    /**
     * 获取当前view的绝对位置.一般情况下，此方法同{@link #getBounds()}用法一致，无需调用此方法。
     * 若父view无法全方位控制子view，且需要知道view的绝对位置的场景，可通过此方法获取
     */
    @Override
    public Rect getAbsoluteBounds() {
        Positionable topPosition = getPosition();
        int offsetLeft = 0;
        int offsetTop = 0;
        // Adds each ancestor's left and top up the chain; every ancestor is cast to StatusItem. A
        // widget at left 3 inside a parent at 10 inside a grandparent at 5 gets an absolute left
        // of 18.
        while (topPosition != null) {
            offsetLeft += topPosition.getLeft();
            offsetTop += topPosition.getTop();
            topPosition = ((StatusItem) topPosition).getPosition();
        }
        Rect bounds = new Rect(getBounds());
        bounds.offset(offsetLeft, offsetTop);
        return bounds;
    }


    /**
     * Implement this method to do layout. For example:<pre> {@code
     *     onLayout(true, left, ...);
     *     for (View c : children) {
     *         c.setFrame(xx);
     *     }} </pre>
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * Get the measured height of the view.
     * This value indicates the desired height when laying out.
     */
    public int getMeasuredHeight() {
        // Always 0 here, so any layout that reads this gets no preferred size unless a subclass
        // overrides it.
        return 0;
    }

    /**
     * Get the measured width of the view.
     * This value indicates the desired width when laying out.
     */
    public int getMeasuredWidth() {
        return 0;
    }

    /**
     * Requests a new layout from the host.
     */
    public void requestLayout() {
        if (host != null) {
            host.requestLayout();
        }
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

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the current gravity.
     */
    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Sets the paddings in pixels.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            // Exactly one of the two calls takes effect, because invalidate acts only while
            // visible is true: hiding repaints before the flag clears, and showing repaints after
            // it is set.
            invalidate();
            this.visible = visible;
            invalidate();
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }


    // ---------------------------------------------------------------------------------------------
    // Host adapters.

    /**
     * Marks the entire view dirty.
     */
    public void invalidate() {
        // Skipped for widgets that are not attached, have no area yet, or are hidden; it asks for
        // a full host redraw, while invalidateSelf passes this widget to the host.
        if (host != null && !mBounds.isEmpty() && visible) {
            host.invalidate();
        }
    }

    /**
     * Marks the view dirty.
     */
    public void invalidateSelf() {
        if (host != null && !mBounds.isEmpty() && visible) {
            host.invalidateView(this);
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Event handler.

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public interface ClickListener {
        void onClick(ColorBlock view, MarkInfo poi);
    }

    public void setEnabledBorder(boolean enabled) {
        border.setEnabled(enabled);
    }

    public void setBorderColor(int color) {
        border.setColor(color);
    }

    public void setBorderStyle(Paint.Style style) {
        border.setStyle(style);
    }

    public void setBorderStrokeWidth(int width) {
        border.setStrokeWidth(width);
    }

    public void setRadius(float radiusX, float radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    /**
     * @param id The resource identifier of the drawable background.
     */
    public void setBackgroundResource(int id) {
        Drawable drawable = mContext.getResources().getDrawable(id);
        setBackground(drawable);
    }

    public void setBackgroundColor(int color) {
        setBackground(new ColorDrawable(color));
    }

    /**
     * @param drawable The drawable to set as the background.
     */
    public void setBackground(Drawable drawable) {
        // Setting the same drawable again does nothing, so no invalidation happens.
        if (mBackground == drawable) {
            return;
        }
        if (mBackground != null) {
            // The old background is detached so its later invalidations and schedules are no
            // longer routed here.
            mBackground.setCallback(null);
        }
        if (drawable != null) {
            // Bounds are local; if this runs before the first setFrame, the size is 0x0 until
            // setFrame resizes it.
            drawable.setBounds(0, 0, mBounds.width(), mBounds.height());
            drawable.setCallback(this);
        }
        mBackground = drawable;
        invalidate();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Fires the click for any event inside the bounds, whatever its action, and passes the
        // current controller as the listener's second argument.
        if (this.visible && this.mEnabled) {
            if (clickListener != null && isTouchInside(event)) {
                clickListener.onClick(this, controller);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a click listener the widget never claims a gesture, so a parent can pass the
        // touch on.
        if (!isVisible() || !isEnabled() || clickListener == null) {
            return false;
        }

        final int action = event.getAction();
        switch (action) {
            // A down inside the bounds claims the gesture and shows the pressed state;
            // touchHandled is kept for the later up or cancel.
            case MotionEvent.ACTION_DOWN: {
                if (isTouchInside(event)) {
                    setPressed(true);
                    touchHandled = true;
                } else {
                    touchHandled = false;
                }
            }
            return touchHandled;
            case MotionEvent.ACTION_CANCEL:
                break;
            // Any move clears the press, even one inside the bounds, and the move itself is never
            // reported as handled.
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    setPressed(false);
                }
                return false;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Up, cancel and any action not listed above end here: the press is cleared and the
        // earlier down decides the result. No click is fired on this path.
        if (pressed) {
            setPressed(false);
        }

        return touchHandled;

    }

    protected boolean isTouchInside(MotionEvent event) {
        Positionable topPosition = getPosition();
        int offsetLeft = 0;
        int offsetTop = 0;
        while (topPosition != null) {
            offsetLeft += topPosition.getLeft();
            offsetTop += topPosition.getTop();
            topPosition = ((StatusItem) topPosition).getPosition();
        }
        // The touch is converted into the parent's coordinates before the bounds test: event x 50
        // with a parent chain summing to 20 gives 30, which lies inside bounds 25 to 40.
        // Rect.contains counts the right and bottom edges as outside.
        float eventX = event.getX() - offsetLeft;
        float eventY = event.getY() - offsetTop;
        return mBounds.contains((int) eventX, (int) eventY);
    }

    public void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            updateState();
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (verifyDrawable(drawable)) {
            invalidate();
        }
    }

    protected boolean verifyDrawable(Drawable who) {
        return who == mBackground;
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        if (drawable == mBackground && host != null) {
            // Drawable gives an absolute uptime in ms, and the host expects a delay; when = now +
            // 16 becomes a 16 ms delay.
            host.postDelayed(runnable, when - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        if (drawable == mBackground && host != null) {
            host.removeCallbacks(runnable);
        }
    }


    private void updateState() {
        if (selected) {
            if (!mEnabled) {
                // A negative attribute means the state is required to be absent when a state list
                // is matched, so disabled is written as -state_enabled.
                state = new int[]{
                        android.R.attr.state_selected,
                        -android.R.attr.state_enabled,
                };
            } else if (pressed) {
                state = new int[]{
                        android.R.attr.state_selected,
                        android.R.attr.state_pressed,
                        android.R.attr.state_enabled,
                };
            } else {
                state = new int[]{
                        android.R.attr.state_selected,
                        android.R.attr.state_enabled,
                };
            }
        } else {
            if (!mEnabled) {
                state = new int[]{
                        -android.R.attr.state_enabled,
                };
            } else if (pressed) {
                state = new int[]{
                        android.R.attr.state_pressed,
                        android.R.attr.state_enabled,
                };
            } else {
                state = new int[]{
                        android.R.attr.state_enabled,
                };
            }
        }
        // setState can be overridden, for example to pass the state to children; the new state
        // takes effect on the next drawBackground.
        setState(state);
        invalidateSelf();
    }

    @Override
    public void setState(int[] state) {
        this.state = state;
    }

    public int[] getState() {
        return state;
    }

    @Override
    public String toString() {
        return "description: " + description
                + ", visible: " + visible
                + ", selected: " + selected
                + ", bounds: " + mBounds
                + ", this: " + super.toString();
    }

    private static final class Transform {
        float scaleX = 1;
        float scaleY = 1;
        /**
         * Alpha is stored in the 0 to 255 range; the default of 255 is fully opaque.
         */
        int alpha = 255;
        float rotation = 0;
    }

    private static final class Border {
        private boolean mEnabled;
        private final Paint mPaint = new Paint();
        private final RectF rect = new RectF();

        private Border() {
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.RED);
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.STROKE);
        }

        public void setEnabled(boolean mEnabled) {
            this.mEnabled = mEnabled;
        }

        public void setColor(int color) {
            mPaint.setColor(color);
        }

        public void setStyle(Paint.Style style) {
            mPaint.setStyle(style);
        }

        public void setStrokeWidth(int width) {
            mPaint.setStrokeWidth(width);
        }

        public void inset(int dx, int dy) {
            rect.inset(dx, dy);
        }


        public void update(Rect bounds, int dx, int dy) {
            // The rect is rebuilt in local coordinates on every draw and then inset: bounds of
            // 100x50 with insets of 2 give (2, 2, 98, 48).
            rect.set(0, 0, bounds.width(), bounds.height());
            inset(dx, dy);
        }

        public void drawRect(Canvas canvas) {
            // Both draw methods do nothing while the border is disabled (the default) or once
            // insetting has left the rect empty.
            if (mEnabled && rect != null && !rect.isEmpty()) {
                canvas.drawRect(rect, mPaint);
            }
        }

        public void drawRoundRect(Canvas canvas, float rx, float ry) {
            if (mEnabled && rect != null && !rect.isEmpty()) {
                canvas.drawRoundRect(rect, rx, ry, mPaint);
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Debug

    private void drawDebugBounds(Canvas canvas) {
        // Debug bounds are skipped while a real border is shown, so the two outlines never
        // overlap.
        if (border.mEnabled) {
            return;
        }
        if (SdkConfig2.DEBUG && SdkConfig2.sEnableVerbose) {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setAntiAlias(true);
                debugPaint.setColor(Color.RED);
                debugPaint.setStrokeWidth(1);
                debugPaint.setStyle(Paint.Style.STROKE);
            }
            if (!mBounds.isEmpty()) {
                canvas.drawRect(0, 0,
                        mBounds.width(), mBounds.height(), debugPaint);
            }
        }
    }

    public MarkInfo getController() {
        return controller;
    }

    @Override
    public void setController(MarkInfo controller) {
        this.controller = controller;
    }

    @Override
    public void refresh() {
        // Resets only the pressed state, which rebuilds the state array and redraws if it was
        // pressed.
        setPressed(false);
    }
}
