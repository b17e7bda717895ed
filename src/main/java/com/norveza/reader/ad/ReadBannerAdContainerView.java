/*
 * Hosts the reader's bottom banner. It has three parts: a placeholder prompt, a horizontal strip
 * used only to animate from one ad to the next, and a layout that holds the interactive ad view.
 * showBanner builds a banner view for each ad. The first ad goes straight into the ad layout;
 * later ads are appended to the strip, which slides one screen width left and then hands the new
 * ad to the ad layout. A presenter listener is told when an ad view is attached, supplies button
 * text and hears width changes, and onDestroy stops any running slide.
 */
package com.norveza.reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.ReadOperation;
import com.norveza.y4.skin.ReaderSkinResources;

public class ReadBannerAdContainerView extends FrameLayout implements ISkinView {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private Context mContext;
    private TextView placeholderText;

    // 广告段落容器
    private LinearLayout bannerContainer;
    /**
     * Holds the interactive ad view; addAdView clears it before adding, so it carries one banner
     * at a time.
     */
    private LinearLayout adContainerLayout;
    private BannerClickListener adViewListener;
    private ScrollView bannerScrollView;
    /**
     * Last ad passed to showBanner, including null; this is what getNativeAdData returns.
     */
    private NativeAdData adData;
    /**
     * The slide in progress, or null; starting a new slide cancels this one, and so does
     * onDestroy.
     */
    private TranslateAnimation slideAnimation;
    /**
     * Set by onDestroy; once true, a slide's end callback returns without touching the views.
     */
    private boolean mDestroyed = false;
    /**
     * Decoded on the first shown ad and then shared with every banner view as the logo
     * placeholder.
     */
    private Bitmap placeholderBitmap;
    private BannerPresenterListener presenterListener;
    /**
     * Display width read once at construction; every strip banner is this wide and each slide
     * moves exactly this far.
     */
    private int screenWidth;
    private boolean noContentMode;

    public ReadBannerAdContainerView(Context context) {
        super(context);
        init(context);
    }

    public ReadBannerAdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReadBannerAdContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        inflate(context, R.layout.view_reader_banner, this);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerScrollView = (ScrollView) findViewById(R.id.banner_container_scroll);
        adContainerLayout = (LinearLayout) findViewById(R.id.banner_container_ad);
        placeholderText = (TextView) findViewById(R.id.read_banner_placeholder);
        placeholderText.getPaint().setFakeBoldText(true);
        // Applies the current skin colors right away, because the skin observer is only registered
        // once the view is attached.
        onThemeUpdate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, paired with the unregister on detach; updates then
        // arrive through onThemeUpdate.
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    public void setNoContentMode(boolean noContentMode) {
        // Only a change of the flag acts, and either direction shows the placeholder; calling
        // again with the same value does nothing.
        if (this.noContentMode == noContentMode) {
            return;
        }
        this.noContentMode = noContentMode;
        showPlaceholder();
    }

    public void setBannerPresenterAdViewListener(BannerPresenterListener listener) {
        this.presenterListener = listener;
    }

    public void setBannerAdViewListener(BannerClickListener listener) {
        this.adViewListener = listener;
    }

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    /**
     * 当前视图和占位文案是否都在显示
     */
    public boolean isBannerVisible() {
        // isShown also requires every ancestor to be visible and the view to be attached, so a
        // hidden parent makes this false.
        return isShown() && placeholderText.isShown();
    }


    /**
     * 显示Banner广告
     */
    public void showBanner(BookOperationInfo bookId, NativeAdData adData) {
        this.adData = adData;
        if (AppConfig.DEBUG) {
            LogUtils.d("ReadBannerAdView", "showBanner");
        }
        // The container is made visible even when adData is null; in that case only the stored ad
        // changes and no banner is built.
        setVisibility(VISIBLE);
        if (adData != null) {
            bannerContainer.setPadding(0, 0, 0, 0);
            showSelfRenderBanner(bookId, adData);
        }
    }

    public void showContainer() {
        bannerContainer.setVisibility(VISIBLE);
        bannerScrollView.setVisibility(VISIBLE);
        adContainerLayout.setVisibility(VISIBLE);
    }

    public void hideContainer() {
        bannerContainer.setVisibility(GONE);
        bannerScrollView.setVisibility(GONE);
        adContainerLayout.setVisibility(GONE);
    }

    /**
     * 显示信息流视图
     *
     * @param adData 广告信息
     */
    private void showSelfRenderBanner(BookOperationInfo operationInfo, NativeAdData adData) {
        if (DEBUG) {
            LogUtils.d("ReadBannerAdView", "showSelfRenderBanner:feedAdItem=" + adData.getTitle());
        }
        if (placeholderBitmap == null) {
            placeholderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_banner_placeholder);
        }

