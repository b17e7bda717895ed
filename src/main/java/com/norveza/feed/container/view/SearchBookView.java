/*
 * Shows one book in search results: cover, highlighted name, alias, display info, description,
 * status line, up to two tags and, for a primary result, buttons to add it to the bookshelf and to
 * read it. createView inflates the layout into a BooksAdapter.BookViewHolder and attaches every
 * listener once. bindData stores the current BookResult and refreshes the views, so the listeners
 * act on the last bound book. Clicks and exposure read SearchResultParams from the module's extra
 * data to send tracking and to record, through BookSourceRecord, where the book was found. The
 * whole-template click and the read button both open the book through BookOpener.
 */
package com.norveza.feed.container.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.model.SearchBook;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;
import com.norveza.feed.container.view.widget.BaseTemplateView;
import com.norveza.feed.container.view.widget.BooksAdapter;
import com.norveza.search.stat.SearchResultParams;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.BookOpener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 书籍信息
 */
public class SearchBookView extends BaseTemplateView<SearchBook> {

    /**
     * For "a<em>b</em>c<em>d</em>", group 1 is "b": only the first pair is captured.
     */
    private static final Pattern PATTERN = Pattern.compile(".*?<em>(.*?)</em>.*?");

    /**
     * Last bound book; openBookDetail and the bookshelf click return early while it is null.
     */
    private SearchBook.BookResult book;
    /**
     * Cover size in pixels, worked out once in the constructor from the feed's medium cell width
     * and the height FeedLayoutUtils gives for that width.
     */
    private int coverWidth, coverHeight;

    private BooksAdapter.BookViewHolder holder;

    /**
     * Cached digit typeface, filled lazily by getDigitTypeface.
     */
    private Typeface digitTypeface;

    public SearchBookView(Context context) {
        super(context);
        setPlaceHolderVisible(false);
        setTitleBarVisible(false);
        coverWidth = FeedLayoutUtils.getMediumCellWidth();
        coverHeight = FeedLayoutUtils.getAspectHeight(coverWidth);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        View mTemplateLayout = LayoutInflater.from(context).inflate(R.layout.view_template_search_book, parent, false);
        holder = new BooksAdapter.BookViewHolder();
        holder.coverView =  mTemplateLayout.findViewById(R.id.tpl_imageview);
        holder.bookNameView = mTemplateLayout.findViewById(R.id.tpl_book_name);
        holder.scoreView = mTemplateLayout.findViewById(R.id.tpl_score);
        holder.scoreUnitView = mTemplateLayout.findViewById(R.id.tpl_score_unit);
        holder.scoreLayout = mTemplateLayout.findViewById(R.id.tpl_score_layout);
        holder.aliasView = mTemplateLayout.findViewById(R.id.tpl_book_alias);
        holder.displayInfoView = mTemplateLayout.findViewById(R.id.tpl_book_display_info);
        holder.descView = mTemplateLayout.findViewById(R.id.tpl_book_desc);
        holder.stateInfoView = mTemplateLayout.findViewById(R.id.tpl_book_state_info);
        holder.tagLayout = mTemplateLayout.findViewById(R.id.tpl_book_tag_layout);
        holder.rankTextView = mTemplateLayout.findViewById(R.id.tpl_rank_text);

        holder.addBookshelfView = mTemplateLayout.findViewById(R.id.add_bookshelf_tv);
        holder.readBookView = mTemplateLayout.findViewById(R.id.read_book_tv);

        // The cover keeps the size from its layout unless both computed dimensions are positive.
        if (coverHeight > 0 && coverWidth > 0) {
            holder.coverView.getLayoutParams().height = coverHeight;
            holder.coverView.getLayoutParams().width = coverWidth;
        }

        bindListeners();
        return mTemplateLayout;
    }

