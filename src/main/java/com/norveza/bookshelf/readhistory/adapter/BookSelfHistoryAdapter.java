/*
 * Binds bookshelf-history entries into the same row layout as the browse list, adding an off-shelf
 * state to the open and add-to-bookshelf states. onBindViewHolder calls bindCover, bindInfo,
 * bindEditState and bindStatus in that order, so bindStatus has the last say on button text, mask
 * and listeners. The editMode flag, set through setEditMode, switches a row tap between opening
 * the book and toggling the item's selected flag. getSelectedItems and getUnselectedItems later
 * read that flag. setData appends each new page to the current list or starts it with initData,
 * and long press and opening cast the stored context to ReadHistoryActivity and Activity.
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
import com.norveza.bookshelf.readhistory.bean.BookSelfHistoryInfoBean;
import com.norveza.bookshelf.readhistory.utils.DateLabelUtil;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 书架历史记录适配器
 */
public class BookSelfHistoryAdapter extends BaseRecyclerAdapter<BookSelfHistoryInfoBean.BookSelfHistoryInfo, RecyclerView.ViewHolder> {

    /**
     * 编辑模式
     */
    private boolean editMode;

    /**
     * The context is taken from the constructor and used for inflating, colours, drawables,
     * strings and the activity casts.
     */
    private Context mContext;

