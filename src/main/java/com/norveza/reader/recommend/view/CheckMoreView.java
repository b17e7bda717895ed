/*
 * A status item that draws a text label with a small icon placed right after it. The caller sets
 * the label with setText, sizes the item from getContentWidth and getContentHeight, and onLayout
 * puts the label at the origin and the icon just past the label's measured width.
 */
package com.norveza.reader.recommend.view;

import android.content.Context;
import android.text.Layout;
import android.widget.ImageView;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.controller.main.R;

/**
 * 行内查看更多View
 */


public class CheckMoreView extends StatusItem {
    private TextWidget textView;
    private ImageWidget moreIcon;

    public CheckMoreView(Context context) {
        super(context);
        textView = new TextWidget(context);
        textView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        textView.setTextSize(14);
        textView.setTextColor(getContext().getResources().getColor(R.color.read_c10));
        moreIcon = new ImageWidget(context);
        moreIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        moreIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_check_more_rec));

        addWidget(textView);
        addWidget(moreIcon);
    }


    /**
     * 内容宽度
     */
    public int getContentWidth() {
        // Label width plus the dp2px(10) icon and a dp2px(2) margin; onLayout places the icon
        // directly after the label, so the margin is spare room on the right.
        return dp2px(10) + textView.measureTextWidth() + dp2px(2);
    }

    /**
     * 需要的高度
     */
    public int getContentHeight() {
        return Math.max(dp2px(10), textView.getMeasuredHeight());
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        textView.setBounds(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());


        int arrowTop = dp2px(3);
        int arrowLeft = textView.getMeasuredWidth();
        // The last two arguments are sizes: a dp2px(10) square icon, dp2px(3) below the label's
        // top.
        moreIcon.setBounds(arrowLeft, arrowTop, dp2px(10), dp2px(10));
    }


    private int dp2px(float dpValue) {
        return DeviceUtils.dip2px(getContext(), dpValue);
    }

    public void setText(String text){
        if(textView != null){
            textView.setText(text);
        }
    }


}
