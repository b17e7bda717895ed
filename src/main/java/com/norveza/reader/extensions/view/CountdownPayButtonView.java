/*
 * Draws a rounded pay button. A title can be followed by a struck-through original price, a tag
 * can sit in the top-right corner, and a countdown line can sit below the title. bindData sets
 * each label's text and visibility from PageButtonInfo, picks the button height from the VIP
 * discount flag, then places and recolors the labels; onLayout repeats the placement when the
 * bounds change. applyTheme sets the tag, countdown and background colors, and through
 * updateLabelColors the title and subtitle colors, which depend on the bound view type and on
 * which labels have text.
 */
package com.norveza.reader.extensions.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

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
import com.norveza.y4.R;
import com.norveza.y4.skin.ReaderSkinResources;
import com.norveza.y4.skin.SkinHelper;

/**
 * 底部支付按钮（带倒计时）
 */

public class CountdownPayButtonView extends StatusItem implements PayItemView {
    private Context mContext;

    //按钮背景
    private ColorBlock button;
    //按钮文字
    private TextWidget titleLabel;
    //后缀文字
    private TextWidget subtitleLabel;
    //标签文字（带背景）
    private TextWidget tagLabel;
    //倒计时文字
    private TextWidget countdownLabel;

    //tag文字高度
    private int tagHeight;
    //tag文字水平和垂直方向的padding
    private int tagPaddingH;
    /**
     * Vertical padding added above and below the tag text.
     */
    private int tagPaddingV;

    /**
     * 2dp spacing, used both in the upward title shift and in the countdown's vertical offset.
     */
    private int smallGap;
    /**
     * 16dp distance from the shifted title top down to the countdown top.
     */
    private int countdownGap;
    //有倒计时时标题上移量的计算参数
    private int labelOffset;

    //按钮高度
    private int buttonHeight;
    //当前购买按钮数据
    private PageButtonInfo payData;

    //圆角drawable
    private GradientDrawable cornerDrawable;

    //特殊字体
    private Typeface digitTypeface;

    /**
     * applyTheme is called last because it reads tagLabel, countdownLabel, button and
     * cornerDrawable, which are all created above it.
     */
    public CountdownPayButtonView(Reader reader) {
        super(reader.getContext());
        mContext = reader.getContext();
        button = new ColorBlock(mContext);

        titleLabel = new TextWidget(mContext);
        titleLabel.setTextSize(16);

        subtitleLabel = new TextWidget(mContext);
        subtitleLabel.setTextSize(12);
        subtitleLabel.setStrikeThrough(true);

        tagLabel = new TextWidget(mContext);
        tagLabel.setTextSize(12);
        tagLabel.setSingleLine(true);
        // The tag text uses the digit font, which is loaded lazily through getDigitTypeface.
        tagLabel.setTypeface(getDigitTypeface());

        countdownLabel = new TextWidget(mContext);
        countdownLabel.setTextSize(10);
        countdownLabel.setSingleLine(true);
        countdownLabel.setAlignment(Layout.Alignment.ALIGN_CENTER);

        // The button block goes in wrapped in a BackgroundLayer with the reader, not on its own.
        addWidget(new BackgroundLayer(button, reader));
        addWidget(titleLabel);
        addWidget(subtitleLabel);
        addWidget(tagLabel);
        addWidget(countdownLabel);

        tagHeight = DeviceUtils.dip2px(mContext, 12f);

        tagPaddingH = DeviceUtils.dip2px(mContext, 10f);
        tagPaddingV = DeviceUtils.dip2px(mContext, 3f);
        smallGap = DeviceUtils.dip2px(mContext, 2f);
        countdownGap = DeviceUtils.dip2px(mContext, 16f);
        labelOffset = DeviceUtils.dip2px(mContext, 10f);

        // Default height. bindData switches it to the taller countdown height for VIP discount
        // data.
        buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);

        int cornerSize = DeviceUtils.dip2px(mContext, 8f);
        cornerDrawable = new GradientDrawable();
        cornerDrawable.setCornerRadius(cornerSize);
        button.setRadius(cornerSize, cornerSize);
        button.setBorderStrokeWidth(DeviceUtils.dip2px(mContext, 1f));
        button.setEnabledBorder(true);

