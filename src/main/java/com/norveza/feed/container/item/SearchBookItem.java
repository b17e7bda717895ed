/*
 * Creates a SearchBookView for SearchBook modules from the inflater's context without inflating a
 * layout. The key SearchBook equals the model's simple class name and carries no Native prefix.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.SearchBook;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.SearchBookView;

public class SearchBookItem
        extends ItemBinder<FeedModule<SearchBook>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new SearchBookView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "SearchBook";
    }
}
