/*
 * Draws the creative of a native ad in the reading view: one image, three side-by-side images, or
 * a placeholder, chosen by the ad's mode. An ad label sits at the top-right corner, and for
 * non-special modes a source-name strip runs along the bottom. Images load asynchronously through
 * ImageViewLoaderHelper. Each load carries an ImageCallback that wraps the bitmap in a rounded
 * drawable, applies the night filter and sets it on a widget inside imageContainer. The fallback
 * placeholder bitmap is a static shared across instances until release() clears it.
 */
package com.norveza.reader.extensions.view.ad.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bravadex.android.ad.data.NativeAdData.ImageInfo;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.fetch.ResultCallback;
import com.bravadex.android.readsdk.extension.image.ImageResult;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.norveza.android.reader.image.ImageViewLoaderHelper;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.controller.main.R;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.freead.FreeAdPlaceHolderProvider;
import com.norveza.y4.skin.SkinHelper;

import java.util.List;

/**
 * ReadAdView 原生广告支持 2,3,4,5,6,7 原生广告样式
 */
public class ReadAdView extends StatusItem {

    private Context mContext;
    /** 广告类型的图标 */
    private ImageWidget labelView;
    private int labelWidth;
    private int labelHeight;

    /**
     * The bottom strip background and its source-name text. Both stay hidden unless updateLabel
     * shows them.
     */
    private ColorBlock sourceBgView;
    private TextWidget sourceTextView;
    /**
     * Height of the bottom source strip in pixels, 20dp.
     */
    private int bottomHeight;


    /**
     * 用于放置图片容器
     */
    private StatusItem imageContainer;
    private final ImageViewLoaderHelper imageLoader;
    private Reader mReader;

