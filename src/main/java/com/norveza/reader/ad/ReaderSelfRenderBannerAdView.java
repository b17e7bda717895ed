/*
 * Renders one native ad as a reader banner, showing title, description, a logo image, an action
 * label and the ad source name. bindAd fills the views from the ad and starts a logo load; the
 * placeholder shows first and is replaced when the load returns. Tapping the close area sends a
 * tracking event and then tells the presenter listener. setStyle applies the night-skin colors at
 * construction and on each theme update while attached. Detaching also evicts the logo from the
 * image memory cache.
 */
package com.norveza.reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.image.ImageRequest;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.skin.ReaderSkinResources;
import com.norveza.y4.skin.SkinHelper;
import com.norveza.y4.widget.ReaderNightSupportImageView;

import java.util.List;

public class ReaderSelfRenderBannerAdView extends RelativeLayout implements View.OnClickListener, ISkinView {
    private LinearLayout closeLayout;
    private TextView removeAdText;
    private ImageView closeIcon;
    private ReadBannerAdContainerView.BannerPresenterListener presenterListener;
    /**
     * Kept for the book and placement fields of the close-click event.
     */
    private BookOperationInfo operationInfo;
    /**
     * The bound ad; setButtonText compares against this object by reference.
     */
    private NativeAdData adData;
    private TextView mTitleTextView, descText, actionButton, sourceNameText;
    /**
     * URL of the current logo, or null; cancelLogoLoad builds its cache key from it.
     */
    private String imageUrl;
    /**
     * Logo request size, 78 × 44 dp converted to pixels at construction; the request and its cache
     * key both use this size.
     */
    private int logoWidth;
    private int logoHeight;

    public ReaderSelfRenderBannerAdView(Context context) {
        this(context, null);
    }

