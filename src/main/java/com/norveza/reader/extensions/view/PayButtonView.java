/*
 * Draws a rounded pay button with one centered label. bindData sets the label from PageButtonInfo,
 * hides it when the text is empty, resets the height to the default, and then recenters and
 * recolors the label. applyTheme paints the rounded background and sets the label color. That
 * color depends on the bound view type, so it is refreshed both on binding and on theming.
 */
package com.norveza.reader.extensions.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.view.BackgroundLayer;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.android.ui.drawable.TintDrawableUtils;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.y4.R;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 底部支付按钮
 */

public class PayButtonView extends StatusItem implements PayItemView {
    private Context mContext;

    //按钮背景
    private ColorBlock button;
    //按钮文字
    private TextWidget label;

    //按钮高度
    private int buttonHeight;
    //当前购买按钮数据
    private PageButtonInfo payData;

    //圆角drawable
    private GradientDrawable cornerDrawable;

    /**
     * The corner drawable is created before applyTheme runs, because applyTheme tints it for the
     * background.
     */
    public PayButtonView(Reader reader) {
        super(reader.getContext());
        mContext = reader.getContext();
        button = new ColorBlock(mContext);
        label = new TextWidget(mContext);
        label.setTextSize(16);

        addWidget(new BackgroundLayer(button, reader));
        addWidget(label);
        buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);

        int cornerSize = DeviceUtils.dip2px(mContext, 8f);
        cornerDrawable = new GradientDrawable();
        cornerDrawable.setCornerRadius(cornerSize);

        applyTheme();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        button.setBounds(0, 0, getWidth(), getHeight());
        layoutLabel();
    }

    @Override
    public void reset() {
        // Removes the border and the background only; the label text is left as it is.
        button.setEnabledBorder(false);
        button.setBackground(null);
    }

    /**
     * 主按钮中Label布局
     */
    private void layoutLabel() {
        int labelWidth = 0;
        if (label.isVisible()) {
            CharSequence text = label.getText();
            if (text != null && !TextUtils.isEmpty(text.toString())) {
                labelWidth = label.getMeasuredWidth();
            }
        }
        if (labelWidth > 0) {
            // Centers the label horizontally: a width of 300 and a label of 100 give a left of
            // 100. A hidden or empty label keeps its previous bounds.
            label.setBounds((int) ((getWidth() - labelWidth - 0) / 2f), 0, labelWidth, getHeight());
        }
    }

    @Override
    public void applyTheme() {
        refreshBackground();
    }

    /**
     * 刷新背景色
     */
    private void refreshBackground() {
        updateLabelColor();

        int button = SkinResourceUtils.getColor(com.norveza.controller.main.R.color.chapter_offline_btn_color);
        // The state list is built with the same color for both arguments.
        ColorStateList circleTint = TintDrawableUtils.createColorStateList(button, button);
        Drawable circleDrawable;
        // Special reader skins put the night filter on the plain corner drawable instead of the
        // color tint.
        if (SkinConfigUtil.isSpecialReadSkin()) {
           circleDrawable = TintUtils.nightFilter(cornerDrawable);
        } else {
           circleDrawable = TintUtils.tintList(cornerDrawable, circleTint);
        }
        this.button.setBackground(circleDrawable);
    }

    @Override
    public void layoutIn(int left, int top, int right) {
        // The third argument is right minus twice left, and the height is the current
        // buttonHeight.
        setBounds(left, top, right - left * 2, buttonHeight);
    }

    @Override
    public void bindData(PageButtonInfo data) {
        // Null data is ignored, so the previous label and tag stay as they were.
        if (data == null) {
            return;
        }
        payData = data;
        setTag(payData);

        String text = data.getBtnText();
        if (!TextUtils.isEmpty(text)) {
            label.setVisible(true);
            label.setText(text);
        } else {
            label.setVisible(false);
        }

        // Always returns to the default height; this button has no taller variant.
        buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);
        layoutLabel();
        refreshLabelColor();
    }

    @Override
    public int getButtonType() {
        // Returns 1 until data has been bound.
        return payData == null ? 1 : payData.getViewType();
    }

    /**
     * 更新文字颜色
     */
    private void updateLabelColor() {
        // Only view type 3 gets the corner3 color.
        boolean titleChanged = getButtonType() == 3;
        label.setTextColor(titleChanged
                ? SkinResourceUtils.getColor(R.color.read_page_corner3_color)
                : ReaderSkinResources.getDefaultColorC1());
    }

    private void refreshLabelColor() {
        updateLabelColor();
    }

    @Override
    public int getButtonHeight() {
        return buttonHeight;
    }

    @Override
    public void setPayClickListener(ColorBlock.ClickListener payClickListener) {
        setClickListener(payClickListener);
    }

    @Override
    public ColorBlock asView() {
        return this;
    }
}
