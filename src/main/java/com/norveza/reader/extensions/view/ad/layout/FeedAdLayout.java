/*
 * Lays out a feed-style ad inside a ReaderAdView from top to bottom: a title banner, the ad image,
 * the description block, an outer frame around the image and description, and then the tip,
 * continue-reading and countdown rows. The image height depends on the template id and the ad's
 * aspect ratio, and the description height is read back from the description block after it is
 * given bounds. layoutAd stores the content top, width, image height and description height, so
 * the getters reflect the most recent layout. Static helpers turn a template id and a ratio into
 * the main view height.
 */
package com.norveza.reader.extensions.view.ad.layout;

import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.support.global.app.AppContextHolder;
import com.bravadex.android.readsdk.util.DeviceUtils;

public class FeedAdLayout extends AdLayoutDelegate{

    private int contentTop;
    private int adHeight;
    private int contentWidth;
    private int descHeight;
    /**
     * The title height is fixed at 37dp when the layout is constructed.
     */
    private int titleHeight = dp2Px(37);

    public FeedAdLayout(ReaderAdView host) {
        super(host);
    }

    @Override
    void layoutAd(int adTemplateId, int adWidth, int adHeight) {
        final int offset = host.getSidePadding();
        final int contentLeft = offset;
        final int contentRight = host.getWidth() - offset;
        final int contentWidth = contentRight - contentLeft;
        AdDescView bottomView = host.getBottomView();
        // When the description block is hidden, the frame height and the tip position skip its
        // height.
        final boolean invisible = !bottomView.isVisible();
        int measuredHeightOfMainView = computeMainViewHeight(adTemplateId, contentWidth, adWidth, adHeight, invisible);
        final int frameY = this.contentTop = host.getTopOffset() + dp2Px(14);
        // frameHeight holds the content width and is passed to the title banner as its width.
        final int frameHeight = host.getWidth() - 2 * offset;
        // 标题布局
        AdAppendBottomView titleView = host.getVipBannerView();
        titleView.setBounds(contentLeft, frameY, frameHeight, titleHeight);

        // 赋值一些边的数据
        this.contentWidth = contentWidth;
        this.adHeight = measuredHeightOfMainView;

        final int padding = host.getBottomGap();
        final int space = host.getVerticalGap();
        // The frame starts 14dp below the title minus the bottom gap, and the image adds that gap
        // back, so the image top is the title bottom plus 14dp.
        final int frameTop = titleView.getBottom() + dp2Px(14) - padding;
        final int frameLeft = contentLeft - space;
        // The frame extends space pixels past the content on each side horizontally.
        final int frameWidth = host.getWidth() - 2 * offset + 2 * space;

        // 图片布局
        final int itemWidth = host.getWidth() - 2 * offset;
        final int imageTop = frameTop + padding;
        ReadAdView imageWidget = host.getAdImageView();
        imageWidget.setBounds(contentLeft, imageTop, itemWidth, measuredHeightOfMainView);

        // 底部文案布局

        bottomView.setBounds(contentLeft, imageWidget.getBottom(), contentWidth, dp2Px(100));
        // The block is given a provisional 100dp height first, then the same bounds with its own
        // computed content height.
        bottomView.setBounds(contentLeft, imageWidget.getBottom(), contentWidth, bottomView.getContentHeight());

        this.descHeight = bottomView.getContentHeight();
        // Before the block has computed a height (0), the stored value falls back to 100dp for
        // getDescHeight and getTotalHeight.
        if (descHeight <= 0){
            descHeight = dp2Px(100);
        }
        // Example: an image of 400, a description of 220 and padding of 10 give a frame height of
        // 400 + 220 + 20 = 640; a hidden description gives 420.
        int innerFrameHeight = measuredHeightOfMainView + (invisible ? 0 : bottomView.getContentHeight())
                + 2 * padding;
        // 布局外框

        host.getOuterFrame().setBounds(frameLeft, frameTop, frameWidth, innerFrameHeight);

        // The tip goes 18dp below the lowest visible element, either the image or the description.
        int adTipTop = (invisible ? imageWidget.getBottom() : bottomView.getBottom()) + dp2Px(18);
        TextWidget adTipView = host.getAdTipView();
        adTipView.setBounds(0, adTipTop, host.getWidth(), dp2Px(13));

        // The continue-read row shares the tip's top but is 26dp tall.
        host.getContinueReadView().setBounds(0, adTipTop, host.getWidth(), dp2Px(26));

        // The countdown sits 12dp below the tip row.
        host.getCountdownView().setBounds(0, adTipView.getBottom() + dp2Px(12), host.getWidth(), dp2Px(14));
    }


