/*
 * Renders a search result that links to a category tag. createView inflates a layout with display,
 * tag and description text views and attaches one click listener to the whole template. bindData
 * copies the model's fields into those views and keeps the data and jump URL in fields.
 * onTemplateExposed and the click handler then read that kept state to send tracking events. The
 * display text may carry an <em>…</em> pair, which buildHighlightText strips and colours red. A
 * bind must succeed before an exposure can be reported, because the exposure check returns early
 * while the stored data is null.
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
import android.widget.TextView;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.SearchCategoryTagLink;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.router.SqRouter;
import com.norveza.search.stat.SearchResultParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 标签链接模板
 */
public class CategoryTagView extends BaseTemplateView<SearchCategoryTagLink> {

    /**
     * matches() must fit the whole string, and the reluctant groups pick the first <em>…</em>
     * pair. Since '.' does not match line terminators, text that spans lines gets no highlight.
     */
    private static final Pattern PATTERN = Pattern.compile(".*?<em>(.*?)</em>.*?");

    /**
     * Set by bindData and read by the exposure check and the click handler; it stays null until
     * the first successful bind.
     */
    private SearchCategoryTagLink.Data data;

    private TextView  tagView, displayView, descView;
    /**
     * jumpUrl is the route opened on click; when it is null or empty, a click only reports
     * tracking.
     */
    private String jumpUrl, color;

    public CategoryTagView(Context context) {
        super(context);
        setPlaceHolderVisible(false);
        setTitleBarVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        View mTemplateLayout = LayoutInflater.from(context).inflate(R.layout.view_template_search_category_tag_link,
                parent, false);
        displayView = mTemplateLayout.findViewById(R.id.display_tv);
        tagView = mTemplateLayout.findViewById(R.id.tag_tv);
        descView = mTemplateLayout.findViewById(R.id.desc_tv);
        // Listeners are attached once when the layout is built and read the fields bindData
        // updates, so a reused view acts on whatever it was last bound to.
        bindListeners();
        return mTemplateLayout;
    }

    @Override
    public void bindData(FeedModule<SearchCategoryTagLink> module, int position) {
        // A null module or payload leaves the views showing their previous content.
        if (module == null || module.getData() == null) {
            return;
        }

        this.data = module.getData().getData();

        final String display = data.getDisplay();
        final String tag = data.getTag();
        final String desc = data.getDesc();
        jumpUrl = data.getJumpUrl();
        color = data.getColor();
        // buildHighlightText returns null for null or empty display text, and that null goes
        // straight to setText.
        Spannable displayText = buildHighlightText(display);
        displayView.setText(displayText);
        tagView.setText(tag);
        descView.setText(desc);
    }

    @Override
    public void onTemplateExposed(int position) {
        super.onTemplateExposed(position);
        if (data == null) {
            return;
        }
        reportExposure(module, data, position);
    }

    private void reportExposure(FeedModule module, SearchCategoryTagLink.Data d, int position) {
        // The hasExposed flag lives on the data object, so each tag result is reported at most
        // once however often it scrolls into view. A missing extra-data object returns before the
        // flag is set, so a later exposure can still report.
        if (d == null || d.hasExposed() || module == null || module.getExtraData() == null) return;
        d.setHasExposed(true);
        SearchResultParams params = (SearchResultParams) module.getExtraData();

        FeedTrackReporter.trackSearchResultTagExpose(params.getPageName(),
                params.getQuery(), params.getSid(), params.getKeyword(), module.getDataTypeName(),
                module.getModuleId(), d.getTag(), d.getTag());
    }


    private void bindListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is sent only when search params are attached; navigation below
                // depends only on the jump URL.
                SearchResultParams params = (SearchResultParams) module.getExtraData();
                if (params != null) {
                    FeedTrackReporter.trackSearchResultTagClick(params.getPageName(),
                            params.getQuery(), params.getSid(), params.getKeyword(), module.getDataTypeName(),
                            module.getModuleId(), data.getTag(), data.getTag());
                }

                if (!TextUtils.isEmpty(jumpUrl)) {
                    SqRouter.create().openUrl(jumpUrl);
                }
            }
        });
    }

    /**
     * Worked example: for "ab<em>cd</em>ef", group 1 is "cd" at index 6, and the prefix "ab<em>"
     * strips to "ab", so start is 2 and red covers 2..4 of "abcdef". Later <em> pairs are stripped
     * but stay uncoloured.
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
                // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start take the
                // colour, while text inserted at its end does not.
                spannableBuilder.setSpan(span, start, start + highlight.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableBuilder;
            } else {
                return new SpannableStringBuilder(plainText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the raw text comes back unstyled, with its tags still in it.
            return new SpannableStringBuilder(text);
        }
    }
}
