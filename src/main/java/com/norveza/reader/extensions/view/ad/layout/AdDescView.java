/*
 * The text block under a feed ad: a bold description of up to two lines, a title line below it on
 * the left, and a call-to-action button on the right. bindAd fills the three texts from the ad
 * data and hides the whole block when the ad is in special mode or every text is empty.
 * layoutChildren stacks the children from the top and records totalHeight, which getContentHeight
 * returns so the owning layout can size this block. Colors come from updateTheme, chosen by
 * whether the night skin is active.
 */
package com.norveza.reader.extensions.view.ad.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.controller.main.R;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.y4.skin.SkinHelper;

public class AdDescView extends StatusItem{

    private Context mContext;
    private TextWidget descView;
    private TextWidget titleView;
    private ImageWidget iconView;
    private TextWidget ctaView;
    /**
     * The bottom of the button plus 15dp, measured from this item's top; it stays zero until the
     * first layout has run.
     */
    private int totalHeight;
    private Reader mReader;

    public AdDescView(Reader reader) {
        super(reader.getContext());
        mReader = reader;
        mContext = reader.getContext();
        initView(mContext);
    }

    private void initView(Context context) {
        descView = new TextWidget(context);
        descView.setTextSize(15);
        descView.setMaxLines(2);
        descView.setFakeBold(true);
        descView.setSingleLine(false);
        descView.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        titleView = new TextWidget(context);
        titleView.setTextSize(13f);
        titleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        ctaView = new TextWidget(context);
        ctaView.setTextSize(12f);

        iconView = new ImageWidget(context);


        addWidget(descView);
        addWidget(iconView);
        addWidget(titleView);
        addWidget(ctaView);

        // The theme is applied once at creation; after a skin switch, updateTheme has to be called
        // again.
        updateTheme();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout repeats only on a size change; bindAd relays out directly when the item already
        // has a width.
        if (!changed){
            return;
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int paddingLeft = dp2Px( 16);
        int paddingTop = dp2Px(16);
        int contentWidth = getWidth() - 2 * paddingLeft;
        int descHeight = dp2Px(42);
        // The first bounds use a 42dp height so the description is measured at the content width;
        // the second call swaps in the measured height, so a one-line description takes less
        // space.
        descView.setBounds(paddingLeft, paddingTop, contentWidth, descHeight);
        descHeight = descView.getMeasuredHeight();
        descView.setBounds(paddingLeft, paddingTop, contentWidth, descHeight);

        // The button sits 10dp below the description and the title 14dp below it; the 4dp offset
        // roughly centers the 18dp title against the 27dp button, since (27 - 18) / 2 = 4.5.
        int ctaTop = descView.getBottom() + dp2Px(10);
        int ctaWidth = dp2Px(92);
        // The button's right edge sits 17dp in from the right side of the item.
        int ctaLeft = getWidth() - dp2Px(17) - ctaWidth;
        int ctaHeight = dp2Px(27);
        ctaView.setBounds(ctaLeft, ctaTop, ctaWidth, ctaHeight);

        int titleTop = descView.getBottom() + dp2Px(14);
        // The title takes the width left after the button and 17dp on each side: at density 2, a
        // width of 720 gives 720 - 184 - 68 = 468.
        int titleWidth = getWidth() - ctaWidth - 2 * dp2Px(17);
        int titleHeight = dp2Px(18);
        titleView.setBounds(paddingLeft, titleTop, titleWidth, titleHeight);

        // With a 42dp description the height comes to 16 + 42 + 10 + 27 + 15 = 110dp.
        totalHeight = ctaView.getBottom() + dp2Px(15);
    }

    public int getContentHeight(){
        return totalHeight;
    }

    public void bindAd(NativeAdDataWrapper adData) {
        // Special-mode ads hide this block entirely and leave the earlier texts unchanged.
        if (!ReaderAdView.isSpecialAdMode(adData)) {
            String title = adData.getTitle();
            boolean titleEmpty = TextUtils.isEmpty(title);
            boolean dataEmpty = true;
            if(!titleEmpty){
                dataEmpty = false;
                // The title is formatted into a string resource rather than shown raw.
                titleView.setText(mContext.getResources().getString(R.string.reader_ad_feed_view_desc, title));
            } else {
                // An empty field gets a single space, replacing whatever text the previous ad left
                // behind.
                titleView.setText(" ");
            }

            String text = adData.getDescription();
            if (!TextUtils.isEmpty(text)) {
                descView.setText(text);
                dataEmpty = false;
            } else {
                descView.setText(" ");
            }

            String ctaText = adData.getCreativeAreaDesc();
            if (!TextUtils.isEmpty(ctaText)) {
                ctaView.setText(ctaText);
                ctaView.setVisible(true);
                dataEmpty = false;
            }else {
                ctaView.setVisible(false);
            }
            // Relayout only when the item already has a size; otherwise onLayout lays it out on
            // its first size change.
            if (getWidth() > 0) {
                layoutChildren();
            }
            setBackgroundColor(Color.TRANSPARENT);
            // The block is shown when at least one of the title, description or button text was
            // non-empty.
            setVisible(!dataEmpty);
        } else {
            setVisible(false);
        }
    }

    private int dp2Px(float dp) {
        return DeviceUtils.dip2px(mContext, dp);
    }

    public void updateTheme() {
        boolean nightSkin = SkinHelper.isNightSkin();
        Resources resources = mContext.getResources();
        if (nightSkin) {
            ctaView.setBackgroundResource(R.drawable.read_bg_append_ext_btn_dark);
            ctaView.setTextColor(resources.getColor(R.color.read_append_view_ext_btn_dark));
            titleView.setTextColor(resources.getColor(R.color.read_append_view_ext_desc_dark));
            descView.setTextColor(resources.getColor(R.color.read_append_view_ad_title_dark));
        } else {
            ctaView.setBackgroundResource(R.drawable.read_bg_append_ext_btn_light);
            ctaView.setTextColor(resources.getColor(R.color.read_append_view_ext_btn_light));
            titleView.setTextColor(resources.getColor(R.color.read_append_view_ext_desc_light));
            descView.setTextColor(resources.getColor(R.color.read_append_view_ad_title_light));
        }

    }
}
