/*
 * Replaces a ListView's divider with a skin colour or drawable, returning false for other views or
 * resource types.
 */
package com.bravadex.android.skin.attr2;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

/**
 * ListView分割线换肤功能
 *
 */
public class ListViewDividerAttr extends SkinAttr {
    @Override
    public boolean applyToView(View view) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (isColorAttr()) {
                // setDivider takes the divider height from the new drawable's intrinsic height,
                // which a ColorDrawable lacks. The current height is therefore saved first and put
                // back afterwards.
                int dividerHeight = listView.getDividerHeight();
                listView.setDivider(new ColorDrawable(getColor()));
                listView.setDividerHeight(dividerHeight);
                return true;
            } else if (isDrawableAttr()) {
                listView.setDivider(getDrawable());
                return true;
            }
        }
        return false;
    }
}
