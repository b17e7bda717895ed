/*
 * Backs the catalogue ListView with a filtered copy of a chapter list. The constructor and setList
 * copy the given list and run initData, which drops null entries and chapters with state 0.
 * filterLocked is never set true in this class, so that filtering runs every time. getView reuses
 * rows through a CatalogItemHolder tag and styles each row by priority: off-shelf chapter, then
 * current chapter, then pay and download state. The last two consult AccountUtil and
 * PayPrivilegeUtils with the monthlyStatus and mDisType set by the activity.
 */
package com.norveza.bookcatalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.controller.main.R;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.y4.pay.PayPrivilegeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录展示列表的适配器
 */
public class BookCatalogAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds copied references, so later changes to a caller's list do not reach the adapter until
     * setList is called.
     */
    private List<ChapterCatalogBean> mList = new ArrayList<>();
    private String currentChapterId;
    private String bookFormat;
    private String bookId;

    /** 为false时过滤掉章节状态为0的章节 */
    private boolean filterLocked = false;
    private String mDisType;

    /** 包月状态 1-可读 0-不可读 */
    private String monthlyStatus;

    private LayoutInflater layoutInflater;
    private static final String TAG = CommonUtils.addSqPrefix("BookdetailsCatalogAdapter");

    /**
     * 目录展示列表的适配器构造函数
     *
     * @param context 上下文
     * @param list    书籍目录
     */
    public BookCatalogAdapter(final Context context, final List<ChapterCatalogBean> list, final String format,
                              final String bookId) {
        mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        bookFormat = format;
        this.bookId = bookId;
        initData();
    }

    private void initData() {
        // 去掉空项和章节状态为0的章节
        if (!isFilterLocked() && mList != null) {
            // Filters into a new list and then refills mList, so nothing is removed from mList
            // while it is being iterated.
            List<ChapterCatalogBean> filterList = new ArrayList<>();
            for (ChapterCatalogBean bean : mList) {
                if (bean == null || bean.getChapterState() == 0) {
                    continue;
                }
                filterList.add(bean);
            }
            mList.clear();
            mList.addAll(filterList);
        }
    }

    /**
     * 设置目录的列表集合
     *
     * @param list 书籍目录
     */
    public void setList(List<ChapterCatalogBean> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        initData();
    }

    /**
     * 根据指定index获取对应位置的实体类
     *
     * @param pos index
     * @return 实体类
     */
    public ChapterCatalogBean getChapterAt(int pos) {
        // List.get throws IndexOutOfBoundsException for a position outside the filtered list.
        if (mList != null) {
            return mList.get(pos);
        }
        return null;
    }

    /**
     * 选中书籍当前章节
     *
     * @param chapterId 当前阅读章节的ID
     */
    public void setCurrentChapterId(final String chapterId) {
        currentChapterId = chapterId;
    }

    /**
     * 返回触发章节项在整个书的目录的位置，找不到时为0
     *
     * @param chapterId 章节ID
     */
    public int findChapterPosition(String chapterId) {
        // Linear search. idx reaches mList.size() when no id matches and is reset to 0; a missing
        // id in a 3-item list gives 3, then 0. A null id also returns 0.
        int idx = 0;
        if (chapterId != null && mList != null) {
            for (ChapterCatalogBean item : mList) {
                if (TextUtils.equals(item.getChapterId(), chapterId)) {
                    break;
                }
                ++idx;
            }
            if (idx >= mList.size()) {
                idx = 0;
            }
        }
        return idx;
    }

    /**
     * 获取目录的章节数量
     */
    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    /**
     * 获取目录对应index的章节实体类
     *
     * @param position index
     */
    @Override
    public Object getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setMonthlyStatus(String monthlyStatus) {
        this.monthlyStatus = monthlyStatus;
    }

    public void setDisType(String disType) {
        mDisType = disType;
    }

    /**
     * 获取目录项的View视图
     *
     * @param position    位置
     * @param convertView 目录项的view
     * @param parent      所属父类控件
     * @return 返回目录项的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given. The holder is built once per inflated row and kept in
        // its tag.
        View view = convertView;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.chapter_list_item, parent, false);
        }

        CatalogItemHolder holder = (CatalogItemHolder) view.getTag();

        if (holder == null) {
            holder = new CatalogItemHolder();
            holder.titleView = (TextView) view.findViewById(R.id.textView1);
            holder.statusIcon = (ImageView) view.findViewById(R.id.imgView_itemlayout_listview3);
            holder.dividerView = view.findViewById(R.id.view_chapter_divider);
            view.setTag(holder);
        }

        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) holder.dividerView.getLayoutParams();
        // Padding and margin are reset first because rows are recycled. The chapter-state check at
        // the end re-applies the indented values.
        holder.titleView.setPadding(0, 0, 0, 0);
        params.setMargins(CommonUtils.dip2px(mContext, 20), 0, 0, 0);
        holder.titleView.setText(mList.get(position).getChapterName());

        boolean onShell = mList.get(position).getShelf() == 1;
        boolean isCurrentChapter =
                TextUtils.equals(mList.get(position).getChapterId(), currentChapterId);
        // 已下架章节
        boolean isUnderLine = !onShell;
        // Off-shelf (shelf not 1) wins over current chapter, which wins over pay/download styling.
        // Every branch sets both icon visibility and text colour, so a recycled row keeps no stale
        // state.
        if (isUnderLine) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            DynamicAttrs.setSrcTint(holder.statusIcon.getContext(), holder.statusIcon, R.drawable.icon_off_shelf);
            DynamicAttrs.setTextColor(holder.titleView.getContext(), holder.titleView, R.color.c3);
            // 当前章节
        } else if (isCurrentChapter) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            DynamicAttrs.setSrcTint(holder.statusIcon.getContext(), holder.statusIcon, R.drawable.icon__catalog_bookmark);
            DynamicAttrs.setTextColor(holder.titleView.getContext(), holder.titleView, R.color.c9_1);
        } else {
            int isPay = mList.get(position).getPayMode();
            // When payment auth passes for monthlyStatus and mDisType, no pay icon is shown;
            // otherwise bindPayIcon decides.
            if (AccountUtil.checkPaymentAuth(monthlyStatus, mDisType)) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                bindPayIcon(holder, isPay, position);
            }
            // Download state 0 or a pending download dims the title with c3. Otherwise the title
            // uses c1 and the icon is hidden, overriding any pay icon set just above.
            if (mList.get(position).getDownloadState() == 0 || isDownloadPending(mList.get(position))) {
                DynamicAttrs.setTextColor(holder.titleView.getContext(), holder.titleView, R.color.c3);
            } else {
                DynamicAttrs.setTextColor(holder.titleView.getContext(), holder.titleView, R.color.c1);
                holder.statusIcon.setVisibility(View.GONE);
            }
        }

        // Chapters with a nonzero state are indented: title padding 20dp and divider margin 40dp,
        // in place of 0 and 20dp.
        if (mList.get(position).getChapterState() != 0) {
            holder.titleView.setPadding(CommonUtils.dip2px(mContext, 20), 0, 0, 0);
            params.setMargins(CommonUtils.dip2px(mContext, 40), 0, 0, 0);
        }
        return view;
    }

    private void bindPayIcon(CatalogItemHolder holder, int isPay, int position) {
        // Pay modes 1 and 2 show the buy icon only while pay state is 0. Every other case hides
        // the icon.
        if (isPay == 1 || isPay == 2) {
            if (mList.get(position).getPayState() == 0) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                DynamicAttrs.setSrcTint(holder.statusIcon.getContext(), holder.statusIcon, R.drawable.icon_bookditeails_catalog_buy0);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }

        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    public boolean isFilterLocked() {
        return filterLocked;
    }

    /**
     * Pending means download state 1, isChapterLocked returning false, and the chapter not cached
     * for this bookId.
     */
    private boolean isDownloadPending(ChapterCatalogBean item) {
        return item.getDownloadState() == 1 &&
                (!isChapterLocked(item) &&
                        !PayPrivilegeUtils.isChapterCached(bookId, item));
    }

    private boolean isChapterLocked(ChapterCatalogBean detail) {
        // Returns PayPrivilegeUtils.isChapterReadable for the chapter, given whether payment auth
        // passes for the current monthly status and dis type.
        boolean checkAuth = AccountUtil.checkPaymentAuth(monthlyStatus, mDisType);
        return PayPrivilegeUtils.isChapterReadable(detail, checkAuth);
    }

    private static class CatalogItemHolder {
        public TextView titleView;
        public ImageView statusIcon;
        public View dividerView;
    }
}
