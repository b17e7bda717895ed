/*
 * Builds and lays out the in-reader block that recommends other books, using the reader's own
 * widget classes. bindData stores the recommendation and tracking fields, attaches the fixed
 * header widgets, creates up to five book items according to the recommendation type, then calls
 * layout. layout positions everything top-down with dp offsets and sends an exposure event.
 * onLayout repeats layout only when the bounds changed. The static measure methods let a caller
 * size the block before any instance exists, using the same header and per-book spacing as layout.
 * A click on the route title opens its URL and reports a click event.
 */
package com.norveza.reader.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.analytics.TrackerManager;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.router.SqRouter;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐book
 */
public class RecommendBookListView extends StatusItem implements ColorBlock.ClickListener, ISkinView {

    /**
     * Passed on unchanged to each book item that the add methods create.
     */
    private final Reader mReader;
    private ImageWidget dividerLineView;
    private ImageWidget rightDividerLineView;
    private ImageWidget leftDividerLineView;
    private TextWidget titleView;
    private TextWidget subTitleView;
    private TextWidget routeTitleView;
    private ImageWidget moreIconView;

    /**
     * Shown and attached only when mFrom is "middle"; layout places it only while it is visible.
     */
    private CheckMoreView continueReadView;

    //底部分隔线左端圆点
    private ColorBlock leftCornerView;
    //底部分隔线右端圆点
    private ColorBlock rightCornerView;
    //底部分隔线
    private ColorBlock bottomSeparatorView;

    /**
     * Current book id taken from the recommendation and sent as book_id in every tracking event.
     */
    private String bookId;

    /**
     * Placement context set by bindData; forwarded to every book item and joined into
     * recom_position for tracking.
     */
    protected String mFrom;
    protected int serverAdIndex;
    protected int serverChapterIndex;

    /**
     * Book items currently added as child widgets. bindData removes each of them before building
     * new ones so a rebind does not stack items, and layout stacks them in this order below the
     * subtitle.
     */
    private List<RecommendBookBaseItem> bookItems = new ArrayList<>();


    /**
     * When true, the list type shows up to five books even if the recommendation itself does not
     * ask for a new page.
     */
    private boolean forceNewPage = false;

    /**
     * Last bound recommendation; null until bindData succeeds. The tracking methods read it inside
     * try blocks.
     */
    private ChapterRecommendInfo recommendInfo;

    /**
     * Creates every fixed widget once but attaches none of them; bindData attaches them. Drawables
     * pass through applySkinDrawable so the special reading skin tints them, and the route title
     * registers this view as its click listener.
     */
    public RecommendBookListView(Context context, Reader reader) {
        super(context);
        this.mReader = reader;
        dividerLineView = new ImageWidget(context);
        dividerLineView.setScaleType(ImageView.ScaleType.FIT_XY);
        dividerLineView.setImageDrawable(applySkinDrawable(getContext().getResources().getDrawable(R.drawable.divider_line)));
        rightDividerLineView = new ImageWidget(context);
        rightDividerLineView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightDividerLineView.setImageDrawable(applySkinDrawable(getContext().getResources().getDrawable(R.drawable.right_divider_line)));
        leftDividerLineView = new ImageWidget(context);
        leftDividerLineView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftDividerLineView.setImageDrawable(applySkinDrawable(getContext().getResources().getDrawable(R.drawable.left_divider_line)));

        titleView = new TextWidget(context);
        titleView.setTextSize(18F);
        titleView.setLetterSpacing(0.125f);
        titleView.setFakeBold(true);
        titleView.setTextColor(getContext().getResources().getColor(R.color.read_c10));

        subTitleView = new TextWidget(context);
        subTitleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        subTitleView.setTextSize(16F);
        subTitleView.setFakeBold(true);
        subTitleView.setTextColor(getContext().getResources().getColor(R.color.read_c10));

        routeTitleView = new TextWidget(context);
        routeTitleView.setTextSize(12F);
        routeTitleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        routeTitleView.setTextColor(getContext().getResources().getColor(R.color.read_c14));
        routeTitleView.setClickListener(this);

        moreIconView = new ImageWidget(context);
        moreIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        moreIconView.setImageDrawable(applySkinDrawable(getContext().getResources().getDrawable(R.drawable.icon_check_more_rec)));


        continueReadView = new CheckMoreView(context);

        // The two small rounded blocks mark the ends of the bottom separator and are drawn through
        // their filled border with no background.
        leftCornerView = new ColorBlock(context);
        leftCornerView.setRadius(30, 30);
        leftCornerView.setEnabledBorder(true);
        leftCornerView.setBorderColor(Color.parseColor("#462d2d2d"));
        leftCornerView.setBorderStyle(Paint.Style.FILL_AND_STROKE);
        leftCornerView.setBackground(null);

        rightCornerView = new ColorBlock(context);
        rightCornerView.setRadius(30, 30);
        rightCornerView.setEnabledBorder(true);
        rightCornerView.setBorderColor(Color.parseColor("#462d2d2d"));
        rightCornerView.setBorderStyle(Paint.Style.FILL_AND_STROKE);
        rightCornerView.setBackground(null);

        bottomSeparatorView = new ColorBlock(context);
        bottomSeparatorView.setBackgroundColor(Color.parseColor("#322d2d2d"));

    }

