/*
 * Binds browse-history bookmarks into rows showing a cover, the name, a chapter or author line, a
 * viewed date and one action button. onBindViewHolder runs four binders in order. bindEditState
 * chooses between checkbox and button, and bindStatus picks the open or add-to-bookshelf style and
 * wires the clicks. A single editMode flag, set through setEditMode, decides whether a tap opens a
 * book or toggles selection. Selection lives on each BookMarkInfo and is read back by
 * getSelectedItems and getUnselectedItems. Long press and opening cast the context to
 * ReadHistoryActivity and Activity, so the adapter must be built with that activity.
 */
package com.norveza.bookshelf.readhistory.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.utils.ClickUtils;
import com.norveza.android.ui.recyclerview.BaseRecyclerAdapter;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.readhistory.ReadHistoryActivity;
import com.norveza.bookshelf.readhistory.utils.DateLabelUtil;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 浏览历史（书籍收藏记录）
 */
public class BookMarkHistoryAdapter extends BaseRecyclerAdapter<BookMarkInfo, RecyclerView.ViewHolder> {

    public BookMarkHistoryAdapter(Context context) {
        super(context);
    }

    /**
     * 编辑模式
     */
    private boolean editMode = false;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout, matching getItemViewType, which always returns 0.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.read_history_page_item, parent, false);
        return new BookMarkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookMarkViewHolder bookMarkViewHolder = (BookMarkViewHolder) holder;
        BookMarkInfo bookMarkInfo = getItem(position);

        // With no item the method returns early and the recycled row keeps whatever it showed
        // before.
        if (bookMarkViewHolder == null || bookMarkInfo == null) {
            return;
        }

        //设置封面
        bindCover(bookMarkViewHolder, bookMarkInfo);

        //设置信息
        bindInfo(bookMarkViewHolder, bookMarkInfo);

        //编辑模式按钮
        bindEditState(bookMarkViewHolder, bookMarkInfo);
        //加入书架按钮状态
        bindStatus(bookMarkViewHolder, bookMarkInfo);
    }


    private void bindInfo(BookMarkViewHolder holder, BookMarkInfo bookMarkInfo) {
        holder.bookNameView.setText(bookMarkInfo.getBookName());
        holder.bookNameView.setTextColor(mContext.getResources().getColor(R.color.c1));
        // getUpdateTime is multiplied by 1000 before formatting, so a value of 90 becomes 90000
        // ms. The yyyy-MM-dd text is then turned into a label by DateLabelUtil.getDateLabel.
        holder.readTimeView.setText("浏览时间：" + DateLabelUtil.getDateLabel(DateLabelUtil.formatDate(bookMarkInfo.getUpdateTime() * 1000L, "yyyy-MM-dd")));
        // The second line shows the chapter name when it is non-empty and falls back to the author
        // otherwise.
        if (!hasChapterName(bookMarkInfo)) {
            holder.authorView.setText(bookMarkInfo.getAuthor());
        } else {
            holder.authorView.setText(bookMarkInfo.getChapterName());
        }

    }

    private void bindCover(BookMarkViewHolder holder, BookMarkInfo bookMarkInfo) {
        holder.itemView.setBackground(FeedLayoutUtils.createPressedBackground());
        // The mask is hidden on every bind, so a recycled row never keeps it visible.
        holder.coverMask.setVisibility(View.GONE);
        holder.coverView.setRoundStyle(true, DeviceUtils.dip2px(AppContextHolder.getApplication(), 4.0F));
        holder.coverView.setImageUrl(bookMarkInfo.getBookCoverImgUrl());
        // A readType of 1 shows the listen icon and any other value hides it, which also resets
        // recycled rows.
        if (bookMarkInfo.getReadType() == 1)
            holder.listenIcon.setVisibility(View.VISIBLE);
        else
            holder.listenIcon.setVisibility(View.GONE);
    }

    private boolean hasChapterName(BookMarkInfo bookMarkInfo) {
        return !TextUtils.isEmpty(bookMarkInfo.getChapterName());
    }

    /**
     * 设置编辑模式
     *
     * @param editMode 编辑模式
     */
    public void setEditMode(boolean editMode) {
        // Only the flag is stored; rows change on the next rebind, and a rebind with the flag off
        // also clears every selection through bindEditState.
        this.editMode = editMode;
    }

    /**
     * 根据书籍状态设置UI
     * 1、书籍已添加进书架：该按钮变成“打开” 置灰
     * 2、书籍未添加进书架：加入书架 绿字
     */
    private void bindStatus(BookMarkViewHolder holder, final BookMarkInfo bookMarkInfo) {

        // The bookmarked state is asked of ReadHistoryManager on every bind, keyed by book id and
        // read type, so the button follows the current bookshelf after each refresh.
        boolean isBookMarked = ReadHistoryManager.getInstance().isBookMarked(bookMarkInfo.getBookId(), bookMarkInfo.getReadType());
        if (isBookMarked) {
            setOpenButton(holder);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button acts only outside edit mode and only when
                    // ClickUtils.isViewFastClick returns true.
                    if (!editMode && ClickUtils.isViewFastClick(view)) {
                        openBook(bookMarkInfo);
                    }
                }
            });

        } else {
            setAddButton(holder);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!editMode && ClickUtils.isViewFastClick(view)) {
                        addToBookshelf(holder, bookMarkInfo);
                    }
                }
            });
        }
        // In edit mode a row tap flips the item's selection, sets the checkbox at once and then
        // rebinds all rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode) {
                    if (ClickUtils.isViewFastClick(view)) {
                        openBook(bookMarkInfo);
                    }
                } else {
                    bookMarkInfo.setSelect(!bookMarkInfo.isSelect());
                    holder.mCheckBox.setChecked(bookMarkInfo.isSelect());
                    notifyDataSetChanged();
                }
            }
        });

        // Outside edit mode a long press switches the activity into edit mode and flips this row's
        // selection. In edit mode it returns false, leaving the long press unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!editMode) {
                    ((ReadHistoryActivity) mContext).enterEditMode();
                    bookMarkInfo.setSelect(!bookMarkInfo.isSelect());
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 是否在编辑模式，如果在编辑模式，设置状态：
     * 隐藏操作按钮区域的不同模式显示按钮，隐藏选中框区域，设置选中框状态。
     */
    private void bindEditState(BookMarkViewHolder holder, final BookMarkInfo bookMarkInfo) {
        // The button is made INVISIBLE rather than GONE so it keeps its space and the text does
        // not shift when the mode changes.
        if (editMode) {
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mCheckBox.setChecked(bookMarkInfo.isSelect());
            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookMarkInfo.setSelect(!bookMarkInfo.isSelect());
                    notifyDataSetChanged();
                }
            });
        } else {
            // Leaving edit mode clears the selection of every item, not only this row, each time
            // any row binds.
            this.clearSelection();
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * 添加浏览记录书籍到书架
     *
     * @param item 浏览记录书籍信息
     **/
    private void addToBookshelf(RecyclerView.ViewHolder holder, BookMarkInfo item) {
        // After saving, this row switches to the open style at once, and the full rebind makes
        // every row re-read its bookmarked state.
        ReadHistoryManager.getInstance().saveBookMark(item);
        setOpenButton(holder);
        notifyDataSetChanged();

        ToastHelper.showShortToast(mContext.getString(R.string.read_histroty_add_bookself_tips));
    }

    /**
     * Resets the selected flag on every item; bindEditState calls this outside edit mode.
     */
    public void clearSelection() {
        List<BookMarkInfo> datas = getLists();
        for (BookMarkInfo data : datas) {
            data.setSelect(false);
        }
    }

    /**
     * 打开浏览记录书籍
     *
     * @param item 浏览记录书籍信息
     **/
    private void openBook(BookMarkInfo item) {
        ReadHistoryManager.getInstance().openBookMark((Activity) mContext, item);
    }

    /**
     * 设置打开按钮状态
     */
    private void setOpenButton(RecyclerView.ViewHolder holder) {
        BookMarkViewHolder bookMarkViewHolder = (BookMarkViewHolder) holder;
        // The open style is grey text on the open-book background; setAddButton is its green
        // counterpart on the add background.
        bookMarkViewHolder.actionButton.setBackground(mContext.getDrawable(R.drawable.read_history_openbook_button_bg));
        bookMarkViewHolder.actionButton.setText("打开");
        bookMarkViewHolder.actionButton.setTextColor(Color.parseColor("#979797"));
    }

    /**
     * 设置添加按钮状态
     */
    private void setAddButton(RecyclerView.ViewHolder holder) {
        BookMarkViewHolder bookMarkViewHolder = (BookMarkViewHolder) holder;
        bookMarkViewHolder.actionButton.setText("加入书架");
        bookMarkViewHolder.actionButton.setTextColor(Color.parseColor("#23B383"));
        bookMarkViewHolder.actionButton.setBackground(mContext.getDrawable(R.drawable.read_history_add_bookself_button_bg));
    }

    /**
     * 获取选中项
     *
     * @return 已选择项
     */
    public List<BookMarkInfo> getSelectedItems() {
        // Results keep the order of getLists, and a null or empty list gives an empty result.
        // Together with getUnselectedItems, every item falls into exactly one of the two lists.
        List<BookMarkInfo> selectedList = new ArrayList<>();

        List<BookMarkInfo> data = getLists();
        if (data != null && data.size() > 0) {

            for (BookMarkInfo info : data) {
                if (info.isSelect()) {
                    selectedList.add(info);
                }
            }
        }
        return selectedList;
    }


    /**
     * 获取未选中项
     */
    public List<BookMarkInfo> getUnselectedItems() {
        List<BookMarkInfo> unSelectedList = new ArrayList<>();

        List<BookMarkInfo> data = getLists();
        if (data != null && data.size() > 0) {

            for (BookMarkInfo info : data) {
                if (!info.isSelect()) {
                    unSelectedList.add(info);
                }
            }
        }
        return unSelectedList;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class BookMarkViewHolder extends RecyclerView.ViewHolder {
        /**
         * 布局
         */
        public View itemView;
        /**
         * 封面布局
         */
        public BookCoverView coverView;
        /**
         * 听书图标
         */
        public ImageView listenIcon;
        /**
         * 书籍名称
         */
        public TextView bookNameView;
        /**
         * 阅读章节信息
         */
        public TextView authorView;
        /**
         * 阅读时间
         */
        public TextView readTimeView;
        /**
         * 编辑模式选择框区域
         */
        public CheckBox mCheckBox;
        /**
         * 操作按钮
         */
        public TextView actionButton;

        /**
         * 封面遮罩
         */
        public View coverMask;

        public BookMarkViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverView = itemView.findViewById(R.id.read_history_item_cover_image);
            listenIcon = itemView.findViewById(R.id.read_history_item_listen_img);
            bookNameView = itemView.findViewById(R.id.read_history_item_book_name);
            authorView = itemView.findViewById(R.id.read_history_item_capter_name);
            readTimeView = itemView.findViewById(R.id.read_history_item_readtime);
            mCheckBox = itemView.findViewById(R.id.read_history_bookmark_item_edit_checkbox);
            actionButton = itemView.findViewById(R.id.read_history_btn);
            coverMask = itemView.findViewById(R.id.read_history_item_cover_translucent);
        }
    }
}
