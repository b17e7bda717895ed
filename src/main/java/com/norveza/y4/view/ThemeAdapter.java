/*
 * Adapter that shows one icon per reading skin and outlines the skin in use. The item list is
 * built once in the constructor from SkinHelper.skinIds. Ids with no resource in
 * SkinResourceManager are left out, so positions can differ from indices in skinIds. Icons are
 * loaded from assets when items are created and reused on every bind. A default icon is used when
 * loading fails, and the night filter is applied in the special reading skin. getThemeAt returns
 * the ThemeItem behind a row.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.data.SkinUnit;
import com.norveza.controller.main.R;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.skin.intent.SkinResourceManager;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.skin.SkinHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ThemeItem> themes;

    public ThemeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        initThemes();
    }

    /**
     * Example: for ids {1, 2, 3} with no resource for 2, positions 0 and 1 hold skins 1 and 3.
     */
    private void initThemes() {
        themes = new ArrayList<>();

        int[] skinIds = SkinHelper.skinIds;
        for (int skinId : skinIds) {
            ThemeItem item = ThemeItem.fromSkinId(skinId);
            if (item != null) {
                themes.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not a ThemeItem; getThemeAt returns the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets its holder here; a recycled row already carries one in its tag.
        if (convertView == null) {
            ThemeViewHolder holder = new ThemeViewHolder();
            convertView = mInflater.inflate(R.layout.y4_item_menu_theme, parent, false);
            holder.themeIcon = (ImageView) convertView.findViewById(R.id.y4_item_menu_theme_icon);
            holder.themeStroke = (ImageView) convertView.findViewById(R.id.y4_item_menu_theme_stroke);
            holder.themeTitle = (TextView) convertView.findViewById(R.id.y4_item_menu_theme_title);
            convertView.setTag(holder);
        }
        ThemeViewHolder holder = (ThemeViewHolder) convertView.getTag();

        ThemeItem item = themes.get(position);
        Drawable drawable = item.drawable;
        // Covers items whose asset icon could not be loaded.
        if (drawable == null) {
            drawable = mContext.getResources().getDrawable(R.drawable.y4_skin_icon_default);
        }

        // The drawable is kept in the ThemeItem and reused across binds, so any colour filter on
        // it is cleared before it is shown plainly.
        if (SkinConfigUtil.isSpecialReadSkin()) {
            Drawable filter = TintUtils.nightFilter(drawable);
            holder.themeIcon.setImageDrawable(filter);
        } else {
            drawable.clearColorFilter();
            holder.themeIcon.setImageDrawable(drawable);
        }
        // INVISIBLE keeps the stroke's space in the layout, so rows keep the same size whether
        // selected or not.
        int currentSkinId = SkinHelper.getSkinId();
        if (currentSkinId == item.skinUnit.getSkinId()) {
            holder.themeStroke.setVisibility(View.VISIBLE);
        } else {
            holder.themeStroke.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Returns null for positions outside the list.
     */
    public ThemeItem getThemeAt(int pos) {
        if (pos >= 0 && pos < themes.size()) {
            return themes.get(pos);
        }
        return null;
    }

    private static class ThemeViewHolder {
        public ImageView themeIcon;
        public ImageView themeStroke;
        public TextView themeTitle;
    }

    /**
     * One skin entry: the skin id with its build version, the display name and the icon.
     */
    public static class ThemeItem {
        public SkinUnit skinUnit;
        public String name;
        public Drawable drawable;

        /**
         * Returns null when the resource manager has no resource for the id; initThemes skips such
         * ids.
         */
        public static ThemeItem fromSkinId(int skinId) {
            SkinResourceManager.SkinResourceInfo skinInfo = SkinResourceManager.getInstance().getResource(skinId);
            if (skinInfo != null) {
                ThemeItem item = new ThemeItem();
                item.skinUnit = new SkinUnit(skinId, skinInfo.buildInfo.getVersion());
                item.name = skinInfo.buildInfo.getSkinName();
                item.drawable = loadDrawable(skinInfo.iconPath);
                return item;
            }
            return null;
        }

        /**
         * Reads the icon from the application's assets. Returns null if opening or decoding
         * throws, and closes the stream in every case.
         */
        private static Drawable loadDrawable(String imgAssetPath) {
            InputStream ims = null;
            try {
                ims = AppContextHolder.getApplication().getResources().getAssets().open(imgAssetPath);
                return Drawable.createFromStream(ims, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ims != null) {
                    try {
                        ims.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
