/*
 * Lays out the video-ad page inside the host ReaderAdView. Working from the host's height, it fits
 * the video to the given aspect ratio and caps the width to the host's width minus side padding.
 * It then stacks a 78dp description overlay on the video's bottom, a "view member" title and a
 * continue-reading countdown beneath it. layoutAd stores the resulting sizes, and the getter
 * overrides return them afterwards. computeViewSize repeats a similar calculation from reader page
 * parameters for callers that have no host.
 */
package com.norveza.reader.extensions.view.ad.layout;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 视频广告布局
 */
public class AdVideoView extends AdLayoutDelegate {

    private int viewHeight;
    private int mTopMargin;
    private int viewWidth;
    private int titleHeight;
    private int bottomHeight;

    public AdVideoView(ReaderAdView view) {
        super(view);
        titleHeight = dp2Px(20);
        bottomHeight = dp2Px(20);
    }

    @Override
    void layoutAd(int space, int widthRatio, int heightRatio) {
        int imageAndTextHeight = calculateImageAndTextHeight();
        // Only 85% of the free height is used for the video block. For example, host height 2000
        // with 100 top and 100 bottom offsets gives 1800, which becomes 1530.
        imageAndTextHeight = (int) (imageAndTextHeight * 0.85f);
        // The fixed rows are removed here. At density 3, 20 + 13 + 20 + 22 = 75dp is 225px, so
        // 1530 becomes a video height of 1305, and a 9:16 ratio gives a width of 9 × 1305 / 16 =
        // 734.
        viewHeight = computeContentHeight(imageAndTextHeight);
        viewWidth = getVideoMainViewWidth(viewHeight, widthRatio, heightRatio);

        int ideaWidth = availableHeight();
        // A width above the cap is clamped and the height is recomputed from that width. For
        // example, a 16:9 video at height 1305 wants width 2320; with a 990px cap the result is
        // width 990 and height 9 × 990 / 16 = 556.
        if (viewWidth > ideaWidth) {
            //如果超出了规定宽度，就会造成上下有距离，所以需要重新计算高度
            viewWidth = ideaWidth;
            viewHeight = calculateMaxViewHeight(ideaWidth, widthRatio, heightRatio);
        }
        //第一部分   视频
        ReadAdView imageView = host.getAdImageView();
        // The video is centered horizontally and placed 14dp below the host's top offset. That top
        // is kept as mTopMargin for getContentTop.
        int adVideoLeft = (int) ((host.getWidth() - viewWidth) / 2f);
        int adVideoViewTop = host.getTopOffset() + dp2Px(14);
        mTopMargin = adVideoViewTop;
        imageView.setBounds(adVideoLeft, adVideoViewTop, viewWidth, viewHeight);

        //第二部分 描述
        int adDescribeHeight = dp2Px(78);
        // The description overlaps the bottom 78dp of the video, because its top is the video's
        // bottom minus 78dp.
        host.getVerticalBottomView().setBounds(adVideoLeft, imageView.getBottom() - adDescribeHeight, viewWidth, adDescribeHeight);
        //点击查看会员
        AdTitleView vipView = host.getVerticalVipView();
        // The member title spans the full host width, 22dp below the video. The countdown sits
        // 12dp below that title.
        vipView.setBounds(0, imageView.getBottom() + dp2Px(22), host.getWidth(), titleHeight);

        //第五部分 继续阅读倒计时
        host.getContinueReadView().setBounds(0, vipView.getBottom() + dp2Px(12), host.getWidth(), bottomHeight);

    }


