/*
 * Shows a popup that lists recommended books from RecommendDialogData. Each row has a cover,
 * author, topic tag, description and an add button, and a header button adds the whole list to the
 * shelf. onCreateContentView binds the header texts and attaches BookListAdapter, which renders
 * rows straight from getDialogData().getMBookList() and sets each add button's state by looking
 * the book up in BookMarkInfoManager. A single add goes through addToShelf and dismissIfAllAdded,
 * and adding all goes through toBookMarkInfos and addAllToShelf, which skips stored books. Both
 * paths post a BookshelfEvent and save a source string per book, and every tracker event carries
 * the shared trackParams.
 */
package com.norveza.bookshelf.poplayer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.StringUtils2;
import com.bravadex.android.utils.TimeUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.operate.dialog.BaseOperateDialog;
import com.norveza.operate.dialog.RecommendDialogData;
import com.norveza.operation.beans.BookShelfRecommendItem;
import com.norveza.y4.BookOpener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架推荐书籍列表的弹窗
 */
public class BookRecommendDialog extends BaseOperateDialog<RecommendDialogData> implements View.OnClickListener {


    private View rootView;
    private TextView titleView;
    private TextView secondTitleView;

    private TextView addBookmarkView;

    private ListView listView;

    /**
     * Common tracker parameters, filled once in the constructor and merged by putAll into the
     * exposure event in show, the add-all event and both per-row click events, so a new key added
     * here reaches all four.
     */
    private Map<String, String> trackParams = new HashMap<>();

    /**
     * The act_id and act_name values come from the dialog data passed to super, so getDialogData()
     * must already return that data when this runs.
     */
    public BookRecommendDialog(Activity context, RecommendDialogData data, final String pageId) {
        super(context, data, pageId);
        trackParams.put("act_id", getDialogData().getMId());
        trackParams.put("act_name", getDialogData().getMTitle());
        trackParams.put("resource_name", context.getString(R.string.dialog_recommend_tracker_resource));
        trackParams.put("rid_type", "b");
        trackParams.put("provider", "render");
    }

    @Override
    public View onCreateContentView(ViewGroup container) {
        // With a non-null container the two-argument inflate attaches the layout and returns the
        // container itself, so the lookups below search the container rather than only the
        // inflated layout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_recommend_book_list, container);

        rootView = root.findViewById(R.id.rl_list_dialog_root);
        titleView = root.findViewById(R.id.list_dialog_title);
        secondTitleView = root.findViewById(R.id.list_dialog_second_title);
        addBookmarkView = root.findViewById(R.id.list_dialog_add_bookmark);

        listView = root.findViewById(R.id.list_dialog_list);
        BookListAdapter listAdapter = new BookListAdapter();
        listView.setAdapter(listAdapter);

        addBookmarkView.setOnClickListener(this);
        // Each header text is replaced only when the data supplies a non-empty value; otherwise
        // the text set in the layout stays.
        if (!TextUtils.isEmpty(getDialogData().getMTitle())) {
            titleView.setText(getDialogData().getMTitle());
        }
        if (!TextUtils.isEmpty(getDialogData().getMSubTitle())) {
            secondTitleView.setText(getDialogData().getMSubTitle());
        }
        if (!TextUtils.isEmpty(getDialogData().getMAddText())) {
            addBookmarkView.setText(getDialogData().getMAddText());
        }
        // Only night mode swaps the root background; in day mode the layout's own background is
        // kept.
        if (SkinSettingManager.getInstance().isNightMode()) {
            rootView.setBackgroundResource(R.drawable.dialog_night_corner_shape);
        }

        return root;
    }

