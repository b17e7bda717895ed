/*
 * Binds the single "add bookmark" cell of the shelf. The cell's container is hidden while the
 * shelf is in edit mode and shown otherwise. Tapping the cell, when the context is MainActivity,
 * switches to the bookstore tab and reports a find-more click.
 */
package com.norveza.bookshelf.biz.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norveza.bookshelf.container.BookShelfLayout;
import com.norveza.bookshelf.container.ShelfVLayoutAdapter;
import com.norveza.bookshelf.container.ShelfViewHolder;
import com.norveza.bookshelf.util2.BookShelfStatistics;
import com.norveza.controller.main.R;
import com.norveza.home.MainActivity;

/**
 * 加书签单元格的Adapter
 *
 */
public class BookmarkAddAdapter extends ShelfVLayoutAdapter {

    /**
     * Optional. While it is null, the container's visibility is left as the layout defines it.
     */
    private BookShelfLayout mBookShelfLayout;

    @Override
    public void onBindViewHolder(ShelfViewHolder holder, int position) {
        bindItem((ShelfViewHolder) holder, position);
    }

    @Override
    public ShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BookmarkAddAdapter(Context context, com.alibaba.android.vlayout.d layoutHelper, int count) {
        super(context, layoutHelper, count);
    }

    /**
     * 子类实现函数，构造ViewHolder实例，如果非必要，可以不再从写
     */
    @Override
    public ShelfViewHolder createItemViewHolder(ViewGroup parent, int index) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ShelfViewHolder(LayoutInflater.from(mContext).inflate(R.layout.bookshelf_add_bookmark_item, parent, false));
    }

    /**
     * 更新指定位置的ItemView
     */
    @Override
    public void bindItem(ShelfViewHolder itemViewHolder, int position) {
        super.bindItem(itemViewHolder, position);
        // Visibility is set before the click listener. Any exception is printed and ends the
        // binding.
        try {
            bindBookmarkContainer(itemViewHolder, position);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With any context other than MainActivity, the tap does nothing.
                    if (mContext instanceof MainActivity){
                        MainActivity mainActivity = (MainActivity) mContext;
                        MainActivity.startWithTab(mContext, "tag_bookstore");
                        BookShelfStatistics.getInstance().reportFindMoreClick();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void setBookShelfLayout(BookShelfLayout bookShelfLayout) {
        this.mBookShelfLayout = bookShelfLayout;
    }

    private void bindBookmarkContainer(ShelfViewHolder holder, int position) {
        ViewGroup container = (ViewGroup) holder.itemView.findViewById(R.id.bookshelf_add_bookmark_container);
        // With no layout set, the editing state is unknown, so visibility is not changed.
        if (mBookShelfLayout != null) {
            if (mBookShelfLayout.isEditing()) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }
        }

    }
}
