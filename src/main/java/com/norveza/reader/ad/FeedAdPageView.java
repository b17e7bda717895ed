/*
 * Shows an advertisement as its own page between book pages in the reader, as either a placeholder
 * image or a bound ad view. preShowAd must run first: it stores the presenter, reader and ad
 * manager, registers this page as the manager's feed-ad listener and fetches the ad for the page's
 * mark. onResume, onDrawPageView and the manager's showFeedAd callback then pass the current data
 * to showOperationView. That method shows the default image for missing, text-less or loading
 * data, and otherwise sizes a horizontal or vertical container and binds the ad through a single
 * reused ReaderAdAppendView. Once a real ad is bound, adIsShow makes those three callers skip
 * refreshing until onDestroy clears it. Touch callbacks pass gestures to this view's own dispatch
 * only when they land inside the visible ad container.
 */
package com.norveza.reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.FeedAdBinding;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.extensions.view.ad.layout.ReaderAdManager;
import com.norveza.reader.extensions.view.feedad.FeedAdCache;
import com.norveza.reader.freead.FreeAdPlaceHolderProvider;
import com.norveza.reader.ad.feed.FeedAdDisplay;
import com.norveza.reader.touch.ViewHitTest;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.skin.ReaderSkinResources;
import com.norveza.y4.skin.SkinHelper;
import com.norveza.y4.view.AutoPageTurningMode;
import com.norveza.y4.widget.ReaderNightSupportImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 阅读器信息流广告页
 */

public class FeedAdPageView extends AbstractPageView implements View.OnClickListener, ISkinView, ReaderAdAppendView.VideoStateListener, FeedAdDisplay, FeedAdCache.AsyncAdListener {

    /**
     * Route of the free-ad placeholder, recorded each time showDefaultImage finds one configured.
     */
    private String mRouteUrl;
    /**
     * Null until preShowAd gets non-null arguments, so most lifecycle and touch methods check it
     * before use.
     */
    private NorvezaReaderPresenter mReaderPresenter;
    /**
     * Taken from the presenter in preShowAd; showDefaultImage returns early while it is null, and
     * the horizontal and vertical layouts read page size and padding from its render params.
     */
    private Reader mReader;
    private FeedAdBinding feedAdBinding;

    /**
     * True once showOperationView has bound a real ad, which makes onResume, onDrawPageView and
     * showFeedAd skip refreshing; it is set back to false whenever the default image is chosen,
     * and in onDestroy.
     */
    private boolean adIsShow = false;
    private static final int DEFAULT_IMAGE_HEIGHT = 388;//默认的广告图片高度
    private static final int DEFAULT_IMAGE_WIDTH = 690;

    /**
     * Static, so the bundled fallback bitmap is decoded on first need and then reused by every
     * instance of this page.
     */
    private static Bitmap sPlaceHolder;

    /**
     * Besides the image ratio, also used as a dp amount: the extra height added under the image
     * area in the horizontal layout and the left margin of the append element layer.
     */
    static final int GROUP_IMAGE_HEIGHT = 150; // 广告中图片的高度

    static final int GROUP_IMAGE_WIDTH = 228;
    private static final int ONE_BIG_IMAGE_WIDTH = 690; // 广告中图片的宽度
    private static final int ONE_BIG_IMAGE_HEIGHT = 388;
    private static final int VERTICAL_VIDEO_HEIGHT = 16; // 竖版视频比例高度
    private static final int VERTICAL_VIDEO_WIDTH = 9; // 竖版视频比例宽度
    /**
     * Equals 9/16; the vertical layout takes height as width / RATIO, so a 360 px wide ad is 640
     * px tall.
     */
    private static final float RATIO = 0.5625f; // 宽高比
    private static final int DEFAULT_IMAGE_HEIGHT_FULL = 526; // 默认加载中图片的高度
    private static final int HORIZONTAL_MARGIN_LEFT_AND_RIGHT = 15; //横版广告左右留白大小
    private static final int VERTICAL_MARGIN_LEFT_AND_RIGHT = 45;  //竖版广告左右留白大小
    /**
     * Created once in initView and reused for every bind; since it can sit in either adContainer
     * or an ad-supplied container, it is detached from its old parent before each add.
     */
    private ReaderAdAppendView mReaderAdAppendView;

