/*
 * Creates a ThreeColBookListView for LiteThreeColBookList modules under NativeThreeColBookList.
 * BigTitleThreeColBookListItem uses a different model, a BigTitleThreeColView and its own key.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteThreeColBookList;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.ThreeColBookListView;

public class ThreeColBookListItem
        extends ItemBinder<FeedModule<LiteThreeColBookList>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new ThreeColBookListView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeThreeColBookList";
    }
}
