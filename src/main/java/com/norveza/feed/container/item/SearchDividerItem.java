/*
 * Supplies a SearchDividerView for SearchDivider modules, created in code from the inflater's
 * context without using the parent group. The binder identifies itself through the key
 * SearchDivider.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.SearchDivider;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.SearchDividerView;

public class SearchDividerItem
        extends ItemBinder<FeedModule<SearchDivider>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new SearchDividerView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "SearchDivider";
    }
}
