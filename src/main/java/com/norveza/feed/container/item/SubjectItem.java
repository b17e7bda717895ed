/*
 * Shows CategoryGridImgTag data in a CategoryGridImgView under the key subject. The model comes
 * from the category package, and its text counterpart is GridTextTagItem with the key tag.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.category.model.CategoryGridImgTag;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CategoryGridImgView;

public class SubjectItem extends ItemBinder<FeedModule<CategoryGridImgTag>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return new CategoryGridImgView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "subject";
    }
}