        // This copy goes into the strip for the slide; the interactive copy is built separately,
        // because one view can have only one parent.
        ReaderSelfRenderBannerAdView renderBannerAdView = new ReaderSelfRenderBannerAdView(mContext);
        renderBannerAdView.bindAd(operationInfo, adData, placeholderBitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams
                .MATCH_PARENT);
        bannerContainer.addView(renderBannerAdView, params);
        // More than one child means an earlier banner is still in the strip, so this ad slides in.
        // Example: the first ad leaves one child and takes the else branch; the second makes two
        // children, so the strip is widened and slides.
        if (bannerContainer.getChildCount() > 1) {
            adContainerLayout.setVisibility(GONE);
            bannerContainer.setVisibility(VISIBLE);
            bannerScrollView.setVisibility(VISIBLE);
            // Widening the strip to child count × screenWidth keeps every banner at full width
            // side by side; for example, 3 children on a 1080 px screen give 3240 px.
            bannerContainer.getLayoutParams().width = screenWidth * (bannerContainer.getChildCount());
            slideToNextBanner(adData, operationInfo);
        } else {
            // First ad: no slide is needed, so an interactive view with the shared id is attached
            // directly, and the strip copy stays as the starting frame for the next slide.
            ReaderSelfRenderBannerAdView selfRenderBannerAdView = new ReaderSelfRenderBannerAdView(mContext);
            selfRenderBannerAdView.setId(R.id.reader_self_render_banner_ad);
            selfRenderBannerAdView.setReadBannerPresenterAdViewListener(presenterListener);
            selfRenderBannerAdView.bindAd(operationInfo, adData, placeholderBitmap);
            addAdView(adData, operationInfo, selfRenderBannerAdView);
        }
    }

    /**
     * Makes the ad layout the only visible part and puts the banner in it, wrapped in the ad's own
     * container when the ad supplies one.
     */
    private void addAdView(NativeAdData adData, BookOperationInfo bookId,
                           ReaderSelfRenderBannerAdView selfRenderBannerAdView) {
        adContainerLayout.setVisibility(VISIBLE);
        bannerScrollView.setVisibility(GONE);
        bannerContainer.setVisibility(GONE);
        adContainerLayout.removeAllViews();
        ViewGroup adContainer = adData.getAdContainer();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup contentView = selfRenderBannerAdView;
        if (adContainer != null) {
            // The container is emptied and the banner detached from any earlier parent, so the
            // banner becomes the container's only child.
            adContainer.removeAllViews();
            ViewParent parent = selfRenderBannerAdView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(selfRenderBannerAdView);
            }
            adContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentView = adContainer;
        }
        // A view can have only one parent and addView throws otherwise, so contentView is detached
        // from wherever it was first.
        ViewParent parent = contentView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(contentView);
        }
        adContainerLayout.addView(contentView, params);
        // The listener receives the top-level view that was added, which is either the wrapping
        // container or the banner itself, plus the action button. A non-empty text from
        // getButtonText then replaces the button label.
        if (presenterListener != null) {
            presenterListener.onAdViewAttached(adData, contentView, selfRenderBannerAdView.getButtonView());
            String buttonText = presenterListener.getButtonText(mContext, adData);
            if (!TextUtils.isEmpty(buttonText)) {
                updateButtonText(adData, buttonText);
            }
        }
    }

    /**
     * Slides the strip one screen width left to reveal the newest banner; when the slide ends, it
     * removes the old banner and shows the ad interactively in the ad layout.
     */
    private void slideToNextBanner(NativeAdData adData, BookOperationInfo bookId) {
        if (slideAnimation != null) {
            // The listener is removed first, so no end callback from the cancelled slide can
            // remove a child or attach its ad.
            slideAnimation.setAnimationListener(null);
            bannerContainer.clearAnimation();
            slideAnimation.cancel();
            slideAnimation = null;
            // Drops the banner the cancelled slide was leaving, so the strip holds the previous
            // banner and the new one.
            while (bannerContainer.getChildCount() > 2) {
                bannerContainer.removeViewAt(0);
            }
            bannerContainer.getLayoutParams().width = screenWidth * bannerContainer.getChildCount();
        }

        // This interactive copy is built now but only attached when the slide ends.
        final ReaderSelfRenderBannerAdView selfRenderBannerAdView = new ReaderSelfRenderBannerAdView(mContext);
        selfRenderBannerAdView.setId(R.id.reader_self_render_banner_ad);
        selfRenderBannerAdView.setReadBannerPresenterAdViewListener(presenterListener);
        selfRenderBannerAdView.bindAd(bookId, adData, placeholderBitmap);

        // 从0开始到-width结束
        slideAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, -screenWidth,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f
        );

        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mDestroyed) {
                    return;
                }
                // clearAnimation drops the translation held by setFillAfter, and removing the
                // first child at the same moment leaves the new banner at x = 0, so the view does
                // not jump.
                bannerContainer.clearAnimation();
                // If onAdClosed emptied the strip during the slide, nothing is removed or
                // attached.
                if (bannerContainer.getChildCount() > 1) {
                    // 移除第一个Banner
                    bannerContainer.removeViewAt(0);
                    addAdView(adData, bookId, selfRenderBannerAdView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Keeps the strip at -screenWidth between the end of the slide and the end callback.
        slideAnimation.setFillAfter(true);
        slideAnimation.setStartTime(300);
        slideAnimation.setDuration(700);
        bannerContainer.startAnimation(slideAnimation);
    }

    /**
     * 关闭Banner广告
     */
    public void closeBanner() {
        if (AppConfig.DEBUG) {
            LogUtils.d("ReadBannerAdView", "closeBanner");
        }
        // Hides the whole view but keeps its children; only onAdClosed empties the containers.
        setVisibility(GONE);
    }

    /**
     * 是否有内容展示
     */
    public boolean isContentVisible() {
        // Both visibility checks can be false at once, when the whole view is not shown.
        return isShown() && !placeholderText.isShown();
    }

    /**
     * 显示占位
     */
    public void showPlaceholder() {
        setVisibility(View.VISIBLE);
        placeholderText.setText(getResources().getString(R.string.reader_banner_default_prompt));
        placeholderText.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏占位
     */
    public void hidePlaceholder() {
        placeholderText.setVisibility(View.GONE);
    }

    private void notifyAdClicked() {
        if (adViewListener != null) {
            adViewListener.onClicked();
        }
    }

    /**
     * Placeholder taps reach the BannerClickListener, if one is set.
     */
    public void handlePlaceholderClick() {
        // 处理点击事件
        notifyAdClicked();
    }

    public NativeAdData getNativeAdData() {
        return adData;
    }

    public void setReadOperationListener(ReadOperation readOperationManager) {
    }

    @Override
    public void onThemeUpdate() {
        setBackgroundColor(ReaderSkinResources.getColorC5());
        placeholderText.setTextColor(ReaderSkinResources.getColorC2());
        // The prompt is drawn at 20% opacity over the skin background color set just above.
        placeholderText.setAlpha(0.2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oldw > 0 check skips the first layout, and changes of height alone are ignored.
        if (presenterListener != null && w != oldw && oldw > 0) {
            // 宽度变化时通知
            presenterListener.onSizeChanged();
        }
    }

    /**
     * Empties both containers but leaves visibility unchanged, so the next showBanner finds an
     * empty strip and takes the no-slide path.
     */
    public void onAdClosed() {
        bannerContainer.removeAllViews();
        adContainerLayout.removeAllViews();
    }

    /**
     * Searches only the ad layout's children. findViewById also matches a child itself, so a
     * banner is found whether it stands alone or sits inside an ad container.
     */
    public void updateButtonText(NativeAdData adData, String buttonText) {
        if (adData == null) {
            return;
        }
        // 更新所有button文案
        int childCount = adContainerLayout.getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = adContainerLayout.getChildAt(i);
            View targetView = child.findViewById(R.id.reader_self_render_banner_ad);
            // setButtonText further skips any view bound to a different ad object.
            if (targetView instanceof ReaderSelfRenderBannerAdView) {
                ((ReaderSelfRenderBannerAdView) targetView).setButtonText(adData, buttonText);
            }
        }

    }

    public void onDestroy() {
        // The flag makes a later end callback return early, even though the listener stays
        // attached to the animation.
        mDestroyed = true;
        if (slideAnimation != null) {
            bannerContainer.clearAnimation();
            slideAnimation.cancel();
            slideAnimation = null;
        }
    }

    /**
     * Banner点击监听事件
     */
    public interface BannerClickListener {

        void onClicked();
    }

    /**
     * Callbacks from the banner views to the presenting code: an ad view was attached, the width
     * changed, close was clicked, and a button text lookup.
     */
    public interface BannerPresenterListener {

        void onAdViewAttached(NativeAdData adData, ViewGroup adContainer, View buttonView);

        void onSizeChanged();

        void onCloseClicked();

        String getButtonText(Context context, NativeAdData adData);

    }

}
