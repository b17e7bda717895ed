/*
 * Binds CategoryClassRankData, a model from the category package, to a CategoryRankGridView. It
 * reports the lower-camel key classRank instead of the Native prefix that most binders here use.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.category.model.CategoryClassRankData;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CategoryRankGridView;

public class ClassRankItem extends ItemBinder<FeedModule<CategoryClassRankData>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new CategoryRankGridView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "classRank";
    }
}
