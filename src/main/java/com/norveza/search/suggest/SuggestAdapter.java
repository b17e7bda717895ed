/*
 * Fills a RecyclerView with search suggestions of three kinds: local books, online suggestions and
 * a hint row. SuggestItem.type is returned as the view type and picks which holder is inflated.
 * Each holder's bind draws its item and keeps a reference, so its click listener can report that
 * item to the shared ClickListener. Local-book rows also report their first display through the
 * optional StatisticsHandler. highlightKeyword colours the typed keyword in titles. The list is
 * changed only through clear, add, addAll and replaceItems, and each one triggers a full
 * notifyDataSetChanged.
 */
package com.norveza.search.suggest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.controller.main.R;
import com.norveza.search.source.LocalBookSearchSource;
import com.norveza.search.view.SearchHomeContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联想适配器
 */

public class SuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 在线联想项的类型标识：书、标签、作者和分类
    private static String bookType = "book";
    /**
     * These strings are compared against item.data.subText in OnlineBookViewHolder.bind; any other
     * value is drawn like a book.
     */
    private static String tagType = "tag";
    private static String authorType = "author";
    private static String categoryType = "category";

    // 联想项的视图类型
    private static final int TYPE_LOCAL_BOOK = 1;
    /**
     * These values must equal the SuggestItem.type set by callers, because getItemViewType returns
     * that field unchanged.
     */
    private static final int TYPE_HINT = 2;
    private static final int TYPE_ONLINE_BOOK = 3;

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Display order is list order. Position n in the RecyclerView is items.get(n).
     */
    private List<SuggestItem> items = new ArrayList<>();

    private ClickListener clickListener;

    /**
     * Optional; only LocalBookViewHolder reads it. While it is null, no exposure is reported and
     * items are not marked as exposed.
     */
    private SearchHomeContainer.StatisticsHandler statsHandler;

    public SuggestAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows rather than replacing them. A null list throws from
     * ArrayList.addAll.
     */
    public void addAll(List<SuggestItem> data){
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void add(SuggestItem item){
        items.add(item);
        notifyDataSetChanged();
    }

    public void setStatisticsHandler(SearchHomeContainer.StatisticsHandler handler){
        statsHandler = handler;
    }

    /**
     * 替换每一项。
     * 在线书籍联想项会被保留，取出后追加在新数据之后
     */
    public void replaceItems(List<SuggestItem> data){
        // Despite its name, this list collects the online-book rows, which survive the
        // replacement. For example, rows [local A, online B, hint C] replaced with [local D] give
        // [local D, online B]. Online items inside data are not deduplicated against the kept
        // ones.
        List<SuggestItem> localItems = new ArrayList<>();
        for(SuggestItem item : items){
            if(item.type == TYPE_ONLINE_BOOK){
                localItems.add(item);
            }
        }

        items.clear();
        items.addAll(data);
        items.addAll(localItems);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than the three constants leaves viewHolder null, and null is
        // returned.
        switch(viewType){
            case TYPE_LOCAL_BOOK:
                viewHolder = new LocalBookViewHolder(layoutInflater.inflate(R.layout.search_suggest_item_local_book, parent, false));
                break;
            case TYPE_ONLINE_BOOK:
                viewHolder = new OnlineBookViewHolder(layoutInflater.inflate(R.layout.search_suggest_item_online_book, parent, false));
                break;
            case TYPE_HINT:
                viewHolder = new HintViewHolder(layoutInflater.inflate(R.layout.search_suggest_item_hint, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder made by onCreateViewHolder extends BaseSuggestViewHolder, so this cast
        // holds for them.
        BaseSuggestViewHolder holder = (BaseSuggestViewHolder) viewHolder;
        SuggestItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = items.get(position).type;
        Log.e("SuggestAdapter", "type="+type);
        return type;
    }

    /**
     * 高亮显示联想词中关键字
     * @param context
     * @param srcText 联想词
     * @param kw 关键字
     * @return 标记后的字符串
     */
    private CharSequence highlightKeyword(Context context, CharSequence srcText, CharSequence kw){
        // Only the first match is coloured, found after lower-casing both strings, and the span
        // length is taken from kw. For example, "Harry Potter" with kw "pot" finds index 6 and
        // colours characters 6 to 9, "Pot". Null or empty text or keyword returns srcText
        // unchanged.
        CharSequence result = null;
        if(!TextUtils.isEmpty(srcText) && !TextUtils.isEmpty(kw)) {
            String text = srcText.toString().toLowerCase();
            String keyword = kw.toString().toLowerCase();

            int index = text.indexOf(keyword);
            if(index >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(srcText);
                int color = SkinResourceUtils.getColor(R.color.common_red);
                builder.setSpan(new ForegroundColorSpan(color), index, index + kw.length(), 0);
                result = builder;
            } else {
                result = srcText;
            }
        } else {
            result = srcText;
        }

        return result;
    }

    /**
     * Shows one online suggestion with a type icon, an optional type label and the highlighted
     * text. Clicks report the item stored by the latest bind.
     */
    public class OnlineBookViewHolder extends BaseSuggestViewHolder{

        private NetImageView coverView;
        private TextView titleView;
        private TextView tagView;

        /**
         * Set on each bind; the click listener reads it, so a recycled row reports the item it
         * currently shows. It stays null until the first bind.
         */
        private SuggestItem item;

        public OnlineBookViewHolder(View itemView){
            super(itemView);

            coverView = (NetImageView) itemView.findViewById(R.id.search_sug_tag);
            titleView = (TextView) itemView.findViewById(R.id.search_sug_title);
            tagView = (TextView) itemView.findViewById(R.id.search_sug_title_tag);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onOnlineBookClick(item);
                    }
                }
            });
        }

        @Override
        public void bind(SuggestItem item){
            this.item = item;
            
            // 根据类型标识设置图标和标签
            Drawable icon = null;
            String title = "";
            if(TextUtils.equals(item.data.subText, bookType)) {
                icon = context.getDrawable(R.drawable.search_sug_book);
                tagView.setVisibility(View.GONE);

            } else if(TextUtils.equals(item.data.subText, tagType)) {
                icon = context.getDrawable(R.drawable.search_sug_tag);
                title = context.getResources().getString(R.string.search_suggest_title_tag_tag);
                tagView.setText(title);
                tagView.setBackgroundResource(R.drawable.search_suggest_tag_rec_frame_shape);
                tagView.setVisibility(View.VISIBLE);

            }  else if(TextUtils.equals(item.data.subText, authorType)) {
                icon = context.getDrawable(R.drawable.search_sug_author);
                title = context.getResources().getString(R.string.search_suggest_title_tag_author);
                tagView.setText(title);
                tagView.setBackgroundResource(R.drawable.search_suggest_author_rec_frame_shape);
                tagView.setVisibility(View.VISIBLE);

            } else if(TextUtils.equals(item.data.subText, categoryType)) {
                icon = context.getDrawable(R.drawable.search_sug_category);
                title = context.getResources().getString(R.string.search_suggest_title_tag_category);
                tagView.setText(title);
                tagView.setBackgroundResource(R.drawable.search_suggest_category_rec_frame_shape);
                tagView.setVisibility(View.VISIBLE);

            } else {
                icon = context.getDrawable(R.drawable.search_sug_book);
                tagView.setVisibility(View.GONE);
            }

            coverView.setImageDrawable(icon);

            // The highlight keyword comes from the request that produced this suggestion, not from
            // the current input.
            CharSequence highlighted = highlightKeyword(context, item.data.text, item.data.request.keyword);
            titleView.setText(highlighted);
        }
    }

    /**
     * Shows a local book's cover and highlighted title, and reports that book id once through
     * statsHandler.
     */
    public class LocalBookViewHolder extends BaseSuggestViewHolder{

        private NetImageView coverView;
        private TextView titleView;

        private SuggestItem item;

        public LocalBookViewHolder(View itemView){
            super(itemView);

            coverView = (NetImageView) itemView.findViewById(R.id.search_sug_cover);
            titleView = (TextView) itemView.findViewById(R.id.search_sug_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.norveza.android.utils.ClickUtils.onClick();
                    if(clickListener != null){
                        clickListener.onLocalBookClick(item);
                    }
                }
            });
        }

        @Override
        public void bind(SuggestItem item){
            this.item = item;

            // An item of type TYPE_LOCAL_BOOK must carry a LocalBookResult, or this cast throws
            // ClassCastException.
            LocalBookSearchSource.LocalBookResult data = (LocalBookSearchSource.LocalBookResult) item.data;
            String coverUrl = data.bookInfo.getBookCoverImgUrl();
            CharSequence title = highlightKeyword(context, data.text.toString(), data.request.keyword);
            coverView.setImageUrl(coverUrl);
            titleView.setText(title);

            // 统计埋点
            String bookId = data.bookInfo.getBookId();
            // The flag is stored on the item, not the holder. Scrolling the same item back into
            // view does not report it again, while items supplied afresh start with exposed false.
            if(statsHandler != null && !item.exposed){
                statsHandler.onKeywordSelected(bookId);
                item.exposed = true;
            }
        }
    }

    public class HintViewHolder extends  BaseSuggestViewHolder{

        private TextView title;

        public HintViewHolder(View itemView){
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.search_sug_title);

            // The listener sits on the title view, not on itemView, so only taps on the title fire
            // onHintClick.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.norveza.android.utils.ClickUtils.onClick();
                    if(clickListener != null){
                        clickListener.onHintClick();
                    }
                }
            });
        }

        @Override
        public void bind(SuggestItem item){
            // Hint rows use the item's content string and never touch data.
            title.setText(item.content);
        }
    }

    /**
     * Callbacks for row taps; the two book callbacks receive the bound SuggestItem, while
     * onHintClick receives nothing.
     */
    public interface ClickListener{
        public void onLocalBookClick(SuggestItem item);
        public void onOnlineBookClick(SuggestItem item);
        public void onHintClick();
    }
}
