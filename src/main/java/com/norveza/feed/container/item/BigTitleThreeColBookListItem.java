/*
 * Binds feed modules carrying a LiteBigTitleThreeColBookList to a BigTitleThreeColView, which
 * onCreateView builds in code from the inflater's context instead of inflating a layout.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteBigTitleThreeColBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.BigTitleThreeColView;

public class BigTitleThreeColBookListItem
        extends ItemBinder<FeedModule<LiteBigTitleThreeColBookList>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new BigTitleThreeColView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        // Fixed string this binder reports as its type key, distinct from the keys the other
        // binders here return.
        return "NativeBigTitleThreeColBookList";
    }
}