    /**
     * Set by onScroll and cleared by onDown, so onUp can tell whether the current gesture
     * scrolled.
     */
    private boolean isScroll = false;

    /**
     * Ad data for this page's mark; null or mode 0 (loading) makes onResume and onDrawPageView ask
     * the manager again.
     */
    private NativeAdDataWrapper readAppendShowInfo;

    private ReaderAdManager mReadAdFeedController;
    /**
     * True while the placeholder is on screen; when loading data (mode 0) arrives while it is
     * already true, showOperationView goes on to bind that data as an ad instead of showing the
     * default again.
     */
    private boolean isShowDefault = false;

    /**
     * Set to 50 dp by both the horizontal layout and the default image.
     */
    private int readTipMargin;
    private int adTipMargin = dp2Px(6);

    /**
     * The base page view receives the reader's context together with the reader.
     */
    public FeedAdPageView(Reader reader) {
        super(reader.getContext(), reader);
    }

    @Override
    protected void initView(Context context) {
        // Skin registration happens here and again in onAttachedToWindow and onResume;
        // onDetachedFromWindow and onPageHide unregister.
        SkinThemeManager.getInstance().registerObserver(this);
        // Inflated with attachToRoot true, so the bound views become children of this page.
        feedAdBinding = FeedAdBinding.inflate(LayoutInflater.from(context), this, true);
        feedAdBinding.tvTip.setTextColor(ReaderSkinResources.getColorC3());
        feedAdBinding.tvTip.setAlpha(0.8f);

        feedAdBinding.tvAdTip.setTextColor(ReaderSkinResources.getColorC3());
        mReaderAdAppendView = new ReaderAdAppendView(getContext());
    }

    /**
     * Null arguments leave the page untouched. Registering as the manager's feed-ad listener lets
     * the manager later deliver data through showFeedAd, and the layout code in showOperationView
     * depends on the reader stored here.
     */
    public void preShowAd(ReaderPresenter readerPresenter, ReaderAdManager readAdManager) {
        if (readerPresenter == null || readAdManager == null) {
            return;
        }
        mReaderPresenter = readerPresenter;
        mReadAdFeedController = readAdManager;
        mReadAdFeedController.setFeedAdListener(this);
        mReader = mReaderPresenter.getReader();
        readAppendShowInfo = mReadAdFeedController.getAdForMark(getMarkInfo());
    }

    /**
     * Derives paddings from an already sized container: right padding is the container height in
     * special mode, otherwise height minus 150 dp; left padding is the container width and left
     * margin is always 150 dp. Example at density 2: a 900 px tall non-special container gives
     * right padding 900 - 300 = 600.
     */
    private ReaderLayoutParams fillAppendElementLayerParam(NativeAdDataWrapper dataWrapper, RelativeLayout.LayoutParams layoutParams) {
        ReaderLayoutParams layerParam = new ReaderLayoutParams();
        // 这里是计算扭蛋区的大小
        int leftOfflineW = layoutParams.height;

        if (ReaderAdManager.isSpecialAdMode(dataWrapper)) {
            layerParam.setPaddingRight(leftOfflineW);
        } else {
            layerParam.setPaddingRight(leftOfflineW - dp2Px(GROUP_IMAGE_HEIGHT));
        }

        layerParam.setPaddingLeft(layoutParams.width);
        layerParam.setMarginLeft(dp2Px(GROUP_IMAGE_HEIGHT));

        return layerParam;
    }

    /**
     * Special-mode ads ignore width and image size and get 0.5625 of the screen height minus the
     * reader's left and right content padding. Other ads pick a helper by mode: 4 group, 2 small
     * image, 3 big image, 5 video; mode 0 and any unknown mode both use the default height.
     */
    public int getReadAdViewMainViewHeight(NativeAdDataWrapper dataWrapper, int w, final int imageWidth, final int imageHeight, boolean isFullScreen) {

        if (ReaderAdManager.isSpecialAdMode(dataWrapper)) {
            return (int) (calculateImageAndTextHeight() * RATIO);
        }

        int adMode = dataWrapper.getMode();
        switch (adMode) {
            case 4: {
                // 组图
                return getGroupMainViewHeight(w);
            }
            case 2: {
                // 小图
                return getOneSmallMainViewHeight(w, imageWidth, imageHeight);
            }
            case 3: {
                // 大图
                return getOneBigMainViewHeight(w, imageWidth, imageHeight);
            }
            case 5: {
                // 视频
                return getVideoMainViewHeight(w);
            }
            case 0: {
                // 加载中
                return getDefaultMainViewHeight(w, isFullScreen);
            }
            default:
                return getDefaultMainViewHeight(w, isFullScreen);
        }
    }

