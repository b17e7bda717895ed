/*
 * RecyclerView for the vertical reader. It halves its maximum fling speed, hides the vertical
 * scrollbar, and passes every touch event to a GestureHandler before normal handling. It also
 * makes scrollToPosition put the target item's top at the top of the list. Both constructors run
 * initView.
 */
package com.bravadex.android.readsdk.view.reader.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.readsdk.view.GestureHandler;

import java.lang.reflect.Field;

public class NorvezaReaderRecyclerView extends RecyclerView {
    private GestureHandler gestureManager;

    public NorvezaReaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    public NorvezaReaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        try {
            //因RecyclerView的mMaxFlingVelocity是private变量,因此只能采用反射控制
            Class<?> superclass = this.getClass();
            // getDeclaredField only finds fields declared by that exact class, so the loop climbs
            // from a possible subclass up to RecyclerView itself.
            while (superclass != RecyclerView.class) {//父类为RecyclerView，则结束，否则获取父类
                superclass = superclass.getSuperclass();
            }
            Field mMaximumVelocity = superclass.getDeclaredField("mMaxFlingVelocity");
            mMaximumVelocity.setAccessible(true);
            int velocity = (Integer) mMaximumVelocity.get(this);
            // Example: a limit of 8000 becomes 4000. If the field is missing or not an Integer,
            // the exception is printed and the default limit stays.
            mMaximumVelocity.setInt(this, (int) (velocity * 0.5));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewConfiguration.get(getContext());
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(false);
    }

    public void setScrollToEdgeListener(ScrollToEdgeListener scrollToEdgeListener) {
    }

    /**
     * Counts only attached child views set to VISIBLE, so INVISIBLE and GONE children and unbound
     * adapter items are left out.
     */
    public int getVisiableChildCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // gestureManager is used without a null check, so setGestureManager must run before the
        // first touch. Its result is ignored and the event always continues into RecyclerView.
        gestureManager.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        LayoutManager layoutManager = getLayoutManager();
        // The offset of 0 lines the item's top edge up with the list's top, which a plain
        // scrollToPosition does not ensure.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        }
    }

    public void setGestureManager(GestureHandler gestureManager) {
        this.gestureManager = gestureManager;
    }
}
