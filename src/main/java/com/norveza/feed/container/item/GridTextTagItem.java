/*
 * Shows CategoryGridTextTag data from the category package in a CategoryGridTextView created from
 * the inflater's context. Its key is the short string tag, distinct from TagItem's NativeTag.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.category.model.CategoryGridTextTag;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CategoryGridTextView;

public class GridTextTagItem extends ItemBinder<FeedModule<CategoryGridTextTag>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new CategoryGridTextView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "tag";
    }
}