    /**
     * Scales w by the image's own height/width, falling back to 690:388 when either dimension is
     * 0; integer math multiplies before dividing, so a 1280x720 image at w 1000 gives 720 * 1000 /
     * 1280 = 562.
     */
    private static int getOneBigMainViewHeight(int w, final int imageWidth, final int imageHeight) {
        float width = ONE_BIG_IMAGE_WIDTH;
        float height = ONE_BIG_IMAGE_HEIGHT;
        int realWidth = imageWidth;
        int realHeight = imageHeight;
        if (realWidth == 0 || realHeight == 0) {
            realWidth = (int) width;
            realHeight = (int) height;
        }
        return realHeight * w / realWidth;
    }

    /**
     * Uses the screen height rather than the page height, less the render params' left and right
     * content padding.
     */
    private int calculateImageAndTextHeight() {
        int pageHeight = DisplayUtils.getScreenHeight(getContext());
        return (int) (pageHeight - mReader.getRenderParams().getContentPaddingLeft() - mReader.getRenderParams().getContentPaddingRight());
    }

    /**
     * Same scaling as the big image but with a 228:150 fallback and float division truncated; w
     * 600 with no image size gives 150 * 600 / 228 = 394.7, stored as 394.
     */
    private static int getOneSmallMainViewHeight(int w, final int imageWidth, final int imageHeight) {
        float width = GROUP_IMAGE_WIDTH;
        float height = GROUP_IMAGE_HEIGHT;
        int realWidth = imageWidth;
        int realHeight = imageHeight;
        if (realWidth == 0 || realHeight == 0) {
            realWidth = (int) width;
            realHeight = (int) height;
        }
        return (int) (realHeight * w * 1.0f / realWidth);
    }

    /**
     * Ignores the image and always returns 9/16 of w, so w 1000 gives 562.
     */
    private static int getVideoMainViewHeight(int w) {
        // 视频默认是 16 * 9
        return (int) (VERTICAL_VIDEO_WIDTH * w * 1.0f / VERTICAL_VIDEO_HEIGHT);
    }

    /**
     * Returns realWidth * w / realHeight with a 9:16 fallback, so w 1600 with no size gives 900.
     */
    private static int getVideoMainViewWidth(int w, final int imageWidth, final int imageHeight) {
        // 视频默认是 16 * 9
        float width = VERTICAL_VIDEO_WIDTH;
        float height = VERTICAL_VIDEO_HEIGHT;
        int realWidth = imageWidth;
        int realHeight = imageHeight;
        if (realWidth == 0 || realHeight == 0) {
            realWidth = (int) width;
            realHeight = (int) height;
        }
        return (int) (realWidth * w * 1.0f / realHeight);

    }

    /**
     * Bases the ratio on a 690 width with 526 or 388 height; w 690 returns exactly 526 in full
     * screen and 388 otherwise.
     */
    private static int getDefaultMainViewHeight(int w, boolean isFullScreen) {
        float width = ONE_BIG_IMAGE_WIDTH;
        int height = isFullScreen ? DEFAULT_IMAGE_HEIGHT_FULL : DEFAULT_IMAGE_HEIGHT;

        return (int) (height * w * 1.0f / width);
    }

    /**
     * Fixed 684 base width: w 684 gives 150 and w 1000 gives 219.
     */
    private static int getGroupMainViewHeight(int w) {
        float width = 684f;
        int height = GROUP_IMAGE_HEIGHT;
        return (int) (w * height * 1.0f / width);
    }

    /**
     * Uses the application context so the static size helpers can convert dp without a view.
     */
    private static int dp2Px(float dp) {
        return DisplayUtils.dip2px(AppContextHolder.getApplication(), dp);
    }

