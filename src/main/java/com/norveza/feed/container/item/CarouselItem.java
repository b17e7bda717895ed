/*
 * Banner binder for carousel modules that builds its own BannerView with rounded corners and a
 * bottom margin, and reports the key carousel.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.feed.container.view.BannerView;
import com.norveza.support.global.app.AppContextHolder;

public class CarouselItem extends BookshopBannerItem {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        // The parent's onCreateView is not called, so its side margin, top placeholder and green
        // background are not applied to this view.
        BannerView bannerView = new BannerView(layoutInflater.getContext());
        bannerView.setRadius(DisplayUtils.dip2px(AppContextHolder.getApplication(), 6f));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The params match the parent's width and wrap the content's height, with an 18 dp bottom
        // margin converted to pixels.
        layoutParams.bottomMargin = DisplayUtils.dip2px(AppContextHolder.getApplication(), 18f);
        // This scale is 3.25f, against 3.2f in the parent banner.
        bannerView.setScale(3.25f);
        bannerView.setLayoutParams(layoutParams);
        return bannerView;
    }

    @Override
    public Object getTypeKey() {
        return "carousel";
    }
}