    @Override
    int getContentTop() {
        return contentTop;
    }

    @Override
    int getAdHeight() {
        return adHeight;
    }

    @Override
    int getContentWidth() {
        return contentWidth;
    }

    @Override
    int getDescHeight() {
        return descHeight;
    }

    @Override
    int getTotalHeight() {
        // Counts the title, the 14dp gap, the image and the description; the tip and countdown
        // rows are not included.
        return titleHeight + dp2Px(14) + adHeight + descHeight;
    }

    @Override
    int getTitleHeight() {
        return titleHeight;
    }

    @Override
    int getInnerWidth() {
        return contentWidth;
    }


    // 按模板类型计算主视图高度
    public static int computeMainViewHeight(int templateId, int innerWidth,int ratioWidth, int ratioHeight, boolean textHidden) {
        // Ids 2 to 5 pick a specific template, and any other id uses the default ratio. Example:
        // template 3 with innerWidth 690 and a 1280 by 720 ad gives 690 * 720 / 1280 = 388.
        switch (templateId) {
            case 2:
                return getOneSmallMainViewHeight(innerWidth, ratioWidth, ratioHeight);
            case 3:
                return getOneBigMainViewHeight(innerWidth, ratioWidth, ratioHeight);
            case 4:
                return getGroupMainViewHeight(innerWidth);
            case 5:
                return getVideoMainViewHeight(innerWidth);
            default:
                return getDefaultMainViewHeight(innerWidth, textHidden);
        }
    }

    public static int getFeedWidth(){
        int screenWidth = AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Screen width minus 15dp on each side.
        return screenWidth - 2 * dp2Px(15);
    }

    private static int getDefaultMainViewHeight(int innerWidth, boolean textHidden) {
        // The default ratio is 526:690 when the text is hidden and 388:690 otherwise, so an
        // innerWidth of 690 gives 526 or 388.
        float ratioHeight = textHidden ? 526 : 388;
        return (int) (innerWidth * ratioHeight * 1F / 690);
    }

    private static int getGroupMainViewHeight(int innerWidth) {
        float ratioHeight = 150;
        // A fixed 150:684 strip; an innerWidth of 684 gives 150.
        return (int) (innerWidth * ratioHeight * 1F / 684);
    }


    private static int getOneBigMainViewHeight(int innerWidth, int adWidth, int adHeight) {
        int ratioHeight, ratioWidth;
        // A zero ad width or height falls back to 690:388 rather than using the ad's own ratio.
        if (adWidth == 0 || adHeight == 0) {
            ratioHeight = 388;
            ratioWidth = 690;
        } else {
            ratioHeight = adHeight;
            ratioWidth = adWidth;
        }
        return (int) (innerWidth * ratioHeight * 1F / ratioWidth);
    }


    private static int getOneSmallMainViewHeight(int innerWidth, int adWidth, int adHeight) {
        int ratioHeight, ratioWidth;
        // A zero ad width or height falls back to 228:150.
        if (adWidth == 0 || adHeight == 0) {
            ratioHeight = 150;
            ratioWidth = 228;
        } else {
            ratioHeight = adHeight;
            ratioWidth = adWidth;
        }
        return (int) (innerWidth * ratioHeight * 1F / ratioWidth);
    }

    private static int getVideoMainViewHeight(int innerWidth) {
        float ratioHeight = 9, ratioWidth = 16;
        // A 16:9 frame: an innerWidth of 640 gives 360.
        return (int) (innerWidth * ratioHeight * 1F / ratioWidth);
    }

    private static int dp2Px(float dp) {
        // Uses the application context, so the static helpers work without a host view.
        return DeviceUtils.dip2px(AppContextHolder.getApplication(), dp);
    }


}