    @Override
    public void bindData(FeedModule<SearchBook> module, int position) {
        if (module == null || module.getData() == null) {
            return;
        }
        this.book = module.getData().getBook();

        // 封面
        holder.coverView.setImageUrl(book.getImgUrl());

        // 书名
        Spannable bookName = buildHighlightText(book.getDisplayBookName());
        // Only the <em>-tagged run of the name is coloured, and the tags themselves are stripped.
        holder.bookNameView.setText(bookName);

        // bookInfo
        holder.scoreLayout.setVisibility(View.GONE);

        // Alias and display info rows show only when present. A non-null but empty string still
        // shows the row, with empty text, because buildHighlightText returns null for it.
        if (book.getBookAlias() != null) {
            Spannable bookAlias = buildHighlightText(book.getBookAlias());
            holder.aliasView.setText(bookAlias);
            holder.aliasView.setVisibility(View.VISIBLE);
        } else {
            holder.aliasView.setVisibility(View.GONE);
        }

        if (book.getDisplayInfo() != null) {
            Spannable displayInfo = buildHighlightText(book.getDisplayInfo());
            holder.displayInfoView.setText(displayInfo);
            holder.displayInfoView.setVisibility(View.VISIBLE);
        } else {
            holder.displayInfoView.setVisibility(View.GONE);
        }

        Spannable desc = buildHighlightText(book.getDesc());
        holder.descView.setText(desc);

        Spannable bottomText = buildHighlightText(book.getBottomText());
        holder.stateInfoView.setText(bottomText);

        // 标签
        holder.tagLayout.removeAllViews();
        List<String> tagList = book.getTags();
        if (tagList != null && tagList.size() > 0) {
            // At most two tags are shown: a list of five becomes its first two through subList, a
            // view over the model's list that is read here but not changed.
            if (tagList.size() > 2) {
                tagList = tagList.subList(0, 2);
            }
            addTagViews(tagList);
        }

        // 操作项按钮
        if (book.getIsPrimary()) {
            // A bookmark lookup with the book id and 0 decides the button state: a found entry
            // gives the disabled "already added" label, otherwise the add button is enabled.
            BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(String.valueOf(book.getBookId()), 0);
            if (bookMarkInfo != null) {
                holder.addBookshelfView.setText(R.string.read_histroty_add_bookself_tips);
                holder.addBookshelfView.setEnabled(false);
            } else {
                holder.addBookshelfView.setText(R.string.search_book_add_bookshelf);
                holder.addBookshelfView.setEnabled(true);
            }

            holder.readBookView.setVisibility(VISIBLE);
            holder.addBookshelfView.setVisibility(VISIBLE);
        } else {
            holder.readBookView.setVisibility(GONE);
            holder.addBookshelfView.setVisibility(GONE);
        }
    }

    private void bindListeners() {
        holder.addBookshelfView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book == null) {
                    return;
                }

                // Builds the bookshelf entry from the current book, with add and update times in
                // seconds since the epoch and book type 9.
                final BookMarkInfo bookMarkInfo = new BookMarkInfo();
                bookMarkInfo.setBookId(String.valueOf(book.getBookId()));
                bookMarkInfo.setBookName(book.getBookName());
                bookMarkInfo.setBookType(9);
                bookMarkInfo.setAddTime(System.currentTimeMillis() / 1000);
                bookMarkInfo.setUpdateTime(System.currentTimeMillis() / 1000);
                bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
                bookMarkInfo.setBookClass(String.valueOf(book.getTopClass()));
                bookMarkInfo.setAuthor(book.getAuthorName());
                bookMarkInfo.setBookCoverImgUrl(book.getImgUrl());

                SearchResultParams params = (SearchResultParams) module.getExtraData();
                // Without search params the handler returns before anything is saved, so the
                // bookmark is written only together with its source record.
                if (params == null) {
                    return;
                }

