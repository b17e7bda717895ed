/*
 * Feeds a ListView with ListStyleItem rows for the list-style popup; each row shows an icon, a
 * title and a detail line. The adapter keeps its own copy of the items and replaces it only
 * through setList. getView reuses rows through a view holder and resets every field for each item,
 * so recycled rows never show stale values. parseHighlight turns detail text that contains an <em>
 * pair into plain text with the marked part drawn larger.
 */
package com.norveza.bookshelf.poplayer;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.android.ui.NetImageView;
import com.norveza.bean.ListStyleItem;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 列表样式弹窗适配器
 */
public class ListStyleOperateAdapter extends BaseAdapter {
    /**
     * Private copy of the rows: later changes to the caller's list do not show until setList is
     * called again.
     */
    private final List<ListStyleItem> items = new ArrayList<>();
    private Context mContext;
    /**
     * Used with matches(), so the whole string must match; "." does not cross line breaks, so
     * detail text containing a newline falls to the plain path. Group 1 captures the text between
     * the first <em> and the </em> that follows it.
     */
    private static final Pattern PATTERN = Pattern.compile(".*?<em>(.*?)</em>.*?");

    public ListStyleOperateAdapter(final Context context){
        this.mContext = context;
    }

    public void setList(List<ListStyleItem> items) {
        // A null list is ignored and the current rows stay; any other list, even an empty one,
        // replaces them and refreshes the view.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so IDs are not stable across setList calls.
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated unattached (parent, false), as AdapterView requires. Its child
        // views are cached in the holder stored as the tag, so reused rows skip findViewById.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.list_style_operate_item, parent, false);
            holder.title = contentView.findViewById(R.id.list_style_operate_title_item);
            holder.contentView = contentView.findViewById(R.id.list_style_operate_content_item);
            holder.iconView = contentView.findViewById(R.id.list_style_operate_item_icon);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        ListStyleItem item = items.get(position);

        String icon = item.getIconUrl();
        holder.iconView.setSupportNight(false);
        if (!TextUtils.isEmpty(icon)){
            holder.iconView.setImageUrl(icon);
        }else {
            // Each else branch resets to a default so a recycled row does not keep the previous
            // item's icon, text or color.
            holder.iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.list_style_operate_item_icon));
        }

        String text = item.getText();
        if (!TextUtils.isEmpty(text)){
            holder.title.setText(text);
        }else {
            holder.title.setText("");
        }

        String colorIcon = item.getColor();
        if (!TextUtils.isEmpty(colorIcon)){
            // The string must be in a form Color.parseColor accepts, such as "#FF8800". The same
            // color is applied to both the title and the detail line.
            int color = Color.parseColor(colorIcon);
            holder.title.setTextColor(color);
            holder.contentView.setTextColor(color);
        }else {
            int defaultColor = mContext.getResources().getColor(R.color.list_style_item_color);
            holder.title.setTextColor(defaultColor);
            holder.contentView.setTextColor(defaultColor);
        }

        // parseHighlight returns null for empty input; TextUtils.isEmpty treats null as empty, so
        // the detail is cleared in that case.
        Spannable day = parseHighlight(item.getDay());
        if (!TextUtils.isEmpty(day)){
            holder.contentView.setText(day);
        }else {
            holder.contentView.setText("");
        }

        return contentView;
    }

    private static class ViewHolder {
        private NetImageView iconView;
        private TextView title;
        private TextView contentView;
    }

    /**
     * 解析特殊样式的字体，<em>标签内的文字放大显示
     */
    public static Spannable parseHighlight(String dayString) {
        // Null or empty input gives null, not an empty Spannable, so callers must check the
        // result.
        if (TextUtils.isEmpty(dayString)) {
            return null;
        }
        Spannable spannable = null;
        try {
            Matcher matcher = PATTERN.matcher(dayString);
            String count;
            if (matcher.matches()) {
                count = matcher.group(1);
            } else {
                count = "";
            }
            // Tags are stripped everywhere, so any later <em> pairs show as plain text without the
            // larger size.
            String plainText = dayString.replace("<em>", "");
            plainText = plainText.replace("</em>", "");
            if (count.length() > 0) {
                // The tags are stripped from the prefix so that its length indexes into plainText.
                // Example: for "还剩<em>3</em>天", group "3" starts at 6, the prefix "还剩<em>" strips
                // to "还剩", so position is 2 and plainText is "还剩3天".
                String prefix = dayString.substring(0, matcher.start(1));
                int position = prefix.replace("<em>", "").replace("</em>", "").length();
                spannable = new SpannableStringBuilder(plainText);
                // With dip set to true, 18 means 18dp whatever the TextView's own size is. In the
                // example above, it covers [2,3), the "3".
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
                spannable.setSpan(sizeSpan, position, position + count.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannable = new SpannableStringBuilder(plainText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            spannable = new SpannableStringBuilder(dayString);
        }
        return spannable;
    }
}
