/*
 * Builds the small single-line labels for a list of corner items, one text view per item, styled
 * for the current day or night skin. Items of type 1 and type 2 each get their own view type, so a
 * recycled view is reused only for an item of the same type. Each new view stores a holder in its
 * tag that points back at the view itself. Type 2 labels also get a left margin, so they sit a
 * little apart from the label before them. Background and text colour are read from the skin
 * setting on every bind, so a recycled label follows a day/night switch.
 */
package com.norveza.reader.readback;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.controller.main.R;

import java.util.List;

public class ReadBackCornerAdapter extends BaseAdapter {

    private Context mContext;
    private final List<CornerItem> items;
    /**
     * Left margin applied only to type 2 labels, 3dp converted to pixels once at construction.
     */
    private int mLeftMargin;
    /**
     * Horizontal padding on both sides of every label, also 3dp in pixels; there is no vertical
     * padding.
     */
    private int padding;

    public ReadBackCornerAdapter(Context context, List<CornerItem> items) {
        this.mContext = context;
        this.items = items;
        this.mLeftMargin = DisplayUtils.dip2px(context, 3.0f);
        padding = DisplayUtils.dip2px(context, 3.0f);
    }

    @Override
    public int getViewTypeCount() {
        // The list framework sizes its recycling pools from this count and expects every view type
        // to be below it, so item types 1 and 2 both fit under 3.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so an item must carry 1 or 2 to be bound by
        // getView; any other value skips both branches and the incoming view is returned as is.
        return items.get(position).getType();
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
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CornerTypeOneHolder holderOne;
        CornerTypeTwoHolder holderTwo;
        if (type == 1) {
            if (convertView == null) {
                // The view is created from the parent's context; single line with end ellipsis
                // means long content is cut with "…" instead of wrapping.
                TextView textView = new TextView(parent.getContext());
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                convertView = textView;
                // Type 1 labels get margin-capable params but no margin, so they start flush.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(lp);
                holderOne = new CornerTypeOneHolder();
                holderOne.textView = (TextView) convertView;
                // getDimension already returns pixels, so the size is set in pixel units to avoid
                // scaling it a second time.
                holderOne.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources()
                                .getDimension(R.dimen.text_size_10));
                holderOne.textView.setPadding(padding, 0, padding, 0);
                // The holder goes in the tag so the reuse branch can fetch it; the cast there
                // holds only because recycled views come back for the same view type.
                convertView.setTag(holderOne);
            } else {
                holderOne = (CornerTypeOneHolder) convertView.getTag();
            }
            CornerItem item = items.get(position);
            holderOne.textView.setText(item.getContent());
            // Night mode is checked on every bind, not only at creation, so reused views pick up
            // the current skin.
            boolean isNightMode = SkinSettingManager.getInstance()
                    .isNightMode();
            holderOne.textView.setBackgroundResource(isNightMode
                    ? R.drawable.bg_dialog_corner_read_back_feature_cornor_bg1_dark
                    : R.drawable.bg_dialog_corner_read_back_feature_cornor_bg1_light);

            holderOne.textView.setTextColor(isNightMode ? mContext.getResources()
                            .getColor(R.color.read_back_recommend_book_corner_text_1_dark) :
                    mContext.getResources()
                            .getColor(R.color.read_back_recommend_book_corner_text_1_light));
        } else if (type == 2) {
            if (convertView == null) {
                TextView textView = new TextView(parent.getContext());
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                convertView = textView;
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only type 2 gets the left margin, giving the gap between a type 1 label and a
                // following type 2 label.
                lp.leftMargin = mLeftMargin;
                convertView.setLayoutParams(lp);
                holderTwo = new CornerTypeTwoHolder();
                holderTwo.textView = (TextView) convertView;
                holderTwo.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                        .getDimension(R.dimen.text_size_10));
                holderTwo.textView.setPadding(padding, 0, padding, 0);

                convertView.setTag(holderTwo);
            } else {
                // Safe to cast because the framework hands back only views created for type 2
                // here.
                holderTwo = (CornerTypeTwoHolder) convertView.getTag();
            }
            CornerItem item = items.get(position);
            holderTwo.textView.setText(item.getContent());
            boolean isNightMode = SkinSettingManager.getInstance()
                    .isNightMode();
            holderTwo.textView.setBackgroundResource(isNightMode
                    ? R.drawable.bg_dialog_corner_read_back_feature_cornor_bg2_dark
                    : R.drawable.bg_dialog_corner_read_back_feature_cornor_bg2_light);

            holderTwo.textView.setTextColor(isNightMode ? mContext.getResources()
                            .getColor(R.color.read_back_recommend_book_corner_text_2_dark) :
                    mContext.getResources()
                            .getColor(R.color.read_back_recommend_book_corner_text_2_light));
        }

        return convertView;
    }

    private static class CornerTypeOneHolder {
        private TextView textView;
    }

    private static class CornerTypeTwoHolder {
        private TextView textView;
    }

    public static class CornerItem {
        private String content;
        private int type;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
