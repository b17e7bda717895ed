/*
 * Draws an ad page inside the reader as a StatusItem whose children are created and added once in
 * init: frame, ad image, description, member banners, tip and continue texts, chapter title and
 * countdown. Ads come from a FeedAdCache keyed by MarkInfo, either at once through
 * refreshAdWithInfo or later through onAsyncGetThirdAdData. updateMarkAd then lays out content
 * with an AdLayoutDelegate chosen by ad mode, sets click listeners and copies the delegate's sizes
 * into a ReaderLayoutParams cached for the mark. Skin changes replay the last mark and ad. Clicks
 * go either to the AdPanel passed to addChild or to a route URL opened by SqRouter.
 */
package com.norveza.reader.extensions.view.ad.layout;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.view.BackgroundLayer;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.controller.main.R;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.ad.ReaderAdMarkRefresher;
import com.norveza.reader.extensions.view.ad.AdPanel;
import com.norveza.reader.extensions.view.feedad.FeedAdCache;
import com.norveza.router.SqRouter;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.skin.ReaderSkinResources;
import com.norveza.y4.skin.SkinHelper;
import com.norveza.y4.view.AutoPageTurningMode;

import java.util.List;

public class ReaderAdView extends StatusItem implements ColorBlock.ClickListener, ISkinView, FeedAdCache.AsyncAdListener {

    private Context mContext;
    private ColorBlock outerFrame;
    private TextWidget chapterTitleView, adTipView, continueReadView;
    private AdAppendBottomView vipBannerView;
    private AdTitleView verticalVipView;
    private AdDescView bottomView;
    private AdFeedBackgroundView verticalBottomView;
    private ReadAdView adImageView;
    private CountdownView countdownView;
    /**
     * Pixel values set in init from 15dp, 6dp and 8dp; the layout delegates read them through the
     * package getters.
     */
    private int sidePadding;
    private int verticalGap;
    private int bottomGap;
    private BackgroundLayer adFrameWrapper;
    /**
     * The last mark and ad passed to updateMarkAd, nulls included; onThemeUpdate replays exactly
     * this pair.
     */
    private MarkInfo mMarkInfo;
    /**
     * Schedules a refresh of a mark from an ad's expiry time.
     */
    private ReaderAdMarkRefresher markAdController;
    private Reader mReader;
    private NorvezaReaderPresenter mReaderPresenter;
    /**
     * Holds ads and page layout params per mark. This view is its listener, so late third-party
     * ads come back to onAsyncGetThirdAdData.
     */
    private FeedAdCache adInfoProvider;
    private AdPanel adListener;
    /**
     * Replaced on every layoutAdContent call. The margin getters read from it and return 0 before
     * the first layout.
     */
    private AdLayoutDelegate adLayoutStrategy;
    private NativeAdDataWrapper currentAd;
    /**
     * Pixel insets recomputed in every layoutAdContent from the reader's render params, for the
     * delegates to read.
     */
    private int topOffset;
    private int bottomOffset;

