/*
 * Binds one ranked book of a CategoryRank module into a row: cover, name, optional tag name and
 * value, score, attributes and a rank marker. The bound CategoryBooks is kept in a field, so the
 * click handler and onTemplateExposed act on the latest book. A tap saves a source record when the
 * book has an rid, opens the reader from the cover, and reports the click. Exposure is reported
 * once per book object.
 */
package com.norveza.feed.container.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.NightSupportImageView;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookcoverweb.ReadFromCoverLauncher;
import com.norveza.category.CategoryReporter;
import com.norveza.category.model.CategoryBooks;
import com.norveza.category.model.CategoryRank;
import com.norveza.controller.main.R;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.feed.container.view.widget.TemplateView;
import com.norveza.support.global.app.AppContextHolder;

public class CategoryRankItemView extends TemplateView<CategoryRank> {

    private BookCoverView coverView;
    private TextView bookNameView;
    private TextView tagNameView;
    private TextView tagValueView;
    private TextView rankIndexView;
    private NightSupportImageView scoreTipView;
    private TextView attrsView;
    private TextView rankScoreView;
    private Context context;
    /**
     * Set on every bind and null when the module carries no book, which makes a tap and exposure
     * do nothing.
     */
    private CategoryBooks categoryBook;

    public CategoryRankItemView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_template_single_rank_book_item, this);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        coverView = (BookCoverView) findViewById(R.id.tpl_imageview);
        bookNameView = (TextView) findViewById(R.id.tpl_rank_book_name);
        tagNameView = (TextView) findViewById(R.id.tpl_tag_name);
        tagValueView = (TextView) findViewById(R.id.tpl_tag_value);
        rankIndexView = (TextView) findViewById(R.id.tpl_rank_index);
        scoreTipView = (NightSupportImageView) findViewById(R.id.tpl_score_tip);
        attrsView = (TextView) findViewById(R.id.tpl_attrs);
        rankScoreView = (TextView) findViewById(R.id.tpl_rank_Score);
    }

    @Override
    public void bindData(FeedModule<CategoryRank> dataSource, int position) {
        // getData() must be non-null here. A null book leaves the previous texts on screen even
        // though the field is now null.
        categoryBook = dataSource.getData().getCategoryBook();
        if (categoryBook == null) {
            return;
        }
        coverView.setImageUrl(categoryBook.getCover());
        bookNameView.setText(categoryBook.getBookName());

        // Each tag view is hidden when its text is null or empty, so a reused row does not keep an
        // old tag.
        if (TextUtils.isEmpty(categoryBook.getTagName())) {
            tagNameView.setVisibility(GONE);
        } else {
            tagNameView.setVisibility(VISIBLE);
            tagNameView.setText(categoryBook.getTagName());
        }
        if (TextUtils.isEmpty(categoryBook.getTagValue())) {
            tagValueView.setVisibility(GONE);
        } else {
            tagValueView.setVisibility(VISIBLE);
            tagValueView.setText(categoryBook.getTagValue());
        }
        rankScoreView.setText(categoryBook.getRankScore());
        attrsView.setText(categoryBook.getAttrs());
        // Both markers are reset before the switch because rows are reused. Without the reset, a
        // row once bound to rank 7 would keep showing "7" after being rebound to rank 2.
        rankIndexView.setVisibility(GONE);
        scoreTipView.setVisibility(VISIBLE);
        // The top three ranks show an icon, the others show the rank number
        switch (categoryBook.getRankIndex()) {
            case 1:
                scoreTipView.setBackgroundResource(R.drawable.icon_rank_book_score_tip1);
                break;
            case 2:
                scoreTipView.setBackgroundResource(R.drawable.icon_rank_book_score_tip2);
                break;
            case 3:
                scoreTipView.setBackgroundResource(R.drawable.icon_rank_book_score_tip3);
                break;
            // Any other rank, for example 7 but also 0 or a negative value, shows its number in
            // the digit font. The icon view turns INVISIBLE rather than GONE, so it still takes up
            // its space.
            default:
                rankIndexView.setVisibility(VISIBLE);
                rankIndexView.setTypeface(getDigitTypeface());
                rankIndexView.setText(String.valueOf(categoryBook.getRankIndex()));
                scoreTipView.setVisibility(INVISIBLE);
        }

        // The listener is replaced on each bind and captures this bind's module, while the book is
        // read from the field at tap time.
        this.setOnClickListener(v -> onBookClick(dataSource, v));
    }

    private void onBookClick(FeedModule dataSource, View v) {
        if (categoryBook == null) {
            return;
        }
        String bookId = String.valueOf(categoryBook.getBookId());
        // A source record is saved only for books with a non-empty rid. Example: channel ch, tab
        // t, rank r, rid 9 at second 100 give "ch_t:r:c:9:100", and a null module saves an empty
        // string.
        if (!TextUtils.isEmpty(categoryBook.getRid())) {
            StringBuilder sb = new StringBuilder();
            if (dataSource != null) {
                sb.append(dataSource.getChannel());
                sb.append("_");
                sb.append(categoryBook.getTabName());
                sb.append(":");
                sb.append(categoryBook.getRankName());
                sb.append(":");
                sb.append("c");
                sb.append(":");
                sb.append(categoryBook.getRid());
                sb.append(":");
                sb.append(CommonUtils.currentTimeSeconds());
            }
            BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), bookId, sb.toString());
        }
        // getContext() must be an Activity, otherwise this cast throws ClassCastException.
        ReadFromCoverLauncher.openReaderInternal((Activity) getContext(), bookId,
                categoryBook.getBookName(), categoryBook.getAuthorName(), categoryBook.getFormats(), categoryBook.getTopClass(),
                false);
        CategoryReporter.reportRankBookClick(categoryBook.getFromSource(), dataSource.getChannel(), categoryBook.getTabName(),
                categoryBook.getRankName(), bookId, categoryBook.getRidType(), categoryBook.getRid());
    }

    @Override
    public void onTemplateExposed(int position) {
        String channel = module.getChannel();
        // The exposed flag lives on the book object, so rebinding the same object reports nothing
        // new. A fresh object from new data reports again.
        if (categoryBook != null && !categoryBook.isHasExposed()) {
            categoryBook.setHasExposed(true);
            CategoryReporter.reportRankBookExpose(categoryBook.getFromSource(), channel, categoryBook.getTabName(),
                    categoryBook.getRankName(), String.valueOf(categoryBook.getBookId()), categoryBook.getRidType(), categoryBook.getRid());
        }
    }

    /**
     * Reads the font asset on each call. Any Throwable while loading, such as a missing asset,
     * falls back to Typeface.DEFAULT.
     */
    private Typeface getDigitTypeface() {
        Typeface typeface;
        try {
            typeface =
                    Typeface.createFromAsset(AppContextHolder.getApplication()
                            .getAssets(), "fonts/AlibabaSans102-Bd.otf");
        } catch (Throwable e) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

}
