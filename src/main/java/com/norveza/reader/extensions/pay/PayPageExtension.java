/*
 * Shows the purchase panel on a chapter's pay page and routes its taps to payment actions. For a
 * pay page, updateData builds a PageExtensionInfo, creates or hides each widget as needed and
 * calls layoutButtons, which stacks the buttons downward and hands the first button's top to
 * layoutFooterViews, which stacks the other widgets upward from it and sizes the background
 * container beneath them. updateParams resets the side margin and re-themes the created widgets
 * whenever reader parameters change. Taps land in onClick, which calls the PayActionHandler, a
 * router or the unlock manager and records click events, while each newly created page triggers
 * exposure events through reportExposure.
 */
package com.norveza.reader.extensions.pay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderListener;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.view.BackgroundLayer;
import com.bravadex.android.readsdk.extension.view.ReaderExtensionHolder;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.Widget;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.android.reader.page.PageMetrics;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.buypay.PayActionHandler;
import com.norveza.reader.buypay.novel.NovelReadPayHandler;
import com.norveza.reader.unlock.ReadUnlockChapterManager;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.CheckboxItem;
import com.norveza.reader.extensions.PageBtnTypeEnum;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.PageExtensionInfo;
import com.norveza.reader.extensions.PageTipInfo;
import com.norveza.reader.extensions.PageViewFactory;
import com.norveza.reader.extensions.view.AutoBuyCheckView;
import com.norveza.reader.extensions.view.CountdownPayButtonView;
import com.norveza.reader.extensions.view.MonthOpenView;
import com.norveza.reader.extensions.view.PayItemView;
import com.norveza.reader.extensions.view.PayTitleView;
import com.norveza.reader.extensions.view.PriceBalanceView;
import com.norveza.reader.extensions.view.VipHintView;
import com.norveza.reader.extensions.view.footer.ReadPageFooterView;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.R;
import com.norveza.y4.skin.ReaderSkinResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 付费页面扩展层
 */
