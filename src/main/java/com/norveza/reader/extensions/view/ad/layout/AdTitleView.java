/*
 * An underlined, centered ad-tag title followed by a right arrow icon, shown only for clickable
 * special-mode ads that have a tag. layoutContent measures the text and centers the text-plus-icon
 * group horizontally. It records that group's width as contentWidth, which AdVideoView reads
 * through getInnerWidth. refreshSkin tints the text, underline and arrow with one shared color.
 */
package com.norveza.reader.extensions.view.ad.layout;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.controller.main.R;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.y4.skin.SkinHelper;

public class AdTitleView extends StatusItem {

    /**
     * Text width plus icon size from the last layoutContent call. It stays zero until the first
     * layout or bind.
     */
    private int contentWidth;
    //标题
    private TextWidget titleView;
    //线条
    private ColorBlock divider;
    //箭头
    private ImageWidget arrowView;

    public AdTitleView(Context context) {
        super(context);
        this.titleView = new TextWidget(context);
        titleView.setText(" ");
        titleView.setSingleLine(true);
        titleView.setTextSize(14);


        divider = new ColorBlock(context);
        arrowView = new ImageWidget(context);
        addWidget(titleView);
        addWidget(divider);
        addWidget(arrowView);
        refreshSkin();
    }

    public TextWidget getTitleView() {
        return titleView;
    }

    public ImageWidget getArrowView() {
        return arrowView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }
        layoutContent();
    }

    private void layoutContent() {
        //标题的整体尺寸，item的高度未知
        int iconSize = DisplayUtils.dip2px(getContext(), 16);
        int textWidth = titleView.measureTextWidth();
        // Centers text and icon together. For example, with width 360, a 32px icon and 120px of
        // text, x = (360 - 32 - 120) / 2 = 104, so the arrow starts at the title's right edge,
        // 224.
        int x = (int) ((getWidth() - iconSize - textWidth) / 2f);

        titleView.setBounds(x, 0, textWidth, getHeight());
        //分割线
        divider.setBounds(x, titleView.getMeasuredHeight(), textWidth, DisplayUtils.dip2px(getContext(), 1));

        // Centers the icon vertically. A 40px-high item with a 32px icon gets a top of (40 - 32) /
        // 2 = 4.
        int lineTopBottomPadding = (int) ((getHeight() - iconSize) / 2f);
        //最终长度是 textWidth + iconSize
        contentWidth = textWidth + iconSize;

        //箭头部分
        arrowView.setBounds(titleView.getRight(), lineTopBottomPadding, iconSize, iconSize);
    }

    public void refreshSkin() {
        boolean isNight = SkinHelper.isNightSkin();
        Resources res = getContext().getResources();
        int primaryColor = isNight ? res.getColor(R.color.read_append_view_ad_title_dark)
                : res.getColor(R.color.read_append_view_ad_title_light);

        titleView.setTextColor(primaryColor);
        divider.setBackgroundColor(primaryColor);
        // The arrow drawable is tinted with the same primary color as the text and divider, so all
        // three follow the skin together.
        arrowView.setImageDrawable(TintUtils.tint(getContext().getResources().getDrawable(R.drawable.icon_arrow_right), primaryColor));
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public void bindData(NativeAdDataWrapper nativeAdDataWrapper) {
        String adTag = nativeAdDataWrapper.getAdTag();
        // All three conditions must hold to show the title: clicks are enabled, the ad is in
        // special mode, and the tag is non-empty.
        if (!nativeAdDataWrapper.isClickEnabled() ||
                !ReaderAdView.isSpecialAdMode(nativeAdDataWrapper) ||
                TextUtils.isEmpty(adTag)) {
            setVisible(false);
        } else {
            titleView.setText(adTag);
            // Re-lays out right away because the new text changes the measured width, and onLayout
            // would skip an unchanged size.
            layoutContent();
            setVisible(true);
        }
    }

}
