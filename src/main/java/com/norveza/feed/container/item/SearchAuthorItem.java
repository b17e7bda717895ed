/*
 * Pairs SearchAuthor modules with a SearchAuthorView constructed from the inflater's context. Like
 * the other Search binders, its key has no Native prefix, and here the key equals the model class
 * name.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.SearchAuthor;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.SearchAuthorView;

public class SearchAuthorItem
        extends ItemBinder<FeedModule<SearchAuthor>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new SearchAuthorView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "SearchAuthor";
    }
}
