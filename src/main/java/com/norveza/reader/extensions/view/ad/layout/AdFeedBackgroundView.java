/*
 * Paints the backdrop behind the special-mode ad layout and hides itself for every other ad. In
 * bindAd the child ColorBlock is cleared and hidden, so only this item's own background shows.
 * That background is a flat color for mode 6 and a rounded-rect drawable for other modes, in a
 * night or day color.
 */
package com.norveza.reader.extensions.view.ad.layout;

import android.content.Context;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.drawable.DrawableFactory;
import com.norveza.controller.main.R;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.y4.skin.SkinHelper;

/**
 * 特殊广告样式的背景
 * 模式 6 时整块为背景色，其余模式为带圆角的背景
 */
public class AdFeedBackgroundView extends StatusItem {

    private Context mContext;
    private Reader mReader;
    private ColorBlock backgroundView;

    public AdFeedBackgroundView(Reader reader) {
        super(reader.getContext());
        mReader = reader;
        mContext = reader.getContext();
        initView(mContext);
    }

    private void initView(Context context) {
        backgroundView = new ColorBlock(context);
        addWidget(backgroundView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }

        // layoutChildren is split out so that bindAd can resize the block even when no layout
        // change arrives.
        layoutChildren();
    }

    private void layoutChildren() {
        backgroundView.setBounds(0, 0, getWidth(), getHeight());
    }

    public void bindAd(NativeAdDataWrapper nativeAdDataWrapper) {
        // The three steps in the special-mode branch run in order. The child's background is
        // cleared, this item's background is set, and the child is hidden, which leaves the item's
        // own background as the visible one.
        if (ReaderAdView.isSpecialAdMode(nativeAdDataWrapper)) {
            backgroundView.setBackground(null);
            applyBackground(nativeAdDataWrapper);
            setContentVisible(false);
            // Re-applies the bounds directly, because onLayout returns early when the size has not
            // changed.
            layoutChildren();
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    private void applyBackground(NativeAdDataWrapper nativeAdDataWrapper) {
        int color = 0;
        if (SkinHelper.isNightSkin()) {
            color = mContext.getResources().getColor(R.color.reader_feed_bg_color_dark);
        } else {
            color = mContext.getResources().getColor(R.color.reader_feed_bg_color_light);
        }
        // A null wrapper takes the rounded branch, since only mode 6 uses the flat color.
        if (nativeAdDataWrapper != null && nativeAdDataWrapper.getMode() == 6) {
            setBackgroundColor(color);
        } else {
            // The 8dp radius goes into the third and fourth arguments of createRoundRectDrawable;
            // the first two are zero.
            int radius = DisplayUtils.dip2px(mContext, 8);
            setBackground(DrawableFactory.createRoundRectDrawable(0, 0, radius, radius, color));
        }
    }

    private void setContentVisible(boolean visible) {
        backgroundView.setVisible(visible);
    }

}
