package com.norveza.reader.recommend.view;

import android.content.Context;

import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.readsdk.view2.Widget;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.controller.main.R;

/**
 * 分类标签view
 */

public class CategoryTextView extends StatusItem {

    private TextWidget textView;

    public CategoryTextView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.shape_category_bg);
        textView = new TextWidget(context);
    }

    /**
     * Each call restyles the text and re-attaches the widget through addChildView.
     */
    public void setText(String text) {
        textView.setText(text);
        textView.setTextSize(12);
        textView.setSingleLine(true);
        textView.setTextColor(getContext().getResources().getColor(R.color.read_c10));
        addChildView(textView);
    }

    private void addChildView(ColorBlock colorBlock) {
        if (colorBlock == null) {
            return;
        }
        // If the text widget reports a StatusItem as its position, it is removed from there before
        // being added here, so two parents never hold it.
        if (colorBlock.getPosition() != null && colorBlock.getPosition() instanceof StatusItem) {
            StatusItem parent = (StatusItem) colorBlock.getPosition();
            parent.removeWidget(colorBlock);
        }
        addWidget((Widget) colorBlock);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int startX = dp2px(8);
        int startY = dp2px(4);
        textView.setBounds(startX, startY, textView.getMeasuredWidth(), textView.getMeasuredHeight());
    }

    private int dp2px(float sp) {
        return DeviceUtils.dip2px(getContext(), sp);
    }

    public int getTotalWidth(){
        // At 2 px per dp with 60 px of text, this gives 16 + 60 + 16 = 92 px.
        return dp2px(8) + textView.getMeasuredWidth() + dp2px(8);
    }

    public int getTotalHeight(){
        return  dp2px(4) + textView.getMeasuredHeight() + dp2px(4);
    }
}
