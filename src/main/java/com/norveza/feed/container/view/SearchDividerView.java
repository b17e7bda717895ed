/*
 * Draws a fixed gap between search result templates: a full-width strip 6dp tall, filled with a
 * light grey, with the placeholder and title bar hidden and zero horizontal margins. Nothing in
 * the model affects it, so bindData does nothing.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.feed.container.model.SearchDivider;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BaseTemplateView;

public class SearchDividerView extends BaseTemplateView<SearchDivider> {

    public SearchDividerView(Context context) {
        super(context);
        setPlaceHolderVisible(false);
        setTitleBarVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setHorizontalMargin(0, 0);
        // 6dp converted to pixels for the device gives the strip's fixed height.
        int height = DisplayUtils.dip2px(context, 6f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        linearLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    @Override
    public void bindData(FeedModule<SearchDivider> module, int position) {

    }
}