    /**
     * Returns without changing any state when the info is null or has no books, so a previous
     * binding stays in place. The tracking fields must be set before the add methods, because each
     * item copies them through setRecommendParams, and layout runs last, once every widget is
     * attached.
     */
    public void bindData(MarkInfo mark,
                  ChapterRecommendInfo chapterRecommendInfo, boolean forceNewPage,
                  String from, int serverChapterIndex, int serverAdIndex) {
        if (chapterRecommendInfo == null || chapterRecommendInfo.getBooks() == null || chapterRecommendInfo.getBooks().isEmpty()) {
            return;
        }

        if (AppConfig.DEBUG) {
            AppLog.debug("RecommendBookList",
                    "recommendBookInfos: " + chapterRecommendInfo.toString() + "forceNewPage " + forceNewPage + " from " + from
                            + " serverChapterIndex " + serverChapterIndex + " serverAdIndex " + serverAdIndex);
        }


        this.forceNewPage = forceNewPage;
        recommendInfo = chapterRecommendInfo;
        bookId = recommendInfo.getCurBid();
        mFrom = from;
        this.serverAdIndex = serverAdIndex;
        this.serverChapterIndex = serverChapterIndex;

        this.titleView.setText(recommendInfo.getTitle());
        this.subTitleView.setText(recommendInfo.getSubTitle());

        // Only the "middle" source shows the continue-reading prompt. Otherwise it is hidden, but
        // it stays attached if an earlier binding attached it.
        if (TextUtils.equals(this.mFrom, "middle")) {
            this.continueReadView.setVisible(true);
            this.continueReadView.setText(getContext().getResources().getString(R.string.reader_rec_book_continue_read_middle));
            attachWidget(this.continueReadView);
        } else {
            this.continueReadView.setVisible(false);
        }

        // The route link needs both a title and a URL. If either is empty, the title and the arrow
        // icon are detached from whichever parent holds them, which matters when the view is
        // rebound.
        boolean showRouteTitle = !TextUtils.isEmpty(chapterRecommendInfo.getRouteTitle())
                && !TextUtils.isEmpty(chapterRecommendInfo.getRouteUrl());
        if (showRouteTitle) {
            this.routeTitleView.setText(chapterRecommendInfo.getRouteTitle());
            attachWidget(routeTitleView);
            attachWidget(moreIconView);
        } else {
            if (routeTitleView.getPosition() instanceof StatusItem) {
                ((StatusItem) routeTitleView.getPosition()).removeWidget(routeTitleView);
            }
            if (moreIconView.getPosition() instanceof StatusItem) {
                ((StatusItem) moreIconView.getPosition()).removeWidget(moreIconView);
            }
        }

        // attachWidget detaches each widget from its previous parent first, so re-attaching on
        // every bind never adds a widget twice.
        attachWidget(leftDividerLineView);
        attachWidget(rightDividerLineView);
        attachWidget(dividerLineView);
        attachWidget(leftCornerView);
        attachWidget(rightCornerView);
        attachWidget(bottomSeparatorView);

        attachWidget(titleView);
        attachWidget(subTitleView);

        // Old items are removed as widgets before the list is cleared; clearing the list alone
        // would leave them attached as children.
        for (RecommendBookBaseItem oldItem : bookItems) {
            removeWidget(oldItem);
        }
        bookItems.clear();
        List<ChapterRecommendInfo.ChapterRecommendBookInfo> books = recommendInfo.getBooks();
        // Type 1 shows one book, type 2 a tag list and type 3 a grid. Any other type adds no
        // items, so only the header is laid out.
        switch (recommendInfo.getType()) {
            case 1:
                addSingleBookItem(mark, books, recommendInfo.getDescType());
                break;
            case 2:
                addListBookItems(mark, books);
                break;
            case 3:
                addGridBookItems(mark, books);
                break;
        }

        layout();

    }

