/*
 * A multi-line title widget that sits just above a given bottom edge of the page, with its text
 * size and color taken from the page metrics and the reader skin. Below the text it reserves a
 * bottom margin plus a gap equal to the title text size converted to pixels. layoutInPage places
 * the widget with that sum and getTitleAreaHeight returns the same sum, so the space a caller
 * reserves matches the space the layout uses.
 */
package com.norveza.reader.extensions.view;

import android.content.Context;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.reader.page.PageMetrics;
import com.norveza.y4.R;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 标题显示控件
 */
public class PayTitleView extends TextWidget {

    private final PageMetrics pageStyle;
    private int mTitleMarginBottom;
    private Context mContext;

    public PayTitleView(Context context, PageMetrics pageStyle) {
        super(context);
        mContext = context;
        this.pageStyle = pageStyle;
        setSingleLine(false);
        setMaxLines(5);
        setTextColor(ReaderSkinResources.getColorC2());
        setTextSize(this.pageStyle.getTitleTextSizeDp());
        setText("");
        // The default margin comes from a dimension resource; setTitleMarginBottom replaces it,
        // and the new value applies from the next layout or height query.
        mTitleMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.page_pay_title_margin_bottom);
    }

    public void setTitleMarginBottom(int titleMarginBottom) {
        mTitleMarginBottom = titleMarginBottom;
    }

    /**
     * Reloads the text size and color from the page metrics and the skin, so the title follows
     * font and theme changes without being recreated.
     */
    public void updateParams(ReaderParams readerParams) {
        setTextSize(pageStyle.getTitleTextSizeDp());
        setTextColor(ReaderSkinResources.getColorC2());
    }

    public void layoutInPage(int paddingLeft, int contentBottom, int pageWidth) {
        // The top is derived from the last measured height, which is read before the line limit
        // below is reapplied.
        final int measuredHeight = getMeasuredHeight();
        setMaxLines(pageStyle.getTitleLineCount());
        int l = paddingLeft;
        // Stacks upward from the content bottom: for example, contentBottom 1000, margin 20, text
        // size 18dp at density 2 (36px) and measured height 100 give t = 1000 - 20 - 36 - 100 =
        // 844.
        int t = contentBottom - mTitleMarginBottom - DisplayUtils.dip2px(mContext, pageStyle.getTitleTextSizeDp()) - measuredHeight;
        // The width leaves paddingLeft on both sides, so the title is horizontally symmetric on
        // the page.
        int w = pageWidth - 2 * l;
        int h = measuredHeight;
        setBounds(l, t, w, h);
    }

    public int getTitleAreaHeight() {
        final int measuredHeight = getMeasuredHeight();
        return measuredHeight + mTitleMarginBottom + DisplayUtils.dip2px(mContext, pageStyle.getTitleTextSizeDp());
    }

}