    /**
     * Falls back to 9:16 and returns height from width, so w 900 with no size gives 1600.
     */
    private static int calculateMaxViewHeight(int w, final int imageWidth, final int imageHeight) {
        int realWidth = imageWidth;
        int realHeight = imageHeight;
        if (realWidth == 0 || realHeight == 0) {
            realWidth = VERTICAL_VIDEO_WIDTH;
            realHeight = VERTICAL_VIDEO_HEIGHT;
        }
        return (int) (realHeight * w * 1.0f / realWidth);
    }

    @Override
    public void onResume() {
        SkinThemeManager.getInstance().registerObserver(this);
        // Re-registers this page with the reader view on every resume so feed-ad events reach it.
        if (mReaderPresenter != null && mReaderPresenter.getReaderView() != null) {
            mReaderPresenter.getReaderView().addFeedAdPage(this);
        }
        // 每次切换回来时，还原广告位的展示状态
        feedAdBinding.adContainer.setVisibility(View.VISIBLE);
        if (adIsShow) {
            // adIsShow 广告已经展示
            return;
        }
        // Because && binds tighter than ||, this refetches when data is absent or still loading,
        // and only with a manager present; a null result keeps the previous data.
        if (readAppendShowInfo == null && mReadAdFeedController != null || (readAppendShowInfo != null && readAppendShowInfo.getMode() == 0 && mReadAdFeedController != null)) {
            // 原来没有广告数据，重新获取一下
            NativeAdDataWrapper data = mReadAdFeedController.getAdForMark(getMarkInfo());
            if (data != null) {
                readAppendShowInfo = data;
            }
        }
        // Runs even without a manager, so null data still ends in the default image.
        showOperationView(getMarkInfo(), readAppendShowInfo);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later resume or draw binds the ad afresh.
        adIsShow = false;
        if (mReaderPresenter != null && mReaderPresenter.getReaderView() != null) {
            mReaderPresenter.getReaderView().clearFeedAdListener(this);
        }

        if (mReadAdFeedController != null) {
            mReadAdFeedController.clearFeedAdListener();
        }
        feedAdBinding.adContainer.removeAllViews();
        if (mReaderAdAppendView != null) {
            mReaderAdAppendView.setAdAppendViewListener(null);
        }
        // The append view may be inside an ad-supplied container rather than adContainer, so it is
        // detached from whichever parent holds it.
        if (mReaderAdAppendView != null && mReaderAdAppendView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mReaderAdAppendView.getParent()).removeView(mReaderAdAppendView);
        }
        readAppendShowInfo = null;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public void onDrawPageView() {
        if (mReaderPresenter == null || mReaderPresenter.getReader() == null) {
            return;
        }
        // The background follows the reader's render color on every draw, even when no ad manager
        // is set.
        setBackgroundColor(mReaderPresenter.getReader().getRenderParams().getBgColor());
        if (mReadAdFeedController == null) {
            return;
        }
        if (adIsShow) {
            // 广告已经展示
            return;
        }
        // 如果是加载中，就重新拉取一下数据
        if (readAppendShowInfo == null || readAppendShowInfo.getMode() == 0) {
            // Unlike onResume, a null result here replaces the old data and so leads to the
            // default image.
            readAppendShowInfo = mReadAdFeedController.getAdForMark(getMarkInfo());
        }
        showOperationView(getMarkInfo(), readAppendShowInfo);
    }

    @Override
    public void onStartShowVideo(MarkInfo markInfo, View videoView) {

    }


    @Override
    public void showFeedAd(MarkInfo markInfo, NativeAdDataWrapper data) {
        // A null payload makes the page fetch the ad for the mark passed in.
        if (data == null) {
            // 数据为空时重新获取
            if (mReadAdFeedController != null) {
                data = mReadAdFeedController.getAdForMark(markInfo);
            }
        }
        // Once an ad is bound, newer data from the manager is ignored.
        if (adIsShow == false) {
            showOperationView(markInfo, data);
        }
    }

