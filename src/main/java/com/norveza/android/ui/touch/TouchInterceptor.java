/*
 * Tracks one touch gesture against named rectangles and reports through InterceptListener when a
 * horizontal drag starts inside one. A down event inside any area arms tracking, the first move
 * that travels further sideways than vertically by more than 5 px reports true, and up or cancel
 * always reports false. isIntercepting exposes whether tracking is still armed.
 */
package com.norveza.android.ui.touch;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录触摸状态，判断是否需要拦截左右滑动
 */
public class TouchInterceptor {

    /**
     * True from an in-area down until the horizontal threshold is met or the gesture ends.
     */
    private boolean intercepting = false;

    private InterceptListener listener;

    // 推荐拦截的区域<唯一标识，区域>
    private Map<String, Rect> touchAreas = new ConcurrentHashMap<>();

    private float startX;
    private float startY;
    private int offsetX = 0;
    private int offsetY = 0;

    public void setListener(InterceptListener listener) {
        this.listener = listener;
    }

    /**
     * 增加拦截区域信息
     */
    public void setArea(String areaTag, int left, int top, int right, int bottom) {
        // An existing tag has its Rect updated in place; a new tag gets a new Rect.
        Rect area = touchAreas.get(areaTag);
        if (area != null) {
            area.set(left, top, right, bottom);
        } else {
            area = new Rect(left, top, right, bottom);
            touchAreas.put(areaTag, area);
        }
    }

    /**
     * 设置触摸坐标的偏移量
     */
    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
    }

    public boolean isIntercepting() {
        return intercepting;
    }

    public void handleTouch(MotionEvent event) {
        // Coordinates are truncated to whole pixels for the area test only.
        boolean inArea = isInArea((int) event.getX(), (int) event.getY());
        updateIntercept(event, inArea);
    }

    /**
     * 判断是否在触发区
     */
    private boolean isInArea(int x, int y) {
        for (Rect touchArea : touchAreas.values()) {
            // The offset moves touch coordinates into the areas' frame; offset (0, 100) and touch
            // (10, 20) test point (10, 120).
            int px = offsetX + x;
            int py = offsetY + y;
            // Rect.contains includes the left and top edges but excludes the right and bottom
            // ones.
            if (touchArea != null && touchArea.contains(px, py)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新拦截状态
     */
    private void updateIntercept(MotionEvent event, boolean inArea) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down outside every area leaves the state as is.
            if (inArea) {
                startX = event.getX();
                startY = event.getY();
                intercepting = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            intercepting = false;
            if (listener != null) {
                // False is sent on every up or cancel, even when nothing was intercepted.
                listener.onInterceptChanged(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (intercepting) {
                float x = event.getX();
                float y = event.getY();

                // These locals shadow the offset fields and hold travel from the down point.
                float offsetX = Math.abs(x - startX);
                float offsetY = Math.abs(y - startY);

                // Example: dx 20 with dy 3 fires, while dx 4 with dy 1 does not. Tracking is then
                // disarmed, so true is reported at most once per gesture.
                if (offsetX > offsetY && offsetX > 5f) {
                    if (listener != null) {
                        listener.onInterceptChanged(true);
                    }
                    intercepting = false;
                }
            }
        }
    }

    public interface InterceptListener {
        void onInterceptChanged(boolean isIntercept);
    }

}
