/*
 * Binds LiteBookshopBookList modules to a BookListTemplateView. The view is created directly from
 * the inflater's context, with no layout inflation and no use of the parent group, and the type
 * key is NativeBookshopBookList.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteBookshopBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.BookListTemplateView;

public class BookshopBookListItem
        extends ItemBinder<FeedModule<LiteBookshopBookList>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new BookListTemplateView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeBookshopBookList";
    }
}
