/*
 * Shows four tabs, each with an icon and a title, in one grid row. A tap opens the tab's scheme
 * and reports the click. bindData hides the template unless the module has exactly four tabs, and
 * the adapter also caps its count at four.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.LiteBookshopTabBar;
import com.norveza.feed.container.model.TitleBar;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseTemplateView;

import java.util.List;

/**
 * tab 点击跳转模板。
 */
public class TabBarTemplateView extends BaseTemplateView<LiteBookshopTabBar> {

    private TabBarAdapter tabAdapter;

    public TabBarTemplateView(Context context) {
        super(context);

        // The tab row is drawn without the base class's title bar or placeholder.
        setTitleBarVisible(false);
        setPlaceHolderVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup container) {
        setVerticalMargin(DisplayUtils.dip2px(context, 21f), DisplayUtils.dip2px(context, 7f));

        tabAdapter = new TabBarAdapter(context);
        GridView gridView = new WrapContentGridView(context);
        // A transparent selector means a pressed tab shows no grid highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setNumColumns(4);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalSpacing(DisplayUtils.dip2px(context, 2f));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(tabAdapter);
        // The grid fills the width, and its height wraps its content.
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        bindItemClickListener(gridView);

        return gridView;
    }

    @Override
    public void bindData(FeedModule<LiteBookshopTabBar> module, int position) {
        // Exactly four tabs are required: a list of three or five hides the template.
        if (module == null || module.getData() == null || module.getData().getTabs() == null
                || module.getData().getTabs().size() != 4) {
            hide();
            return;
        }

        tabAdapter.setData(module.getData().getTabs());
    }

    private void bindItemClickListener(GridView listView) {
        listView.setOnItemClickListener(this::onTabClicked);
    }

    private void onTabClicked(AdapterView<?> adapterView, View view, int position, long itemId) {
        // The tab is looked up through the adapter, so the tracked position is the grid position.
        TitleBar.Tabs tab = (TitleBar.Tabs) tabAdapter.getItem(position);
        // Tracking is sent only after the scheme is opened, and only when module is set. The
        // position is zero-based.
        if (tab != null) {
            openScheme(tab.getScheme());

            if (module != null) {
                FeedTrackReporter.trackTabBarClick(module.getChannel(), module.getPageKey(),
                        module.getModuleId(), module.getModuleName(), position, tab);
            }
        }
    }

    private static class TabBarAdapter extends BaseAdapter {

        private final Context context;
        private List<TitleBar.Tabs> tabs;

        public TabBarAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<TitleBar.Tabs> links) {
            tabs = links;
        }

        @Override
        public int getCount() {
            // Never more than four cells, even if a longer list is set directly on the adapter.
            return tabs != null ? Math.min(tabs.size(), 4) : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns null only when no list has been set.
            return tabs != null ? tabs.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // The holder is created once per inflated cell and kept in its tag for reuse.
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.view_template_tab_item, parent, false);

                TabItemHolder newHolder = new TabItemHolder();
                newHolder.textView = itemView.findViewById(R.id.tab_text);
                newHolder.iconView = itemView.findViewById(R.id.tab_image);

                itemView.setTag(newHolder);
            }

            Object tagObject = itemView.getTag();
            if (tagObject instanceof TabItemHolder) {
                TitleBar.Tabs tab = tabs.get(position);
                TabItemHolder itemHolder = (TabItemHolder) tagObject;
                itemHolder.textView.setText(tab.getTitle());
                // The 100 dp corner radius is applied on every bind, before the icon URL is set.
                itemHolder.iconView.setRoundCorners(true, DisplayUtils.dip2px(context, 100f));
                itemHolder.iconView.setImageUrl(tab.getImgUrl());
            }

            return itemView;
        }
    }

    /**
     * Holds the title and icon views of one tab cell.
     */
    private static class TabItemHolder {

        public TextView textView;
        public NorvezaNetImageView iconView;
    }
}