    @Override
    public MarkInfo getFeedAdMarkInfo() {
        return getMarkInfo();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mReaderPresenter != null && mReaderPresenter.getReader() != null) {
            // Background is reapplied before children draw, so a theme change shows even before
            // onThemeUpdate runs.
            setBackgroundColor(mReaderPresenter.getReader().getRenderParams().getBgColor());
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onPageHide() {
        SkinThemeManager.getInstance().unregisterObserver(this);
        // onResume makes the container visible again.
        feedAdBinding.adContainer.setVisibility(View.GONE);
    }


    @Override
    public void onThemeUpdate() {
        Reader reader = mReaderPresenter != null ? mReaderPresenter.getReader() : null;
        if (reader != null) {
            setBackgroundColor(reader.getRenderParams().getBgColor());
        }
        feedAdBinding.tvTip.setTextColor(ReaderSkinResources.getColorC3());
        feedAdBinding.tvAdTip.setTextColor(ReaderSkinResources.getColorC3());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean notifyDown(MotionEvent e) {
        return false;
    }

    @Override
    public void notifyEnd(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        isScroll = false;
        // Only touches inside the visible ad container are dispatched to this view's children;
        // elsewhere false is returned.
        if (checkOnClickAtAppendView((int) e.getX(), (int) e.getY())) {
            // 广告区域，响应广告点击事件
            return dispatchTouchEvent(e);
        }
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        if (!checkOnClickAtAppendView((int) e.getX(), (int) e.getY())) {
            return false;
        }
        // When the gesture scrolled and the ad allows page turning, the release is withheld so the
        // ad does not see it as a tap.
        if (this.isScroll && isAdSupportTurnPage()) {
            // 滚动状态，不抬起事件
            return false;
        }
        // 广告区域抬起，广告响应事件
        return dispatchTouchEvent(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // When the ad does not support page turning, the gesture's starting event e1 is dispatched
        // and its result returned; otherwise false.
        this.isScroll = true;
        if (!isAdSupportTurnPage()) {
            return dispatchTouchEvent(e1);
        }
        return false;
    }

    @Override
    public void onCancel(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Reports release on scroll exactly when the ad supports page turning, matching the branch
        // in onScroll.
        if (!isAdSupportTurnPage()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    public void onScreenShot(MarkInfo markInfo, Bitmap bitmap, int type) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onAsyncGetThirdAdData(MarkInfo markInfo, NativeAdDataWrapper dataWrapper) {
    }


    /**
     * Data that is null or has neither title nor description shows the default image. Loading data
     * (mode 0) shows it too, unless the default is already shown. Any other data is bound:
     * special-mode ads use the vertical layout with a 6 dp tip margin, others the horizontal
     * layout with none.
     */
    public void showOperationView(MarkInfo markInfo, NativeAdDataWrapper data) {

        if (data == null || checkDataIllegal(data)) {
            adIsShow = false;
            isShowDefault = true;
            showDefaultImage();
            return;
        }

        if (data.getMode() == 0 && !isShowDefault) {
            adIsShow = false;
            isShowDefault = true;
            // 加载中，先显示默认图
            showDefaultImage();
            return;
        }
        adIsShow = true;
        isShowDefault = false;
        // The tip's layout params object is changed in place rather than replaced.
        RelativeLayout.LayoutParams tvAdTipParams = (RelativeLayout.LayoutParams) feedAdBinding.tvAdTip.getLayoutParams();
        if (ReaderAdManager.isSpecialAdMode(data)) {
            showVerticalFeedAdView(data);
            tvAdTipParams.topMargin = dp2Px(6);
        } else {
            showHorizontalFeedAdView(data);
            tvAdTipParams.topMargin = dp2Px(0);
        }


    }

    /**
     * One of title or description is enough for the data to count as usable.
     */
    private boolean checkDataIllegal(NativeAdDataWrapper data) {
        String title = data.getTitle();
        String description = data.getDescription();
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(description);
    }

    /**
     * 标记为展示加载中的默认图
     *
     * @param data
     */
    private void showFeedAdLoading(NativeAdDataWrapper data) {
        isShowDefault = true;
    }

    /**
     * Width is the page width minus 15 dp per side; height is the mode-based image height plus 150
     * dp. Example at density 3 on a 1080 px page: width 990, a 1280x720 big image gives 556, and
     * the container is 556 + 450 = 1006 px tall.
     */
    private void showHorizontalFeedAdView(NativeAdDataWrapper dataWrapper) {
        int adWidth;
        int adHeight;

        int imageWidth = 0;
        int imageHeight = 0;

        // Only the first image's size is used; a null or empty list leaves 0x0, which each height
        // helper replaces with its default ratio.
        List<NativeAdData.ImageInfo> imageInfoList = dataWrapper.getImageInfoList();
        if (imageInfoList != null && !imageInfoList.isEmpty()) {
            NativeAdData.ImageInfo imageInfo = imageInfoList.get(0);
            imageWidth = imageInfo.getWidth();
            imageHeight = imageInfo.getHeight();
        }

        int pageWidth = mReader.getRenderParams().getPageWidth();
        adWidth = pageWidth - dp2Px(HORIZONTAL_MARGIN_LEFT_AND_RIGHT) * 2; // 真实的广告宽度
        int actualImageAdHeight = getReadAdViewMainViewHeight(dataWrapper, adWidth, imageWidth, imageHeight, false);
        adHeight = actualImageAdHeight + dp2Px(GROUP_IMAGE_HEIGHT); // 真实的广告位扭蛋区高度
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // The render params' padding sum is passed through dp2Px as a dp value, then 72 dp is
        // added.
        layoutParams.topMargin = dp2Px(mReader.getRenderParams().getContentPaddingLeft() + mReader.getRenderParams().getHorizontalPadding()) + dp2Px(72f);
        layoutParams.rightMargin = dp2Px(HORIZONTAL_MARGIN_LEFT_AND_RIGHT);
        layoutParams.leftMargin = dp2Px(HORIZONTAL_MARGIN_LEFT_AND_RIGHT);

        ReaderLayoutParams readerLayoutParams = fillAppendElementLayerParam(dataWrapper, layoutParams);
        showAdAppendView(dataWrapper, layoutParams, readerLayoutParams);

        readTipMargin = dp2Px(50f);
    }

    /**
     * Width is the page width minus 45 dp per side and height is width / 0.5625; if the top margin
     * plus height exceeds 80% of the page height, height is cut to fit and width recomputed at
     * 9:16. Example at density 3 on 1080x1920 with a 150 px margin: 810x1440 exceeds 1536, so it
     * becomes 779x1386.
     */
    private void showVerticalFeedAdView(NativeAdDataWrapper dataWrapper) {
        int screenHeight = mReader.getRenderParams().getPageHeight();

        int adWidth = mReader.getRenderParams().getPageWidth() - dp2Px(VERTICAL_MARGIN_LEFT_AND_RIGHT)*2;
        int adHeight;
        int marginTop = dp2Px(mReader.getRenderParams().getContentPaddingLeft() + mReader.getRenderParams().getHorizontalPadding()) + dp2Px(15);

        adHeight = (int) (adWidth / RATIO);
        if (marginTop + adHeight > screenHeight * 0.8) {
            adHeight = (int) (screenHeight * 0.8) - marginTop;
            adWidth = adHeight * VERTICAL_VIDEO_WIDTH / VERTICAL_VIDEO_HEIGHT;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        layoutParams.topMargin = marginTop;
        layoutParams.rightMargin = DisplayUtils.dip2px(getContext(), VERTICAL_MARGIN_LEFT_AND_RIGHT);
        layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), VERTICAL_MARGIN_LEFT_AND_RIGHT);
        // Centered horizontally, so the clamped narrower width stays in the middle.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ReaderLayoutParams readerLayoutParams = fillAppendElementLayerParam(dataWrapper, layoutParams);

        showAdAppendView(dataWrapper, layoutParams, readerLayoutParams);
    }

    /**
     * When the ad supplies its own container, the append view is put inside that container, which
     * is then moved into adContainer; otherwise the append view goes straight into adContainer. An
     * Android view can have only one parent, so each view is removed from its old parent before
     * being added. After placement the view is bound to this page's mark and, for clickable ads,
     * an exposure is tracked.
     */
    private void showAdAppendView(NativeAdDataWrapper dataWrapper, RelativeLayout.LayoutParams layoutParams, ReaderLayoutParams readerLayoutParams) {
        feedAdBinding.adContainer.setLayoutParams(layoutParams);
        if (dataWrapper.getAdContainer() != null) {
            feedAdBinding.adContainer.removeAllViews();
            if (mReaderAdAppendView.getParent() != null) {
                ((ViewGroup) mReaderAdAppendView.getParent()).removeView(mReaderAdAppendView);
            }
            ViewGroup container = dataWrapper.getAdContainer();
            // Clears whatever the ad's container held, so the append view is its only child.
            container.removeAllViews();
            container.addView(mReaderAdAppendView);
            ViewParent parent = container.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(container);
            }
            feedAdBinding.adContainer.setVisibility(VISIBLE);
            feedAdBinding.adContainer.removeAllViews();
            feedAdBinding.adContainer.addView(container);
        } else {
            feedAdBinding.adContainer.setVisibility(VISIBLE);
            feedAdBinding.adContainer.removeAllViews();
            // After removeAllViews the append view can still be inside an ad-supplied container
            // from an earlier bind; it is detached from there before being added here.
            if (mReaderAdAppendView.getParent() != null && mReaderAdAppendView.getParent() != feedAdBinding.adContainer) {
                ((ViewGroup) mReaderAdAppendView.getParent()).removeView(mReaderAdAppendView);
            }
            if (mReaderAdAppendView.getParent() == null) {
                feedAdBinding.adContainer.addView(mReaderAdAppendView);
            }

        }

        mReaderAdAppendView.setAdAppendViewListener(this);
        // Without a presenter the view is placed but never bound to the data.
        if (mReaderPresenter != null) {
            mReaderAdAppendView.setReaderPresenter(mReaderPresenter);
            mReaderAdAppendView.bindAd(getMarkInfo(), dataWrapper, readerLayoutParams);
        }
        // The membership-purchase exposure is tracked on every bind of a clickable ad, not once
        // per page.
        if (dataWrapper.isClickEnabled()) {
            addOpenMonthExpoStat();
        }
    }


    /**
     * Builds a new image view on each call: screen width minus 15 dp per side, with a 4:3 height.
     * At density 3 on a 1080 px screen that is 990x742.
     */
    private void showDefaultImage() {
        if (mReader == null) {
            return;
        }
        isShowDefault = true;
        readTipMargin = dp2Px(50f);
        ImageView imageView = new ReaderNightSupportImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int adWidth = DisplayUtils.getScreenWidth(getContext()) - dp2Px(HORIZONTAL_MARGIN_LEFT_AND_RIGHT) * 2;
        int adHeight = adWidth * 3 / 4;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        layoutParams.topMargin = dp2Px(mReader.getRenderParams().getContentPaddingLeft() + mReader.getRenderParams().getHorizontalPadding()) + dp2Px(72f);
        layoutParams.rightMargin = DisplayUtils.dip2px(getContext(), 15f);
        layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 15f);
        imageView.setLayoutParams(layoutParams);

        Bitmap placeHolder = null;
        // A configured free-ad placeholder image is read through the image loader; if that yields
        // no bitmap, the bundled resource is used instead.
        FreeAdPlaceHolderProvider.FreeAdAdPlaceHolder freeAdPlaceHolder = FreeAdPlaceHolderProvider.Companion.getFreeAdPlaceHolder();
        if (freeAdPlaceHolder != null) {
            String placeHolderUrl = freeAdPlaceHolder.getImageUrl();
            placeHolder = ImageLoader.getInstance().getBitmap(placeHolderUrl);
            mRouteUrl = freeAdPlaceHolder.getRouteUrl();
        }

        RoundedBitmapDrawable bitmapDrawable = null;
        if (placeHolder == null) {
            if (sPlaceHolder == null) {
                sPlaceHolder = BitmapFactory.decodeResource(getResources(), R.drawable.ad_back_default);
            }
            if (sPlaceHolder != null) {
                bitmapDrawable = new RoundedBitmapDrawable(getResources(), sPlaceHolder);
                bitmapDrawable.setCornerFlags(15);
            }
        } else {
            bitmapDrawable = new RoundedBitmapDrawable(getResources(), placeHolder);
            bitmapDrawable.setCornerFlags(3);
        }
        if (bitmapDrawable != null) {
            bitmapDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 8f));
            // Night skin applies the helper's color filter; otherwise any filter is removed.
            if (SkinHelper.isNightSkin()) {
                bitmapDrawable.setColorFilter(NightModeHelper.getColorFilter());
            } else {
                bitmapDrawable.setColorFilter(null);
            }
        }
        // A null drawable still replaces the container contents with an empty image view.
        imageView.setImageDrawable(bitmapDrawable);
        feedAdBinding.adContainer.removeAllViews();
        feedAdBinding.adContainer.addView(imageView);
    }

