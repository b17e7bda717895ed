/*
 * Wraps a drawable and forwards drawing, bounds, alpha, filters and size to it. On each state
 * change, the tint is applied as an SRC_IN color filter using the ColorStateList's color for that
 * state. The wrapper registers itself as the wrapped drawable's callback and passes that
 * drawable's invalidate and schedule requests up as its own.
 */
package com.norveza.android.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TintDrawableWrapper extends Drawable implements Drawable.Callback {
    private Drawable wrappedDrawable;
    private ColorStateList tint;

    public TintDrawableWrapper(Drawable wrappedDrawable) {
        this(wrappedDrawable, null);
    }

    public TintDrawableWrapper(Drawable wrappedDrawable, ColorStateList tint) {
        this.wrappedDrawable = wrappedDrawable;
        this.tint = tint;
        // Replaces any callback the wrapped drawable had, so its redraw requests now reach only
        // this wrapper.
        this.wrappedDrawable.setCallback(this);
    }

    public void setTintColorList(ColorStateList tint) {
        this.tint = tint;
        update();
    }

    /**
     * Re-runs state handling with the current state so a new tint takes effect at once.
     */
    private void update() {
        onStateChange(getState());
    }

    public void draw(Canvas canvas) {
        this.wrappedDrawable.draw(canvas);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.wrappedDrawable.setBounds(left, top, right, bottom);
        super.setBounds(left, top, right, bottom);
    }

    protected void onBoundsChange(Rect bounds) {
        // Goes through setBounds(Rect) to the override below; the base setBounds calls
        // onBoundsChange only when the bounds differ, and here they already match, so this does
        // not recurse.
        setBounds(bounds);
    }

    public void setChangingConfigurations(int configs) {
        this.wrappedDrawable.setChangingConfigurations(configs);
        super.setChangingConfigurations(configs);
    }

    public void setFilterBitmap(boolean filter) {
        this.wrappedDrawable.setFilterBitmap(filter);
        super.setFilterBitmap(filter);
    }

    /**
     * Reporting stateful only for a stateful tint is what makes the framework deliver state
     * changes to onStateChange.
     */
    public boolean isStateful() {
        return this.tint != null && this.tint.isStateful();
    }

    protected boolean onStateChange(int[] state) {
        // With no tint, the wrapped drawable's state and filter are left as they are.
        if (this.tint == null) {
            return false;
        }
        this.wrappedDrawable.setState(state);
        // SRC_IN paints the state's color, or the default color, only where the wrapped drawable
        // has pixels, replacing any filter set through setColorFilter.
        this.wrappedDrawable.setColorFilter(this.tint.getColorForState(state, this.tint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        if (getCallback() != null) {
            getCallback().invalidateDrawable(this);
        }
        return true;
    }

    public void jumpToCurrentState() {
        super.jumpToCurrentState();
        this.wrappedDrawable.jumpToCurrentState();
    }

    public Drawable getCurrent() {
        return this.wrappedDrawable.getCurrent();
    }

    public void setAlpha(int alpha) {
        this.wrappedDrawable.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.wrappedDrawable.setColorFilter(colorFilter);
    }

    public int getOpacity() {
        return this.wrappedDrawable.getOpacity();
    }

    public int getIntrinsicWidth() {
        return this.wrappedDrawable.getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return this.wrappedDrawable.getIntrinsicHeight();
    }

    public void invalidateDrawable(Drawable who) {
        // Requests from any drawable other than the wrapped one are ignored.
        if (who == this.wrappedDrawable && getCallback() != null) {
            getCallback().invalidateDrawable(this);
        }
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (who == this.wrappedDrawable && getCallback() != null) {
            getCallback().scheduleDrawable(this, what, when);
        }
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == this.wrappedDrawable && getCallback() != null) {
            getCallback().unscheduleDrawable(this, what);
        }
    }
}
