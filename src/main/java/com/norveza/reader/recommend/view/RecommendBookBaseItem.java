/*
 * Shows one recommended book on a reader page: cover, title, score, an optional 1-based rank and
 * an add-to-shelf button, laid out by mType (1 and 2 as in the field comment, any other value with
 * the larger cover). A caller sets the tracking context with setRecommendParams, fills the widgets
 * with bindBook, then positions the item with layoutItem, which also sends an exposure event.
 * onLayout then places the children relative to itemWidth. The shelf-button click and the
 * analytics helpers both read the bound bookInfo and the tracking fields.
 */
package com.norveza.reader.recommend.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.image.ImageViewLoaderHelper;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.reader.extensions.view.ad.layout.ReadAdView;
import com.norveza.support.global.AppLog;

public class RecommendBookBaseItem extends StatusItem implements ISkinView {

    protected ImageWidget coverView;
    protected TextWidget titleView;
    private TextWidget scoreView;
    private TextWidget indexView;

    /**
     * 1 单本，2多本
     */
    protected int mType;
    /**
     * Cover loads are made against the reader, so onThemeUpdate can cancel pending ones through
     * this helper.
     */
    private final ImageViewLoaderHelper coverLoader;

    protected BookMarkAddView markView;

    /**
     * The width that children are laid out against; layoutItem sets it, and onLayout reads it.
     */
    protected int itemWidth;

    protected ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo;

    protected String mFrom;
    protected String bookTitle;
    protected String bookId;
    protected int chapterIndex;
    protected int pageIndex;

    /**
     * Zero-based index in the list. A negative value hides the rank, and click reports send
     * position + 1.
     */
    protected int position;

    private final Reader mReader;