    public ReaderSelfRenderBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_reader_selfrender_banner, this);
        actionButton = (TextView) findViewById(R.id.ad_self_render_btn);
        closeLayout = (LinearLayout) findViewById(R.id.ad_self_reader_close);
        removeAdText = (TextView) findViewById(R.id.tv_remove_ad);
        closeIcon = (ImageView) findViewById(R.id.iv_ad_close);
        mTitleTextView = (TextView) findViewById(R.id.ad_self_render_title);
        descText = (TextView) findViewById(R.id.ad_self_render_desc);
        sourceNameText = (TextView)findViewById(R.id.ad_source_name);
        // Only the close area gets this view as its click listener, so onClick deals with that one
        // view.
        closeLayout.setOnClickListener(this);
        logoWidth = DisplayUtils.dip2px(context, 78f);
        logoHeight = DisplayUtils.dip2px(context, 44f);
        setStyle();
    }

    public void bindAd(BookOperationInfo bookId, NativeAdData adData, Bitmap placeHolderBitmap) {
        // Both are stored before the null check, so binding a null ad also clears the object that
        // setButtonText matches against.
        this.operationInfo = bookId;
        this.adData = adData;
        if (adData == null) {
            return;
        }

        TextView title = (TextView) findViewById(R.id.ad_self_render_title);
        String adTitle = adData.getTitle();
        // An empty title or description leaves the text already in the view.
        if (!TextUtils.isEmpty(adTitle)) {
            title.setText(adTitle);
        }

        TextView desc = (TextView) findViewById(R.id.ad_self_render_desc);
        String adDesc = adData.getDescription();
        if (!TextUtils.isEmpty(adDesc)) {
            desc.setText(adDesc);
        }
        // Reset on each bind, so an ad with no image leaves no earlier URL for cancelLogoLoad.
        imageUrl = null;
        List<NativeAdData.ImageInfo> imageInfoList = adData.getImageInfoList();
        if (imageInfoList != null && !imageInfoList.isEmpty()) {
            // Only the first image of the list is used as the logo.
            NativeAdData.ImageInfo imageInfo = imageInfoList.get(0);
            if (imageInfo != null) {
                imageUrl = imageInfo.getImageUrl();
            }
        }

        ReaderNightSupportImageView logo = (ReaderNightSupportImageView) findViewById(R.id.ad_self_render_app_logo);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageRequest request = new ImageRequest(imageUrl, logoWidth, logoHeight);
            float radius = DeviceUtils.dip2px(getContext(), 6f);
            // The placeholder shows until the load callback replaces it.
            setLogoImage(getContext(), logo, placeHolderBitmap);
            // The 6 dp radius goes to setCornerRadius and 15 goes to setCornerFlags on the rounded
            // drawable.
            BannerImageCallback imageCallback = new BannerImageCallback(getContext(), logo, radius, 15);
            imageCallback.setPlaceholder(placeHolderBitmap);
            ImageLoader.getInstance().load(request, imageCallback);
        } else {
            setLogoImage(getContext(), logo, placeHolderBitmap);
        }

        String creativeAreaDesc = adData.getCreativeAreaDesc();
        // The action label is replaced only when the ad has creative area text.
        if (!TextUtils.isEmpty(creativeAreaDesc)) {
            actionButton.setText(creativeAreaDesc);
        }
        // The source name is formatted into the ad_banner_name string.
        sourceNameText.setText(getContext().getResources().getString(R.string.ad_banner_name,adData.getDisplayAdSourceName()));
    }

    public void setButtonText(NativeAdData adData, String buttonText) {
        if (actionButton == null) {
            return;
        }
        // Reference comparison: only the view bound to this exact ad object changes its label;
        // views bound to other ads keep theirs.
        if (adData != null && adData == this.adData) {
            actionButton.setText(buttonText);
        }

    }

    /**
     * Static so that the static image callback can reuse it. A null bitmap falls back to the
     * placeholder drawable resource.
     */
    private static void setLogoImage(Context context, ImageView imageView, Bitmap placeHolderBitmap) {
        if (context == null || imageView == null) {
            return;
        }
        Drawable drawable = null;
        if (placeHolderBitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), placeHolderBitmap);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.img_banner_placeholder);
        }
        imageView.setImageDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Evicts the logo before unregistering from the skin manager.
        cancelLogoLoad();
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    private void cancelLogoLoad() {
        if (!TextUtils.isEmpty(imageUrl)) {
            // The key is built from the same URL and size as the request, so it names the entry
            // that request cached.
            ImageLoader.getInstance().removeFromMemory(ImageRequest.buildCacheKey(imageUrl, logoWidth, logoHeight));
        }
    }

    public View getButtonView() {
        return actionButton;
    }

    @Override
    public void onClick(View v) {
        if (closeLayout == v) {
            // The event is tracked before the listener runs.
            reportCloseClick();
            if (presenterListener != null) {
                presenterListener.onCloseClicked();
            }
        }
    }

    private void reportCloseClick() {
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        // Page, SPM, action and network type are always sent; book and placement fields are added
        // only when an operation is bound.
        ctrlEvent.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("page_read_banner_ad_close_btn_clk")
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()));
        if (operationInfo != null) {
            ctrlEvent.setBookId(ReaderUtils.normalizeBookId(operationInfo.getBookId()))
                    .putParam("place_id", String.valueOf(operationInfo.getResourceId()))
                    .putParam("delivery_id", String.valueOf(operationInfo.getOperationId()))
                    .putParam("ext_data", operationInfo.getExtraData());
        }
        TrackerManager.getInstance().track(ctrlEvent);
    }

    public void setReadBannerPresenterAdViewListener(ReadBannerAdContainerView.BannerPresenterListener listener) {
        this.presenterListener = listener;
    }

    public void setStyle() {
        // Every color choice below branches on this one night-skin check.
        boolean isNight = SkinHelper.isNightSkin();
        //关闭背景色
        Drawable bottomAdCloseBgDrawable = getResources().getDrawable(R.drawable.shape_bottom_ad_close_bg);
        // Both skins use the same drawable resources, with the TintUtils night filter applied in
        // night mode.
        if (isNight) bottomAdCloseBgDrawable = TintUtils.nightFilter(bottomAdCloseBgDrawable);
        closeLayout.setBackground(bottomAdCloseBgDrawable);
        //去广告文字颜色
        int mainTextColor = SkinResourceUtils.getColor(R.color.read_c5);
        removeAdText.setTextColor(mainTextColor);

        //X图标
        Drawable drawable = getResources().getDrawable(R.drawable.icon_ad_close);
        if (isNight) drawable = TintUtils.nightFilter(drawable);
        closeIcon.setImageDrawable(drawable);

        //标题文字
        int titleColorId = isNight ? Color.parseColor("#CCBCBCBC") : Color.parseColor("#222222");
        mTitleTextView.setTextColor(titleColorId);
        //描述文字
        int descColorId = isNight ? Color.parseColor("#CC999999") : Color.parseColor("#999999");
        descText.setTextColor(descColorId);

        //广告名称
        int adNameColorId = isNight ? Color.parseColor("#CC666666") : Color.parseColor("#BBBBBB");
        sourceNameText.setTextColor(adNameColorId);

        //创意按钮
        int textColor = isNight ? Color.parseColor("#CCBCBCBC") : Color.parseColor("#FF23B383");
        actionButton.setTextColor(textColor);
        actionButton.setBackgroundResource(isNight ? R.drawable.shape_bg_bottom_ad_btn_night : R.drawable.shape_bg_bottom_ad_btn);

        //背景色
        setBackgroundColor(ReaderSkinResources.getColorC5());
    }

    @Override
    public void onThemeUpdate() {
        setStyle();
    }

    /**
     * A static nested class, so it holds only the context and logo view it is given, not the
     * banner view.
     */
    private static class BannerImageCallback implements OnLoadImageListener {

        private Context mContext;
        private ImageView logoView;
        private int roundRadius;
        /**
         * Pixel radius passed to setCornerRadius, while roundRadius is the value passed to
         * setCornerFlags.
         */
        private float cornerRadius;
        private Bitmap placeholder;

        private BannerImageCallback(Context context, ImageView imageView, float cornerRadius, int roundRadius) {
            this.mContext = context;
            this.logoView = imageView;
            this.cornerRadius = cornerRadius;
            this.roundRadius = roundRadius;
        }


        private void setPlaceholder(Bitmap bitmap) {
            this.placeholder = bitmap;
        }

        @Override
        public void onLoadImage(Object requestKey, ImageLoadResult result) {
            boolean isError = false;
            // A null result restores the placeholder, and a result without a bitmap shows its
            // drawable as it is.
            if (result != null) {
                Bitmap bitmap = result.bitmap;
                if (bitmap != null) {
                    //圆角图片
                    RoundedBitmapDrawable roundedBitmapDrawable = new RoundedBitmapDrawable(mContext.getResources(),
                            bitmap);
                    roundedBitmapDrawable.setCornerRadius(cornerRadius);
                    roundedBitmapDrawable.setCornerFlags(roundRadius);
                    logoView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    logoView.setImageDrawable(result.drawable);
                }
            } else {
                isError = true;
            }
            if (isError) {
                ReaderSelfRenderBannerAdView.setLogoImage(mContext, logoView, placeholder);
            }
        }
    }

}
