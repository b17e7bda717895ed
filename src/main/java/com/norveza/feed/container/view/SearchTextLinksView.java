/*
 * Lists suggested search phrases as a vertical run of clickable rows. createView sets up an
 * AdapterLinearLayout fed by LinkAdapter. bindData stores the module and hands the phrase list to
 * the adapter, whose getView builds or reuses a LinkItemView for each phrase. Each row highlights
 * its <em>-tagged text through the outer buildHighlightText, reports an exposure when bound and,
 * on click, opens its jump URL and reports a click. The rows read the outer module field for
 * tracking, so bindData sets it before refreshing the adapter.
 */
package com.norveza.feed.container.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.SearchTextLinks;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.router.SqRouter;
import com.norveza.search.stat.SearchResultParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联想词模板
 */
public class SearchTextLinksView extends BaseTemplateView<SearchTextLinks> {

    /**
     * Captures the first <em>…</em> pair of a single-line string; matches() needs the whole string
     * to fit.
     */
    private static final Pattern PATTERN = Pattern.compile(".*?<em>(.*?)</em>.*?");

    private AdapterLinearLayout linkList;
    private LinkAdapter adapter;


    public SearchTextLinksView(Context context) {
        super(context);
        setPlaceHolderVisible(false);
        setTitleBarVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        View mTemplateLayout = LayoutInflater.from(context).inflate(R.layout.view_template_search_text_links, parent,
                false);
        linkList = mTemplateLayout.findViewById(R.id.text_links_ll);
        linkList.setOrientation(LinearLayout.VERTICAL);
        adapter = new LinkAdapter(context);
        linkList.setAdapter(adapter);
        return mTemplateLayout;
    }

    @Override
    public void bindData(FeedModule<SearchTextLinks> item, int position) {
        if (item == null || item.getData() == null) {
            return;
        }
        // Stored before setFilters, because refreshing the adapter binds rows that read module's
        // extra data.
        this.module = item;
        SearchTextLinks data = item.getData();
        // A missing phrase list returns before setFilters, which keeps null out of addAll; the
        // rows then keep the previous list.
        if (data == null || data.getData() == null) {
            return;
        }
        adapter.setFilters(data.getData());
    }

    /**
     * For "a<em>b</em>c", the result is "abc" with "b" red: start is 1 and the length is 1. Null
     * or empty input gives null, and an exception returns the raw text.
     */
    public Spannable buildHighlightText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Matcher matcher = PATTERN.matcher(text);
            String highlight;
            if (matcher.matches()) {
                highlight = matcher.group(1);
            } else {
                highlight = "";
            }
            String plainText = text.replace("<em>", "").replace("</em>", "");
            if (highlight.length() > 0) {
                int start = text.substring(0, matcher.start(1)).replace("<em>", "").replace("</em>", "").length();
                ForegroundColorSpan span = new ForegroundColorSpan(SkinResourceUtils.getColor(R.color.common_red));
                Spannable spannableBuilder = new SpannableStringBuilder(plainText);
                spannableBuilder.setSpan(span, start, start + highlight.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableBuilder;
            } else {
                return new SpannableStringBuilder(plainText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new SpannableStringBuilder(text);
        }
    }

    /**
     * Keeps its own copy of the phrase list. setFilters replaces it wholesale and tells the layout
     * to rebuild its rows.
     */
    private class LinkAdapter extends BaseAdapter {

        private final List<SearchTextLinks.Data> items = new ArrayList<>();
        private Context mContext;

        public LinkAdapter(Context context) {
            mContext = context;
        }

        public void setFilters(List<SearchTextLinks.Data> filters) {
            items.clear();
            if (items != null) {
                items.addAll(filters);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when setFilters reorders the list.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single view type, so any recycled convertView is a LinkItemView and the
            // cast below holds.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows fill the width and get weight 1 in the vertical LinearLayout.
                convertView = new LinkItemView(mContext);
                convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ((LinearLayout.LayoutParams) convertView.getLayoutParams()).weight = 1;
            }
            SearchTextLinks.Data item = (SearchTextLinks.Data) getItem(position);
            ((LinkItemView) convertView).bindData(item);
            return convertView;
        }
    }

    /**
     * An inner class, so each row uses the outer template's buildHighlightText and module.
     */
    private class LinkItemView extends RelativeLayout {

        private TextView descView;

        private SearchTextLinks.Data data;
        private String jumpUrl;

        public LinkItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_template_text_links_item, this);
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            descView = findViewById(R.id.desc_tv);
            bindListeners();
        }

        /**
         * Stores the phrase and its jump URL for the click handler, then reports an exposure.
         */
        public void bindData(SearchTextLinks.Data data) {
            if (data == null) {
                return;
            }
            this.data = data;

            final String display = data.getDisplay();

            Spannable displayText = buildHighlightText(display);
            descView.setText(displayText);
            jumpUrl = data.getJumpUrl();

            // The exposure is sent on every bind, with no once-only flag, so a row that is bound
            // again reports again.
            SearchResultParams params = (SearchResultParams) module.getExtraData();
            if (params == null) {
                return;
            }
            FeedTrackReporter.trackSearchResultTextExpose(params.getPageName(),
                    params.getQuery(), params.getSid(), module.getDataTypeName(),
                    module.getModuleId(), params.getKeyword(), data.getDisplay());
        }

        private void bindListeners() {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rows without a jump URL ignore clicks, tracking included. When there is a
                    // URL, navigation runs before params are checked, so missing params only skip
                    // the click event.
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        SqRouter.create().openUrl(jumpUrl);
                        SearchResultParams params = (SearchResultParams) module.getExtraData();
                        if (params == null) {
                            return;
                        }
                        FeedTrackReporter.trackSearchResultTextClick(params.getPageName(),
                                params.getQuery(), params.getSid(), module.getDataTypeName(),
                                module.getModuleId(), params.getKeyword(), data.getDisplay());
                    }
                }
            });
        }
    }
}