    /**
     * 购买会员入口曝光打点
     */
    private void addOpenMonthExpoStat() {
        // The book id is normalized from the presenter's book info, starting from an empty string
        // when there is no info; banner fields are added only when the banner has a non-empty
        // route.
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setSpm(TrackerIds.SPM_12850070 + ".buy_vip.0")
                .setActionId("page_read_ad_buy_vip_expo");
        if (mReaderPresenter != null) {
            ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
            String bookId = "";
            if (bookInfo != null) {
                bookId = bookInfo.getBookId();
            }
            exposeEvent.setBookId(ReaderUtils.normalizeBookId(bookId));
        }

        ReaderOperateData readerAdBanner = ReaderOperationPresenter.INSTANCE.getReaderAdBanner();
        if (readerAdBanner != null && !TextUtils.isEmpty(readerAdBanner.getRouteUrl())) {
            HashMap<String, String> map = new HashMap<>(16);
            map.put("resource_name", "NorvezaReadPageAdBanner");
            map.put("module_id", readerAdBanner.getModuleId());
            map.put("provider", "render");

            exposeEvent.putAll(map);
        }
        TrackerManager.getInstance().track(exposeEvent);
    }

    public void attachAdContainer(ReadBannerLayout attrControllerAttrBanner) {

    }


    /**
     * 广告中视频组件移除
     */
    @Override
    public void onVideoViewRemoved() {
        if (mReaderPresenter != null) {
            // Removal of the ad's video is reported to the presenter as onReadPageReady.
            mReaderPresenter.onReadPageReady();
        }
    }

