/*
 * Creates a CardListTemplate view for LiteCardList modules from the inflater's context, and the
 * parent group passed in plays no part. The binder's type key is NativeCardList.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteCardList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CardListTemplate;

public class CardListItem
        extends ItemBinder<FeedModule<LiteCardList>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new CardListTemplate(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeCardList";
    }
}
