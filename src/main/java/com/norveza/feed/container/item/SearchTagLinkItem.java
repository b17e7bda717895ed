/*
 * Renders SearchCategoryTagLink modules with a CategoryTagView built from the inflater's context.
 * Its key SearchTagLink, unlike the other Search keys, does not match its model's class name.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.SearchCategoryTagLink;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CategoryTagView;

public class SearchTagLinkItem
        extends ItemBinder<FeedModule<SearchCategoryTagLink>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new CategoryTagView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "SearchTagLink";
    }
}
