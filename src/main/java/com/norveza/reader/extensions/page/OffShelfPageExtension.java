/*
 * Shows a page telling the reader the book is off shelf, made of a two-line title, a two-line
 * subtitle and one button, on chapters whose draw type is off-shelf, and hides itself on all other
 * chapters. Params updates reset the padding, text size, colours and button theme and then lay
 * everything out again. The button sits at a fixed distance above the bottom. The title top is
 * fixed in place, and the subtitle is placed below the title's bottom, so the title is always laid
 * out first. Tapping the button turns to the next page.
 */
package com.norveza.reader.extensions.page;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.view.ReaderExtensionHolder;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.android.reader.page.PageMetrics;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.PageExtensionInfo;
import com.norveza.reader.extensions.PageTipInfo;
import com.norveza.reader.extensions.view.PayButtonView;
import com.norveza.y4.skin.ReaderSkinResources;

import java.util.List;

/**
 * 书籍下架提示页
 */
public class OffShelfPageExtension extends ReaderLayer implements ParamsUpdatable, ColorBlock.ClickListener {

    private Context mContext;

    private NorvezaReaderPresenter mReaderPresenter;

    private PayButtonView mActionView;

    private TextWidget mTitleText;

    private TextWidget mSubtitleText;

    private final BaseReaderPageInfoBuilder mChapterInfoProvider;

    /**
     * Horizontal inset in px: 28 dp when the title mode is 1, 88 dp otherwise; used for the left
     * edge and subtracted from both sides for widths.
     */
    private int mPaddingX;

    /**
     * First button of the last bound off-shelf page; it is only passed to the button view for
     * display.
     */
    private PageButtonInfo mCurrentItem;

    /**
     * Page metrics from the presenter's page view manager; they give the title text size.
     */
    private PageMetrics mPageStyle;

    public static Extension create(Reader reader, NorvezaReaderPresenter payPresenter) {
        return new ReaderExtensionHolder(reader,
                new OffShelfPageExtension(reader, payPresenter));
    }

    public OffShelfPageExtension(Reader reader, NorvezaReaderPresenter readerPresenter) {
        super(reader);
        mContext = reader.getContext();
        mReaderPresenter = readerPresenter;
        mChapterInfoProvider = readerPresenter.getReaderExtension();
        mPageStyle = mReaderPresenter.getPageViewManager();
        reader.registerParamObserver(this);
        initView();
    }

    private void initView() {
        mTitleText = new TextWidget(mContext);
        mTitleText.setMaxLines(2);
        mTitleText.setSingleLine(false);
        // The title size comes from the page metrics and is read again on each params update, so
        // size changes in the metrics reach the widget.
        mTitleText.setTextSize(mPageStyle.getTitleTextSizeDp());

        mSubtitleText = new TextWidget(mContext);
        mSubtitleText.setMaxLines(2);
        mSubtitleText.setSingleLine(false);
        // The subtitle size stays at 15 and is not touched by params updates.
        mSubtitleText.setTextSize(15);

        mActionView = new PayButtonView(getReader());

        addWidget(mTitleText);
        addWidget(mSubtitleText);
        addWidget(mActionView);

        mActionView.setClickListener(this);
    }

    @Override
    public void updateParams(ReaderParams params) {
        if (isPortrait()) {
            mPaddingX = DeviceUtils.dip2px(mContext, 28);
        } else {
            mPaddingX = DeviceUtils.dip2px(mContext, 88);
        }
        mTitleText.setTextSize(mPageStyle.getTitleTextSizeDp());
        // Colours come from the current reader skin, so a theme switch recolours both texts here.
        mTitleText.setTextColor(ReaderSkinResources.getColorC2());
        mSubtitleText.setTextColor(ReaderSkinResources.getColorC3());

        mActionView.applyTheme();
        layoutViews();
    }

    private boolean isPortrait() {
        return getReader().getRenderParams().getTitleMode() == 1;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        setBounds(0, 0, w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }
        layoutViews();
    }

    private void layoutViews() {
        final int bottomPadding = 62;
        // Top of the button: e.g. height 2000, button height 150 and 62 dp at density 3 (186 px)
        // give 2000 - 150 - 186 = 1664.
        int buttonPadding = getHeight() - mActionView.getButtonHeight() - DeviceUtils.dip2px(getContext(), bottomPadding);
        mActionView.layoutIn(mPaddingX, buttonPadding, getWidth());

        // Title before subtitle, because the subtitle's top is taken from the title's bottom.
        layoutTitle();
        layoutSubtitle();
    }

    @Override
    protected void updateData(MarkInfo markInfo) {
        PageDrawTypeEnum bookDrawType = mChapterInfoProvider.getPageDrawType(markInfo.getChapterIndex());

        if (PageDrawTypeEnum.isOffShelfPage(bookDrawType)) {
            PageExtensionInfo pageOffShelfInfo = mChapterInfoProvider.buildPageInfo(markInfo);
            mTitleText.setText(pageOffShelfInfo.getTitle());
            // The title is placed again after new text, and the subtitle after it, because a
            // wrapped title moves the subtitle down.
            layoutTitle();
            PageTipInfo pageTipInfo = pageOffShelfInfo.getTipInfo();
            // The subtitle text is replaced only when the tip exists and carries non-empty text.
            if (pageTipInfo != null && !TextUtils.isEmpty(pageTipInfo.getText())) {
                mSubtitleText.setText(pageTipInfo.getText());
            }
            layoutSubtitle();
            List<PageButtonInfo> buttons = pageOffShelfInfo.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                mCurrentItem = buttons.get(0);
                mActionView.bindData(mCurrentItem);
            }

            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    private void layoutSubtitle() {
        // The subtitle starts 30 px below the title; its width is the layer width minus padding on
        // both sides, e.g. 1080 - 2 × 84 = 912.
        int offsetY = mTitleText.getBottom() + 30;
        int height = mSubtitleText.getMeasuredHeight();
        // The bounds are set twice: the first call gives the widget its width, and the height read
        // after it is used for the final bounds.
        mSubtitleText.setBounds(mPaddingX, offsetY, getWidth() - mPaddingX * 2, height);
        height = mSubtitleText.getMeasuredHeight();
        mSubtitleText.setBounds(mPaddingX, offsetY, getWidth() - mPaddingX * 2, height);
    }

    private void layoutTitle() {
        // The title's top is a quarter of the returned height, truncated; e.g. 2000 gives 500,
        // whatever the layer's own height.
        int offsetY = (int) (android.taobao.windvane.util.k.getScreenHeight() * 0.25);
        int height = mTitleText.getMeasuredHeight();
        mTitleText.setBounds(mPaddingX, offsetY, getWidth() - mPaddingX * 2, height);
    }

    @Override
    public void onClick(ColorBlock colorBlock, MarkInfo markInfo) {
        // Unlike the error page there is no network check or presenter call; the button only turns
        // the page.
        if (colorBlock == mActionView && getReader() != null) {
            getReader().turnNextPage();
        }
    }

}
