package com.norveza.y4.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 阅读页图片/注释的提示气泡：文字在锚点上方或下方，靠左、靠右或居中
 */
public class PopupView extends FrameLayout {

    private final TextView tipsView;

    public PopupView(Context context) {
        super(context);
        tipsView = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        tipsView.setPadding(padding, padding, padding, padding);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setDayNight(false);
    }

    /**
     * @param fixPosition 1 靠左，0 靠右，其它居中
     */
    public void show(boolean isBottom, String tips, Rect rect, int fixPosition) {
        tipsView.setText(tips);
        int horizontal = fixPosition == 1 ? Gravity.LEFT : fixPosition == 0 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) tipsView.getLayoutParams()).gravity = horizontal | (isBottom ? Gravity.BOTTOM : Gravity.TOP);
        tipsView.requestLayout();
    }

    public void setDayNight(boolean night) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        bg.setColor(night ? Color.parseColor("#3A3A3A") : Color.parseColor("#FFFFFF"));
        tipsView.setBackground(bg);
        tipsView.setTextColor(night ? Color.parseColor("#BBBBBB") : Color.parseColor("#333333"));
    }

    public View getPopupLayout() {
        return tipsView;
    }
}
