/*
 * A reader layer for loading pages that shows the chapter title above a centred loading prompt,
 * and hides itself on every other page. The constructor builds both widgets and registers for
 * reader parameter updates. onLayout places the loading prompt first, and the title is then laid
 * out from the prompt's top edge. updateData decides visibility and sets the title for each mark.
 * updateParams reapplies skin colours.
 */
package com.norveza.reader.extensions.loading;

import android.content.Context;
import android.view.Gravity;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.SimpleExtension;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageExtensionInfo;
import com.norveza.reader.extensions.view.PayTitleView;
import com.norveza.y4.R;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * Loading页的标题与加载提示view
 */
public class PayLoadingView extends ReaderLayer implements ParamsUpdatable {

    private final Context context;
    private final NorvezaReaderPresenter readerContext;
    private final BaseReaderPageInfoBuilder pageInfoProvider;
    private PayTitleView payTipView;
    private TextWidget loadingText;

    private int horizontalPadding;
    private int payTipMarginBottom;
    private int payButtonHeight;

    /**
     * Wraps a new layer in a SimpleExtension bound to the given reader.
     */
    public static Extension create(Reader reader, NorvezaReaderPresenter readerContext) {
        return SimpleExtension.create(reader,
                new PayLoadingView(reader, readerContext));
    }

    public PayLoadingView(final Reader readerModel, final NorvezaReaderPresenter readerContext) {
        super(readerModel);
        this.readerContext = readerContext;
        this.pageInfoProvider = readerContext.getReaderExtension();
        context = readerModel.getContext();
        initView();

        // Set after initView, but it is only read in onLayout and updateData.
        horizontalPadding = DeviceUtils.dip2px(context, 16.0F);

        // Lets the reader call updateParams when its parameters change.
        readerModel.registerParamObserver(this);
    }

    private void initView() {
        payButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.page_pay_button_height);
        payTipMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.page_pay_tip_margin_bottom_loading);

        payTipView = new PayTitleView(context, readerContext.getPageViewManager());
        payTipView.setTitleMarginBottom(ReaderUtils.getTextLineHeight(
                readerContext.getPageViewManager().getTitleTextSizePx()));
        addWidget(payTipView);

        loadingText = new TextWidget(context);
        loadingText.setText(context.getResources().getString(
                com.norveza.controller.main.R.string.reader_prompt_text_loading));
        loadingText.setTextColor(ReaderSkinResources.getColorC3());
        loadingText.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingText.setTextSize(16.0F);
        addWidget(loadingText);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The layer always covers the whole reader area, so getWidth and getHeight in onLayout
        // match the reader size.
        setBounds(0, 0, width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        // Positions are recomputed only when the layout has changed.
        if (!changed) {
            return;
        }
        // 加载提示放在按钮区域以上约三分之二高度处，标题在其上方
        int titleViewTop = (getHeight() - payButtonHeight) / 3 * 2 - payTipMarginBottom;

        loadingText.setBounds(0, titleViewTop,
                getWidth(), DisplayUtils.dip2px(context, 20.0F));
        // The title is anchored to the prompt's top, so the prompt's bounds must be set before
        // this line.
        int payTipViewTop = loadingText.getTop();
        payTipView.layoutInPage(horizontalPadding, payTipViewTop, getWidth());
    }

    @Override
    protected void updateData(final MarkInfo markInfo) {
        // Shown only when the mark is not composed and its chapter's draw type is a loading page.
        if (!markInfo.isComposed() && PageDrawTypeEnum
                .isLoadingPage(pageInfoProvider.getPageDrawType(markInfo.getChapterIndex()))) {

            PageExtensionInfo builder = pageInfoProvider.buildPageInfo(markInfo);
            payTipView.setText(builder.getTitle());

            // The title is laid out again with the same anchor as onLayout, because new text may
            // need different placement.
            int payTipViewTop = loadingText.getTop();
            payTipView.layoutInPage(horizontalPadding, payTipViewTop, getWidth());
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    @Override
    public void updateParams(final ReaderParams readerParams) {
        payTipView.updateParams(readerParams);
        // The colour is fetched again here so the prompt follows the current skin.
        loadingText.setTextColor(ReaderSkinResources.getColorC3());
    }

}
