/*
 * Replaces an AbsListView's item selector with the skin drawable; it returns false and changes
 * nothing when the view is not an AbsListView or the resource type is not drawable.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;
import android.widget.AbsListView;

/**
 * AbsListView selector 换肤功能
 *
 */
public class AbsListViewSelectorAttr extends SkinAttr {
    @Override
    public boolean applyToView(View view) {
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            if (isDrawableAttr()) {
                absListView.setSelector(getDrawable());
                return true;
            }
        }
        return false;
    }
}