    public BookSelfHistoryAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.read_history_page_item, parent, false);
        return new BookSelfViewHolder(itemView);
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * 设置数据
     *
     * @param list 数据列表
     */
    public void setData(List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> list) {
        // When the current list has entries, the new ones are appended to what getLists returns,
        // so 10 rows plus a page of 10 gives 20. When it is null or empty, initData starts the
        // list from the argument.
        List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> lists = getLists();
        if (lists != null) {
            if (lists.size() > 0) {
                lists.addAll(list);
            } else {
                initData(list);
            }
        } else {
            initData(list);
        }
    }

    /**
     * 设置编辑模式
     *
     * @param editMode 编辑模式
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookSelfViewHolder bookSelfViewHolder = (BookSelfViewHolder) holder;
        BookSelfHistoryInfoBean.BookSelfHistoryInfo info = getItem(position);

        if (bookSelfViewHolder == null || info == null) {
            return;
        }

        //设置封面
        bindCover(bookSelfViewHolder, info);

        //设置内容
        bindInfo(bookSelfViewHolder, info);

        //设置编辑模式布局
        bindEditState(bookSelfViewHolder, info);

        //设置书籍状态
        bindStatus(holder, info);

    }

    /**
     * 绑定信息
     */
    private void bindInfo(BookSelfViewHolder holder, BookSelfHistoryInfoBean.BookSelfHistoryInfo info) {
        // getAddTime is multiplied by 1000 before formatting, so 3600 becomes 3600000 ms, and
        // DateLabelUtil.getDateLabel then labels the yyyy-MM-dd text.
        holder.readTimeView.setText("加入书架时间：" + DateLabelUtil.getDateLabel(DateLabelUtil.formatDate(info.getAddTime() * 1000L, "yyyy-MM-dd")));
        holder.bookNameView.setText(info.getBookName());
        // Unlike the browse list, the second line always shows the author name, with no chapter
        // fallback.
        holder.authorView.setText(info.getAuthorName());
    }

    /**
     * 设置封面区域数据
     */
    private void bindCover(BookSelfViewHolder holder, BookSelfHistoryInfoBean.BookSelfHistoryInfo info) {
        holder.itemView.setBackground(FeedLayoutUtils.createPressedBackground());

        // The corner radius is 4 dp in pixels. The cover mask is not touched here; bindStatus sets
        // it.
        holder.coverView.setRoundStyle(true, DeviceUtils.dip2px(AppContextHolder.getApplication(), 4.0F));
        holder.coverView.setImageUrl(info.getCoverUrl());
        // A readType of 1 shows the listen icon and any other value hides it.
        if (info.getReadType() == 1)
            holder.listenIcon.setVisibility(View.VISIBLE);
        else
            holder.listenIcon.setVisibility(View.GONE);
    }

    /**
     * 是否在编辑模式，如果在编辑模式，设置状态：
     * 隐藏操作按钮区域的不同模式显示按钮，隐藏选中框区域，设置选中框状态。
     */
    private void bindEditState(BookSelfViewHolder holder, final BookSelfHistoryInfoBean.BookSelfHistoryInfo item) {
        if (editMode) {
            // INVISIBLE keeps the button's space so the row text does not move between modes.
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mCheckBox.setChecked(item.isSelected());
            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setSelected(!item.isSelected());
                    notifyDataSetChanged();
                }
            });
        } else {
            // Every item's selection is cleared whenever any row binds outside edit mode.
            this.clearSelection();
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * 根据书籍状态设置UI布局：
     * 已下架（状态4）显示下架样式，否则根据是否已在书架显示“打开”或“加入书架”按钮
     */
    private void bindStatus(final RecyclerView.ViewHolder holder, final BookSelfHistoryInfoBean.BookSelfHistoryInfo item) {
        // Only a status that parses to 4 is treated as off-shelf, as the method comment says. An
        // empty status is bound as any other book, so no listener of an earlier row stays.
        String shelfState = item.getBookStatus();
        // Integer.parseInt throws NumberFormatException for a status that is not a number, and
        // that exception leaves onBindViewHolder.
        if (!TextUtils.isEmpty(shelfState) && Integer.parseInt(shelfState) == 4) {
            setOffShelfState(holder);
        } else {
            BookSelfViewHolder bookSelfViewHolder = (BookSelfViewHolder) holder;
            // The mask and name colour are reset here because a recycled row may still carry the
            // off-shelf look.
            bookSelfViewHolder.coverMask.setVisibility(View.GONE);
            //设置名称颜色
            bookSelfViewHolder.bookNameView.setTextColor(mContext.getResources().getColor(R.color.c1));
            //是否显示添加书架按钮
            boolean isBookMarked = ReadHistoryManager.getInstance().isBookMarked(item.getBookId(), item.getReadType());
            // ReadHistoryManager is asked on every bind, keyed by book id and read type, so the
            // button follows the current bookshelf after each refresh.
            if (isBookMarked) {
                setOpenButton(holder);
                bookSelfViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button acts only outside edit mode and only when
                        // ClickUtils.isViewFastClick returns true.
                        if (!editMode && ClickUtils.isViewFastClick(view)) {
                            openBook(item);
                        }
                    }
                });
            } else {
                setAddButton(holder);
                bookSelfViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!editMode && ClickUtils.isViewFastClick(view)) {
                            addToBookshelf(holder, item);
                        }
                    }
                });
            }
            // In edit mode a tap flips the selection, sets the checkbox and rebinds all rows.
            // Off-shelf rows get no row-tap listener, so in edit mode they can be toggled only
            // through their checkbox.
            bookSelfViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!editMode) {
                        if (ClickUtils.isViewFastClick(view)) {
                            openBook(item);
                        }
                    } else {
                        item.setSelected(!item.isSelected());
                        bookSelfViewHolder.mCheckBox.setChecked(item.isSelected());
                        notifyDataSetChanged();

                    }
                }
            });
        }
        ((BookSelfViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
            // This listener is set for off-shelf rows too, and setting it makes the row
            // long-clickable even after setOffShelfState cleared clickable. A long press on such a
            // row still enters edit mode and flips its selection.
            @Override
            public boolean onLongClick(View view) {
                if (!editMode) {
                    ((ReadHistoryActivity) mContext).enterEditMode();
                    item.setSelected(!item.isSelected());
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

    }

    class BookSelfViewHolder extends RecyclerView.ViewHolder {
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

        public BookSelfViewHolder(@NonNull View itemView) {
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

    public void clearSelection() {
        List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> datas = getLists();
        // Resets the selected flag on every item; bindEditState calls this outside edit mode.
        for (BookSelfHistoryInfoBean.BookSelfHistoryInfo data : datas) {
            data.setSelected(false);
        }
    }

    /**
     * 打开历史记录书籍
     *
     * @param item 历史记录书籍信息
     **/
    private void openBook(BookSelfHistoryInfoBean.BookSelfHistoryInfo item) {
        // Opening goes through ReadHistoryManager.openHistoryItem, with the context cast to
        // Activity.
        ReadHistoryManager.getInstance().openHistoryItem((Activity) mContext, item);
    }

    /**
     * 添加历史记录书籍到书架
     *
     * @param item 历史记录书籍信息
     **/
    private void addToBookshelf(RecyclerView.ViewHolder holder, BookSelfHistoryInfoBean.BookSelfHistoryInfo item) {
        // The entry is recorded through addHistoryToBookmarks, and this row switches to the open
        // style at once. The full rebind then makes every row ask isBookMarked again.
        ReadHistoryManager.getInstance().addHistoryToBookmarks(item);
        setOpenButton(holder);
        notifyDataSetChanged();

        ToastHelper.showShortToast(mContext.getString(R.string.read_histroty_add_bookself_tips));
    }

    /**
     * 设置打开按钮状态
     */
    private void setOpenButton(RecyclerView.ViewHolder holder) {
        BookSelfViewHolder bookSelfViewHolder = (BookSelfViewHolder) holder;
        bookSelfViewHolder.actionButton.setBackground(mContext.getDrawable(R.drawable.read_history_openbook_button_bg));
        bookSelfViewHolder.actionButton.setText("打开");
        bookSelfViewHolder.actionButton.setTextColor(Color.parseColor("#979797"));
    }

    /**
     * 设置添加按钮状态
     */
    private void setAddButton(RecyclerView.ViewHolder holder) {
        BookSelfViewHolder bookSelfViewHolder = (BookSelfViewHolder) holder;
        bookSelfViewHolder.actionButton.setText("加入书架");
        bookSelfViewHolder.actionButton.setTextColor(Color.parseColor("#23B383"));
        bookSelfViewHolder.actionButton.setBackground(mContext.getDrawable(R.drawable.read_history_add_bookself_button_bg));
    }

    /**
     * 设置下架状态
     */
    private void setOffShelfState(RecyclerView.ViewHolder holder) {
        BookSelfViewHolder bookSelfViewHolder = (BookSelfViewHolder) holder;
        // Clearing both listeners and clickability stops a tap from opening an off-shelf book. The
        // mask, the grey name and the "已下架" button show the state.
        bookSelfViewHolder.itemView.setOnClickListener(null);
        bookSelfViewHolder.itemView.setClickable(false);
        bookSelfViewHolder.actionButton.setOnClickListener(null);
        bookSelfViewHolder.coverMask.setVisibility(View.VISIBLE);
        bookSelfViewHolder.bookNameView.setTextColor(Color.parseColor("#999999"));
        bookSelfViewHolder.actionButton.setText("已下架");
        bookSelfViewHolder.actionButton.setTextColor(Color.parseColor("#60333333"));
        bookSelfViewHolder.actionButton.setBackground(mContext.getDrawable(R.drawable.read_history_bookoff_bg));
    }

    /**
     * 获取选中项
     *
     * @return 已选择项
     */
    public List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> getSelectedItems() {
        // Results keep list order, and an empty list gives an empty result. Together with
        // getUnselectedItems, every item falls into exactly one of the two lists.
        List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> selectedList = new ArrayList<>();

        List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> data = getLists();

        if (data.size() > 0) {

            for (BookSelfHistoryInfoBean.BookSelfHistoryInfo info : data) {
                if (info.isSelected()) {
                    selectedList.add(info);
                }
            }
        }
        return selectedList;
    }

    /**
     * 未选中项
     */
    public List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> getUnselectedItems() {
        List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> unSelectedList = new ArrayList<>();

        List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> data = getLists();

        if (data.size() > 0) {

            for (BookSelfHistoryInfoBean.BookSelfHistoryInfo info : data) {
                if (!info.isSelected()) {
                    unSelectedList.add(info);
                }
            }
        }
        return unSelectedList;
    }
}
