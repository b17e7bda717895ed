/*
 * Pairs LiteBookshopTabBar modules with a TabBarTemplateView, constructed from the inflater's
 * context rather than inflated from a layout. It identifies itself with the key
 * NativeBookshopTabBar.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteBookshopTabBar;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.TabBarTemplateView;

public class BookshopTabBarItem
        extends ItemBinder<FeedModule<LiteBookshopTabBar>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new TabBarTemplateView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeBookshopTabBar";
    }
}