    /**
     * 返回 width -- height
     */
    public static int[] computeViewSize(NorvezaReaderPresenter readerPresenter, int widthRatio, int heightRatio) {
        // Returns null when the presenter, reader or render parameters are missing. Otherwise it
        // returns a two-element array holding width then height.
        if (readerPresenter == null) {
            return null;
        }
        Reader reader = readerPresenter.getReader();
        if (reader == null) {
            return null;
        }
        ReaderParams readerParams = reader.getRenderParams();
        if (readerParams == null) {
            return null;
        }

        int fullScreenHeight = readerParams.getPageHeight();
        // The page height is reduced by dp conversions of the content padding values, then scaled
        // by 0.85. The same 20, 13, 20 and 22dp rows as in computeContentHeight are removed next.
        int contentWidth = fullScreenHeight - dp2Px(readerParams.getContentPaddingLeft() + readerParams.getHorizontalPadding()) - dp2Px(readerParams.getContentPaddingRight());
        int imageAndTextHeight = (int) (contentWidth * 0.85f);

        imageAndTextHeight -= dp2Px(20);
        //布局的时候，top部始终有13个dp的空白
        int topPadding = dp2Px(13);
        imageAndTextHeight -= topPadding;
        //支持跳转，支持上滑时。要显示“点击查看会员”部分
        int titleHeight = dp2Px(20);
        imageAndTextHeight -= titleHeight;
        int verticalCountDownHeight = dp2Px(22);
        imageAndTextHeight -= verticalCountDownHeight;

        int contentHeight = imageAndTextHeight;
        int expectWidth = getVideoMainViewWidth(contentHeight, widthRatio, heightRatio);

        //最大的可是区域
        int ideaToUseWidth = readerParams.getPageWidth() - dp2Px(15) * 2;
        int expectHeight = contentHeight;
        if (expectWidth > ideaToUseWidth) {
            expectWidth = ideaToUseWidth;
            expectHeight = calculateMaxViewHeight(ideaToUseWidth, widthRatio, heightRatio);
        }
        int[] values = new int[2];
        values[0] = expectWidth;
        values[1] = expectHeight;
        return values;
    }

    /**
     * 准备布局尺寸之前，需要计算出图片，和相关文案所在的区域高度
     */
    private int calculateImageAndTextHeight() {
        int imageAndTextHeight = host.getHeight();
        imageAndTextHeight -= host.getTopOffset();
        imageAndTextHeight -= host.getBottomOffset();
        return imageAndTextHeight;
    }


    /**
     * Subtracts the countdown row, the fixed 13dp top gap, the title row and the 22dp gap, in that
     * order.
     */
    private int computeContentHeight(int imageAndTextHeight) {
        int contentHeight = imageAndTextHeight;
        contentHeight -= bottomHeight;
        //上面包含两部分，其中13个px 是固定的。
        int topPadding = dp2Px(13);
        contentHeight -= topPadding;
        //支持跳转，支持上滑时。要显示“点击查看会员”部分
        contentHeight -= titleHeight;
        int verticalCountDownHeight = dp2Px(22);
        contentHeight -= verticalCountDownHeight;
        return contentHeight;
    }

    /**
     * Returns a width: the host width minus side padding on both sides. layoutAd uses it as the
     * video's width cap.
     */
    private int availableHeight() {
        int width = host.getWidth();
        int ideaToUseWidth = width - host.getSidePadding() * 2;
        return ideaToUseWidth;
    }

    /**
     * These getters return values stored by the last layoutAd call, so they read zero before the
     * first layout.
     */
    @Override
    int getContentTop() {
        return mTopMargin;
    }

    @Override
    int getAdHeight() {
        return viewHeight;
    }

    @Override
    int getContentWidth() {
        return viewWidth;
    }

    @Override
    int getDescHeight() {
        return dp2Px(78);
    }

    @Override
    int getTotalHeight() {
        // Counts the video, the 22dp gap and the title row. The countdown row is not included.
        return viewHeight + dp2Px(22) + titleHeight;
    }

    @Override
    int getTitleHeight() {
        return titleHeight;
    }

    @Override
    int getInnerWidth() {
        // Width of the centered title-plus-arrow group, which AdTitleView computes in its own
        // layout.
        return host.getVerticalVipView().getContentWidth();
    }

    private static int dp2Px(float dp) {
        return DeviceUtils.dip2px(AppContextHolder.getApplication(), dp);
    }


    private static int calculateMaxViewHeight(int expectWidth, int widthRatio, int heightRatio) {
        // A zero in either ratio falls back to 9:16, which also guards against dividing by zero.
        // The height is heightRatio × width / widthRatio, truncated.
        if (widthRatio == 0 || heightRatio == 0) {
            widthRatio = 9;
            heightRatio = 16;
        }
        int heightMaxValue = (int) (heightRatio * expectWidth * 1.0f / widthRatio);
        return heightMaxValue;
    }


    /**
     * 根据视频尺寸和最大高度，算出，图片 部分的宽度
     *
     * @param maxHeight 高度
     * @param w         宽
     * @param h         高
     * @return int
     */
    private static int getVideoMainViewWidth(int maxHeight, int w, int h) {
        if (w == 0 || h == 0) {
            w = 9;
            h = 16;
        }
        // Width is w × height / h, truncated. For example, 9:16 at height 1600 gives 900.
        int itemWidth = (int) (w * maxHeight * 1.0f / h);
        return itemWidth;
    }


}