        applyTheme();
    }

    /**
     * Loads the bundled font once and caches it. Any Throwable falls back to Typeface.DEFAULT, and
     * because that is cached too, later calls do not retry the load.
     */
    private Typeface getDigitTypeface() {
        if (digitTypeface == null) {
            try {
                digitTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/read_countdown_digit.ttf");
            } catch (Throwable e) {
                digitTypeface = Typeface.DEFAULT;
            }
        }

        return digitTypeface;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        // The background fills the whole item; the labels and the tag are then placed over it.
        button.setBounds(0, 0, getWidth(), getHeight());
        layoutLabels();
        layoutTag();
    }

    @Override
    public void reset() {
        // Drops the border and the background and hides the tag.
        button.setEnabledBorder(false);
        button.setBackground(null);

        tagLabel.setVisible(false);
        // With no countdown shown, " >>" is appended to the title and the labels are laid out
        // again, so the wider title stays centered together with the subtitle.
        if (!countdownLabel.isVisible()) {
            titleLabel.setText(titleLabel.getText() + " >>");
            layoutLabels();
        }
    }

    /**
     * 主按钮中Label布局
     */
    private void layoutLabels() {
        // Each width counts only when the label is visible and has non-empty text. A zero width
        // leaves that label at its previous bounds.
        int titleWidth = 0;
        if (titleLabel.isVisible()) {
            CharSequence text = titleLabel.getText();
            if (text != null && !TextUtils.isEmpty(text.toString())) {
                titleWidth = titleLabel.getMeasuredWidth();
            }
        }

        int subtitleWidth = 0;
        if (subtitleLabel.isVisible()) {
            CharSequence text = subtitleLabel.getText();
            if (text != null && !TextUtils.isEmpty(text.toString())) {
                subtitleWidth = subtitleLabel.getMeasuredWidth();
            }
        }

        int countdownWidth = 0;
        if (countdownLabel.isVisible()) {
            CharSequence text = countdownLabel.getText();
            if (text != null && !TextUtils.isEmpty(text.toString())) {
                countdownWidth = countdownLabel.getMeasuredWidth();
            }
        }
        // With a countdown, the title row moves up by half of labelOffset plus smallGap. At 3x
        // density, 30px plus 6px gives a top of -18.
        int viewTop = 0;
        if (countdownWidth > 0) {
            viewTop = -(int) ((labelOffset + smallGap) / 2f);
        }
        if (titleWidth > 0) {
            // Title and subtitle are centered as a pair. A width of 300, a title of 120 and a
            // subtitle of 60 put the title at (300 - 120 - 60) / 2 = 60 and the subtitle right
            // after it, at 180.
            titleLabel.setBounds((int) ((getWidth() - titleWidth - subtitleWidth) / 2f), viewTop, titleWidth, getHeight());
        }
        if (subtitleWidth > 0) {
            subtitleLabel.setBounds(titleLabel.getRight(), viewTop, subtitleWidth, getHeight());
        }

        if (countdownWidth > 0) {
            // The countdown is centered on its own width and sits smallGap + countdownGap below
            // the shifted top. With the values above that is -18 + 6 + 48 = 36px.
            countdownLabel.setBounds((int) ((getWidth() - countdownWidth) / 2f),
                    viewTop + smallGap + countdownGap, countdownWidth, getHeight());
        }
    }

    @Override
    public void applyTheme() {
        boolean isNight = SkinHelper.isNightSkin();

        // The tag text color is read directly from the day or night color resource.
        int color = isNight ? ContextCompat.getColor(getContext(), R.color.read_page_c6_dark) :
                ContextCompat.getColor(getContext(), R.color.read_page_c6_light);
        tagLabel.setTextColor(color);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.read_icon_dicount_tips);
        drawable = TintUtils.tint(drawable,
                mContext.getResources().getColor(com.norveza.controller.main.R.color.read_page_corner3_color));
        tagLabel.setBackground(drawable);

        // Title and subtitle colors depend on the bound data, so they are refreshed both here and
        // in bindData.
        updateLabelColors();

        countdownLabel.setTextColor(ReaderSkinResources.getColorC3());

        // The corner drawable is tinted through a state list built from 0 and the mask color and
        // set as the button background; the border uses read_page_c3.
        int button = SkinResourceUtils.getColor(R.color.read_c_mask);
        ColorStateList circleTint = TintDrawableUtils.createColorStateList(0, button);
        Drawable circleDrawable = TintDrawableUtils.applyTint(cornerDrawable, circleTint);
        this.button.setBackground(circleDrawable);

        int border = SkinResourceUtils.getColor(R.color.read_page_c3);
        this.button.setBorderColor(border);
    }

    /**
     * True only when both the original price and the countdown have visible text. In that case the
     * subtitle takes the default primary color.
     */
    private boolean hasExtraText() {
        return hasSubtitle() && hasCountdown();
    }

    @Override
    public void layoutIn(int left, int top, int right) {
        // The third argument is right minus twice left. The height is the current buttonHeight, so
        // calling this after bindData picks up the height for the bound data.
        setBounds(left, top, right - left * 2, buttonHeight);
    }

    @Override
    public void bindData(PageButtonInfo data) {
        // Null data is ignored, so the previous texts, tag and height stay as they were.
        if (data == null) {
            return;
        }
        payData = data;
        // The data is also stored as the item's tag, so it can be read back from the view.
        setTag(payData);

        String text = data.getBtnText();
        if (!TextUtils.isEmpty(text)) {
            titleLabel.setVisible(true);
            titleLabel.setText(text);
        } else {
            titleLabel.setVisible(false);
        }

        text = data.getOriginPriceText();
        if (!TextUtils.isEmpty(text)) {
            subtitleLabel.setVisible(true);
            subtitleLabel.setText(text);
        } else {
            subtitleLabel.setVisible(false);
        }

        text = data.getSubText();
        if (!TextUtils.isEmpty(text)) {
            tagLabel.setVisible(true);
            tagLabel.setText(text);
        } else {
            tagLabel.setVisible(false);
        }
        // The tag is placed here because its width depends on the new text. layoutTag skips
        // placement when that text is empty.
        layoutTag();

        // VIP discount data shows the countdown line and uses the taller height. Any other data
        // hides the line and restores the default height.
        if (payData.isVipDiscount()) {
            buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.page_pay_button_with_countdown_height);
            countdownLabel.setVisible(true);
        } else {
            buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);
            countdownLabel.setVisible(false);
        }
        layoutLabels();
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
    private void updateLabelColors() {
        // View type 3, or a shown original price, colors the title with the corner3 color;
        // otherwise the title uses the default primary color.
        boolean titleChanged = getButtonType() == 3;
        titleLabel.setTextColor(titleChanged || hasSubtitle()
                ? SkinResourceUtils.getColor(R.color.read_page_corner3_color)
                : ReaderSkinResources.getDefaultColorC1());
        subtitleLabel.setTextColor(hasExtraText()
                ? ReaderSkinResources.getDefaultColorC1()
                : ReaderSkinResources.getColorC3());
    }

    private boolean hasSubtitle() {
        if (subtitleLabel.isVisible()) {
            CharSequence text = subtitleLabel.getText();
            return (text != null && !TextUtils.isEmpty(text.toString()));
        } else {
            return false;
        }
    }

    private boolean hasCountdown() {
        if (countdownLabel.isVisible()) {
            CharSequence text = countdownLabel.getText();
            return (text != null && !TextUtils.isEmpty(text.toString()));
        } else {
            return false;
        }
    }

    private void refreshLabelColor() {
        updateLabelColors();
    }

    private void layoutTag() {
        CharSequence text = tagLabel.getText();
        if (text == null || TextUtils.isEmpty(text.toString())) {
            return;
        }

        // Pins the tag to the right edge with horizontal padding. Text of 60px and a tagPaddingH
        // of 30px give a width of 120 and a left of getWidth() - 120. The tag's height is
        // tagHeight plus twice tagPaddingV.
        int width = tagLabel.getMeasuredWidth() + tagPaddingH * 2;
        tagLabel.setBounds(getWidth() - width, 0, width, tagHeight + tagPaddingV * 2);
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
        // Callers receive the item itself as the ColorBlock.
        return this;
    }

}
