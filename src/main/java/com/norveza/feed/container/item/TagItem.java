/*
 * Binds CategoryFilter modules to a CategoryFilterView created from the inflater's context. Its
 * key NativeTag is a distinct string from GridTextTagItem's tag.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.model.CategoryFilter;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CategoryFilterView;

public class TagItem
        extends ItemBinder<FeedModule<CategoryFilter>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new CategoryFilterView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "NativeTag";
    }
}
