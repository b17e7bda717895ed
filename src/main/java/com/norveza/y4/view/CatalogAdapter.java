/*
 * List adapter that draws the rows of a book's chapter catalog, in ascending or descending order.
 * It keeps its own copy of the chapter list, and maps a display position to a list index by
 * mirroring it when the order is descending. Each row shows the chapter name, a free tag for
 * chapters that are not locked, an off-shelf icon, and a new-chapter drawable for chapter type 1.
 * The row of the chapter being read is drawn bold in a second colour. setBookInfo must be called
 * before rows are drawn, because the lock check reads mBookInfo for every row.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.TintUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.y4.pay.PayPrivilegeUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {
    
    /**
     * Holds a copy: setList replaces the contents, so the caller's list can change later without
     * affecting the rows.
     */
    protected final List<CatalogInfo> mList = new ArrayList<CatalogInfo>();
    
    protected BookInfo2 mBookInfo;
    
    protected boolean mIsSortAsc = true;
    
    /**
     * Held as a display position, not a list index, so getView can compare it with the row
     * position it is given.
     */
    protected int mMarkPosition;
    
    protected LayoutInflater mInflater;
    
    protected Context mContext;
    
    public CatalogAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }
    
    /**
     * A null list leaves the adapter empty, and the view is told to redraw in both cases.
     */
    public void setList(List<? extends CatalogInfo> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setBookInfo(BookInfo2 list) {
        mBookInfo = list;
       
    }
    
    /**
     * mIsSortAsc is set first because getShowPosition reads it. Example: with 10 chapters in
     * descending order, list index 2 is marked at display position 7.
     */
    public void setMarkPosition(boolean isSortAsc, int position) {
        mIsSortAsc = isSortAsc;
        mMarkPosition = getShowPosition(position);
    }
    
    public int getMarkPosition() {
        return mMarkPosition;
    }
    
    /**
     * Mirrors the index when descending: with 10 chapters, 0 becomes 9 and 9 becomes 0. The same
     * formula works in both directions, so getCatalogPosition is its inverse.
     */
    public int getShowPosition(int position) {
        int showPos = position;
        if (!mIsSortAsc) {
            showPos = mList.size() - 1 - position;
        }
        return showPos;
    }
    
    /**
     * Turns a display position back into a list index; with 10 chapters in descending order,
     * display position 7 gives index 2.
     */
    public int getCatalogPosition(int showPosition) {
        int catalogPos = showPosition;
        if (!mIsSortAsc) {
            catalogPos = mList.size() - 1 - showPosition;
        }
        return catalogPos;
    }
    
    @Override
    public int getCount() {
        int itemCount = 0;
        if (mList != null) {
            itemCount = mList.size();
        }
        return itemCount;
    }
    
    @Override
    public Object getItem(int position) {
        CatalogInfo ret = null;
        // Positions outside the list give null instead of throwing; a valid display position is
        // mirrored to its list index.
        if (mList != null && position >= 0 && position < mList.size()) {
            ret = mList.get(getShowPosition(position));
        }
        return ret;
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the list index behind the row, not the display position.
        return getShowPosition(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.y4_item_catalog, parent, false);
        }
        
        // A recycled row keeps its holder in the view tag, so the child views are looked up only
        // once per inflated row.
        CatalogViewHolder catalogHolder = (CatalogViewHolder) convertView.getTag();
        if (catalogHolder == null) {
            catalogHolder = new CatalogViewHolder();
            catalogHolder.text = (TextView) convertView.findViewById(R.id.y4_catalog_item_text);
            catalogHolder.icon = (ImageView) convertView.findViewById(R.id.y4_catalog_item_icon);
            catalogHolder.freeTag = (TextView) convertView.findViewById(R.id.y4_catalog_item_free);
            convertView.setTag(catalogHolder);
        }
        
        CatalogInfo ci;
        
        // The same mirroring as getShowPosition, done inline.
        if (mIsSortAsc) {
            ci = mList.get(position);
        } else {
            ci = mList.get(mList.size() - 1 - position);
        }
        catalogHolder.text.setText(ci.getChapterName());
        // Colours and typefaces are reset on each bind because a recycled row may still carry the
        // highlight of another chapter.
        DynamicAttrs.setTextColor(mContext, catalogHolder.text, R.color.read_c2);

        // 重置为正常样式
        catalogHolder.text.setTypeface(Typeface.DEFAULT);
        catalogHolder.freeTag.setTypeface(Typeface.DEFAULT);

        // A locked chapter hides the free tag; any other chapter shows it.
        if (isChapterLocked(ci)) {
            catalogHolder.freeTag.setVisibility(View.GONE);
            DynamicAttrs.setTextColor(mContext, catalogHolder.text, R.color.read_c2);
        } else {
            catalogHolder.freeTag.setVisibility(View.VISIBLE);
            DynamicAttrs.setTextColor(mContext, catalogHolder.freeTag, R.color.read_c2);
        }

        // An off-shelf chapter shows the icon and always hides the free tag, overriding the lock
        // check above.
        if (!ci.isOnShelf()) {
            catalogHolder.icon.setVisibility(View.VISIBLE);
            Drawable drawable = convertView.getContext().getResources()
                    .getDrawable(R.drawable.icon_off_shelf);
            // In the special reading skin the icon is passed through the night filter.
            if (SkinConfigUtil.isSpecialReadSkin()) {
                drawable = TintUtils.nightFilter(drawable);
            }
            catalogHolder.icon.setImageDrawable(drawable);
            catalogHolder.freeTag.setVisibility(View.GONE);
        } else {
            catalogHolder.icon.setVisibility(View.GONE);
        }

        // 正在阅读章节设置为醒目样式
        if (mMarkPosition == position) {
            // mMarkPosition is already a display position, so it matches the row even when the
            // order is descending.
            DynamicAttrs.setTextColor(mContext, catalogHolder.text, R.color.read_c3);
            catalogHolder.text.setTypeface(Typeface.DEFAULT_BOLD);
            DynamicAttrs.setTextColor(mContext, catalogHolder.freeTag, R.color.read_c3);
            catalogHolder.freeTag.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Type 1 puts the new-chapter drawable above the text; any other type clears it, which
        // removes a drawable left on a recycled row.
        int chaptertype = ci.getChapterType();
        if (chaptertype == 1) {
            DynamicAttrs.setDrawableTop(mContext, catalogHolder.text, R.drawable.read_icon_catalog_new);
        }else{
            DynamicAttrs.setDrawableTop(mContext, catalogHolder.text, 0);
        }
        
        return convertView;
    }
    
    /**
     * A chapter counts as locked only if it is not cached, its pay mode is 1 or 2, the user has no
     * read privilege for the book and its pay state is 0. The cache check runs first, so a cached
     * chapter is never locked.
     */
    protected boolean isChapterLocked(CatalogInfo info) {
        if (info == null) {
            return false;
        }
        if (PayPrivilegeUtils.isChapterCachedByBean(mBookInfo.getBookCover(), info)) {
            return false;
        }
        if ((info.getPayMode() == 1 || info.getPayMode() == 2) && !isUserSubscribed()
                && info.getPayState() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The privilege is checked against the current account's user info and mBookInfo.
     */
    private boolean isUserSubscribed() {
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        return PayPrivilegeUtils.hasBookReadPrivilege(mBookInfo, userInfo);
    }

    /**
     * Row view cache, stored in the row's tag.
     */
    public static class CatalogViewHolder {
        public TextView text;
        
        public ImageView icon;
        
        public TextView freeTag;
    }
}