    /**
     * Takes at most the first three books. Null entries are skipped but still use one of the three
     * slots, so three slots containing one null yield two items. The index passed to bindBook is
     * the book's position in books.
     */
    private void addGridBookItems(MarkInfo mark, List<ChapterRecommendInfo.ChapterRecommendBookInfo> books) {
        int size = books.size();
        size = size > 3 ? 3 : books.size();
        bookItems.clear();
        RecommendBookDetailItem bookItem;
        for (int i = 0; i < size; i++) {
            ChapterRecommendInfo.ChapterRecommendBookInfo book = books.get(i);
            if (book != null) {
                bookItem = new RecommendBookDetailItem(getContext(), mReader);
                bookItem.bindBook(mark, book, i);
                bookItem.setRecommendParams(recommendInfo.getCurBid(), recommendInfo.getTitle(), mFrom, serverChapterIndex, serverAdIndex);
                addWidget(bookItem);
                bookItems.add(bookItem);
            }
        }
    }

    /**
     * The cap is five when the recommendation or forceNewPage asks for a new page, otherwise
     * three. For example, eight books with forceNewPage give five items, and two books give two.
     * Null books are skipped but count toward the cap.
     */
    private void addListBookItems(MarkInfo mark, List<ChapterRecommendInfo.ChapterRecommendBookInfo> books) {
        int size = recommendInfo.isShowInNewPage() || forceNewPage ? 5 : 3;
        size = Math.min(books.size(), size);
        bookItems.clear();
        RecommendTagBookView bookItem;
        for (int i = 0; i < size; i++) {
            ChapterRecommendInfo.ChapterRecommendBookInfo book = books.get(i);
            if (book != null) {
                bookItem = new RecommendTagBookView(getContext(), mReader);
                bookItem.bindBook(mark, book, i);
                bookItem.setRecommendParams(recommendInfo.getCurBid(), recommendInfo.getTitle(), mFrom, serverChapterIndex, serverAdIndex);
                addWidget(bookItem);
                bookItems.add(bookItem);
            }
        }
    }

    /**
     * Uses the first non-null book only and stops there; descType is passed through, with -1 as
     * the position.
     */
    private void addSingleBookItem(MarkInfo mark, List<ChapterRecommendInfo.ChapterRecommendBookInfo> books, int descType) {
        bookItems.clear();
        for (int i = 0; i < books.size(); i++) {
            ChapterRecommendInfo.ChapterRecommendBookInfo book = books.get(i);
            if (book != null) {
                OneBookRecommendView oneBookRecommendView = new OneBookRecommendView(getContext(), mReader);
                oneBookRecommendView.bindData(mark, book, descType, -1);
                oneBookRecommendView.setRecommendParams(recommendInfo.getCurBid(), recommendInfo.getTitle(), mFrom, serverChapterIndex, serverAdIndex);
                addWidget(oneBookRecommendView);
                bookItems.add(oneBookRecommendView);
                break;
            }
        }
    }