                // 保存书籍来源
                BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), String.valueOf(book.getBookId()), params.getSid());

                ReadHistoryManager.getInstance().saveBookMark(bookMarkInfo);

                // The bookmark is read back after saving. The button switches to its disabled
                // label only if that read finds the entry; otherwise it stays enabled for another
                // try.
                BookMarkInfo bookMarkInfo1 = BookMarkInfoManager.getInstance().getBookMarkInfo2(String.valueOf(book.getBookId()), 0);

                if (bookMarkInfo1 != null) {
                    ToastHelper.showShortToast(getContext().getString(R.string.read_histroty_add_bookself_tips));
                    holder.addBookshelfView.setText(R.string.read_histroty_add_bookself_tips);
                    holder.addBookshelfView.setEnabled(false);
                }

                FeedTrackReporter.trackSearchResultBookAddToShelf(params.getPageName(),
                        params.getQuery(), String.valueOf(book.getBookId()), params.getSid(), params.getKeyword());

            }
        });

        holder.readBookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book opens before params are checked, so reading works without tracking
                // data; only the source record and the go-read event need params.
                openBookDetail();

                SearchResultParams params = (SearchResultParams) module.getExtraData();
                if (params == null) {
                    return;
                }

                // 保存书籍来源
                BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), String.valueOf(book.getBookId()), params.getSid());

                FeedTrackReporter.trackSearchResultBookGoRead(params.getPageName(),
                        params.getQuery(), String.valueOf(book.getBookId()), params.getSid(), params.getKeyword());

            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the read button: open first, then record the source and send
                // tracking only when params exist.
                openBookDetail();

                SearchResultParams params = (SearchResultParams) module.getExtraData();
                if (params == null) {
                    return;
                }

                // The source string has the form page_search:<pageKey>:e:<sid>:<seconds>, e.g.
                // page key 3, sid abc at second 100 gives "page_search:3:e:abc:100". The buttons
                // instead record the bare sid.
                StringBuilder sourceBuilder = new StringBuilder();
                if (module != null) {
                    sourceBuilder.append("page_search");
                    sourceBuilder.append(":");
                    sourceBuilder.append(module.getPageKey());
                    sourceBuilder.append(":");
                    sourceBuilder.append("e");
                    sourceBuilder.append(":");
                    sourceBuilder.append(params.getSid());
                    sourceBuilder.append(":");
                    sourceBuilder.append(CommonUtils.currentTimeSeconds());
                }

                BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(),
                        String.valueOf(book.getBookId()),
                        sourceBuilder.toString());

                // position here is the template's own position field, not a value passed to
                // bindListeners.
                FeedTrackReporter.trackSearchResultQueryBookClick(params.getPageName(),
                        params.getQuery(), book.getBookId(), params.getSid(), params.getIndex(), position, params.getKeyword(), book.getIsPrimary());

            }
        });
    }

    /**
     * Casts the context to Activity, so this view must be created with an Activity context.
     * Formats and top class are passed on as strings.
     */
    private void openBookDetail() {
        if (book == null) {
            return;
        }
        String bookId =  String.valueOf(book.getBookId());
        BookOpener.openBookWithMeta((Activity) getContext(), bookId, String.valueOf(book.getFormats()),
                String.valueOf(book.getTopClass()), book.getBookName(), book.getAuthorName());
    }

    @Override
    public void onTemplateExposed(int position) {
        super.onTemplateExposed(position);
        if (book == null) {
            return;
        }

        reportExposure(module, book, position);
    }

    private void reportExposure(FeedModule module, SearchBook.BookResult bookResult, int position) {
        // Exposure is reported once per BookResult through its hasExposed flag. The flag is set
        // only after params are found, so an exposure seen without params can still be reported
        // later.
        if (bookResult == null || bookResult.hasExposed() || module == null) return;
        SearchResultParams params = (SearchResultParams) module.getExtraData();
        if (params == null) return;
        bookResult.setHasExposed(true);

        FeedTrackReporter.trackSearchResultQueryBookExpose(params.getPageName(),
                params.getQuery(), bookResult.getBookId(), params.getSid(), params.getIndex(), position, params.getKeyword(), bookResult.getIsPrimary());
    }

    /**
     * Each tag becomes a single-line, centred TextView built on the application context. It gets
     * 4dp side padding, 1px vertical padding, 10sp grey text on a framed background, and an 8dp
     * left margin, which the first tag also gets.
     */
    private void addTagViews(List<String> tagList) {
        for (int i = 0; i < tagList.size(); i++) {
            final String item = tagList.get(i);
            TextView tv = new TextView(AppContextHolder.getApplication());
            tv.setLines(1);
            tv.setText(item);
            tv.setPadding(DeviceUtils.dip2px(AppContextHolder.getApplication(), 4), 1,
                    DeviceUtils.dip2px(AppContextHolder.getApplication(), 4), 1);
            tv.setBackgroundResource(R.drawable.common_rec_frame_shape);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(10);
            tv.setTextColor(Color.parseColor("#FF999999"));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DeviceUtils.dip2px(AppContextHolder.getApplication(), 8), 0, 0, 0);
            tv.setLayoutParams(params);

            holder.tagLayout.addView(tv);
        }
    }

    /**
     * Loads the digit font from assets on the first call and caches it. Any Throwable falls back
     * to Typeface.DEFAULT, which is cached too, so a failed load is not retried.
     */
    protected Typeface getDigitTypeface() {
        if (digitTypeface == null) {
            try {
                digitTypeface = Typeface.createFromAsset(AppContextHolder.getApplication().getAssets(),
                        "fonts/AlibabaSans102-Bd.otf");
            } catch (Throwable e) {
                digitTypeface = Typeface.DEFAULT;
            }
        }
        return digitTypeface;
    }

    /**
     * Null or empty text gives null. Text with no matching pair, for example one spanning lines,
     * gives its stripped copy uncoloured. Only the first tagged run is coloured red.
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
                // start is where the tagged text lands in the stripped string, so an earlier copy
                // of the same text outside the tags stays uncoloured.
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
            // On any exception the raw text is returned as is, tags included.
            return new SpannableStringBuilder(text);
        }
    }
}
