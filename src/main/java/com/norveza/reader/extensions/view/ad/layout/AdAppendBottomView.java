/*
 * A two-part strip for a native ad: a left title showing the ad tag and a fixed-width right button
 * showing the ad label. Construction builds both widgets and applies theme colors. bindData
 * decides visibility and text. onLayout splits the width between the two parts.
 */
package com.norveza.reader.extensions.view.ad.layout;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.y4.R;
import com.norveza.y4.skin.SkinHelper;

public class AdAppendBottomView extends StatusItem {

    /**
     * Fixed width of the right-hand button in pixels, 77dp converted once in the constructor; the
     * title gets whatever width remains.
     */
    private int buttonWidth;

    private Context mContext;

    private TextWidget titleView;
    private TextWidget buttonView;

    public AdAppendBottomView(Context context) {
        super(context);
        mContext = context;
        titleView = new TextWidget(mContext);
        titleView.setTextSize(14);
        titleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        titleView.setPadding(DeviceUtils.dip2px(mContext, 14), 0, 0, 0);
        addWidget(titleView);

        buttonView = new TextWidget(mContext);
        buttonView.setTextSize(14);

        buttonWidth = DeviceUtils.dip2px(mContext, 77);
        addWidget(buttonView);

        // Applies colors and backgrounds before the first draw. Callers invoke refreshTheme again
        // after a skin change, because nothing else here updates the colors.
        refreshTheme();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds are only recomputed when the size changed. For example, at density 2 a 300px-wide
        // item gives buttonWidth 154, a title 146px wide and a button starting at x = 146.
        if (!changed) {
            return;
        }
        titleView.setBounds(0, 0, getWidth() - buttonWidth, getHeight());
        buttonView.setBounds(titleView.getRight(), 0, buttonWidth, getHeight());
    }

    public void bindData(NativeAdDataWrapper nativeAdDataWrapper) {
        // The strip is hidden when the ad cannot be clicked or is in the special mode that
        // ReaderAdView detects. In that case the texts are left untouched.
        if (!nativeAdDataWrapper.isClickEnabled() || ReaderAdView.isSpecialAdMode(nativeAdDataWrapper)) {
            setVisible(false);
        } else {
            setVisible(true);
            String adTag = nativeAdDataWrapper.getAdTag();
            // An empty tag or label keeps the text from the previous bind rather than clearing it.
            if (!TextUtils.isEmpty(adTag)) {
                titleView.setText(adTag);
            }
            String adLabel = nativeAdDataWrapper.getAdLabel();
            if (!TextUtils.isEmpty(adLabel)) {
                buttonView.setText(adLabel);
            }
        }
    }

    public void refreshTheme() {
        boolean isNight = SkinHelper.isNightSkin();
        // Each color and drawable is chosen from a dark/light resource pair according to the
        // current night-skin flag.
        titleView.setTextColor(isNight ? mContext.getResources().getColor(R.color.read_append_view_fun_desc_textcolor_dark)
                : mContext.getResources().getColor(R.color.read_append_view_fun_desc_textcolor_light));
        titleView.setBackgroundResource(isNight ? R.drawable.read_bg_append_bottom_desc_dark : R.drawable.read_bg_append_bottom_desc_light);

        buttonView.setBackgroundResource(isNight ? R.drawable.read_bg_append_bottom_btn_dark : R.drawable.read_bg_append_bottom_btn_light);
        buttonView.setTextColor(mContext.getResources().getColor(isNight ? R.color.read_append_view_fun_btn_textcolor_dark : R.color.read_append_view_fun_btn_textcolor_light));
    }
}
