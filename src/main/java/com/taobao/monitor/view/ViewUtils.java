/*
 * Static helpers for view geometry: the screen size read once from the default display, a view's
 * offset from a root found by walking its parents, an on-screen overlap test built on that offset,
 * and reflective access to a ViewGroup's child array. The static initializers run in source order
 * when the class loads. So the screen size and topOffset are fixed then, and need ApmContext's
 * context at that moment.
 */
package com.taobao.monitor.view;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.taobao.monitor.core.ApmContext;
import com.taobao.monitor.impl.util.DensityUtil;

import java.lang.reflect.Field;

public class ViewUtils {
    private static Field childrenField;

    static {
        // 通过反射直接读取ViewGroup的mChildren
        try {
            childrenField = ViewGroup.class.getDeclaredField("mChildren");
            childrenField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static View[] getChildren(ViewGroup viewGroup) {
        View[] children = null;
        // If the static field lookup failed, childrenField stays null and every call returns null.
        if (childrenField == null) {
            return null;
        }
        try {
            // This returns the group's own array, not a copy. A missing field or an
            // IllegalAccessException is turned into null.
            children = (View[]) childrenField.get(viewGroup);
        } catch (IllegalAccessException e) {
            return null;
        }
        return children;
    }

    public static boolean isInScreen(View view, View contentView) {
        // A view counts as in screen when its rectangle overlaps 0..screenWidth by 0..screenHeight
        // and has a positive height. For example, top -50 with height 40 gives bottom -10 and
        // fails.
        int[] location = getRelativeLocation(view, contentView);
        int top = location[1];
        int bottom = location[1] + view.getHeight();
        int left = location[0];
        int right = location[0] + view.getWidth();

        return top < screenHeight && bottom > 0 && right > 0 && left < screenWidth
            && (bottom - top) > 0;
    }

    public static final int screenHeight;
    public static final int screenWidth;

    static {
        Display display = ((WindowManager) ApmContext.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    /**
     * Sum of a fixed 48 dp bar height and the status bar height.
     */
    private static final int topOffset = getActionBarHeight() + getStatusBarHeight();

    // 通过反射的方式获取状态栏高度
    private static int getStatusBarHeight() {
        try {
            // Reads the status bar dimension id from the platform's internal resource class and
            // resolves it to pixels; any exception falls back to 24 dp.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return ApmContext.getInstance().getContext().getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            Log.d("ViewUtils", "get status bar height fail");
            e1.printStackTrace();
            return DensityUtil.dpToPx(24);
        }
    }

    private static int getActionBarHeight() {
        return DensityUtil.dpToPx(48);
    }

    // 返回view相对rootView的坐标 {left, top}
    public static int[] getRelativeLocation(View view, View rootView) {
        int top = 0, left = 0;
        ViewParent parentView;
        View tempView = view;
        // Adds each view's top and left within its parent until rootView is reached. For example,
        // a view at top 10 in a parent at top 50 directly under rootView gives top 60. If rootView
        // is not an ancestor, the walk stops at the first non-View parent, so the result is
        // relative to the topmost view.
        while (tempView != rootView) {
            top += tempView.getTop();
            left += tempView.getLeft();
            parentView = tempView.getParent();
            if (!(parentView instanceof View)) {
                break;
            }
            tempView = (View) parentView;
        }
        return new int[]{left, top};
    }
}