    public RecommendBookBaseItem(Context context, int type, Reader reader) {
        super(context);
        mReader = reader;
        coverLoader = new ImageViewLoaderHelper(reader);
        mType = type;
        coverView = new ImageWidget(context);
        coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.book_shelf_cover_bg_2));

        titleView = new TextWidget(context);
        titleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        titleView.setTextSize(15);
        titleView.setFakeBold(true);
        titleView.setTextColor(context.getResources().getColor(R.color.read_c10));

        scoreView = new TextWidget(context);
        scoreView.setTextSize(14);
        scoreView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        scoreView.setFakeBold(true);
        scoreView.setTextColor(context.getResources().getColor(R.color.read_c10));

        indexView = new TextWidget(context);
        indexView.setTextSize(15);
        indexView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        indexView.setFakeBold(true);
        indexView.setTextColor(context.getResources().getColor(R.color.read_c10));

        markView = new BookMarkAddView(context, type);

        // The shelf lookup uses the bound book's id and read type. When the book is not found it
        // is added and the button redrawn. Both branches show the same added-to-shelf toast, then
        // the page is redrawn and a click is reported.
        markView.setClickListener(new ColorBlock.ClickListener() {
            @Override
            public void onClick(ColorBlock colorBlock, MarkInfo markInfo) {
                //根据书籍id查询是否已添加到书架
                if (BookMarkInfoManager.getInstance().getBookMarkInfo2(bookInfo.getBookId(), bookInfo.getReadType()) == null) {
                    markView.addBookmark(bookInfo);
                    markView.refreshMarkState();
                    ToastHelper.showLongToast(getContext().getResources().getString(R.string.read_setting_added_mark));
                } else {
                    ToastHelper.showLongToast(getContext().getResources().getString(R.string.read_setting_added_mark));
                }
                if (mReader != null) {
                    mReader.updatePageContent();
                }
                reportClick("readingrecom_add1book2shelf");
            }
        });
    }

    /**
     * layoutItem calls this, so each layoutItem call sends one exposure. Any exception, such as
     * one from bookInfo still being unset, is caught and printed.
     */
    public void reportExposure(String actionId) {
        try {
            TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
            event.setPageId("page_read")
                    .setActionId(actionId)
                    .prepare()
                    .putParam("book_id", bookId)
                    .putParam("recom_book_id", bookInfo.getBookId())
                    .putParam("rid", bookInfo.getRid())
                    .putParam("recom_style", getTypeName(mType))
                    .putParam("recom_title", bookTitle)
                    .putParam("recom_position", getPositionText(chapterIndex, pageIndex))
                    .putParam("recom_type", getRecomTypeText(mFrom))
            ;
            TrackerManager.getInstance().track(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any source other than "end", including null, is reported as an inserted-page recommendation.
     */
    public String getRecomTypeText(String from) {
        if (TextUtils.equals(from, "end")) {
            return "章末";
        }
        return "插页";
    }

    /**
     * Chapter 5, page 2 gives "第5章，第2页".
     */
    public String getPositionText(int index, int pageIndex) {
        return "第" + index + "章，第" + pageIndex + "页";
    }

    /**
     * Unlike the exposure report, this one also sends the 1-based list position, so position 0 is
     * sent as "1".
     */
    public void reportClick(String actionId) {
        try {
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_read")
                    .setActionId(actionId)
                    .prepare()
                    .putParam("book_id", bookId)
                    .putParam("recom_book_id", bookInfo.getBookId())
                    .putParam("rid", bookInfo.getRid())
                    .putParam("recom_style", getTypeName(mType))
                    .putParam("recom_title", bookTitle)
                    .putParam("recom_position", getPositionText(chapterIndex, pageIndex))
                    .putParam("recom_book_iposition", (position + 1) + "")
                    .putParam("recom_type", getRecomTypeText(mFrom));
            TrackerManager.getInstance().track(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any report, because both report methods read the fields set here.
     */
    public void setRecommendParams(String bookId, String bookTitle, String recommendType, int chapterIndex, int pageIndex) {
        mFrom = recommendType;
        this.bookTitle = bookTitle;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
    }

    /**
     * A null book leaves the item unchanged. The cover is requested at getCoverSize only when a
     * URL exists; otherwise the placeholder drawable set in the constructor stays. Widgets are
     * added after their data is set.
     */
    public void bindBook(MarkInfo markInfo, ChapterRecommendInfo.ChapterRecommendBookInfo bookInfo, int position) {
        if (bookInfo == null) {
            return;
        }
        this.bookInfo = bookInfo;
        this.position = position;
        String coverUrl = bookInfo.getCover();
        if (!TextUtils.isEmpty(coverUrl)) {
            ReadAdView.ImageCallback imageCallback = new ReadAdView.ImageCallback(coverView.getContext(), coverView, dp2px(2), 15);
            coverLoader.loadImage(coverUrl, getCoverSize()[0], getCoverSize()[1], markInfo, imageCallback);
        }

        titleView.setText(bookInfo.getBookName());
        scoreView.setText(formatScore(bookInfo.getScore()));

        // A negative position hides the rank; otherwise position 2 shows "3".
        if (position < 0) {
            indexView.setVisible(false);
        } else {
            indexView.setVisible(true);
            indexView.setText(String.valueOf(position + 1));
        }

        markView.setBookInfo(bookInfo, mType);

        addWidget(coverView);
        addWidget(titleView);
        addWidget(scoreView);
        addWidget(indexView);
        addWidget(markView);
    }

    /**
     * A null or non-numeric score gives an empty string instead of throwing. A valid number such
     * as "8.5" is formatted with the score string resource.
     */
    private String formatScore(String score) {
        try {
            float f = Float.valueOf(score);
            return String.format(getContext().getResources().getString(R.string.reader_rec_book_score), f);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * itemWidth is stored before the bounds are set, so child layout uses the new width.
     */
    public void layoutItem(int left, int top, int right, int bottom, int itemWidth) {
        this.itemWidth = itemWidth;
        super.setBounds(left, top, right, bottom);
        reportExposure("page_read_readingrecom_book_expo");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        AppLog.error("RecommendBookBaseItem", "onLayout " + (bookInfo == null ? " null " : bookInfo.toString()));
        coverView.setBounds(0, 0, getCoverSize()[0], getCoverSize()[1]);
        // Type 1 puts the title and score in a column 15dp right of the cover, with the score 10dp
        // below the title.
        if (mType == 1) {
            int left2 = coverView.getRight() + dp2px(15);
            int right2 = itemWidth - left2;
            titleView.setBounds(left2, dp2px(2), right2, titleView.getMeasuredHeight());
            scoreView.setBounds(left2, titleView.getBottom() + dp2px(10), scoreView.getMeasuredWidth(), titleView.getMeasuredHeight());
        } else {
            indexView.setBounds(coverView.getRight() + dp2px(13), 0, indexView.getMeasuredWidth(), indexView.getMeasuredHeight());
            // Other types pin the score to the right edge and place the rank 13dp right of the
            // cover.
            int scorel = itemWidth - scoreView.getMeasuredWidth();
            int scoreTop = 0;
            scoreView.setBounds(scorel, scoreTop, scoreView.getMeasuredWidth(), scoreView.getMeasuredHeight());


            // The title starts 15dp after the rank, or after the cover when the rank is hidden,
            // and leaves 2dp plus the score width on the right. With itemWidth 600, textLeft 130
            // and score width 80 at 2 px per dp, textRight is 600 - 130 - 4 - 80 = 386.
            int titleleft = indexView.isVisible() ? indexView.getRight() : coverView.getRight();
            int textLeft = titleleft + dp2px(15);
            int textRight = itemWidth
                    - textLeft
                    - dp2px(2)
                    - scoreView.getWidth();

            titleView.setBounds(textLeft, 0, textRight, titleView.getMeasuredHeight());
        }
        layoutMark();
    }

    /**
     * Type 1 puts the shelf button 13.5dp from the top at the right edge. Other types align it
     * with the bottom of getItemHeight, also at the right edge.
     */
    private void layoutMark() {
        if (mType == 1) {
            int addMarkViewTop = dp2px(13.5f);
            int addMarkViewLeft = itemWidth - markView.getContentWidth();
            Log.e("addMarkViewLeft", "addMarkViewLeft " + addMarkViewLeft + "  addMarkViewTop " + addMarkViewTop);
            Log.e("addMarkViewLeft", "Bound " + getBounds().right);
            markView.setBounds(addMarkViewLeft, addMarkViewTop, markView.getContentWidth(), markView.getContentHeight());
        } else {
            int addMarkViewTop = getItemHeight() - markView.getContentHeight();
            int addMarkViewLeft = itemWidth - markView.getContentWidth();
            markView.setBounds(addMarkViewLeft, addMarkViewTop, markView.getContentWidth(), markView.getContentHeight());
        }
    }

    /**
     * Types 1 and 2 share a 33.5 x 47 dp cover; any other type gets 67.5 x 88.5 dp.
     */
    public int[] getCoverSize() {
        int coverWidth;
        int coverHeight;
        if (mType == 2) {
            coverWidth = dp2px(33.5f);
            coverHeight = dp2px(47f);
        } else if (mType == 1) {
            coverWidth = dp2px(33.5f);
            coverHeight = dp2px(47f);
        } else {
            coverWidth = dp2px(67.5f);
            coverHeight = dp2px(88.5f);
        }
        return new int[]{coverWidth, coverHeight};
    }

    /**
     * Matches getCoverSize except that the height for other types is 94.5dp. getItemHeight uses
     * this, so those items are taller than their cover.
     */
    private int[] getCoverSizeLarge() {
        int coverWidth;
        int coverHeight;
        if (mType == 2) {
            coverWidth = dp2px(33.5f);
            coverHeight = dp2px(47f);
        } else if (mType == 1) {
            coverWidth = dp2px(33.5f);
            coverHeight = dp2px(47f);
        } else {
            coverWidth = dp2px(67.5f);
            coverHeight = dp2px(94.5f);
        }
        return new int[]{coverWidth, coverHeight};
    }

    protected int dp2px(float sp) {
        return DeviceUtils.dip2px(getContext(), sp);
    }

    @Override
    public void onThemeUpdate() {
        // With no reader nothing changes. Otherwise the cover background follows the reader's
        // background colour and pending cover loads are cancelled.
        if (mReader == null) {
            return;
        }
        ReaderParams readerParams = mReader.getRenderParams();
        coverView.setBackgroundColor(readerParams.getBgColor());
        coverLoader.cancelAll();
    }

    public int getItemHeight() {
        return getCoverSizeLarge()[1];
    }

    public static int getItemWidth(Context context, ChapterRecommendInfo recommendInfo) {
        return getItemWidthByType(context, recommendInfo.getType());
    }

    /**
     * Returns 47dp for types 1 and 2 and 88.5dp for any other type, converted to pixels.
     */
    public static int getItemWidthByType(Context context, int type) {
        int width = 0;
        if (type == 2 || type == 1) {
            width += DeviceUtils.dip2px(context, 47f);
        } else {
            width += DeviceUtils.dip2px(context, 88.5f);
        }
        return width;
    }

    /**
     * Only type 1 is labelled single-book; every other type is reported as multi-book.
     */
    public String getTypeName(int type) {
        if (type == 1) {
            return "单本书";
        }
        return "多本书";
    }
}
