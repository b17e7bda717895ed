/*
 * Moves views between parents. The add helpers first detach a view from any ViewGroup parent, then
 * add it to the target; for an activity, the target is the content frame found by
 * android.R.id.content. A separate helper colours a RemoteViews text with the contrast colour from
 * NotificationColorUtils.
 */
package com.bravadex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RemoteViews;

/**
 * Handle android.view.View operations.
 */
public final class ViewUtils {
    /**
     * 从父控件中移除子控件。
     *
     * @param view 受操作的子View
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }

        ViewParent viewParent = view.getParent();
        // A parent that is not a ViewGroup is left attached, and nothing happens.
        if (viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(view);
        }
    }

    /**
     * 一个View对象，不能被addView加入两个父View形成循环引用。
     */
    public static void addToActivity(Activity activity, View view) {
        if(activity != null && view != null) {
            // Added without explicit layout params, so the view keeps its own params if it has any
            // and otherwise gets the content frame's defaults.
            addViewTo((ViewGroup) activity.findViewById(android.R.id.content), view, null);
        }
    }

    public static void addViewTo(ViewGroup wrapper, View view, ViewGroup.LayoutParams layoutParams) {
        if(wrapper != null && view != null) {
            ViewParent v = view.getParent();
            // Detached first because addView throws IllegalStateException for a view that still
            // has a parent. Re-adding a view to the same wrapper moves it to the end of the child
            // list.
            if (v instanceof ViewGroup) {
                ViewGroup viewParent = (ViewGroup) v;
                viewParent.removeView(view);
            }
            if(layoutParams == null) {
                wrapper.addView(view);
            } else {
                wrapper.addView(view, layoutParams);
            }
        }
    }

    public static void setTextColorFromTheme(Context context, RemoteViews contentView, int textViewId) {
        // Ids of zero or below are rejected, since generated resource ids are positive.
        if (context == null || contentView == null || textViewId <= 0) {
            return;
        }
        try {
            int color = NotificationColorUtils.getContrastTextColor(context);
            // setInt names TextView.setTextColor(int), which runs when the remote views are
            // applied. Any error while getting the colour is swallowed and printed only when
            // DebugFlag.DEBUG is set.
            contentView.setInt(textViewId, "setTextColor", color);
        } catch (Exception e) {
            if (DebugFlag.DEBUG) {
                e.printStackTrace();
            }
        }
    }

}
