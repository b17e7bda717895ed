/*
 * Builds a BannerView with a green background for LiteBookshopBanner modules and reports the key
 * NativeBookshopBanner. CarouselItem extends this class and replaces both methods.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.LiteBookshopBanner;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.BannerView;
import com.norveza.support.global.app.AppContextHolder;

public class BookshopBannerItem
        extends ItemBinder<FeedModule<LiteBookshopBanner>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        BannerView bannerView = new BannerView(layoutInflater.getContext());
        // The side margin comes from FeedLayoutUtils rather than a local constant.
        bannerView.setBannerMargin(FeedLayoutUtils.getHorizontalMargin());
        bannerView.setScale(3.2f);
        // The 10 dp top placeholder is converted to pixels by DisplayUtils using the application
        // context, not the inflater's context.
        bannerView.setTopPlaceHolder(DisplayUtils.dip2px(AppContextHolder.getApplication(), 10f));
        // The background uses R.color.head_green through the single-argument Resources.getColor,
        // which resolves the color without a theme.
        bannerView.setBackgroundColor(AppContextHolder.getApplication().getResources().getColor(R.color.head_green));
        return bannerView;
    }

    @Override
    public Object getTypeKey() {
        return "NativeBookshopBanner";
    }
}
