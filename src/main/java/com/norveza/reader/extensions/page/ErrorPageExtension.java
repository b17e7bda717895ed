/*
 * Shows a full-page layer with a title, a tip and one action button for chapters whose draw type
 * counts as an error page, and hides itself on all other chapters. Each params update recomputes
 * the side padding, re-applies the theme to the three widgets and lays them out again. updateData
 * fills the widgets from the page info built for the current mark and remembers the first button.
 * A click on that button reloads the book data or jumps to the mark, and only does so while the
 * network is connected.
 */
package com.norveza.reader.extensions.page;

import android.content.Context;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.view.ReaderExtensionHolder;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.PageExtensionInfo;
import com.norveza.reader.extensions.view.CountdownPayButtonView;
import com.norveza.reader.extensions.view.PayTitleView;
import com.norveza.reader.extensions.view.VipHintView;

import java.util.List;

/**
 * 处理异常返回及网络错误返回结果页
 */
public class ErrorPageExtension extends ReaderLayer implements ParamsUpdatable, ColorBlock.ClickListener {

    private Context mContext;

    private NorvezaReaderPresenter mReaderPresenter;

    private CountdownPayButtonView mButtonView;

    private VipHintView mSubtitleView;

    private PayTitleView mTitleView;

    /**
     * Gives each chapter's draw type and the page info for a mark; it is taken from the presenter
     * once, in the constructor.
     */
    private final BaseReaderPageInfoBuilder mChapterInfoProvider;

    /**
     * Horizontal inset in px shared by all three widgets: 24 dp when the title mode is 1 (treated
     * as portrait), 88 dp otherwise.
     */
    private int mPaddingX;

    /**
     * First button of the last error page that was bound; onClick uses it to choose between
     * reloading and jumping.
     */
    private PageButtonInfo mCurrentItem;

    public static Extension create(Reader reader, NorvezaReaderPresenter payPresenter) {
        return new ReaderExtensionHolder(reader,
                new ErrorPageExtension(reader, payPresenter));
    }

    public ErrorPageExtension(Reader reader, NorvezaReaderPresenter readerPresenter) {
        super(reader);
        mContext = reader.getContext();
        mReaderPresenter = readerPresenter;
        mChapterInfoProvider = readerPresenter.getReaderExtension();
        reader.registerParamObserver(this);
        initView();
    }

    private void initView() {
        mTitleView = new PayTitleView(mContext, mReaderPresenter.getPageViewManager());
        mSubtitleView = new VipHintView(mContext);
        mButtonView = new CountdownPayButtonView(getReader());

        addWidget(mTitleView);
        addWidget(mSubtitleView);
        addWidget(mButtonView);

        mButtonView.setClickListener(this);
    }

    @Override
    public void updateParams(ReaderParams params) {
        if (isPortrait()) {
            mPaddingX = DeviceUtils.dip2px(mContext, 24);
        } else {
            mPaddingX = DeviceUtils.dip2px(mContext, 88);
        }
        mTitleView.updateParams(params);
        mSubtitleView.updateTheme();
        mButtonView.applyTheme();
        // A new padding moves every widget, so the layout is redone after each params update.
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
        // When the bounds have not changed, the positions from the last pass still hold.
        if (!changed) {
            return;
        }
        layoutViews();
    }

    private void layoutViews() {
        float paddingPercent = 3 / 8f;
        // Divides the space left above the button by 1 + 3/8; e.g. height 2200 and button height
        // 160 give 2040 / 1.375 = 1483 (truncated), used as the button's top.
        int buttonPadding = (int) ((getHeight() - mButtonView.getButtonHeight()) / (paddingPercent + 1));

        // The order matters: the subtitle is placed above the button's top and the title above the
        // subtitle's top, so each must follow the one it hangs from.
        mButtonView.layoutIn(mPaddingX, buttonPadding, getWidth());
        mSubtitleView.layoutAtBottom(mPaddingX, mButtonView.getTop(), getWidth());
        mTitleView.layoutInPage(mPaddingX, mSubtitleView.getTop(), getWidth());
    }

    @Override
    protected void updateData(MarkInfo markInfo) {
        PageDrawTypeEnum bookDrawType = mChapterInfoProvider.getPageDrawType(markInfo.getChapterIndex());

        if (PageDrawTypeEnum.isErrorPage(bookDrawType)) {
            PageExtensionInfo pagePayInfo = mChapterInfoProvider.buildPageInfo(markInfo);
            mTitleView.setText(pagePayInfo.getTitle());
            // The new title text may wrap to a different height, so the title is placed again
            // against the subtitle's current top.
            mTitleView.layoutInPage(mPaddingX, mSubtitleView.getTop(), getWidth());
            mSubtitleView.bindData(pagePayInfo.getTipInfo());
            List<PageButtonInfo> buttons = pagePayInfo.getButtons();
            // Only the first button is bound, and only that one is handled by onClick.
            if (buttons != null && !buttons.isEmpty()) {
                mCurrentItem = buttons.get(0);
                mButtonView.bindData(mCurrentItem);
            }

            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    @Override
    public void onClick(ColorBlock colorBlock, MarkInfo markInfo) {
        if (colorBlock == mButtonView) {
            // With no connection a toast is shown and neither reload nor jump runs, whatever the
            // button is.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastHelper.showShortToast(mContext.getResources().getString(R.string.net_error));
            } else if (mCurrentItem == null) {
                return;
            } else if (mCurrentItem.isErrorBtn()) {
                // The true flag and the mark go to the presenter to load the book data again; any
                // button that is not an error button jumps to the mark instead, and does nothing
                // when the mark is null.
                mReaderPresenter.requestBookData(true, markInfo);
            } else {
                if (markInfo != null) {
                    mReaderPresenter.jumpToMark(markInfo);
                }
            }
        }
    }

}
