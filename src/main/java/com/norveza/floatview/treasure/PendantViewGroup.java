/*
 * A frame that holds floating views and always carries the same fixed id, so other code can find
 * it by that id. addView gives any StyledFloatView of style 1 exclusive use of the frame: adding
 * one first clears every child, and while one is present any other child is dropped without
 * notice.
 */
package com.norveza.floatview.treasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norveza.controller.main.R;

public class PendantViewGroup extends FrameLayout {

    public PendantViewGroup(Context context) {
        this(context, null);
    }

    public PendantViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PendantViewGroup(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors reach this one, so every instance gets the id whichever way it is
        // created.
        setId(R.id.activity_float_view_holder);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A style-1 child always wins: even a second style-1 view replaces the first.
        if (child instanceof StyledFloatView && ((StyledFloatView) child).getStyle() == 1) {
            removeAllViews();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof StyledFloatView &&
                    ((StyledFloatView) view).getStyle() == 1) {
                    // The new view is dropped and super.addView is never called, so the caller
                    // gets no error and the child never attaches.
                    return;
                }
            }
        }
        super.addView(child, index, params);
    }

}
