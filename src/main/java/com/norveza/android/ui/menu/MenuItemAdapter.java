/*
 * Binds a list of MenuItem objects to ListView rows. Each row is inflated from menu_item_layout
 * and filled from the item's getters: title, text size and color, check mark, resource icon,
 * tinted drawable icon and red point. The adapter keeps its own copy of the list, so a caller must
 * call setData and then notifyDataSetChanged to change what is listed. Most row attributes are set
 * on both branches of each check, so a recycled row does not keep its previous item's state.
 */
package com.norveza.android.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.controller.ui.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<MenuItem> items;
    private float mDefaultTextSize;

    public MenuItemAdapter(Context context) {
        items = new ArrayList<>();
        mContext = context;
    }

    /**
     * A null list leaves the current rows in place. Otherwise the items are copied, so later adds
     * to or removals from the caller's list are not seen until the next setData.
     */
    public void setData(List<MenuItem> menuItems) {
        if (menuItems != null) {
            items.clear();
            items.addAll(menuItems);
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

    /**
     * Always 0, so ids are not stable and clicks are resolved by position instead.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.menu_item_layout, parent, false);
            // Captured in pixels from a freshly inflated row, so recycled rows whose item sets no
            // size can go back to the layout's size.
            mDefaultTextSize = ((TextView) convertView.findViewById(R.id.menu_item_text)).getTextSize();
        }
        MenuItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.menu_item_text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.menu_item_icon);
        ImageView netImage = (ImageView) convertView.findViewById(R.id.menu_item_net_icon);
        ImageView redPointIcon = (ImageView) convertView.findViewById(R.id.menu_item_red_point);
        convertView.setEnabled(item.isEnabled());
        View selectIcon = convertView.findViewById(R.id.menu_item_selected_icon);
        if (item.isChecked()) {
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.GONE);
        }
        title.setText(item.getTitle());
        title.setEnabled(item.isEnabled());
        // A text size of 16 gives 16 dip; 0 falls back to the captured pixel size, and nothing is
        // set if that size is also 0.
        if (item.getTextSize() > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.getTextSize());
        } else if (mDefaultTextSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
        }
        if (item.getIconResId() == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // A nonzero icon color is used as the color resource for the state list; otherwise the
            // default selector is used.
            if (item.getIconColor() != 0) {
                DynamicAttrs.setSrcStateList(mContext, imageView, item.getIconResId(), item.getIconColor());
            } else {
                DynamicAttrs.setSrcStateList(mContext, imageView, item.getIconResId(), R.color.cc1_color_selector);
            }
        }
        if (item.getDrawable() == null) {
            netImage.setVisibility(View.GONE);
        } else {
            netImage.setVisibility(View.VISIBLE);
            // The drawable is tinted with the item's color resource, or the default selector when
            // that is 0.
            int iconColor = item.getIconColor() == 0 ? R.color.cc1_color_selector : item.getIconColor();
            Drawable drawable = item.getDrawable();
            try {
                //染色失败时直接显示不染色的图片
                drawable = TintUtils.tintList(drawable, SkinResourceUtils.getColorStateList(iconColor));
            } catch (Exception ignored) {
            }
            netImage.setImageDrawable(drawable);
        }
        // A nonzero text color is a color resource; 0 selects the default selector.
        if (item.getTextColor() != 0) {
            DynamicAttrs.setTextColor(mContext, title, item.getTextColor());
        } else {
            DynamicAttrs.setTextColor(mContext, title, R.color.cc1_color_selector);
        }
        setViewVisibility(redPointIcon, item.isRedPoint());
        return convertView;
    }

    /**
     * Does nothing when the layout has no such view.
     */
    private void setViewVisibility(ImageView imageView, boolean visible) {
        if (imageView != null) {
            if (visible) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

}
