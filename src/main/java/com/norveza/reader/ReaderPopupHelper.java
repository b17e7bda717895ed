/*
 * Shows a tip bubble next to a rectangle on the reading page, reusing one PopupView and one
 * PopupWindow across calls. show decides whether the rect lies in the bottom or top half and which
 * edge the bubble should hug. showPopupWindow then places the window from the bottom or the top of
 * the parent to match.
 */
package com.norveza.reader;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.controller.main.R;
import com.norveza.y4.skin.SkinHelper;
import com.norveza.y4.view.PopupView;

public class ReaderPopupHelper {

    private PopupWindow popupWindow;
    private PopupView popupView;

    public void show(Reader reader, Activity activity, String tips, Rect rect, int anchorY) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (popupView == null) {
            popupView = new PopupView(activity);
        }
        ReaderParams params = reader.getRenderParams();
        // A rect whose center is in the lower half counts as bottom, so the bubble is placed above
        // it. For example, page height 2000 with center 1200 gives true.
        boolean isBottom = rect.centerY() > params.getPageHeight() / 2;
        // Edge code 1 means the rect reaches the left padding, 0 means it ends before the right
        // padding, and the default 2 means it reaches the right padding. Both paddings are
        // converted from dip to px.
        int fixPosition = 2;
        if (rect.left <= DeviceUtils.dip2px(activity, params.getContentPaddingLeft())) {
            // 最左边
            fixPosition = 1;
        } else if (rect.right < params.getPageWidth()
                - DeviceUtils.dip2px(activity, params.getContentPaddingRight())) {
            fixPosition = 0;
        }
        popupView.show(isBottom, tips, rect, fixPosition);
        popupView.setDayNight(SkinHelper.isNightSkin());
        if (popupWindow == null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the transparent background
            // and the cancelable setup are applied only when the window is first created.
            popupWindow = new PopupWindow(popupView, -1, -2);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            setCancelable(true);
        }
        View parent = popupView.getPopupLayout();
        showPopupWindow(params, parent, rect.centerX(), rect, isBottom, anchorY);
    }

    private void showPopupWindow(ReaderParams params, View parent, int x, Rect rect, boolean isBottom, int anchorY) {
        popupWindow.setAnimationStyle(R.style.animation_up_popup);
        if (isBottom) {
            // For bottom rects the y offset is measured up from the page bottom to the rect's top.
            // For example, height 2000 and top 1500 give 500.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, x,
                    params.getPageHeight() - rect.top);
        } else {
            // For top rects the window starts just below the rect, shifted further down by
            // anchorY.
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, x,
                    rect.bottom + anchorY);
        }
    }

    private void setCancelable(boolean cancelable) {
        // Touch, outside touch and focus are switched together, so with the background drawable
        // set, a tap outside the cancelable window closes it.
        popupWindow.setOutsideTouchable(cancelable);
        popupWindow.setTouchable(cancelable);
        popupWindow.setFocusable(cancelable);
    }

}