    /**
     * init must run before refreshSkin, because refreshSkin colours the widgets that init creates.
     */
    public ReaderAdView(Reader reader, NorvezaReaderPresenter mReaderPresenter) {
        super(reader.getContext());
        mReader = reader;
        markAdController = new ReaderAdMarkRefresher(reader, this);
        mContext = reader.getContext();
        this.mReaderPresenter = mReaderPresenter;
        adInfoProvider = new FeedAdCache(mReaderPresenter, this);
        init();
        refreshSkin();
        SkinChangeUtil.registerSkinListener(this);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    public void onThemeUpdate() {
        // Replays the last ad so the layout and bound views take the new theme. With nothing
        // stored yet, updateMarkAd only records the nulls and returns.
        updateMarkAd(mMarkInfo, currentAd);
    }

    private void init() {
        chapterTitleView = new TextWidget(mContext);
        vipBannerView = new AdAppendBottomView(mContext);
        verticalVipView = new AdTitleView(mContext);
        outerFrame = new ImageWidget(mContext);
        adImageView = new ReadAdView(mReader);
        bottomView = new AdDescView(mReader);
        verticalBottomView = new AdFeedBackgroundView(mReader);

        adTipView = new TextWidget(mContext);
        continueReadView = new TextWidget(mContext);
        countdownView = new CountdownView(mReader);
        // The countdown and a plain ColorBlock frame are each wrapped in a BackgroundLayer. Only
        // the frame wrapper is kept, so onLayout can size it.
        BackgroundLayer countdownViewHolder = new BackgroundLayer(countdownView, mReader);
        ColorBlock adFrame = new ColorBlock(mContext);
        adFrameWrapper = new BackgroundLayer(adFrame, mReader);
        chapterTitleView.setDescription("章节标题");
        vipBannerView.setDescription("开通会员免广告View");
        verticalVipView.setDescription("竖版开通会员免广告View");
        outerFrame.setDescription("广告的外围框");
        adImageView.setDescription("广告视图:图片或者视频图片");
        bottomView.setDescription("广告视图底部View");

        verticalBottomView.setDescription("竖版广告视图底部View");
        adTipView.setDescription("广告底部提示View");
        continueReadView.setDescription("广告底部View：点击/滑动可继续阅读");
        countdownView.setDescription("倒计时相关View");

        chapterTitleView.setTextSize(28);
        chapterTitleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        chapterTitleView.setMaxLines(2);
        chapterTitleView.setSingleLine(false);
        adTipView.setTextSize(12);
        continueReadView.setTextSize(13);
        // Converted with the application context, so these fields hold pixels, not dp.
        sidePadding = dp2Px(15);
        verticalGap = dp2Px(6);
        bottomGap = dp2Px(8);

        // Every child is added here once; later code only changes bounds, visibility and content.
        addWidget(adFrameWrapper);
        addWidget(chapterTitleView);
        addWidget(vipBannerView);
        addWidget(outerFrame);
        addWidget(adImageView);
        addWidget(bottomView);
        addWidget(verticalBottomView);
        addWidget(adTipView);
        addWidget(verticalVipView);
        addWidget(continueReadView);
        addWidget(countdownViewHolder);
    }

    /**
     * Package-private accessors let the layout delegates in this package place each child.
     */
    ColorBlock getOuterFrame() {
        return outerFrame;
    }

    TextWidget getContinueReadView() {
        return continueReadView;
    }

    TextWidget getAdTipView() {
        return adTipView;
    }

    CountdownView getCountdownView() {
        return countdownView;
    }

    AdTitleView getVerticalVipView() {
        return verticalVipView;
    }

    AdAppendBottomView getVipBannerView() {
        return vipBannerView;
    }

    AdDescView getBottomView() {
        return bottomView;
    }

    AdFeedBackgroundView getVerticalBottomView() {
        return verticalBottomView;
    }

    ReadAdView getAdImageView() {
        return adImageView;
    }

    private static int dp2Px(float dp) {
        return DeviceUtils.dip2px(AppContextHolder.getApplication(), dp);
    }

    int getSidePadding() {
        return sidePadding;
    }

    int getVerticalGap() {
        return verticalGap;
    }

    int getBottomGap() {
        return bottomGap;
    }

    /**
     * Stores a single AdPanel callback, replacing any earlier one; updateMarkAd and the click
     * handler report to it.
     */
    public void addChild(AdPanel adListener) {
        this.adListener = adListener;
    }

    public boolean isCountdownShowing(MarkInfo markInfo) {
        return countdownView != null && countdownView.isFinished();
    }

    /** 绑定广告内容并布局 */
    private void bindAdInfo(MarkInfo markInfo, NativeAdDataWrapper adData) {
        if (markInfo == null || adData == null) {
            return;
        }
        boolean noContent = false;
        BookAppendExtInfo bookAppendExtInfo = adData.getBookAppendExtInfo();
        if (bookAppendExtInfo != null && -1 == bookAppendExtInfo.getGap()) {
            noContent = true;
        }
        bottomView.bindAd(adData);
        layoutAdContent(adData, noContent, markInfo.getChapterIndex());

        bindAdViews(markInfo, adData);
    }

    /**
     * Cache lookup only; returns null for any mark that has no ad stored yet.
     */
    public NativeAdDataWrapper getAdForMark(MarkInfo markInfo) {
        return adInfoProvider.getCachedAd(markInfo);
    }

    /**
     * Empties the whole cache, whereas refreshAdCache drops one mark.
     */
    public void resetAdData() {
        adInfoProvider.clearAll();
    }

    public void refreshAdCache(MarkInfo markInfo) {
        adInfoProvider.removeCache(markInfo);
    }

    /** 通知广告商单个mark下展示 */
    private void updateMarkAd(MarkInfo markInfo, NativeAdDataWrapper adData) {
        // Set before the null check so that onThemeUpdate replays exactly what was last passed in.
        this.mMarkInfo = markInfo;
        this.currentAd = adData;
        if (markInfo == null || adData == null) {
            return;
        }
        // Put into the cache for this mark here; its fields are set further down, after layout has
        // run.
        ReaderLayoutParams pageInfo = new ReaderLayoutParams();
        adInfoProvider.putPageInfo(markInfo, pageInfo);
        if (adListener != null) {
            adListener.bindAd(adData);
        }
        // A gap of -1 selects the no-content layout, which shows the chapter title and the tip
        // text instead of the continue prompt.
        boolean interferePara = false;
        BookAppendExtInfo bookAppendExtInfo = adData.getBookAppendExtInfo();
        if (bookAppendExtInfo != null && -1 == bookAppendExtInfo.getGap()) {
            interferePara = true;
        }
        bottomView.bindAd(adData);
        layoutAdContent(adData, interferePara, markInfo.getChapterIndex());

        bindAdViews(markInfo, adData);

        // Read from the delegate only after layoutAdContent. Padding right gets the ad height,
        // padding left the content width, margin right the total height, margin left the title
        // height, padding bottom the inner width and padding top the description height.
        pageInfo.setTopMargin(getTopMargin());
        pageInfo.setPaddingRight(getSideMargin());
        pageInfo.setPaddingLeft(getHeightOffset());
        pageInfo.setBookAppendExtInfo(bookAppendExtInfo);
        pageInfo.setMarginRight(getLeftMargin());
        pageInfo.setMarginLeft(getRightMargin());
        pageInfo.setPaddingBottom(getBottomMargin());
        pageInfo.setPaddingTop(getTextTop());

        // A refresh is scheduled only for marks that are not on the current page, never during a
        // page turn, and the ad's expiry time is passed to the scheduler.
        if (!mReader.isPageTurning() && isNotCurrentMark(markInfo)) { // 翻页时不刷新
            markAdController.postRefresh(adData.getExpiredTime());
        }
    }

    private boolean isNotCurrentMark(MarkInfo markInfo) {
        return !mReader.getReadController().getCurrentPageCanvas().getMarkInfo().isSameLocation(markInfo);
    }

    private void bindAdViews(MarkInfo markInfo, NativeAdDataWrapper adData) {
        adImageView.bindAd(markInfo, adData);
        // When the ad intercepts move events, each clickable child gets a null listener, so this
        // view's onClick is not called for them; otherwise this view handles their taps.
        adImageView.setClickListener(adData.isInterceptMoveEvent() ? null : this);

        vipBannerView.setClickListener(adData.isInterceptMoveEvent() ? null : this);
        verticalVipView.getTitleView().setClickListener(adData.isInterceptMoveEvent() ? null : this);
        verticalVipView.getArrowView().setClickListener(adData.isInterceptMoveEvent() ? null : this);
        bottomView.setClickListener(adData.isInterceptMoveEvent() ? null : this);
        verticalBottomView.setClickListener(adData.isInterceptMoveEvent() ? null : this);

        bottomView.bindAd(adData);
        verticalBottomView.bindAd(adData);

        vipBannerView.bindData(adData);
        verticalVipView.bindData(adData);

        boolean noContent = false;
        BookAppendExtInfo bookAppendExtInfo = adData.getBookAppendExtInfo();
        if (bookAppendExtInfo != null && -1 == bookAppendExtInfo.getGap()) {
            noContent = true;
        }
        // No-content ads show the tip and chapter title. Other ads show the continue prompt and
        // hide the title and countdown. The no-content branch leaves the countdown's visibility as
        // it was.
        if (noContent) {
            adTipView.setVisible(true);
            adTipView.setText(mContext.getString(R.string.ad_tips));
            continueReadView.setVisible(false);
            chapterTitleView.setVisible(true);
        } else {
            continueReadView.setVisible(true);
            adTipView.setVisible(false);
            continueReadView.setText(mContext.getString(R.string.continue_read));
            chapterTitleView.setVisible(false);
            countdownView.setVisible(false);
        }
    }

    /** 按当前皮肤刷新颜色和背景 */
    public void refreshSkin() {
        chapterTitleView.setTextColor(ReaderSkinResources.getColorC1());
        adTipView.setTextColor(ReaderSkinResources.getColorC3());
        continueReadView.setTextColor(ReaderSkinResources.getColorC3());

        vipBannerView.refreshTheme();
        verticalVipView.refreshSkin();
        bottomView.updateTheme();
        countdownView.updateTheme();
        // The outer frame's background is chosen between a night and a day drawable by SkinHelper.
        if (SkinHelper.isNightSkin()) {
            outerFrame.setBackgroundResource(R.drawable.read_append_view_bg_night);
        } else {
            outerFrame.setBackgroundResource(R.drawable.read_append_view_bg_day);
        }
        adImageView.refreshSkin();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only an actual layout change resizes the frame.
        if (!changed) {
            return;
        }
        if (mReader == null) {
            return;
        }
        ReaderParams readerParams = mReader.getRenderParams();
        // The top inset is horizontal padding plus left content padding, and the fourth bound is
        // the height minus both insets. At density 2 with 10dp + 6dp on top and 4dp below, adTop
        // is 32 and the fourth bound is getHeight() - 32 - 8.
        int adTop = DeviceUtils.dip2px(mContext, readerParams.getHorizontalPadding()
                        + readerParams.getContentPaddingLeft());
        int adBottom = DeviceUtils.dip2px(mContext, readerParams.getContentPaddingRight());
        adFrameWrapper.setBounds(0, adTop, getWidth(), getHeight() - adTop - adBottom);
    }

    /** 根据广告展现模式布局广告内容 */
    private void layoutAdContent(NativeAdDataWrapper adData, boolean noPara, int chapterIndex) {
        if (mReader == null) {
            return;
        }
        // The same insets as in onLayout, recomputed here so that changed render params take
        // effect on every layout.
        topOffset = dp2Px(mReader.getRenderParams().getContentPaddingLeft()
                + mReader.getRenderParams().getHorizontalPadding());
        bottomOffset = dp2Px(mReader.getRenderParams().getContentPaddingRight());

        if (noPara) {
            ChapterInfo chapter = mReaderPresenter.getBookInfo().findChapterInfoByIndex(chapterIndex);
            if (chapter != null) {
                chapterTitleView.setText(chapter.getName());
            }
            // The title is placed 18dp below the top inset. With width 1080 and sidePadding 45,
            // setBounds receives left 45 and right 990.
            int top = topOffset + dp2Px(18);
            int left = sidePadding;
            int right = getWidth() - sidePadding * 2;
            int bottom = chapterTitleView.getMeasuredHeight();
            chapterTitleView.setBounds(left, top, right, bottom);
        }

        sidePadding = dp2Px(15);
        // Only the first image's size is used. It stays 0 by 0 when the ad or its image list is
        // missing or empty.
        int width = 0, height = 0;
        if (adData != null) {
            List<NativeAdData.ImageInfo> adInfo = adData.getImageInfoList();
            if (adInfo != null && !adInfo.isEmpty()) {
                NativeAdData.ImageInfo imageInfo = adInfo.get(0);
                width = imageInfo.getWidth();
                height = imageInfo.getHeight();
            }
        }
        int mode = adData != null ? adData.getMode() : 0;
        // Modes 6 and 7 without gap -1 use the video layout and hide the outer frame; every other
        // case uses the feed layout with the frame shown. A new delegate is created on each call.
        if (isSpecialAdMode(adData)) {
            adLayoutStrategy = new AdVideoView(this);
            outerFrame.setVisible(false);
        } else {
            adLayoutStrategy = new FeedAdLayout(this);
            outerFrame.setVisible(true);
        }
        // 根据不同广告展示方式计算其他组件的区域
        adLayoutStrategy.layoutAd(mode, width, height);
    }

    int getTopOffset() {
        return topOffset;
    }

    int getBottomOffset() {
        return bottomOffset;
    }

    /**
     * Each of these getters returns 0 until layoutAdContent has created a delegate.
     */
    private int getTopMargin() {
        if (adLayoutStrategy == null) {
            return 0;
        }
        return adLayoutStrategy.getContentTop();
    }

    private int getSideMargin() {
        if (adLayoutStrategy == null) {
            return 0;
        }
        return adLayoutStrategy.getAdHeight();
    }

    private int getHeightOffset() {
        if (adLayoutStrategy == null) {
            return 0;
        }
        return adLayoutStrategy.getContentWidth();
    }

    private int getTextTop() {
        if (adLayoutStrategy == null) {
            return 0;
        }
        return adLayoutStrategy.getDescHeight();
    }

    private int getLeftMargin() {
        if (adLayoutStrategy == null) {
            return 0;
        }
        return adLayoutStrategy.getTotalHeight();
    }

    private int getRightMargin() {
        if (adLayoutStrategy == null) {
            return 0;
        }
        return adLayoutStrategy.getTitleHeight();
    }

    private int getBottomMargin() {
        if (adLayoutStrategy == null) {
            return 0;
        }
        return adLayoutStrategy.getInnerWidth();
    }

    @Override
    public void onClick(ColorBlock view, MarkInfo markInfo) {
        if (markInfo == null) {
            return;
        }
        // Banner, title and arrow taps only act when the tapped mark is the page on screen and an
        // AdPanel is set. In smooth auto-turn mode the ad is cleared instead.
        if (view == vipBannerView || view == verticalVipView.getTitleView()
                || view == verticalVipView.getArrowView()) {
            if (adListener != null && (mReader != null && markInfo.isSameLocation(mReader.getReadController().getCurrentPageCanvas().getMarkInfo()))) {
                if (isAutoCoverTurn()) {
                    adListener.clearAd();
                } else {
                    stopAutoTurn();
                    onAdHidden();

                    // showText is skipped while a page turn is in progress. It receives "banner"
                    // for the horizontal banner and an empty string for the vertical title or
                    // arrow.
                    if (!mReader.isPageTurning()) {
                        String openTextUrl = "";
                        if (view == vipBannerView) {
                            openTextUrl = "banner";
                        }
                        adListener.showText(openTextUrl);
                    }
                }
            }
        } else if (view == adImageView || view == bottomView) {
            // Image and description taps open the image view's placeholder route; an empty route
            // does nothing.
            String url = adImageView.getPlaceHolderRouteUrl();
            if (!TextUtils.isEmpty(url)) {
                if (isAutoCoverTurn()) {
                    adListener.clearAd();
                } else {
                    stopAutoTurn();
                    onAdHidden();
                    SqRouter.create().openUrl(url);
                }
            }
        }
    }

    /**
     * Counts as smooth auto turning only while the presenter is auto turning and the stored
     * setting equals the ordinal of the smooth mode.
     */
    private boolean isAutoCoverTurn() {
        return mReaderPresenter.isAutoTurning()
                && ReadSettings.getAutoPageTurning() == AutoPageTurningMode.AUTO_MODE_SMOOTH.ordinal();
    }

    private void stopAutoTurn() {
        if (adListener != null) {
            adListener.stopAutoTurn();
        }
    }

    /** 更新倒计时 */
    public void updateCountdown(MarkInfo markInfo) {
        NativeAdDataWrapper adData = adInfoProvider.getCachedAd(markInfo);
        // The countdown is released when no ad is cached, when the mark is not composed, for voice
        // books, or during auto turning.
        if (adData == null || !markInfo.isComposed() || mReaderPresenter.isVoiceBook() || mReaderPresenter.isAutoTurning()) {
            refreshCountdown(markInfo);
            return;
        }
        BookAppendExtInfo bookAppendExtInfo = adData.getBookAppendExtInfo();
        // Bound only for gap -1 with a positive duration: gap -1 with 5 binds, gap -1 with 0
        // releases, and gap 2 with 5 releases.
        if (bookAppendExtInfo != null && -1 == bookAppendExtInfo.getGap() && bookAppendExtInfo.getDurationTime() > 0) {
            // Placed 12dp below the tip text at full width, with 14dp as the fourth bound.
            countdownView.setBounds(0, adTipView.getBottom() + dp2Px(12), getWidth(), dp2Px(14));
            countdownView.bindAd(markInfo, bookAppendExtInfo);
        } else {
            refreshCountdown(markInfo);
        }
    }

    private void refreshCountdown(MarkInfo markInfo) {
        countdownView.releaseAd(markInfo);
    }

    /** 清除回调、资源 */
    public void onDestroy() {
        // Tears down the countdown, the refresh scheduler and the ad cache.
        if (countdownView != null) {
            countdownView.onDestroy();
        }
        markAdController.onDestroy();
        adInfoProvider.onDestroy();
    }

    /** 尝试显示广告详情 */
    public boolean tryShowAdDetail(MarkInfo markInfo) {
        // Returns true only when the mark has both a cached ad and cached page info, and the
        // latter is stored by updateMarkAd. Otherwise nothing is shown and false is returned.
        NativeAdDataWrapper adData = adInfoProvider.getCachedAd(markInfo);
        if (adData != null && adListener != null) {
            ReaderLayoutParams pageInfo = adInfoProvider.getPageInfo(markInfo);
            if (pageInfo != null) {
                adListener.showAd(markInfo, adData, pageInfo);
                return true;
            }
        }
        return false;
    }

    /** 检查指定mark是否存在广告 */
    public boolean hasAdForMark(MarkInfo markInfo) {
        return adInfoProvider.getCachedAd(markInfo) != null;
    }

    /** 根据版位信息刷新广告视图内容 */
    public void refreshAdWithInfo(MarkInfo markInfo, BookAppendExtInfo bookAppendExtInfo) {
        if (markInfo == null || bookAppendExtInfo == null) {
            return;
        }
        // A null result binds nothing here.
        NativeAdDataWrapper adData = adInfoProvider.obtainAd(markInfo, bookAppendExtInfo);
        if (adData != null) {
            // Mode 0 only binds views; every other mode also caches page info and may schedule a
            // refresh.
            if (adData.getMode() == 0) {
                bindAdInfo(markInfo, adData);
            } else {
                updateMarkAd(markInfo, adData);
            }
        }
    }

    @Override
    public void onAsyncGetThirdAdData(MarkInfo markInfo, NativeAdDataWrapper data) {
        if (data == null || mReader == null) {
            return;
        }
        // After binding, the reader redraws that mark's page, and the presenter refreshes its UI
        // if the mark is the current page.
        updateMarkAd(markInfo, data);
        mReader.updatePageContent(markInfo);
        notifyAdMarkShown(markInfo);
    }

    private void notifyAdMarkShown(MarkInfo markInfo) {
        if (mReaderPresenter == null || mReader == null) return;
        MarkInfo currentMark = mReader.getReadController().getCurrentPageCanvas().getMarkInfo();
        // Compares by location, so only the page now on screen triggers a UI refresh.
        if (currentMark.isSameLocation(markInfo)) {
            mReaderPresenter.refreshPageUi();
        }
    }

    /**
     * Returns true only for modes 6 and 7 whose gap is not -1. Mode 7 with gap -1 gives false,
     * mode 6 with no ext info gives true, and mode 0 gives false.
     */
    public static boolean isSpecialAdMode(NativeAdDataWrapper adData) {
        if (adData == null) return false;
        int mode = adData.getMode();
        if (mode != 6
            && mode != 7) {
            return false;
        }
        BookAppendExtInfo info = adData.getBookAppendExtInfo();
        return !(info != null && -1 == info.getGap());
    }

    private void onAdHidden() {
    }

}
