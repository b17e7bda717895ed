/*
 * Pooled record of a view's rectangle relative to a content view, clipped to the screen, plus
 * whether the view is a TextView. obtain reuses a queued instance when there is one and overwrites
 * all of its fields. recycle puts an instance back, keeping at most 100.
 */
package com.taobao.monitor.view;

import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

public class ViewInfo
{
    public int top;
    public int bottom;
    public int left;
    public int right;
    public boolean isTextView;
    private static Queue<ViewInfo> queue = new LinkedList<>();

    public void recycle()
    {
        if(queue.size() < 100)
        {
            queue.add(this);
        }
    }

    public static ViewInfo obtain(View view, View contentView)
    {
        ViewInfo info = queue.poll();
        if(info == null)
        {
            info = new ViewInfo();
        }
        int[] location = ViewUtils.getRelativeLocation(view, contentView);
        boolean isTextView = view instanceof TextView;
        // Clipping example: a view at x = -20 with width 100 gives left 0 and right 80; a view
        // reaching past screenWidth has right set to screenWidth.
        int left = Math.max(0, location[0]);
        int right = Math.min(ViewUtils.screenWidth, location[0] + view.getWidth());
        int top = Math.max(0, location[1]);
        int bottom = Math.min(ViewUtils.screenHeight, location[1] + view.getHeight());
        info.isTextView = isTextView;
        info.left = left;
        info.right = right;
        info.top = top;
        info.bottom = bottom;

        return info;
    }

    @Override
    public String toString()
    {
        return "ViewInfo{" +
                "top=" + top +
                ", bottom=" + bottom +
                ", left=" + left +
                ", right=" + right +
                '}';
    }
}
