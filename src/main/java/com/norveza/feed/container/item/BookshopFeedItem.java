/*
 * Creates a BookFeedTemplateView for LiteBookshopFeed modules under the key NativeBookshopFeed.
 * BookshopGenderFeedItem builds the same view for the same model type and differs only in its key.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteBookshopFeed;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.BookFeedTemplateView;

public class BookshopFeedItem
        extends ItemBinder<FeedModule<LiteBookshopFeed>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new BookFeedTemplateView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeBookshopFeed";
    }
}
