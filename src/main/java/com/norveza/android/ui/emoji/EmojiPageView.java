/*
 * Shows one page of emojis as a seven-column grid with no padding or spacing and a transparent
 * selector. An inner adapter reads entries from the EmojiPage set through setEmojiPage, and each
 * cell is a 45 dp square with a 25 dp image centered in it. A full page of 27 emojis plus its
 * delete entry gives 28 cells, which is four rows of seven.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.NightSupportImageView;
import com.norveza.android.ui.WrapContentGridView;

/**
 * 负责单个表情页的显示
 *
 */
public class EmojiPageView extends WrapContentGridView {

    private EmojiPageAdapter adapter;

    public EmojiPageView(Context context) {
        super(context);
        init(context);
    }

    public EmojiPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int padding = CommonUtils.dip2px(context, 0);
        int vSpacing = CommonUtils.dip2px(context, 0);

        setNumColumns(7);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalSpacing(0);
        setVerticalSpacing(vSpacing);
        setStretchMode(WrapContentGridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setCacheColorHint(0);
        setPadding(padding, padding, padding, padding);
        // transparent selector
        setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new EmojiPageAdapter();
        setAdapter(adapter);
    }

    public void setEmojiPage(EmojiSlidePageView.EmojiPage emojiPage) {
        adapter.setEmojiPage(emojiPage);
    }

    private class EmojiPageAdapter extends BaseAdapter {

        private EmojiSlidePageView.EmojiPage emojiPage;

        // 图标的边长大小，45dp
        private final int mSize = CommonUtils.dip2px(getContext(), 45);

        /**
         * Replacing the page refreshes the grid at once, so a grid reused for another position
         * shows the new page's entries.
         */
        public void setEmojiPage(EmojiSlidePageView.EmojiPage emojiPage) {
            this.emojiPage = emojiPage;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no page bound the grid is empty, so getView is only asked for positions of a
            // bound page.
            return emojiPage != null ? emojiPage.getSize() : 0;
        }

        @Override
        public Object getItem(int position) {
            return emojiPage != null ? emojiPage.getEmoji(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks are resolved by position through getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are built once and reused; only the image is swapped on each bind.
            if (convertView == null) {
                EmojiCell emojiCell = new EmojiCell(getContext());
                emojiCell.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
                convertView = emojiCell;
            }
            Drawable drawable = emojiPage.getEmoji(position).getDrawable();
            // The filter is reapplied on every bind, so a night mode change shows once the grid
            // rebinds its cells. The drawable is the same instance held in EmojiconHandler's
            // cache, so the tint changes there too.
            EmojiManager.getInstance().applyNightFilter(drawable);
            ((EmojiCell) convertView).setImage(drawable);
            return convertView;
        }

    }

    private static class EmojiCell extends FrameLayout {

        private ImageView imageView;

        public EmojiCell(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            imageView = new NightSupportImageView(context);
            // FIT_XY stretches the image to fill the 25 dp square.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Not clickable, so taps reach the grid's item click handling.
            imageView.setClickable(false);

            int size = CommonUtils.dip2px(getContext(), 25);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;
            addView(imageView, lp);
        }

        public void setImage(Drawable d) {
            imageView.setImageDrawable(d);
        }
    }
}
