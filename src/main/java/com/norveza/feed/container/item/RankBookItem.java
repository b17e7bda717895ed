/*
 * Creates a RankBookView for LiteRankBook modules and reports NativeRankBook. This key is separate
 * from RankItem's key rank, which pairs with a category model instead.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteRankBook;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.RankBookView;

public class RankBookItem
        extends ItemBinder<FeedModule<LiteRankBook>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new RankBookView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeRankBook";
    }
}
