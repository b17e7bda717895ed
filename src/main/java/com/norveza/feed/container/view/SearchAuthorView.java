/*
 * Binds a search result author card: avatar, name with the first <em>-wrapped keyword colored, tag
 * and description. bindData caches the author data and jump URL in fields that the click listener
 * and exposeItem later read. A click opens the jump URL and reports the click when the module's
 * extra data holds SearchResultParams. Exposure is reported at most once per author data object.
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
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.SearchAuthor;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.router.SqRouter;
import com.norveza.search.stat.SearchResultParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAuthorView extends BaseTemplateView<SearchAuthor> {
    private NorvezaNetImageView avatarView;
    private TextView authorNameText;
    private TextView tagText;
    private TextView descText;
    private String jumpUrl;
    private SearchAuthor.Data authorData;
    /**
     * Matched against the whole name with matches(). Group 1 is the text inside the first
     * <em>...</em> pair, matched lazily so later pairs are excluded. Because . does not match line
     * breaks, a name containing one does not match.
     */
    private static final Pattern PATTERN = Pattern.compile(".*?<em>(.*?)</em>.*?");

    public SearchAuthorView(Context context) {
        super(context);
        // Hides the base template's placeholder and title bar, leaving only the author card.
        setPlaceHolderVisible(false);
        setTitleBarVisible(false);
    }

    @Override
    protected View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_template_search_author, container, false);
        avatarView = view.findViewById(R.id.avatar_iv);
        authorNameText = view.findViewById(R.id.author_name_tv);
        tagText = view.findViewById(R.id.tag_tv);
        descText = view.findViewById(R.id.desc_tv);
        initClickListener();
        return view;
    }

    @Override
    public void bindData(FeedModule<SearchAuthor> feedModule, int position) {
        if (feedModule != null && feedModule.getData() != null) {
            SearchAuthor author = feedModule.getData();
            // authorData is dereferenced right away, so the data must carry a non-null author
            // entry.
            authorData = author.getData();
            String avatarUrl = authorData.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarView.setImageUrl(avatarUrl);
            } else {
                // Clearing the drawable when there is no URL stops a reused view from keeping the
                // previous author's avatar.
                avatarView.setImageDrawable(null);
            }
            Spannable str = highlightKeyword(authorData.getAuthorName());
            authorNameText.setText(str);
            String tag = authorData.getTag();
            tagText.setText(tag);
            String desc = authorData.getDesc();
            descText.setText(desc);
            // Overwritten on every bind, even with null, so a click always follows the latest
            // bound author.
            jumpUrl = authorData.getJumpUrl();
        }
    }

    private void initClickListener() {
        // The listener sits on the whole template view, so a tap anywhere on the card counts.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(jumpUrl)) {
                    SqRouter.create().openUrl(jumpUrl);
                }
                // The click is reported even when there is no jump URL, once the module carries
                // its search params.
                SearchResultParams resultParams = (SearchResultParams) module.getExtraData();
                if (resultParams == null) {
                    return;
                }
                FeedTrackReporter.trackSearchResultAladdinAuthorClick(resultParams.getPageName(), resultParams.getQuery(),
                        authorData.getAuthorId(), authorData.getAuthorName(),
                        resultParams.getSid(), resultParams.getKeyword());
            }
        });
    }

    @Override
    public void exposeItem(int position) {
        super.exposeItem(position);
        // Returns early when no author has been bound yet.
        if (authorData == null) {
            return;
        }
        reportExposure(module, authorData, position);
    }

    private void reportExposure(FeedModule module, SearchAuthor.Data authorData, int position) {
        // The hasExposed flag makes repeated calls for the same author object report once. The
        // flag is set only when extra data is present, so an exposure without it can still be
        // reported later.
        if (authorData != null && !authorData.hasExposed() && module != null && module.getExtraData() != null) {
            authorData.setHasExposed(true);
            SearchResultParams resultParams = (SearchResultParams) module.getExtraData();
            FeedTrackReporter.trackSearchResultAladdinAuthorExpose(resultParams.getPageName(), resultParams.getQuery(),
                    authorData.getAuthorId(), authorData.getAuthorName(),
                    resultParams.getSid(), resultParams.getKeyword());
        }
    }

    /**
     * Removes every <em> and </em> tag but colors only the first keyword. Example: in "Li
     * <em>Bai</em> Lu", group 1 is "Bai" starting at index 7. The tag-free prefix "Li " has length
     * 3, so "Li Bai Lu" is colored from 3 to 6. Empty input returns null. A name with no match, or
     * with an empty <em></em>, returns the stripped text uncolored.
     */
    public Spannable highlightKeyword(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            Matcher matcher = PATTERN.matcher(str);
            String keyword;

            if (matcher.matches()) {
                keyword = matcher.group(1);
            } else {
                keyword = "";
            }
            String text = str.replace("<em>", "");
            text = text.replace("</em>", "");

            if (keyword.length() > 0) {
                // The prefix before the keyword is also stripped of tags, so the index counts only
                // the characters left in the displayed text.
                int index = str.substring(0, matcher.start(1)).replace("<em>", "").replace("</em>", "").length();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(SkinResourceUtils.getColor(R.color.common_red));
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(colorSpan, index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return builder;
            } else {
                return new SpannableStringBuilder(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableStringBuilder(str);
    }
}