    public ReadAdView(Reader reader) {
        super(reader.getContext());
        mReader = reader;
        mContext = reader.getContext();
        imageLoader = new ImageViewLoaderHelper(reader);

        labelWidth = dp2Px(30);
        labelHeight = dp2Px(16);
        labelView = new ImageWidget(mContext);
        labelView.setImageResource(R.drawable.read_ad_label);

        sourceTextView = new TextWidget(mContext);
        sourceTextView.setTextSize(10);
        bottomHeight = dp2Px(20);
        sourceTextView.setTextColor(Color.parseColor("#96FFFFFF"));

        sourceBgView = new ColorBlock(mContext);
        sourceBgView.setBackgroundResource(R.drawable.bg_ad_source_name);
 
        // Because this container never re-lays out its children, a size change of the ad only
        // resizes the container. The images are repositioned on the next bind.
        imageContainer = new StatusItem(mContext) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            }
        };

        addWidget(imageContainer);
        addWidget(labelView);
        addWidget(sourceBgView);
        addWidget(sourceTextView);
    }

    private int dp2Px(float dp) {
        return DeviceUtils.dip2px(mContext, dp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }

        //给 imageview 摆放
        imageContainer.setBounds(0, 0, getWidth(), getHeight());
        // The label is pinned to the top-right corner at 30 × 16dp. The source strip spans the
        // full width at the bottom.
        labelView.setBounds(getWidth() - labelWidth, 0, labelWidth, labelHeight);

        sourceBgView.setBounds(0, getHeight() - bottomHeight, getWidth(), bottomHeight);
    }

    /**
     * 绑定广告
     */
    public void bindAd(final MarkInfo markInfo, NativeAdDataWrapper nativeAdDataWrapper) {
        int mode = nativeAdDataWrapper.getMode();

        // Label and source views are hidden first, so a mode that draws nothing leaves them
        // hidden. imageContainer is not cleared here, so in that case its existing children stay.
        labelView.setVisible(false);
        sourceTextView.setVisible(false);
        sourceBgView.setVisible(false);

        sourceTextView.setText(mContext.getResources().getString(R.string.ad_feed_name, nativeAdDataWrapper.getNativeAdData().getDisplayAdSourceName()));
        List<ImageInfo> imageInfos = nativeAdDataWrapper.getImageInfoList();

        // Modes 2, 3 and 7 need at least one image and are drawn horizontal, with mode 7 as the
        // feed variant. Modes 5 and 6 are drawn vertical, with mode 6 as the feed variant. Mode 4
        // needs exactly three images. Any other mode shows the placeholder.
        switch (mode) {
            case 2:
            case 3:
            case 7:
                if (imageInfos == null || imageInfos.isEmpty()) {
                    break;
                }
                showSingleImage(markInfo, imageInfos.get(0), false, mode == 7);
                updateLabel(nativeAdDataWrapper);
                break;
            case 5:
            case 6:
                if (imageInfos == null || imageInfos.isEmpty()) {
                    break;
                }
                showSingleImage(markInfo, imageInfos.get(0), true, mode == 6);
                updateLabel(nativeAdDataWrapper);
                break;
            case 4:
                if (imageInfos == null || imageInfos.size() != 3) {
                    break;
                }
                showMultipleImages(markInfo, imageInfos);
                updateLabel(nativeAdDataWrapper);
                break;
            default:
                showPlaceHolder(markInfo);
                break;
        }
    }

    /**
     * Does nothing unless the ad asks for its logo. Modes 5 and 6 get the video label drawable;
     * the rest get the plain one.
     */
    private void updateLabel(NativeAdDataWrapper nativeAdDataWrapper) {
        //是否开启广告标签
        if (!nativeAdDataWrapper.isShowAdLogo()) {
            return;
        }
        int mode = nativeAdDataWrapper.getMode();
        if (mode == 5 || mode == 6) {
            labelView.setImageResource(R.drawable.read_ad_label_video);
        } else {
            labelView.setImageResource(R.drawable.read_ad_label);
        }
        labelView.setVisible(true);
        if (!ReaderAdView.isSpecialAdMode(nativeAdDataWrapper)) {
            sourceTextView.setVisible(true);
            sourceBgView.setVisible(true);
            // The source text is right-aligned inside the bottom strip using its measured width.
            // This uses the view's width at bind time, because onLayout does not position this
            // text.
            sourceTextView.setBounds(getWidth() - sourceTextView.measureTextWidth(), getHeight() - bottomHeight, sourceTextView.measureTextWidth(), bottomHeight);
        }
    }

    /**
     * Shared across all instances. It is decoded once from a resource on first use and dropped by
     * release().
     */
    private static Bitmap sPlaceHolder;

    /**
     * When the placeholder provider returns a holder, its image is looked up through ImageLoader
     * and its route URL is recorded. If no bitmap comes back, the shared resource bitmap is used
     * instead. The fallback gets corner flags 15 and the holder image gets 3, both with an 8dp
     * radius and the night filter applied in night skin.
     */
    private void showPlaceHolder(MarkInfo markInfo) {
        imageContainer.removeAllViews();
        ImageWidget imageWidget = new ImageWidget(mContext);

        FreeAdPlaceHolderProvider.FreeAdAdPlaceHolder holder = FreeAdPlaceHolderProvider.Companion.getPlaceHolder();
        Bitmap bitmap = null;
        if (holder != null) {
            bitmap = ImageLoader.getInstance().getBitmap(holder.getImageUrl());
            //注意  这里保存跳转链接
            mRouteUrl = holder.getRouteUrl();
        }

        RoundedBitmapDrawable drawable = null;
        if (bitmap == null) {
            if (sPlaceHolder == null) {
                sPlaceHolder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ad_back_default);
            }
            if (sPlaceHolder != null) {
                drawable = new RoundedBitmapDrawable(mContext.getResources(), sPlaceHolder);
                drawable.setCornerFlags(15);
            }
        } else {
            drawable = new RoundedBitmapDrawable(mContext.getResources(), bitmap);
            drawable.setCornerFlags(3);
        }

        if (drawable != null) {
            drawable.setCornerRadius(dp2Px(8));
            if (SkinHelper.isNightSkin()) {
                drawable.setColorFilter(NightModeHelper.getColorFilter());
            } else {
                drawable.setColorFilter(null);
            }
        }

        imageWidget.setImageDrawable(drawable);
        imageWidget.setScaleType(ImageView.ScaleType.FIT_XY);
        imageWidget.setBounds(0, 0, getWidth(), getHeight());

        imageContainer.addWidget(imageWidget);
    }

    private String mRouteUrl;


    public String getPlaceHolderRouteUrl() {
        return mRouteUrl;
    }

    private void showMultipleImages(MarkInfo markInfo, List<ImageInfo> imageInfos) {
        imageContainer.removeAllViews();
        // 间隔
        int spaceW = 0;
        // With no spacing each image takes a third of the width, and its height follows a 228:150
        // ratio. A 690px width gives 230 × 151, with lefts at 0, 230 and 460.
        int width = (int) ((getWidth() - spaceW * 2) / 3.f);
        int height = (int) (width * 150 * 1.f / 228f); // 原生广告规范图

        int total = imageInfos.size();
        for (int i = 0; i < total; i++) {
            ImageInfo imageInfo = imageInfos.get(i);
            String imageUrl = imageInfo.getImageUrl();
            // An image with an empty URL is skipped, but the others keep their slot because each
            // left position comes from its index.
            if (!TextUtils.isEmpty(imageUrl)) {

                //初始化三张图
                ImageWidget contentWidget = new ImageWidget(mContext);
                contentWidget.setBounds((width + spaceW) * i, 0, width, height);
                imageContainer.addWidget(contentWidget);

                float cornerRadius = DeviceUtils.dip2px(mContext, 8);
                int cornerFlags = 1;
                // The first image keeps the 8dp radius with flags 1, the middle image has no
                // rounding, and the last uses flags 2 with the 8dp radius.
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        cornerRadius = 0;
                        cornerFlags = 0;
                        break;
                    default:
                        cornerFlags = 2;
                        break;
                }
                ImageCallback imageCallback = new ImageCallback(mContext, contentWidget,
                        cornerRadius, cornerFlags);
                imageLoader.loadImage(imageUrl, width, height, markInfo, imageCallback);
            }
        }
    }

    /**
     * mutate() stops the filter from spreading to other drawables that share the same constant
     * state. In day skin the filter is cleared, so a reused drawable does not stay darkened.
     */
    public static Drawable applyNightFilter(Drawable drawable) {
        Drawable fourthDrawable = drawable.mutate();
        ColorFilter colorFilter = null;
        if (SkinHelper.isNightSkin()) {
            colorFilter = NightModeHelper.getColorFilter();
        } else {
            colorFilter = null;
        }
        fourthDrawable.setColorFilter(colorFilter);
        return fourthDrawable;
    }

    private void showSingleImage(final MarkInfo markInfo, ImageInfo imageInfo, boolean vertical, boolean isFeed) {
        imageContainer.removeAllViews();
        ImageWidget contentWidget = new ImageWidget(mContext);
        contentWidget.setBounds(0, 0, getWidth(), getHeight());
        imageContainer.addWidget(contentWidget);

        String imageUrl = imageInfo.getImageUrl();
        // Vertical images (modes 5 and 6) get no corner radius. The flags are 3, or 15 for the
        // feed variants, modes 6 and 7.
        float cornerRadius = vertical ? 0 : DeviceUtils.dip2px(mContext, 8);
        int cornerFlags = 3;
        if (isFeed) {
            cornerFlags = 15;
        }

        ImageCallback imageCallback = new ImageCallback(mContext, contentWidget,
                cornerRadius, cornerFlags);
        // The image is requested at the view's current size, which is also the bounds given to the
        // widget above.
        imageLoader.loadImage(imageUrl, getWidth(), getHeight(), markInfo, imageCallback);
    }


    public void refreshSkin() {
        // Only cancels pending loads. Images already shown keep the filter they were created with
        // until the ad is bound again.
        imageLoader.cancelAll();
    }

    /**
     * Drops the static placeholder so the next showPlaceHolder decodes it again.
     */
    public static void release() {
        if (sPlaceHolder != null) {
            sPlaceHolder = null;
        }
    }

    /**
     * Carries the target widget and its corner settings into the asynchronous load, so each image
     * gets the rounding chosen for its slot.
     */
    public static class ImageCallback implements ResultCallback {
        private Context mContext;
        private ImageWidget imageView;
        private float cornerRadius;
        private int cornerFlags;


        public ImageCallback(Context context, ImageWidget imageView,
                             float cornerRadius, int cornerFlags) {
            this.mContext = context;
            this.imageView = imageView;
            this.cornerRadius = cornerRadius;
            this.cornerFlags = cornerFlags;
        }

        @Override
        public void onResult(ImageResult result) {
            Drawable drawable = result.drawable;
            // Only BitmapDrawable results are applied, and the rounded drawable is built from
            // result.bitmap. Any other result leaves the widget without an image.
            if (drawable instanceof BitmapDrawable) {
                RoundedBitmapDrawable bitmapDrawable =
                        new RoundedBitmapDrawable(mContext.getResources(), result.bitmap);
                bitmapDrawable.setCornerRadius(cornerRadius);
                bitmapDrawable.setCornerFlags(cornerFlags);
                imageView.setImageDrawable(applyNightFilter(bitmapDrawable));
            }
        }
    }
}
