/*
 * Binds LiteCategoryBook modules to a CategoryBookTemplate built straight from the inflater's
 * context rather than from a layout. getTypeKey answers with NativeCategoryBook.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteCategoryBook;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CategoryBookTemplate;

public class CategoryBookItem
        extends ItemBinder<FeedModule<LiteCategoryBook>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new CategoryBookTemplate(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeCategoryBook";
    }
}
