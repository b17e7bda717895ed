/*
 * Creates a TwoColBookListView for LiteTwoColBookList modules from the inflater's context, without
 * a layout resource or the parent group. It reports NativeTwoColBookList as its type key.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteTwoColBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.TwoColBookListView;

public class TwoColBookListItem
        extends ItemBinder<FeedModule<LiteTwoColBookList>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new TwoColBookListView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeTwoColBookList";
    }
}