public class PayPageExtension extends ReaderLayer implements
        ParamsUpdatable, ColorBlock.ClickListener,
        PageDrawerListener {

    private Context mContext;
    private Reader mReader;
    private ReaderPresenter readerData;

    private PageMetrics pageProvider;
    private BaseReaderPageInfoBuilder payDataProvider;
    private PayActionHandler payActionHandler;

    private int horizontalMargin;
    private PayTitleView titleView;

    /**
     * Set by bindButton to the button flagged as main, but only when that view is a
     * CountdownPayButtonView; cleared at the start of every updateButtons pass with a non-empty
     * list.
     */
    private CountdownPayButtonView mainButton;
    /**
     * Button widgets in the sorted order of their PageButtonInfo list; view i is bound to item i,
     * which isButtonTypeChanged relies on when deciding whether the views can be reused.
     */
    private List<PayItemView> payButtons;
    private int itemSpacing;

    private PriceBalanceView priceView;
    private int priceViewHeight;

    private VipHintView bannerView;

    private ColorBlock dashLineView;
    private int dashLineHeight;

    private AutoBuyCheckView autoPayView;
    private int autoPayViewHeight;
    private int gapSize;

    private PageShadowView shadowView;
    private int shadowSpacing;
    private int shadowHeight;

    private ReadPageFooterView footerView;
    private int footerSpacing;
    private int footerHeight;
    /**
     * Background block created eagerly in initView, unlike the other panel widgets, so
     * layoutFooterViews can size it without a null check; it spans from the top of the stacked
     * panel down to the page bottom.
     */
    private Widget footerContainer;

    /**
     * Fires exposure tracking each time the reader creates a page; registered in the constructor
     * and unregistered in onDestroy.
     */
    private ReaderListener readerCallback = new EmptyReadListener() {
        @Override
        public void onPageCreated() {
            super.onPageCreated();
            reportExposure();
        }
    };


    private PayPageExtension(Reader reader, ReaderPresenter readerData) {
        super(reader);
        mReader = reader;
        mReader.registerCallback(readerCallback);
        mContext = mReader.getContext();
        this.readerData = readerData;
        pageProvider = readerData.getPageViewManager();
        payDataProvider = readerData.getReaderExtension();
        payActionHandler = readerData.getPayController();

        // initView runs before the observers are registered so the pixel sizes and footerContainer
        // exist before any layout pass can use them.
        initView();

        mReader.registerParamObserver(this);
        // Applied once right away so horizontalMargin is set before the first layout instead of
        // staying zero until the next parameter change.
        updateParams(mReader.getRenderParams());
        mReader.registerPaginateStrategyObserver(this);
    }

    public static Extension create(Reader reader, ReaderPresenter readerData) {
        PayPageExtension pageExtension = new PayPageExtension(reader, readerData);
        // The reader receives the layer wrapped in a ReaderExtensionHolder; callers never get the
        // PayPageExtension itself.
        return new ReaderExtensionHolder(reader, pageExtension);
    }

    private void initView() {
        gapSize = DeviceUtils.dip2px(mContext, 14);
        autoPayViewHeight = DeviceUtils.dip2px(mContext, 22);
        priceViewHeight = DeviceUtils.dip2px(mContext, 18);
        itemSpacing = DeviceUtils.dip2px(mContext, 10);

        shadowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pre_read_shadow_height_vertical);
        shadowSpacing = DeviceUtils.dip2px(mContext, 22);

        footerHeight = DeviceUtils.dip2px(mContext, 16);
        footerSpacing = DeviceUtils.dip2px(mContext, 22);

        dashLineHeight = DeviceUtils.dip2px(mContext, 1);

        ColorBlock backgroundBlock = new ColorBlock(mContext);
        footerContainer = new BackgroundLayer(backgroundBlock, mReader);
        addWidget(footerContainer);
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
        // Vertical mode uses a 24 dp side margin and any other title mode 88 dp; the buttons start
        // at this margin and the views stacked above them take the page width minus this margin on
        // each side.
        if (isVerticalMode()) {
            horizontalMargin = DeviceUtils.dip2px(mContext, 24);
        } else {
            horizontalMargin = DeviceUtils.dip2px(mContext, 88);
        }

        // Widgets are created lazily in updateData, so any of them may still be null here and each
        // is re-themed only once it exists.
        if (titleView != null) {
            titleView.updateParams(readerParams);
        }

        if (payButtons != null && !payButtons.isEmpty()) {
            for (PayItemView btn : payButtons) {
                btn.applyTheme();
            }
        }

        if (bannerView != null) {
            bannerView.updateTheme();
        }

        if (priceView != null) {
            priceView.updateParams(readerParams);
        }

        if (autoPayView != null) {
            autoPayView.applyTheme();
        }

        if (footerView != null) {
            footerView.applyTheme();
        }
        applyDashLineSkin();
    }

    /**
     * 虚线分隔线皮肤
     */
    private void applyDashLineSkin() {
        // Tints the dash drawable with the current mask colour; it also runs when the dash line is
        // first created, since updateParams may have run before the line existed.
        if (dashLineView != null) {
            Resources res = mContext.getResources();
            Drawable line = res.getDrawable(com.norveza.controller.main.R.drawable.shape_dash_line);
            int color = ReaderSkinResources.getMaskColor(false);
            line = TintUtils.tint(line, color);
            dashLineView.setBackground(line);
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // The height comes from the paginate strategy's page height rather than from h, so the
        // layer spans exactly one page.
        int pageH = mReader.getPaginateStrategy().getPageHeight();
        setBounds(0, 0, w, pageH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Buttons are repositioned here only when the bounds change; updateData calls
        // layoutButtons itself after content changes.
        if (!changed) {
            return;
        }

        layoutButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReader != null) {
            mReader.unregisterCallback(readerCallback);
        }
    }

    /**
     * Title mode 1 counts as vertical mode; it selects the 24 dp margin, the bottom-anchored
     * button layout and the pre-read shadow.
     */
    private boolean isVerticalMode() {
        return mReader.getRenderParams().getTitleMode() == 1;
    }

    private void layoutButtons() {
        if (payButtons == null || payButtons.isEmpty()) {
            return;
        }
        // Type 2 is scroll mode, where the available height is the render params' page height
        // instead of this layer's own height.
        final int pageType = mReader.getPaginateStrategy().getType();
        boolean isScrollMode = pageType == 2;
        int maxHeight = isScrollMode ? mReader.getRenderParams().getPageHeight() : getHeight();
        int top;
        if (isVerticalMode()) {
            // In vertical mode the buttons are bottom-aligned: room for at least two rows of
            // button height plus itemSpacing is reserved above a 62 dp bottom strip. With 1000 px
            // available, one 44 px button, 10 px spacing and a 124 px strip, paddingTop is 2 * 54
            // = 108, so top = 1000 - 108 - 124 = 768.
            int pageBottomHeight = dp2px(62);
            //如果只有一个按钮，那么就按照两个按钮的位置显示
            int paddingTop = Math.max(2, payButtons.size()) *(payButtons.get(0).getButtonHeight() + itemSpacing);
            top = maxHeight - paddingTop - pageBottomHeight;
        } else {
            // Otherwise the first button sits about 61.5% of the way down the remaining height:
            // (1000 - 44) / 1.625 = 588.3, truncated to 588.
            int buttonHeight = payButtons.get(0).getButtonHeight();
            float p = 1.625F;
            top = (int) ((maxHeight - buttonHeight) / p);
        }

        if (isScrollMode) {
            // In scroll mode the start moves up by the left content padding and the horizontal
            // padding, each converted with dp2px.
            top -= dp2px(mReader.getRenderParams().getContentPaddingLeft()) + dp2px(mReader.getRenderParams().getHorizontalPadding());
        }

        for (int i = 0; i < payButtons.size(); i++) {
            PayItemView buttonView = payButtons.get(i);
            // With more than three buttons, a last button of type 1 that is not also the first is
            // reset before it is laid out.
            if (payButtons.size() > 3) {
                boolean isFirstIndex = i == 0;
                boolean isLastIndex = i == payButtons.size() - 1;
                if (!isFirstIndex && isLastIndex && buttonView.getButtonType() == 1) {
                    buttonView.reset();
                }
            }
            buttonView.layoutIn(
                    horizontalMargin,
                    top,
                    getWidth());
            // Buttons stack downward, each starting its own height plus itemSpacing below the
            // previous one.
            top += buttonView.getHeight() + itemSpacing;
        }

        PayItemView firstButton = payButtons.get(0);
        if (firstButton != null) {
            // The first button's top is the anchor from which every other panel view is stacked
            // upward.
            layoutFooterViews(firstButton.getTop());
        }
    }

    /**
     * 以首个按钮的顶部为基准，自下而上依次排布按钮上方的各个视图
     */
    private void layoutFooterViews(int top) {
        ReaderParams renderParams = getReader().getRenderParams();
        // minTop is the highest position the background container may take: the horizontal padding
        // plus the left content padding, converted from dp.
        int minTop = DeviceUtils.dip2px(mContext, renderParams.getHorizontalPadding() + renderParams.getContentPaddingLeft());
        int totalOffset = 0;

        // totalOffset accumulates the height stacked so far above top; each later visible view is
        // placed at top minus the running total.
        if (footerView != null && footerView.isVisible()) {
            int contentHeight = footerHeight + footerSpacing;
            int contentWidth = getWidth() - horizontalMargin * 2;
            footerView.setBounds(horizontalMargin, top - contentHeight, contentWidth, footerHeight);
            totalOffset = contentHeight;
        }

        // The auto-buy row's top is measured from top alone, autoPayViewHeight + gapSize above it,
        // and that amount is added to totalOffset.
        if (autoPayView != null && autoPayView.isVisible()) {
            int contentHeight = autoPayViewHeight + gapSize;
            totalOffset += contentHeight;
            autoPayView.setBounds(horizontalMargin, top - contentHeight, getWidth() - horizontalMargin * 2, autoPayViewHeight);
        }

        // Worked case in dp with the auto-buy row, dash line and price visible and no footer: the
        // row sits at top - 36 (22 + 14), the line at top - 51 (36 + 14 + 1) and the price at top
        // - 83 (51 + 14 + 18).
        if (dashLineView != null && dashLineView.isVisible()) {
            totalOffset += gapSize + dashLineHeight;
            dashLineView.setBounds(horizontalMargin, top - totalOffset, getWidth() - horizontalMargin * 2, dashLineHeight);
        }

        if (priceView != null && priceView.isVisible()) {
            totalOffset += gapSize + priceViewHeight;
            priceView.setBounds(horizontalMargin, top - totalOffset, getWidth() - horizontalMargin * 2, priceViewHeight);
        }

        // Banner and title each receive the current stack top and then add their own height to
        // totalOffset, so every later view lands above them.
        if (bannerView != null && bannerView.isVisible()) {
            bannerView.layoutAtBottom(horizontalMargin, top - totalOffset, getWidth());
            totalOffset += bannerView.getTotalHeight();
        }

        if (titleView != null && titleView.isVisible()) {
            int titleHeight = titleView.getTitleAreaHeight();
            titleView.layoutInPage(horizontalMargin, top - totalOffset, getWidth());
            totalOffset += titleHeight;
        }

        // The shadow ends shadowSpacing above the stacked views and only shadowSpacing is added to
        // totalOffset, so the container's top lands exactly on the shadow's bottom edge.
        if (shadowView != null && shadowView.isVisible()) {
            int shadowTop = top - totalOffset - shadowHeight - shadowSpacing;
            shadowView.setBounds(0, shadowTop, getWidth(), shadowHeight);
            totalOffset += shadowSpacing;
        }

        // Clamped to minTop so a tall panel never pushes the background container above the top
        // padding.
        int paddingBottom = Math.max(top - totalOffset, minTop);

        boolean isScrollMode = mReader.getPaginateStrategy().getType() == 2;
        int adjustedContentHeight = getHeight() - paddingBottom;
        // 非滚动模式下 contentHeight 需要减去底部的padding
        if (!isScrollMode) {
            adjustedContentHeight -= DeviceUtils.dip2px(mContext, mReader.getRenderParams().getContentPaddingRight());
        }
        // setBounds is passed left, top, width and height here as everywhere in this layer; the
        // container reaches from paddingBottom to the page bottom, less the bottom padding outside
        // scroll mode.
        footerContainer.setBounds(0, paddingBottom, getWidth(), adjustedContentHeight);
    }

    @Override
    protected void updateData(MarkInfo curChapterMarkInfo) {
        // Only chapters whose draw type is a pay page show the layer; any other chapter just hides
        // it, leaving created widgets in place.
        if (PageDrawTypeEnum.isPayPage(payDataProvider.getPageDrawType(curChapterMarkInfo.getChapterIndex()))) {
            PageExtensionInfo extensionInfo = payDataProvider.buildPageInfo(curChapterMarkInfo);
            // Views are updated before layoutButtons so the layout sees their new visibility; the
            // direct call is needed because onLayout skips passes where the bounds did not change.
            updateTitleView(extensionInfo);
            updateBannerView(extensionInfo);
            updateButtons(extensionInfo);
            updatePriceView(extensionInfo);
            updateDashLineView(extensionInfo);
            updateAutoPayView(extensionInfo);
            updateShadowView(extensionInfo);
            layoutButtons();
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    private void updateBannerView(PageExtensionInfo extensionInfo) {
        PageTipInfo tipInfo = extensionInfo.getTipInfo();
        if (tipInfo != null) {
            if (bannerView == null) {
                // Created on first need under this object's lock, with the null test repeated
                // inside it; later pay pages reuse the same widget and only toggle its visibility.
                synchronized (this) {
                    if (bannerView == null) {
                        bannerView = new VipHintView(mContext);
                        bannerView.setReaderHost(readerData);
                        addWidget(bannerView);
                    }
                }
            }
            bannerView.bindData(tipInfo);
            bannerView.setVisible(true);
        } else if (bannerView != null) {
            // A page without tip info hides the banner rather than removing it.
            bannerView.setVisible(false);
        }
    }

    private void updateDashLineView(PageExtensionInfo extensionInfo) {
        // Dash line and price view both follow isShowBuyPanel, so within one updateData they
        // appear or hide together.
        if (extensionInfo.isShowBuyPanel()) {
            if (dashLineView == null) {
                synchronized (this) {
                    if (dashLineView == null) {
                        dashLineView = new ColorBlock(mContext);
                        applyDashLineSkin();
                        addWidget(dashLineView);
                    }
                }
            }
            dashLineView.setVisible(true);
        } else if (dashLineView != null) {
            dashLineView.setVisible(false);
        }
    }

    private void updatePriceView(PageExtensionInfo extensionInfo) {
        if (extensionInfo.isShowBuyPanel()) {
            if (priceView == null) {
                synchronized (this) {
                    if (priceView == null) {
                        priceView = new PriceBalanceView(mContext);
                        addWidget(priceView);
                    }
                }
            }
            // Price, balance and bean total are pushed on every update, so a balance change shows
            // on the next updateData.
            priceView.setPriceInfo(extensionInfo.getPrice(), extensionInfo.getBalance(), extensionInfo.getBeanTotal());
            priceView.setVisible(true);
        } else if (priceView != null) {
            priceView.setVisible(false);
        }
    }

    private void updateTitleView(PageExtensionInfo extensionInfo) {
        // The title shows on every pay page except a vertical-mode pre-read page, where
        // updateShadowView shows the shadow instead; the two conditions are exact opposites.
        if (!showPreReadShadow(extensionInfo)) {
            if (titleView == null) {
                synchronized (this) {
                    if (titleView == null) {
                        titleView = new PayTitleView(mContext, pageProvider);
                        addWidget(titleView);
                    }
                }
            }
            String title = extensionInfo.getTitle();
            titleView.setText(title);
            titleView.setVisible(true);
        } else if (titleView != null) {
            titleView.setVisible(false);
        }
    }

    /**
     * 竖排模式下的预读页：显示阴影，不显示标题
     */
    private boolean showPreReadShadow(PageExtensionInfo extensionInfo) {
        return extensionInfo.isPreRead() && isVerticalMode();
    }

    private void updateShadowView(PageExtensionInfo extensionInfo) {
        if (showPreReadShadow(extensionInfo)) {
            if (shadowView == null) {
                synchronized (this) {
                    if (shadowView == null) {
                        shadowView = new PageShadowView(getReader());
                        addWidget(shadowView);
                    }
                }
            }
            shadowView.setVisible(true);
        } else if (shadowView != null) {
            shadowView.setVisible(false);
        }
    }

    private void updateButtons(PageExtensionInfo extensionInfo) {
        List<PageButtonInfo> buttonList = extensionInfo.getButtons();
        if (buttonList != null && !buttonList.isEmpty()) {
            // The page info's own list is sorted in place, and that order is what views are
            // matched against by index. A null or empty list leaves the existing buttons and
            // mainButton untouched.
            Collections.sort(buttonList, new PageButtonInfo.ButtonComparator());
            // Cleared so bindButton can pick the current main button again during this pass.
            mainButton = null;
            List<PayItemView> payButtons = this.payButtons;
            // Views are recreated only when the count or any position's type differs; otherwise
            // each view is rebound to the item at its index.
            if (isButtonTypeChanged(buttonList, payButtons)) {
                this.payButtons = createButtonViews(buttonList, payButtons);
            } else {
                for (int i = 0; i < buttonList.size(); i++) {
                    bindButton(payButtons.get(i), buttonList.get(i));
                }
            }
        }
    }

    private boolean isButtonTypeChanged(List<PageButtonInfo> buttonList, List<PayItemView> buttonViews) {
        // A missing list on either side counts as changed, which forces creation on the first pay
        // page while payButtons is still null.
        if (buttonList == null || buttonViews == null) {
            return true;
        }
        if (buttonList.size() != buttonViews.size()) {
            return true;
        }
        for (int i = 0; i < buttonList.size(); i++) {
            if (buttonViews.get(i).getButtonType() != buttonList.get(i).getViewType()) {
                return true;
            }
        }
        return false;
    }

    private List<PayItemView> createButtonViews(List<PageButtonInfo> buttonList, List<PayItemView> oldViews) {
        // Old views are removed from the layer before the new ones are added, so replaced buttons
        // stop being drawn.
        if (oldViews != null && !oldViews.isEmpty()) {
            for (PayItemView oldView : oldViews) {
                removeWidget(oldView.asView());
            }
        }
        List<PayItemView> newViews = new ArrayList<>();
        for (int i = 0; i < buttonList.size(); i++) {
            PageButtonInfo buttonInfo = buttonList.get(i);
            PayItemView buttonView = PageViewFactory.createPageView(mReader, buttonInfo);
            bindButton(buttonView, buttonInfo);
            addWidget(buttonView.asView());
            // Taps on every button come back to onClick on this layer.
            buttonView.setPayClickListener(this);
            newViews.add(buttonView);
        }
        return newViews;
    }

    private void bindButton(PayItemView buttonView, PageButtonInfo buttonInfo) {
        // Only a CountdownPayButtonView can become mainButton; a main button of another view type
        // is bound but not recorded.
        if (buttonInfo.isMainButton() && buttonView instanceof CountdownPayButtonView) {
            mainButton = (CountdownPayButtonView) buttonView;
        }
        buttonView.bindData(buttonInfo);
    }

    private void updateAutoPayView(PageExtensionInfo extensionInfo) {
        CheckboxItem checkboxItem = extensionInfo.getPrivilege();
        if (checkboxItem != null) {
            if (autoPayView == null) {
                synchronized (this) {
                    if (autoPayView == null) {
                        autoPayView = new AutoBuyCheckView(mContext);
                        autoPayView.applyTheme();
                        addWidget(autoPayView);
                        // The cast selects the ColorBlock click listener role, so taps on the
                        // checkbox reach onClick with the auto-buy view as the source.
                        autoPayView.setClickListener((ColorBlock.ClickListener) this);
                    }
                }
            }
            autoPayView.updateCheckState(checkboxItem);
            autoPayView.setVisible(true);
        } else if (autoPayView != null) {
            autoPayView.setVisible(false);
        }
    }

    @Override
    public void onClick(ColorBlock view, MarkInfo markInfo) {
        // Taps without a mark are ignored; the mark is later attached to the button info so the
        // pay handler receives the page that was tapped.
        if (markInfo == null) {
            return;
        }
        String bookId;
        if (readerData != null && readerData.getBookInfo() != null) {
            bookId = readerData.getBookInfo().getBookId();
        } else {
            bookId = "";
        }
        // book_id is added only when non-empty; missing book info yields an empty id and the key
        // is left out.
        Map<String, String> params = new HashMap<>(16);
        if (!TextUtils.isEmpty(bookId)) {
            params.put("book_id", bookId);
        }
        if (view instanceof CountdownPayButtonView) {
            // The button's PageButtonInfo travels in the view tag; a missing tag, a missing
            // handler or a null button type ends the tap without any handler call or tracking.
            PageButtonInfo buttonInfo = (PageButtonInfo) view.getTag();
            if (payActionHandler != null && buttonInfo != null) {
                buttonInfo.setMarkInfo(markInfo);
                PageBtnTypeEnum btnType = buttonInfo.getBtnType();
                if (btnType == null) {
                    return;
                }
                params.put("button_name", buttonInfo.getBtnText());
                // Each purchase type maps to one handler call and all record charge_button_click
                // with button_name; the direct-pay and discount types share onRequestDirectPay, ad
                // unlock goes to ReadUnlockChapterManager, and unlisted types do nothing.
                switch (btnType) {
                    case PAY_ALL_BOOK_WITH_DOUTICKET:
                    case PAY_ALL_BOOK_WITH_BALANCE:
                        payActionHandler.onDirectBuyAllClick(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    case PAY_RECHARGE_AND_BUY_BOOK:
                        payActionHandler.onBuyBookClick(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    case PAY_CHAPTER_WITH_CHAPTER_COUPON:
                    case PAY_CHAPTER_WITH_DOUTICKET:
                    case PAY_CHAPTER_WITH_BALANCE:
                        payActionHandler.onBuyChapterClick(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    case PAY_RECHARGE_AND_BUY_CHAPTER:
                        payActionHandler.onDirectBuyChapterClick(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    case PAY_BATCH_BUY_CHAPTER:
                        payActionHandler.onBuyCouponClick(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    case PAY_RDO_BUY:
                        payActionHandler.onRequestDirectPay(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    case PAY_ALLBOOK_DISCOUNT_BUY:
                        payActionHandler.onRequestDirectPay(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    case PAY_AD_UNLOCK_CHAPTER:
                        ReadUnlockChapterManager.getInstance().startUnlock(buttonInfo);
                        trackClick(params, "charge_button_click");
                        break;
                    default:
                        break;
                }
            }
        } else if (view instanceof MonthOpenView) {
            // A configured VIP route is opened through the router and tracked with the resource
            // fields; otherwise the handler's buyVip runs, tracked without them, and with no
            // handler nothing happens.
            ReaderOperateData readerBuyVip = ReaderOperationPresenter.INSTANCE.getReaderBuyVip();
            if (readerBuyVip != null && !TextUtils.isEmpty(readerBuyVip.getRouteUrl())) {
                SqRouter.create().openUrl(readerBuyVip.getRouteUrl());
                params.put("resource_name", "NorvezaReadPayPageButton");
                params.put("module_id", readerBuyVip.getModuleId());
                params.put("provider", "render");
                trackClick(params, "charge_buy_vip_member");
            } else if (payActionHandler != null) {
                payActionHandler.buyVip(markInfo);
                trackClick(params, "charge_buy_vip_member");
            }
        } else if (view == autoPayView) {
            // Requires payActionHandler to be a NovelReadPayHandler; any other implementation
            // throws ClassCastException here.
            if (payActionHandler != null) {
                ((NovelReadPayHandler) payActionHandler).setAutoBuyEnabled(autoPayView.isChecked());
                // The switch param is "off" when isChecked returns true and "on" otherwise.
                params.put("switch", autoPayView.isChecked() ? "off" : "on");
                trackClick(params, "charge_autopay_switch");
            }
        }
    }

    @Override
    public void setPosition(PageDrawer drawer) {
        // Each drawer position update restores full-page height while keeping the current width.
        setBounds(0, 0, getWidth(), mReader.getPaginateStrategy().getPageHeight());
    }

    private void trackClick(Map<String, String> params, String action) {
        // An empty action is dropped; otherwise the event gets the read page ids, the charge SPM
        // and the current network type before the caller's params are merged in.
        if (!TextUtils.isEmpty(action)) {
            TrackerManager.TrackerEvent event = new TrackerManager.ClickEvent();
            event.setPageId("page_read").setSpm(TrackerIds.PAGE_READ_SPM + ".charge.0").setSpmCnt(TrackerIds.PAGE_READ_SPM)
                    .setActionId(action).prepare()
                    .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getAppContext()));
            if (params != null && !params.isEmpty()) {
                event.putAll(params);
            }
            TrackerManager.getInstance().track(event);
        }
    }

    /**
     * 付费页按钮曝光打点
     */
    private void reportExposure() {
        MarkInfo markInfo;
        // The mark comes from the page currently shown; with no reader or no page canvas nothing
        // is reported.
        if (mReader != null && mReader.getReadController().getCurrentPageCanvas() != null) {
            markInfo = mReader.getReadController().getCurrentPageCanvas().getMarkInfo();
        } else {
            markInfo = null;
        }
        if (markInfo == null) {
            return;
        }
        // The page info is rebuilt here instead of reusing what updateData built, so exposure
        // reflects the data at the moment the page is created.
        if (payDataProvider != null && PageDrawTypeEnum.isPayPage(payDataProvider.getPageDrawType(markInfo.getChapterIndex()))) {
            PageExtensionInfo extensionInfo = payDataProvider.buildPageInfo(markInfo);
            if (extensionInfo != null) {
                String bookId = null;
                if (readerData != null) {
                    ReadBookInfo bookInfo = readerData.getBookInfo();
                    if (bookInfo != null) {
                        bookId = bookInfo.getBookId();
                    }
                }
                List<PageButtonInfo> buttonList = extensionInfo.getButtons();
                if (buttonList != null && !buttonList.isEmpty()) {
                    for (PageButtonInfo buttonInfo : buttonList) {
                        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
                        event.setPageId("page_read").setSpmCnt(TrackerIds.PAGE_READ_SPM).setActionId("page_read_charge_button_expo").prepare();
                        if (!TextUtils.isEmpty(bookId)) {
                            event.putParam("book_id", bookId);
                        }
                        // Buttons of view type 2 get the VIP resource fields, and only when a VIP
                        // route is configured, the same fields onClick adds for a routed VIP tap.
                        if (buttonInfo.getViewType() == 2) {
                            ReaderOperateData readerBuyVip = ReaderOperationPresenter.INSTANCE.getReaderBuyVip();
                            if (readerBuyVip != null && !TextUtils.isEmpty(readerBuyVip.getRouteUrl())) {
                                event.putParam("resource_name", "NorvezaReadPayPageButton");
                                event.putParam("module_id", readerBuyVip.getModuleId());
                                event.putParam("provider", "render");
                            }
                        }
                        event.putParam("button_name", buttonInfo.getBtnText());
                        // One track call is made per button, each with its own event object.
                        TrackerManager.getInstance().track(event);
                    }
                }
            }
        }
    }
}