    //先从原有父容器中移除再添加
    private void attachWidget(ColorBlock view) {
        // Null is ignored. Detaching first keeps a widget in only one parent, and only a
        // StatusItem parent is detached this way.
        if (view == null) {
            return;
        }
        if (view.getPosition() != null && view.getPosition() instanceof StatusItem) {
            ((StatusItem) view.getPosition()).removeWidget(view);
        }
        addWidget(view);
    }

    /**
     * Re-runs layout only when the bounds changed. An unchanged pass keeps the previous positions
     * and sends no new exposure event.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        AppLog.error("RecommendBookList", "onLayout: [ " + "left: " + l + " top: " + t + " right: " + r
                + " bottom: " + b + " ]");
        if (!changed) {
            return;
        }
        layout();
    }

    /**
     * Sends raw values: the numeric type as recom_style, the two indices joined by a comma, and
     * mFrom as it is. Any exception, including one from a recommendInfo that is still null, is
     * caught and printed, so it does not propagate to layout.
     */
    public void reportExposureEvent(String actionId) {
        try {
            TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
            exposeEvent.setPageId("page_read")
                    .setActionId(actionId)
                    .prepare()
                    .putParam("book_id", bookId)
                    .putParam("jump_text", recommendInfo.getRouteTitle())
                    .putParam("recom_style", recommendInfo.getType() + "")
                    .putParam("recom_title", recommendInfo.getTitle())
                    .putParam("recom_position",
                            serverChapterIndex + "," + serverAdIndex)
                    .putParam("recom_type", mFrom);
            TrackerManager.getInstance().track(exposeEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as the exposure event, but with readable labels from
     * getRecommendStyleName, getChapterPositionText and getFromLabel; failures are caught and
     * printed.
     */
    public void reportClickEvent(String actionId) {
        try {
            TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
            ctrlEvent.setPageId("page_read")
                    .setActionId(actionId)
                    .prepare()
                    .putParam("book_id", bookId)
                    .putParam("jump_text", recommendInfo.getRouteTitle())
                    .putParam("recom_style", getRecommendStyleName(recommendInfo.getType()))
                    .putParam("recom_title", recommendInfo.getTitle())
                    .putParam("recom_position", getChapterPositionText(serverChapterIndex, serverAdIndex))
                    .putParam("recom_type", getFromLabel(mFrom));
            TrackerManager.getInstance().track(ctrlEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any value other than "end", including null or "middle", maps to the insert-page label.
     */
    public String getFromLabel(String from) {
        if (TextUtils.equals(from, "end")) {
            return "章末";
        }
        return "插页";
    }

    /**
     * Joins the two indices into chapter and page text; for example, 3 and 2 give 第3章，第+2页.
     */
    public String getChapterPositionText(int serverChapterIndex, int serverAdIndex) {
        return "第" + serverChapterIndex + "章，第+" + serverAdIndex + "页";
    }


    /**
     * Converts dp to pixels for this view's context; every layout offset here goes through it.
     */
    private int dp2px(float dp) {
        return DeviceUtils.dip2px(getContext(), dp);
    }

    //排版
    private void layout() {
        // Works from getWidth(): a 20 dp margin on each side leaves contentWidth. For example, 400
        // px at 1 px per dp gives 360. The sizes passed to setBounds below are widths and heights.
        int leftRight = DeviceUtils.dip2px(getContext(), 20);
        int leftMargin = dp2px(20);
        int measuredWidth = getWidth();
        int contentWidth = measuredWidth - leftMargin * 2;

        // Centers the title inside the content width. With 360 of content and a 160 px title, left
        // = 20 + (360 - 160) / 2 = 120.
        int left = leftMargin + (contentWidth - titleView.getMeasuredWidth()) / 2;
        int top = dp2px(30);
        // right and bottom hold the title's measured width and height.
        int right = titleView.getMeasuredWidth();
        int bottom = titleView.getMeasuredHeight();

        titleView.setBounds(left, top, right, bottom);

        //分割线
        int dividerTop = dp2px(30) + titleView.getMeasuredHeight() / 3;
        // Each side divider gets half of the content width left after the title and 30 dp of gaps;
        // for example, (360 - 160 - 30) / 2 = 85 at 1 px per dp.
        int dividerWidth = (contentWidth - titleView.getMeasuredWidth() - dp2px(30)) / 2;
        int dividerHeight = dp2px(10);
        //设置分割线长度
        Log.e("recommend_book", "mTitleView " + titleView.getBottom() + " ");
        leftDividerLineView.setBounds(
                leftRight,
                dividerTop,
                dividerWidth,
                dividerHeight);
        // The right divider starts 15 dp after the title's right edge, so it depends on the title
        // bounds set above.
        int rightDividerLeft = titleView.getRight() + dp2px(15);
        int rightDividerTop = dp2px(30) + titleView.getMeasuredHeight() / 3;
        int rightDividerWidth = (contentWidth - titleView.getMeasuredWidth() - dp2px(30)) / 2;
        int rightDividerHeight = dp2px(10);
        //设置分割线长度
        rightDividerLineView.setBounds(
                rightDividerLeft,
                rightDividerTop,
                rightDividerWidth,
                rightDividerHeight);

        // The subtitle sits at the left margin, 20 dp below the title, and is sized to its text
        // width.
        subTitleView.setBounds(leftRight, titleView.getBottom() + dp2px(20), subTitleView.measureTextWidth(), subTitleView.getMeasuredHeight());

        // The 9 dp arrow icon is right-aligned with a 20 dp margin, and the route title is placed
        // directly to its left; both are positioned even when detached.
        int moreLeft = getWidth() - dp2px(9) - dp2px(20);
        int moreTop = titleView.getBottom() + dp2px(24.7F);
        moreIconView.setBounds(moreLeft, moreTop, dp2px(9), dp2px(9));

        int routeTitleLeft = getWidth() - dp2px(9) - dp2px(20) - routeTitleView.getMeasuredWidth();
        int routeTitleTop = titleView.getBottom() + dp2px(22.5f);
        routeTitleView.setBounds(routeTitleLeft, routeTitleTop, routeTitleView.getMeasuredWidth(), routeTitleView.getMeasuredHeight());

        // Book items stack below the subtitle with 15 dp gaps; each gets contentWidth and its own
        // getItemHeight. lastView ends on the last item, or on the subtitle when there are no
        // items.
        ColorBlock lastView = subTitleView;
        RecommendBookBaseItem item;
        for (int index = 0; index < bookItems.size(); index++) {
            item = bookItems.get(index);
            if (item != null) {
                int bookItemTop = lastView.getBottom() + dp2px(15);
                item.layoutItem(leftRight, bookItemTop, contentWidth, item.getItemHeight(), contentWidth);
                lastView = item;
            }
        }
        // The bottom separator has a 5 dp dot at each margin and a 2 px bar between them, inset
        // 4.5 dp from each end and shifted 2.5 dp down.
        int lastTop = lastView.getBottom() + dp2px(15);
        int length = (contentWidth - leftRight) / 68;
        leftCornerView.setBounds(leftRight, lastTop, dp2px(5), dp2px(5));
        rightCornerView.setBounds(measuredWidth - leftRight - dp2px(5), lastTop, dp2px(5), dp2px(5));
        bottomSeparatorView.setBounds(leftRight + dp2px(4.5f), lastTop + dp2px(2.5f), contentWidth - dp2px(4.5f) * 2, 2);
        // The continue-reading prompt is anchored to the bottom-right corner of the whole view,
        // independent of the stacked content.
        if (continueReadView.isVisible()) {
            top = getHeight() - continueReadView.getContentHeight() - dp2px(11.5f);
            left = getWidth() - dp2px(20) - continueReadView.getContentWidth();
            continueReadView.setBounds(left, top, continueReadView.getContentWidth(), continueReadView.getContentHeight());
        }
        // Runs on every layout pass, so each bind and each bounds change reports one exposure.
        reportExposureEvent("page_read_readingrecom_expo");
    }

    /**
     * Follows layout's header spacing: 30 dp at the top, the title measured at the same size 18
     * bold, a 20 dp gap, then the subtitle at size 16 bold. Throwaway widgets are used, so no
     * instance is needed.
     */
    private static int measureHeaderHeight(Context context, ChapterRecommendInfo chapterRecommendInfo) {
        int height = DeviceUtils.dip2px(context, 30);
        TextWidget tempTextView = new TextWidget(context);
        tempTextView.setTextSize(18F);
        tempTextView.setFakeBold(true);
        tempTextView.setText(chapterRecommendInfo.getTitle());
        height += tempTextView.getMeasuredHeight();
        //到title的间隔距离
        height += DeviceUtils.dip2px(context, 20);
        tempTextView = new TextWidget(context);
        tempTextView.setTextSize(16F);
        tempTextView.setFakeBold(true);
        tempTextView.setText(chapterRecommendInfo.getSubTitle());
        height += tempTextView.getMeasuredHeight();
        return height;
    }

    /**
     * Adds the header, a 15 dp gap and the body height for the type; null info or an unknown type
     * gives 0. The single-book type uses the width minus 40 dp, the list type uses five slots only
     * when isShowInNewPage is set, and the grid uses three.
     */
    public static int measureItemHeight(Context context, ChapterRecommendInfo chapterRecommendInfo, int width) {
        if (chapterRecommendInfo == null) {
            return 0;
        }
        int headerHeight = measureHeaderHeight(context, chapterRecommendInfo);
        headerHeight += DeviceUtils.dip2px(context, 15);
        int height = 0;
        switch (chapterRecommendInfo.getType()) {
            case 1:
                height = OneBookRecommendView.calculateHeight(context, chapterRecommendInfo, width - DeviceUtils.dip2px(context, 20) * 2);
                break;
            case 2:
                height = measureBooksHeight(context, chapterRecommendInfo, chapterRecommendInfo.isShowInNewPage() ? 5 : 3);
                break;
            case 3:
                height = measureBooksHeight(context, chapterRecommendInfo, 3);
                break;
            default:
                return 0;
        }
        height = headerHeight + height;
        return height;
    }

    /**
     * For each of up to maxNum books, adds 15 dp plus one item height from the type's helper, then
     * 25 dp of bottom space. For example, two list books of 100 px at 1 px per dp give 2 * 115 +
     * 25 = 255. Null books still count here.
     */
    private static int measureBooksHeight(Context context, ChapterRecommendInfo info, int maxNum) {
        if (info == null || info.getBooks() == null || info.getBooks().isEmpty()) {
            return 0;
        }
        int size = Math.min(info.getBooks().size(), maxNum);
        int height = 0;
        for (int i = 0; i < size; i++) {
            height += DeviceUtils.dip2px(context, 15);
            if (info.getType() == 3) {
                height += RecommendBookDetailItem.getItemWidthForLayout(context, info);
            }
            if (info.getType() == 2) {
                height += RecommendTagBookView.measureTagBookHeight(context, info);
            }
        }
        height += DeviceUtils.dip2px(context, 15);
        height += DeviceUtils.dip2px(context, 10);
        return height;
    }

    /**
     * Only the route title opens its URL. A router failure is caught, so the click event is still
     * reported.
     */
    @Override
    public void onClick(ColorBlock view, MarkInfo markInfo) {
        if (view == routeTitleView) {
            try {
                SqRouter.create().openUrl(recommendInfo.getRouteUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reportClickEvent("readingrecom_jump_click");
    }

    @Override
    public void onThemeUpdate() {
    }

    /**
     * Returns the drawable unchanged unless the special reading skin is active; in that case the
     * night filter is applied.
     */
    public static Drawable applySkinDrawable(Drawable drawable) {
        if (SkinConfigUtil.isSpecialReadSkin()) {
            drawable = TintUtils.nightFilter(drawable);
        }
        return drawable;
    }

    /**
     * Type 1 is labelled single book; every other type, including 3, is labelled multiple books.
     */
    public String getRecommendStyleName(int type) {
        if (type == 1) {
            return "单本书";
        }
        return "多本书";
    }
}
