/*
 * Footer status item that shows a text between two colour bars, lays the bars out around the text
 * and colours all three with one day or night skin colour.
 */
package com.norveza.reader.extensions.view.footer;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.controller.main.R;
import com.norveza.y4.skin.SkinHelper;

public class ReadPageFooterView extends StatusItem {

    private int topOffset;
    private int centerHeight;
    private int sideHeight;
    private int horizontalGap;
    private Context mContext;
    private String text;
    private ColorBlock leftView;
    private TextWidget textWidget;
    private ColorBlock rightView;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Unchanged bounds keep the previous layout.
        if (!changed) {
            return;
        }
        layoutChildren();
    }

    /**
     * Empty text skips layout. Each side gets half the width left after the text and two gaps:
     * width 600, text 200 and gap 20 give (600 - 200 - 40) / 2 = 180. The text starts one gap
     * after the left bar, and the right bar one gap after the text.
     */
    private void layoutChildren() {
        if (!TextUtils.isEmpty(text)) {
            int textWidth = textWidget.getMeasuredWidth();
            int sideWidth = (int) ((getWidth() - textWidth - horizontalGap * 2) / 2f);
            leftView.setBounds(0, topOffset, sideWidth, sideHeight);
            textWidget.setBounds(leftView.getRight() + horizontalGap, 0, textWidth, centerHeight);
            rightView.setBounds(textWidget.getRight() + horizontalGap, topOffset, sideWidth, sideHeight);
        }
    }

    /**
     * Picks the dark or light c5 colour from the current skin and applies it to both bars'
     * backgrounds and the text.
     */
    public void applyTheme() {
        int c5Color;
        if (SkinHelper.isNightSkin()) {
            c5Color = ContextCompat.getColor(mContext, R.color.read_page_c5_dark);
        } else {
            c5Color = ContextCompat.getColor(mContext, R.color.read_page_c5_light);
        }
        leftView.setBackgroundColor(c5Color);
        textWidget.setTextColor(c5Color);
        rightView.setBackgroundColor(c5Color);
    }

    protected ReadPageFooterView() {
        super(null);
    }
}