    /**
     * 广告中视频暂停
     */
    @Override
    public void onVideoPaused() {
        if (mReaderPresenter != null) {
            // A paused ad video is reported to the presenter through onBookClosed.
            mReaderPresenter.onBookClosed();
        }
    }

    public NativeAdDataWrapper getAppendShowInfo() {
        if (mReaderAdAppendView == null) {
            return null;
        }
        // Reads the data held by the append view rather than readAppendShowInfo.
        return mReaderAdAppendView.getAppendShowInfo();
    }

    @Override
    public void onClick(View view) {
        // Only acts when the append view reports a non-empty placeholder route.
        String placeHolderRouteUrl = mReaderAdAppendView.getPlaceHolderRouteUrl();
        if (!TextUtils.isEmpty(placeHolderRouteUrl)) {
            // During smooth auto page turning the click hides the settings view instead of
            // leaving the page.
            if (isAutoCoverTurn()) {
                mReaderPresenter.hideSettingView();
            } else {
                // Auto turning is stopped before the route opens.
                stopAutoTurn();
                SqRouter.create().openUrl(placeHolderRouteUrl);
            }
        }
    }

    /**
     * 是否处于平移自动翻页
     *
     * @return
     */
    private boolean isAutoCoverTurn() {
        // The stored setting is compared with the ordinal of the smooth mode.
        return mReaderPresenter.isAutoTurning() && ReadSettings.getAutoPageTurning() == AutoPageTurningMode.AUTO_MODE_SMOOTH.ordinal();
    }

    /**
     * 停止自动翻页
     */
    private void stopAutoTurn() {
        if (mReaderPresenter != null && mReaderPresenter.getReaderView() != null) {
            mReaderPresenter.getReaderView().stopAutoTurn();
        }
    }


    public boolean checkOnClickAtAppendView(int eventX, int eventY) {
        // A hidden container never counts as hit; outside full screen, the status bar height is
        // added to y before the hit test.
        if (feedAdBinding.adContainer.isShown()) {
            int y = eventY;
            if (!ReadSettings.isFullscreen()) {
                y += SystemBarHelper.getStatusBarHeight();
            }
            return ViewHitTest.isPointInView(feedAdBinding.adContainer, eventX, y);
        }
        return false;
    }

    private boolean isAdSupportTurnPage() {
        // False when no presenter is set, so touches then follow the non-page-turning branches.
        return mReaderPresenter != null && mReaderPresenter.isAdSupportTurnPage();
    }

    public View getRealAdContainer() {
        return feedAdBinding.adContainer;
    }
}