    @Override
    public void onClick(View v) {
        // Add-all saves first, then tracks with the full joined id list, then closes the dialog,
        // so the tracker sees every listed book whether or not it was already on the shelf.
        if (v.getId() == R.id.list_dialog_add_bookmark) {
            addAllToShelf();

            com.norveza.analytics.TrackerManager.TrackerEvent trackerEvent = new com.norveza.analytics.TrackerManager.CtrlEvent();
            trackerEvent.setPageId("page_virtual_popup_wnd").setActionId("book_addall").putAll(trackParams)
                    .putParam("book_list", joinBookIds());
            TrackerManager.getInstance().track(trackerEvent);

            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();

        com.norveza.analytics.TrackerManager.TrackerEvent trackerEvent = new com.norveza.analytics.TrackerManager.ExposeEvent();
        trackerEvent.setPageId("page_virtual_popup_wnd").setActionId("page_virtual_popup_wnd_books_expo").putAll(trackParams)
                .putParam("book_list", joinBookIds());
        TrackerManager.getInstance().track(trackerEvent);
    }

    /**
     * Joins the book ids of the list with "-" as separator, adding a dash only before the second
     * and later ids; ids "101" and "205" give "101-205", and a null or empty list gives an empty
     * string.
     */
    private String joinBookIds() {
        StringBuilder stringBuilder = new StringBuilder();
        if (getDialogData().getMBookList() != null) {
            for (BookShelfRecommendItem item : getDialogData().getMBookList()) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("-");
                }
                stringBuilder.append(item.getBookId());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Maps each recommendation to a new BookMarkInfo for the current user, copying author, cover
     * URL, id, name and serialize state and setting book type 9. The output keeps input order and
     * size, and a null or empty input returns a new empty list without asking for the user id.
     */
    public List<BookMarkInfo> toBookMarkInfos(List<BookShelfRecommendItem> recommendItems) {
        List<BookMarkInfo> bookMarkInfos = new ArrayList<>();
        if (recommendItems == null || recommendItems.isEmpty()) {
            return bookMarkInfos;
        }
        String userId = AccountUtil.getCurrentUserId();
        for (BookShelfRecommendItem item : recommendItems) {
            BookMarkInfo bookMark = new BookMarkInfo();
            bookMarkInfos.add(bookMark);
            bookMark.setAuthor(item.getAuthorName());
            bookMark.setBookCoverImgUrl(item.getImageUrl());
            bookMark.setBookId(item.getBookId());
            bookMark.setBookName(item.getBookName());
            bookMark.setUserId(AccountUtil.getCurrentUserId());
            bookMark.setSerializeFlag(item.getState());
            bookMark.setBookType(9);
            bookMark.setUserId(userId);
        }
        return bookMarkInfos;
    }

    /**
     * Converts the whole list, keeps only books with no local bookmark for the same id and read
     * type, and saves those in one batch. The success toast is shown in every case, including when
     * all books were already stored and nothing was saved.
     */
    private void addAllToShelf() {
        List<BookShelfRecommendItem> bookList = getDialogData().getMBookList();
        List<BookMarkInfo> bookMarkInfos = toBookMarkInfos(bookList);
        int length = bookMarkInfos.size();
        List<BookMarkInfo> saveInfos = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            BookMarkInfo bookMarkInfo = bookMarkInfos.get(i);
            // 读取本地是否有该书存在
            BookMarkInfo localBookMarkInfo = BookMarkInfoManager.getInstance()
                    .getBookMarkInfo2(bookMarkInfo.getBookId(), bookMarkInfo.getReadType());
            // A local record counts as a match only if its book id equals the candidate's; a null
            // lookup or a different id puts the book in the save batch.
            if (localBookMarkInfo == null || !StringUtils2.equals(localBookMarkInfo.getBookId(), bookMarkInfo.getBookId())) {
                saveInfos.add(bookMarkInfo);
            }
        }

        // The event and the source records follow only a non-empty save; a source string is then
        // saved for every book in the dialog list, not only for the newly saved ones.
        if (!saveInfos.isEmpty()) {
            BookMarkInfoManager.getInstance().updateOrSaveBookMarks(
                    AccountUtil.getCurrentUserId(), saveInfos, true, true);
            BookshelfEvent event = new BookshelfEvent();
            event.recommendBook = true;
            EventBus.post(event);
            for (BookShelfRecommendItem item : getDialogData().getMBookList()) {
                reportRecommendClick(item);
            }
        }
        ToastHelper.showShortToast(getContext().getResources().getString(R.string.bookshelf_add_success));
    }

    /**
     * Builds a colon-separated source string whose third field is "a" when the item has a rid and
     * "b" when it does not; the fourth field holds the rid or stays empty, and the last field is
     * the current time string.
     */
    private void reportRecommendClick(BookShelfRecommendItem item) {
        String sourceValue = null;
        if (TextUtils.isEmpty(item.getRid())) {
            sourceValue = "page_virtual_popup_wnd:推书弹窗:b::" + TimeUtils.getCurrentTimeString();
        } else {
            sourceValue = "page_virtual_popup_wnd:推书弹窗:a:" + item.getRid() + ":" + TimeUtils.getCurrentTimeString();
        }
        BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), item.getBookId(), sourceValue);
    }

    /**
     * Saves one book with the same fields toBookMarkInfos sets, posts a BookshelfEvent flagged as
     * a recommended book, and then checks whether every listed book is now stored.
     */
    private void addToShelf(BookShelfRecommendItem item) {
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        bookMarkInfo.setAuthor(item.getAuthorName());
        bookMarkInfo.setBookCoverImgUrl(item.getImageUrl());
        bookMarkInfo.setBookId(item.getBookId());
        bookMarkInfo.setBookName(item.getBookName());
        bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
        bookMarkInfo.setSerializeFlag(item.getState());
        bookMarkInfo.setBookType(9);
        bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());

        BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, true, 1);
        BookshelfEvent event = new BookshelfEvent();
        event.recommendBook = true;
        EventBus.post(event);

        dismissIfAllAdded();
    }

    /**
     * Counts listed books that have a local bookmark for their id and read type, and closes the
     * dialog with the success toast only when that count equals the list size. With 3 books of
     * which 2 are stored nothing happens; storing the third gives 3 == 3 and dismisses. An empty
     * list gives 0 == 0 and dismisses at once, and a null list does nothing.
     */
    private void dismissIfAllAdded() {
        List<BookShelfRecommendItem> bookList = getDialogData().getMBookList();
        if (bookList != null) {
            int total = bookList.size();
            int addedCount = 0;
            for (BookShelfRecommendItem item : bookList) {
                if (BookMarkInfoManager.getInstance().getBookMarkInfo2(item.getBookId(), item.getReadType()) != null) {
                    addedCount++;
                }
            }

            if (addedCount == total) {
                dismiss();
                ToastHelper.showShortToast(getContext().getResources().getString(R.string.bookshelf_add_success));
            }
        }
    }


    @Override
    protected int getDialogType() {
        return 10;
    }

    /**
     * Reads the dialog's book list on every call instead of keeping its own copy, so row count and
     * contents always follow getDialogData().getMBookList(); getCount expects that list to be
     * non-null.
     */
    class BookListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getBookItem(position);
        }

        @Override
        public int getCount() {
            return getDialogData().getMBookList().size();
        }

        public BookShelfRecommendItem getBookItem(int position) {
            return getDialogData().getMBookList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row gets a ViewHolder stored in its tag, and a reused
            // row gets its holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_book_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Effectively final copy of the holder so the async image callback below can read it.
            ViewHolder holderRef = holder;
            final BookShelfRecommendItem item = getBookItem(position);

            holder.title.setText(item.getBookName());  // title 书名
            holder.authorView.setText(item.getAuthorName());  // author 作者
            // 标签
            if (TextUtils.isEmpty(item.getTopic())) {
                holder.kindView.setVisibility(View.GONE);
            } else {
                holder.kindView.setText(item.getTopic());
                holder.kindView.setVisibility(View.VISIBLE);
                // In day mode the tag colour cycles pink, blue, green by position; position 4
                // gives 4 % 3 = 1, so blue. Night mode leaves the layout's tag styling unchanged.
                if (!SkinSettingManager.getInstance().isNightMode()) {
                    switch (position % 3) {
                        case 0:
                            holder.kindView.setBackgroundResource(R.drawable.view_dialog_book_item_category_bg_shape_pink);
                            holder.kindView.setTextColor(getMActivity().getResources().getColor(R.color.pink));
                            break;
                        case 1:
                            holder.kindView.setBackgroundResource(R.drawable.view_dialog_book_item_category_bg_shape_blue);
                            holder.kindView.setTextColor(getMActivity().getResources().getColor(R.color.blue));
                            break;
                        default:
                            holder.kindView.setBackgroundResource(R.drawable.view_dialog_book_item_category_bg_shape_green);
                            holder.kindView.setTextColor(getMActivity().getResources().getColor(R.color.green));
                            break;
                    }
                }
            }
            holder.descView.setText(item.getDesc());  // 简介
            // 书籍封面
            holder.coverView.setTag(item);
            holder.coverView.setImageDrawable(null);
            ImageLoader.getInstance().load(item.getImageUrl(), new OnLoadImageListener() {

                @Override
                public void onLoadImage(Object o, ImageLoadResult result) {
                    // Loads that fail or return no bitmap leave the cover empty.
                    if (result == null || result.bitmap == null) {
                        return;
                    }

                    Object tag = holderRef.coverView.getTag();
                    // The cover is applied only if the URL that finished loading still equals the
                    // image URL of the item now tagged on the view; a late result for an item the
                    // recycled row no longer shows is dropped.
                    if (tag instanceof BookShelfRecommendItem
                            && TextUtils.equals((String) o, ((BookShelfRecommendItem) tag).getImageUrl())) {
                        RoundedBitmapDrawable bitmapDrawable = new RoundedBitmapDrawable(
                                getMActivity().getResources(),
                                result.bitmap);
                        bitmapDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 3f));
                        holderRef.coverView.setImageDrawable(bitmapDrawable);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Row click closes the popup before recording the source, opening the book or
                    // cover page and tracking the click.
                    dismiss();

                    reportRecommendClick(item);
                    BookOpener.openBookOrCoverPage((Activity) getMActivity(), AccountUtil.getCurrentUserId(),
                            item.getBookId(), item.getTopClass());

                    com.norveza.analytics.TrackerManager.TrackerEvent trackerEvent = new com.norveza.analytics.TrackerManager.CtrlEvent();
                    trackerEvent.setPageId("page_virtual_popup_wnd").setActionId("book_clk").putAll(trackParams)
                            .setBookId(item.getBookId());
                    TrackerManager.getInstance().track(trackerEvent);
                }
            });
            // Button state is computed again on every bind from the local bookmark store, so after
            // an add followed by notifyDataSetChanged the row shows the added text, 0.6 alpha and
            // no click listener.
            boolean isAdded = BookMarkInfoManager.getInstance().getBookMarkInfo2(item.getBookId(), item.getReadType()) != null;
            if (isAdded) {
                holder.addButton.setText(R.string.book_cover_bottom_button_has_addbook);
                holder.addButton.setAlpha(0.6f);
                holder.addButton.setOnClickListener(null);
            } else {
                holder.addButton.setText(R.string.book_cover_bottom_button_addbook);
                holder.addButton.setAlpha(1.0f);
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Source is recorded before the save, and addToShelf may already dismiss
                        // the dialog when this was the last missing book; tracking and the list
                        // refresh still run after it.
                        reportRecommendClick(item);
                        addToShelf(item);
                        com.norveza.analytics.TrackerManager.TrackerEvent trackerEvent = new com.norveza.analytics.TrackerManager.CtrlEvent();
                        trackerEvent.setPageId("page_virtual_popup_wnd").setActionId("book_add2shelf").putAll(trackParams)
                                .setBookId(item.getBookId());
                        TrackerManager.getInstance().track(trackerEvent);

                        notifyDataSetChanged();
                    }
                });

            }
            // The night background is set only in night mode and never reset, so a recycled button
            // keeps whatever background it last had.
            if (SkinSettingManager.getInstance().isNightMode()) {
                holder.addButton.setBackgroundResource(R.drawable.view_dialog_book_item_add_btn_night_shape);
            }
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView authorView;
            TextView kindView;
            TextView descView;
            ImageView coverView;
            TextView addButton;

            public ViewHolder(View convertView) {
                title = convertView.findViewById(R.id.dialog_book_list_title);
                authorView = convertView.findViewById(R.id.dialog_book_list_author);
                kindView = convertView.findViewById(R.id.dialog_book_list_kind);
                descView = convertView.findViewById(R.id.dialog_book_list_desc);
                coverView = convertView.findViewById(R.id.dialog_book_list_img);
                addButton = convertView.findViewById(R.id.dialog_book_item_add);
            }
        }
    }

}
