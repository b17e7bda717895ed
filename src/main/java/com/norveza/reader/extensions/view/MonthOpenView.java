/*
 * Draws a left icon, the button text and a right arrow, centered as one group across the item. The
 * constructor sets the first icons. applyTheme swaps in the icon with or without the night filter,
 * tints the arrow to match the text color, and sets the day or night background. bindData sets the
 * text and lays out the children at once, onLayout repeats that on bound changes, the type is
 * fixed at 2, and reset does nothing.
 */
package com.norveza.reader.extensions.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.attr.TintUtils;
import com.norveza.controller.main.R;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.y4.skin.ReaderSkinResources;
import com.norveza.y4.skin.SkinHelper;

/**
 * 开通包月
 */
public class MonthOpenView extends StatusItem implements PayItemView {

    private ImageWidget iconLeft;
    private TextWidget titleLabel;
    private ImageWidget iconRight;
    private Context mContext;

    //label 之间距离
    private int spacing;
    private int buttonHeight;

    public MonthOpenView(Context context) {
        super(context);
        mContext = context;
        iconLeft = new ImageWidget(context);
        titleLabel = new TextWidget(context);
        titleLabel.setTextSize(14);
        iconRight = new ImageWidget(context);

        iconLeft.setImageDrawable(ReaderSkinResources.getOpenMonthIcon());
        iconRight.setImageDrawable(ReaderSkinResources.getArrowRightIcon());

        addWidget(iconLeft);
        addWidget(titleLabel);
        addWidget(iconRight);

        // Used twice, between icon and text and between text and arrow, which is why
        // computeLeftOffset subtracts it twice.
        spacing = DeviceUtils.dip2px(context, 5f);
        buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);
    }

    @Override
    public void applyTheme() {
        boolean isNight = SkinHelper.isNightSkin();
        Drawable iconDrawable = mContext.getResources().getDrawable(com.norveza.y4.R.drawable.icon_open_month);
        // At night the icon gets the night mode color filter; in day mode the filter is cleared
        // with null.
        iconDrawable.setColorFilter(isNight ? NightModeHelper.getColorFilter() : null);
        iconLeft.setImageDrawable(iconDrawable);

        int color = ReaderSkinResources.getOpenMonthTextColor();
        titleLabel.setTextColor(color);

        Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.icon_arrow_right);
        // The arrow is tinted with the same color as the text.
        iconRight.setImageDrawable(TintUtils.tint(rightDrawable, color));

        setBackgroundResource(isNight ? com.norveza.y4.R.drawable.bg_comic_open_month_dark
                : com.norveza.y4.R.drawable.bg_comic_open_month_light);
    }

    @Override
    public void bindData(PageButtonInfo data) {
        // data must not be null here, because its text is read directly.
        titleLabel.setText(data.getBtnText());
        // Lays out the children right away, because the text width has changed and onLayout only
        // runs when the bounds change.
        layoutChildren();
    }

    @Override
    public int getButtonType() {
        return 2;
    }

    @Override
    public int getButtonHeight() {
        return buttonHeight;
    }

    @Override
    public void layoutIn(int left, int top, int right) {
        setBounds(left, top, right - left * 2, buttonHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }
        layoutChildren();
    }

    private void layoutChildren() {
        // Icons use their drawables' intrinsic sizes and are centered vertically, while the text
        // spans the full height. Each element starts spacing past the right edge of the one before
        // it.
        int height = iconLeft.getDrawable().getIntrinsicHeight();
        iconLeft.setBounds(computeLeftOffset(), computeTopOffset(height),
                iconLeft.getDrawable().getIntrinsicWidth(), height);

        titleLabel.setBounds(iconLeft.getRight() + spacing, 0,
                titleLabel.measureTextWidth(), getHeight());

        height = iconRight.getDrawable().getIntrinsicHeight();
        iconRight.setBounds(titleLabel.getRight() + spacing, computeTopOffset(height),
                iconRight.getDrawable().getIntrinsicWidth(), height);
    }

    private int computeLeftOffset() {
        // Centers the whole group. A width of 300, icons of 30 and 24, spacing of 15 and text of
        // 120 give (300 - 30 - 30 - 120 - 24) / 2 = 48.
        float offset = (getWidth() - iconLeft.getDrawable().getIntrinsicWidth() - spacing * 2
                - titleLabel.measureTextWidth() - iconRight.getDrawable().getIntrinsicWidth()) / 2f;
        return (int) (offset);
    }

    private int computeTopOffset(int contentHeight) {
        // The cast truncates: a height of 100 and content of 45 give 27.5, which becomes 27.
        float offset = (getHeight() - contentHeight) / 2f;
        return (int) offset;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setPayClickListener(ColorBlock.ClickListener payClickListener) {
        this.setClickListener(payClickListener);
    }

    @Override
    public ColorBlock asView() {
        return this;
    }
}
