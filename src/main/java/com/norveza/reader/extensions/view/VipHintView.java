/*
 * A status item that shows a tip text and, when the bound tip is highlighted, an icon before it.
 * bindData copies the highlight flag and text, shows or hides the icon, recolors through
 * updateTheme and then lays out, so the icon drawable is in place before the layout measures it.
 * When highlighted, the icon and text are centered together as one group. Otherwise the text fills
 * the whole item. layoutAtBottom places the item a fixed height above a bottom gap, and
 * getTotalHeight returns the same sum for callers that reserve space.
 */
package com.norveza.reader.extensions.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.extensions.PageTipInfo;
import com.norveza.y4.R;
import com.norveza.y4.skin.ReaderSkinResources;
import com.norveza.y4.skin.SkinHelper;

/**
 * vip提示视图
 */
public class VipHintView extends StatusItem implements ColorBlock.ClickListener {

    private Context mContext;
    private ImageWidget iconView;
    private TextWidget textView;
    private ReaderPresenter readerHost;
    /**
     * Set from the bound tip's highlight flag; it chooses the colors, whether the icon is shown
     * and which layout branch runs.
     */
    private boolean purchasedVip;
    /**
     * Fixed item height of 18dp, independent of how much text is bound.
     */
    private int mHeight;

    private int iconGap;
    private int bottomGap;


    public VipHintView(Context context) {
        super(context);
        mContext = context;

        iconView = new ImageWidget(context);
        addWidget(iconView);


        textView = new TextWidget(context);
        textView.setTextSize(14);
        textView.setSingleLine(false);
        addWidget(textView);

        bottomGap = DeviceUtils.dip2px(context, 22);
        iconGap = DeviceUtils.dip2px(context, 5);

        mHeight = DeviceUtils.dip2px(context, 18);

        // purchasedVip is still false here, so only the text color is set; the icon drawable is
        // first assigned when a highlighted tip is bound.
        updateTheme();

    }

    public void setReaderHost(ReaderPresenter readerHost) {
        this.readerHost = readerHost;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The layout runs again only on a size change; bindData calls layoutContent itself when
        // the content changes.
        if (!changed) {
            return;
        }

        layoutContent();
    }

    private void layoutContent() {
        if (purchasedVip) {
            // This depends on updateTheme having set the drawable, which bindData does before
            // calling layoutContent.
            final int iconHeight = iconView.getDrawable().getIntrinsicHeight();
            final int iconLeft = computeIconLeft();
            final int iconTop = centerVertical(iconHeight);
            iconView.setBounds(iconLeft, iconTop, iconView.getDrawable().getIntrinsicWidth(), iconHeight);
            // The text starts iconGap to the right of the icon, spans its measured width and takes
            // the full item height.
            textView.setBounds(iconView.getRight() + iconGap, 0, textView.measureTextWidth(), getHeight());
        } else {
            textView.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    private int centerVertical(int childHeight) {
        // Example: an item height of 36 and a child height of 24 give a top of (36 - 24) / 2 = 6.
        return (int) ((getHeight() - childHeight) / 2f);
    }

    private int computeIconLeft() {
        // Centers icon, gap and text as one group: a width of 600, an icon of 30, a gap of 10 and
        // text of 200 give (600 - 30 - 10 - 200) / 2 = 180.
        return (int) ((getWidth() - iconView.getDrawable().getIntrinsicWidth() - iconGap
                - textView.measureTextWidth()) / 2f);
    }

    @Override
    public void onClick(ColorBlock block, MarkInfo markInfo) {
        // 无需处理
    }

    /**
     * Without the highlight the text uses color C3; with it, the text uses the corner color and
     * the icon is tinted with the night color filter in the night skin, or has its filter cleared
     * otherwise.
     */
    public void updateTheme() {
        if (!purchasedVip) {
            textView.setTextColor(ReaderSkinResources.getColorC3());
        } else {
            textView.setTextColor(SkinResourceUtils.getColor(R.color.read_page_corner2_color));
            final boolean isNightSkin = SkinHelper.isNightSkin();
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_open_month);
            drawable.setColorFilter(isNightSkin ? NightModeHelper.getColorFilter() : null);
            iconView.setImageDrawable(drawable);
        }

    }

    public void layoutAtBottom(int left, int bottom, int width) {
        final int l = left;
        // Example: bottom 1000, bottomGap 44 and height 36 give t = 920; the width leaves left on
        // both sides.
        final int t = bottom - bottomGap - mHeight;
        final int w = width - left * 2;
        setBounds(l, t, w, mHeight);
    }

    public int getTotalHeight() {
        return bottomGap + mHeight;
    }

    public void bindData(PageTipInfo pageTipInfo) {
        // A null tip leaves all the earlier state and the layout as they were.
        if (pageTipInfo == null) {
            return;
        }
        purchasedVip = pageTipInfo.isHighlight();
        String text = pageTipInfo.getText();

        // Empty text keeps the previously shown text rather than blanking it.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }

        iconView.setVisible(purchasedVip);

        updateTheme();

        layoutContent();

        // A click listener is registered only when the tip shows an action; onClick itself takes
        // no action.
        if (pageTipInfo.isShowAction()) {
            setClickListener(this);
        } else {
            setClickListener(null);
        }
    }
}
