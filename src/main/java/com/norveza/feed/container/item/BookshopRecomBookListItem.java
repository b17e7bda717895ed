/*
 * Renders LiteBookshopRecomBookList modules with a RankListTemplateView, built in code from the
 * inflater's context while the parent group plays no part. It reports NativeBookshopRecomBookList
 * as its type key.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteBookshopRecomBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.RankListTemplateView;

public class BookshopRecomBookListItem
        extends ItemBinder<FeedModule<LiteBookshopRecomBookList>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new RankListTemplateView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeBookshopRecomBookList";
    }
}
