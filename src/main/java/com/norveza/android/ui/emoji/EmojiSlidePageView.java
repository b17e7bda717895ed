/*
 * Splits all emojis from EmojiManager into pages of 27, adds a delete entry to the end of each
 * page, and shows them in a sliding pager whose adapter binds each page to an EmojiPageView grid.
 * Loading happens once, on the first prepare or show; a later show only returns to the first page.
 * Taps on any grid go through the adapter to a single OnEmojiClickListener.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.norveza.android.ui.viewpager.PageAdapter;
import com.norveza.android.ui.viewpager.SlidePagerLayout;
import com.norveza.controller.ui.R;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;

/**
 * 负责处理并显示所有的表情集
 *
 */
public class EmojiSlidePageView extends FrameLayout {

    /**
     * Guards loadPages, which appends to pages, so the pages are built only once.
     */
    private boolean initialized;

    private SlidePagerLayout pagerLayout;

    private EmojiPagerAdapter pagerAdapter;

    private ArrayList<EmojiPage> pages = new ArrayList<EmojiPage>();

    public EmojiSlidePageView(Context context) {
        super(context);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiSlidePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pagerAdapter = new EmojiPagerAdapter(context);
        pagerLayout = new SlidePagerLayout(context);
        pagerLayout.setPagerAdapter(pagerAdapter);
        addView(pagerLayout);
    }

    public void prepare() {
        if (!initialized) {
            loadPages();
            initialized = true;
        }
    }

    /**
     * Unlike prepare, also jumps back to page 0 when pages already exist, and makes the view
     * visible.
     */
    public void show() {
        if (!initialized) {
            loadPages();
            initialized = true;
        } else {
            pagerLayout.setCurrentItem(0);
        }

        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void setOnItemClickedListener(OnEmojiClickListener listener) {
        pagerAdapter.setOnItemClickedListener(listener);
    }

    /**
     * Pages must be filled before they are copied into the adapter, and the pager is refreshed
     * only after that.
     */
    private void loadPages() {
        ArrayList<Emoji> emojis = EmojiManager.getInstance().getEmojis();
        paginate(emojis);
        pagerAdapter.setPages(pages);
        pagerLayout.notifyDataSetChanged();
    }

    /**
     * Walks the list once. When the current page is full, that step only drops the page, and the
     * next step opens a new one without advancing position. For 60 emojis this gives pages of 27,
     * 27 and 6, which become 28, 28 and 7 after the delete entries. An empty list gives no pages
     * at all.
     */
    private void paginate(ArrayList<Emoji> emojis) {
        int index = 0;
        ArrayList<EmojiPage> emojiPages = pages;
        int size = emojis.size();
        int position = 0;
        EmojiPage emojiPage = null;
        while (position < size) {
            if (emojiPage == null) {
                emojiPage = new EmojiPage(index++);
                emojiPages.add(emojiPage);
            }

            if (!emojiPage.isFull()) {
                emojiPage.addEmoji(emojis.get(position));
                position++;
            } else {
                // current page is full, create a new instance
                emojiPage = null;
            }
        }

        // each page should have a delete button on the last
        for (EmojiPage emojiPageItem : emojiPages) {
            emojiPageItem.appendDeleteButton();
        }
    }

    /**
     * One page's entries in display order, together with the page's position among all pages.
     */
    public static class EmojiPage {

        private ArrayList<Emoji> emojis;

        private int index;

        private boolean hasDeleteButton;


        public EmojiPage(int index) {
            this.index = index;
            emojis = new ArrayList<Emoji>();
        }

        public void addEmoji(Emoji emoji) {
            emojis.add(emoji);
        }

        /**
         * Equality is enough because paginate adds one entry at a time and checks before each add.
         */
        public boolean isFull() {
            // one page is 27 emojis
            return emojis.size() == 27;
        }

        public Emoji getEmoji(int location) {
            return emojis.get(location);
        }

        public int getSize() {
            return emojis.size();
        }

        /**
         * The flag makes repeated calls add nothing, so each page holds at most one delete entry,
         * placed last when appended after filling.
         */
        public void appendDeleteButton() {
            if (!hasDeleteButton) {
                Emoji deleteButton = new Emoji(null, null);
                deleteButton.setDelete(true);
                Drawable deleteDrawable = AppContextHolder.getApplication().getResources().getDrawable(R.drawable.face_delete_org);
                deleteButton.setDrawable(deleteDrawable);
                emojis.add(deleteButton);

                hasDeleteButton = true;
            }
        }
    }

    /**
     * Keeps its own copy of the page list; setPages replaces its contents, and page views read
     * from it by position.
     */
    private static class EmojiPagerAdapter extends PageAdapter {

        private ArrayList<EmojiPage> pages = new ArrayList<EmojiPage>();

        private final Context mContext;

        private OnEmojiClickListener clickListener;

        public EmojiPagerAdapter(Context context) {
            mContext = context;
            // With recycling on, createPageView() builds the grid and bindPageView() only swaps in the
            // page for each position.
            setRecycleEnabled(true);
        }

        public void setPages(ArrayList<EmojiPage> pages) {
            this.pages.clear();
            this.pages.addAll(pages);
        }


        public void setOnItemClickedListener(OnEmojiClickListener listener) {
            clickListener = listener;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        protected View createPageView(ViewGroup parent, int position) {
            EmojiPageView gridView = new EmojiPageView(mContext);
            // Looks up the item through the grid's adapter at click time, so it reflects the page
            // most recently bound to that grid and the listener set most recently. Non-Emoji items
            // are ignored.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (clickListener != null) {
                        Object item = parent.getAdapter().getItem(position);
                        if (item instanceof Emoji) {
                            clickListener.onEmojiClicked((Emoji) item);
                        }
                    }
                }

            });
            return gridView;
        }

        @Override
        protected void bindPageView(View view, int position) {
            EmojiPageView gridView = (EmojiPageView) view;
            gridView.setEmojiPage(pages.get(position));

        }
    }

    public interface OnEmojiClickListener {
        /**
         * called when the emoji item is clicked
         *
         * @param emoji the selected emoji
         */
        void onEmojiClicked(Emoji emoji);
    }

}
