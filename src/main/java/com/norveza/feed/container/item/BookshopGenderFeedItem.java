/*
 * Uses the same view and model type as BookshopFeedItem, a BookFeedTemplateView over
 * LiteBookshopFeed, but reports NativeBookshopGenderFeed. The two module kinds therefore get
 * separate keys while sharing rendering code.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteBookshopFeed;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.BookFeedTemplateView;

public class BookshopGenderFeedItem
        extends ItemBinder<FeedModule<LiteBookshopFeed>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new BookFeedTemplateView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeBookshopGenderFeed";
    }
}
