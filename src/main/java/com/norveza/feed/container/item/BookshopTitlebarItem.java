/*
 * Shows LiteBookshopTitlebar modules in a RightTabTitleBarTemplate built from the inflater's
 * context, without inflating a layout or using the parent group. Its key, NativeBookshopTitlebar,
 * keeps a lower-case b.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.LiteBookshopTitlebar;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.RightTabTitleBarTemplate;

public class BookshopTitlebarItem
        extends ItemBinder<FeedModule<LiteBookshopTitlebar>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new RightTabTitleBarTemplate(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeBookshopTitlebar";
    }
}
