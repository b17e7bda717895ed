/*
 * Shows a module's banners as a circular, auto-scrolling pager with a dot indicator, and sizes the
 * pager's height from its width by a fixed ratio. createView inflates the layout and wires one
 * BannerPagerAdapter; bindData relies on the views it found. bindData hides the view for missing
 * or empty data. Otherwise it pushes margin and radius into the adapter, hands over the list,
 * resets to page zero and defers the height change to the next pre-draw. Exposure is reported once
 * per banner through its hasExposed flag, both when a page view is built and when the feed exposes
 * this item. A click opens the banner's scheme and reports the click.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.drawable.DrawableFactory;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.android.ui.viewpager.AutoScrollViewPager;
import com.norveza.android.ui.viewpager.BasePagerAdapter;
import com.norveza.android.ui.viewpager.PointPageIndicator;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.LiteBookshopBanner;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.router.SqRouter;

import java.util.List;

public class BannerView extends BaseTemplateView<LiteBookshopBanner> {

    private AutoScrollViewPager viewPager;
    private PointPageIndicator pageIndicator;
    private RelativeLayout viewPagerContainer;

    private BannerPagerAdapter bannerAdapter;

    /**
     * Used as the left and right margin of each page image and subtracted once from the pager
     * width when the height is computed.
     */
    private int bannerMargin;
    private int radius;
    private int topPlaceHolder;

    /**
     * True by default; when false, bindData, onAttached and onDetached neither start nor stop
     * scrolling.
     */
    private boolean autoScroll=  true;

    /**
     * Width-to-height ratio, and it must be positive for the height to be set. Example: a usable
     * width of 640 pixels with scale 3.2 gives a height of 200.
     */
    private float scale = 3.2f;

    public BannerView(Context context) {
        super(context);

        setTitleBarVisible(false);
        setPlaceHolderVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // Sets zero horizontal margins in the base class; the side gaps come from bannerMargin on
        // each page image instead.
        setHorizontalMargin(0, 0);
        // Created once per createView and reused by every later bindData.
        bannerAdapter = new BannerPagerAdapter(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_template_banner, parent, false);
        pageIndicator = contentView.findViewById(R.id.tpl_banner_indicator);
        viewPagerContainer = contentView.findViewById(R.id.tpl_banner_layout);
        viewPager = contentView.findViewById(R.id.tpl_banner_viewpager);
        viewPager.setCircularEnabled(true);
        viewPager.setAdapter(bannerAdapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setIndicatorDrawableResIds(R.drawable.icon_banner_unsel, R.drawable.icon_banner_sel);
        pageIndicator.setSpacing(CommonUtils.dip2px(context, 6));


        return contentView;
    }

    @Override
    protected void bindData(FeedModule<LiteBookshopBanner> moduleHolder, int position) {
        // On missing or empty data the view is hidden, and the adapter keeps whatever list it had
        // from an earlier bind.
        if (moduleHolder == null
                || moduleHolder.getData() == null
                || moduleHolder.getData().getBanners() == null
                || moduleHolder.getData().getBanners().isEmpty() ) {
            hide();
            return ;
        }
        List<LiteBookshopBanner.Banners> banners = moduleHolder.getData().getBanners();


        // Runs on each bind while autoScroll is true, in addition to the start in onAttached.
        if (autoScroll) {
            viewPager.startAutoScroll();
        }


        // banners is non-null here because the guard above returned on null, so only the size
        // decides: one banner hides the dots, two or more show them.
        if(banners!=null && banners.size()<=1 && pageIndicator!=null){
            pageIndicator.setVisibility(View.GONE);
        }else{
            pageIndicator.setVisibility(View.VISIBLE);
        }

        // Margin and radius go to the adapter before setData, so page views built after the data
        // change read the current values.
        bannerAdapter.setBannerMargin(bannerMargin);
        bannerAdapter.setRadius(radius);
        // setData compares by reference, so passing the same list object again does not refresh
        // the pages even if its contents changed.
        bannerAdapter.setData(moduleHolder, banners);
        // Jumps to the first page without animation, so each bind starts at the first banner.
        viewPager.setCurrentItem(0,false);

        // The height needs the measured width, which is not known during binding. Each bindData
        // call adds a new listener.
        adjustHeightOnPreDraw();

    }

    /**
     * 绘制前按宽度和比例调整Banner高度
     */
    private void adjustHeightOnPreDraw() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Example: a measured width of 720 with bannerMargin 80 gives 640. Divided by 3.2
                // that is 200, and the container gets 200 plus topPlaceHolder.
                int viewWidth = viewPager.getMeasuredWidth()-bannerMargin;
                if (viewWidth > 0 && scale>0) {
                    // The listener removes itself once a usable width exists, so the resize runs
                    // once per listener.
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    // The int cast truncates, so a width of 641 at scale 3.2 gives 200, not 200.3.
                    int finalHeight = (int) (viewWidth / scale);
                    ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                    lp.height = finalHeight;
                    viewPager.setLayoutParams(lp);
                    ViewGroup.LayoutParams layoutParams = viewPagerContainer.getLayoutParams();
                    // The container is taller than the pager by topPlaceHolder, which leaves room
                    // above the images.
                    layoutParams.height = finalHeight + topPlaceHolder;
                    viewPagerContainer.setLayoutParams(layoutParams);
                    // Returning false cancels the current draw, only when the height changes.
                    return false;
                }
                // The width is not measured yet, or scale is not positive: the listener stays
                // registered and this frame draws as usual.
                return true;
            }
        });
    }

    public void setBannerMargin(int bannerMargin) {
        this.bannerMargin = bannerMargin;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTopPlaceHolder(int topPlaceHolder) {
        this.topPlaceHolder = topPlaceHolder;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onRecycled() {

    }

    @Override
    public void onAttached() {
        // Resumes scrolling when the view is attached again, but only if autoScroll is set.
        startAutoScroll();
    }

    @Override
    public void onDetached() {
        // Stops scrolling while the view is off the window, under the same autoScroll check.
        stopAutoScroll();
    }

    @Override
    public void exposeItem(int position) {
        super.exposeItem(position);
        // The pager's current index picks the banner and is also the reported index. getBannerAt
        // returns null when the index is out of range, and reportBannerExposure then does nothing.
        int currentItem = viewPager.getCurrentItem();
        reportBannerExposure(module, bannerAdapter.getBannerAt(currentItem), currentItem);
    }

    /**
     * The flag is set before tracking, so later calls for the same banner object report nothing. A
     * null banner or module leaves the flag unset, so a later call can still report.
     */
    public static void reportBannerExposure(FeedModule moduleHolder, LiteBookshopBanner.Banners banner, int index) {
        if (banner != null && !banner.hasExposed() && moduleHolder != null) {
            banner.setHasExposed(true);
            FeedTrackReporter.trackBannerExpose(moduleHolder.getChannel(), moduleHolder.getPageKey(),
                    moduleHolder.getModuleId(),moduleHolder.getModuleName(),
                    index, banner);
        }
    }

    private static class BannerItemView extends FrameLayout {
        private final NetImageView imageView;

        private final Drawable imageBackground;

        public BannerItemView(Context context, int margin, int borderRadius) {
            super(context);
            // Overrides applyDrawable so each loaded bitmap is wrapped in a rounded drawable
            // before display.
            imageView = new NetImageView(context) {
                @Override
                protected void applyDrawable(Drawable drawable, Bitmap bitmap) {
                    // With a null bitmap the drawable passes through unchanged and the placeholder
                    // background stays.
                    if (bitmap != null) {
                        RoundedBitmapDrawable roundDrawable = new RoundedBitmapDrawable(getResources(), bitmap);
                        //默认情况下，只有上方两个拐角为圆角
                        if (borderRadius > 0) {
                            roundDrawable.setCornerRadii(borderRadius,borderRadius,borderRadius,borderRadius);
                        } else {
                            roundDrawable.setCornerRadii(DisplayUtils.dip2px(getContext(), 8), DisplayUtils.dip2px(getContext(), 8), 0f, 0f);
                        }
                        drawable = roundDrawable;
                        // Clears the placeholder background once a real bitmap is applied, so it
                        // does not show behind the rounded corners.
                        setBackground(null);
                    }

                    super.applyDrawable(drawable, bitmap);
                }
            };
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // MATCH_PARENT for both width and height. The margin is applied to both the left
            // and the right side.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            // The placeholder uses the same corner rule as the loaded image: an even radius when
            // borderRadius is positive, otherwise 8dp on the top two corners only. The fill is a
            // fixed opaque colour.
            if(borderRadius>0){
                imageBackground = DrawableFactory.createRoundRectDrawable(borderRadius, borderRadius, borderRadius, borderRadius, 0xffd8d8d8);
            }else{
                imageBackground = DrawableFactory.createRoundRectDrawable(DisplayUtils.dip2px(getContext(), 8), DisplayUtils.dip2px(getContext(), 8), 0, 0, 0xffd8d8d8);

            }
            addView(imageView, lp);
        }

        public void bindBanner(LiteBookshopBanner.Banners banner) {
            if (banner != null) {
                // The placeholder background is reset before the new URL on each bind, so it shows
                // until the new bitmap is applied.
                imageView.setBackground(imageBackground);
                imageView.setImageUrl(banner.getImgUrl());
            }
        }
    }

    private static class BannerPagerAdapter extends BasePagerAdapter {

        private Context context;
        private int bannerMargin;
        private int radius;
        private List<LiteBookshopBanner.Banners> banners;

        private FeedModule<LiteBookshopBanner> moduleHolder;

        public BannerPagerAdapter(Context context) {
            this.context = context;
        }

        public void setBannerMargin(int margin) {
            this.bannerMargin = margin;
        }
        public void setRadius(int radius) {
            this.radius = radius;
        }

        public void setData(FeedModule<LiteBookshopBanner> holder, List<LiteBookshopBanner.Banners> data) {
            // Reference comparison; only a different list instance replaces the holder and
            // notifies the pager.
            if (banners != data) {
                moduleHolder = holder;
                banners = data;
                notifyDataSetChanged();
            }
        }

        /**
         * Bounds-checked lookup that returns null for a null list or an index outside the list
         * instead of throwing.
         */
        public LiteBookshopBanner.Banners getBannerAt(int index) {
            if (banners == null || index < 0 || index >= banners.size()) {
                return null;
            }
            return banners.get(index);
        }

        @Override
        public int getItemCount() {
            return banners != null ? banners.size() : 0;
        }

        @Override
        protected View createItemView(ViewGroup container, int position) {
            // Margin and radius are read when the page view is created, so later setter calls do
            // not change views that already exist.
            BannerItemView itemView = new BannerItemView(context, bannerMargin, radius);
            // The lambda captures this page's position for use when it is clicked.
            itemView.setOnClickListener(v -> onBannerClick(position, v));
            // Exposure is reported as each page view is built; the hasExposed flag keeps a later
            // exposeItem call from reporting the same banner again.
            reportBannerExposure(moduleHolder, banners.get(position), position);
            return itemView;
        }

        private void onBannerClick(int position, View v) {
            if (moduleHolder != null && banners != null && banners.get(position) != null) {
                LiteBookshopBanner.Banners banner = banners.get(position);
                // The click is tracked even when the scheme is empty and nothing is opened.
                openScheme(banner.getScheme());
                FeedTrackReporter.trackBannerClick(moduleHolder.getChannel(), moduleHolder.getPageKey(),
                        moduleHolder.getModuleId(),moduleHolder.getModuleName(),
                        position, banner);
            }
        }

        @Override
        protected void bindItemView(View itemView, int position) {
            if (banners != null) {
                ((BannerItemView) itemView).bindBanner(banners.get(position));
            }
        }

        /**
         * Null or empty schemes are ignored, so no router call is made for them.
         */
        private void openScheme(String scheme) {
            if(!TextUtils.isEmpty(scheme)){
                SqRouter.create().openUrl(scheme);
            }
        }
    }

    private void startAutoScroll() {
        if(autoScroll){
            viewPager.startAutoScroll();
        }
    }

    private void stopAutoScroll() {
        if(autoScroll){

            viewPager.stopAutoScroll();
        }
    }

}
