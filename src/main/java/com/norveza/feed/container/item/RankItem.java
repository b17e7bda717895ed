/*
 * Binds CategoryRank data to a CategoryRankItemView built from the inflater's context and reports
 * the plain key rank. ClassRankItem handles CategoryClassRankData with a grid view under
 * classRank.
 */
package com.norveza.feed.container.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.category.model.CategoryRank;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.CategoryRankItemView;

public class RankItem extends ItemBinder<FeedModule<CategoryRank>> {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new CategoryRankItemView(layoutInflater.getContext());
    }

    @Override
    public Object getTypeKey() {
        return "rank";
    }
}
