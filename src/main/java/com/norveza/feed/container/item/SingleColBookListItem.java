/*
 * Binds LiteSingleColBookList modules to a SingleColBookListView built from the inflater's
 * context. TwoColBookListItem and ThreeColBookListItem follow the same pattern, each with its own
 * model, view and Native-prefixed key.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteSingleColBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.SingleColBookListView;

public class SingleColBookListItem
        extends ItemBinder<FeedModule<LiteSingleColBookList>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new SingleColBookListView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeSingleColBookList";
    }
}
