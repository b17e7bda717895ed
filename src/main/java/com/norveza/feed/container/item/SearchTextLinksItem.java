/*
 * Binds SearchTextLinks modules to a SearchTextLinksView built from the inflater's context rather
 * than inflated from a layout. The parent group is not consulted, and the type key is
 * SearchTextLinks.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.SearchTextLinks;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.SearchTextLinksView;

public class SearchTextLinksItem
        extends ItemBinder<FeedModule<SearchTextLinks>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new SearchTextLinksView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "SearchTextLinks";
    }
}
