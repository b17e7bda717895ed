/*
 * Styles buttons and list views in code. A text size or divider height is set immediately from the
 * current skin's dimensions, while colours and backgrounds are registered with DynamicAttrs as
 * skin attributes tied to an owner. The registered attributes are then handed to the skin
 * framework for re-application.
 */
package com.norveza.skin;

import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.attr2.SkinAttrFactory;
import com.bravadex.android.skin.attr2.ListViewDividerAttr;
import com.bravadex.android.skin.attr2.TextViewTextColorAttr;
import com.bravadex.android.skin.attr2.ViewBackgroundAttr;
import com.bravadex.android.skin.core.SkinResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态设置View的皮肤
 */
public class SkinViewBinder {

    /**
     * 设置正向按钮皮肤
     */
    public static void applyPositiveButtonSkin(Object owner, TextView btn) {
        // The unit is pixels, so the dimension from the skin resources is applied as-is with no
        // density scaling.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SkinResourceUtils.getDimension2(R.dimen.btn2_positive_text_size));
        SkinAttr textColorAttr = SkinAttrFactory.createAttrSimple(TextViewTextColorAttr.class,
                R.color.read_cc3_color_selector);
        SkinAttr backgroundAttr = SkinAttrFactory.createAttrSimple(ViewBackgroundAttr.class,
                R.drawable.btn1_bg_shape_selector);
        List<SkinAttr> attrs = new ArrayList<>();
        attrs.add(textColorAttr);
        attrs.add(backgroundAttr);
        // Only the colour and background go into the list passed to DynamicAttrs; the text size
        // set above is not part of it.
        DynamicAttrs.addSkinAttrs(owner, btn, attrs);
    }

    /**
     * 设置负向按钮皮肤
     */
    public static void applyNegativeButtonSkin(Object owner, TextView btn) {
        // Same steps as the positive button, with the negative button's size, colour and
        // background resources.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SkinResourceUtils.getDimension2(R.dimen.btn2_negative_text_size));
        SkinAttr textColorAttr = SkinAttrFactory.createAttrSimple(TextViewTextColorAttr.class,
                R.color.read_cc5_color_selector);
        SkinAttr backgroundAttr = SkinAttrFactory.createAttrSimple(ViewBackgroundAttr.class,
                R.drawable.btn2_negative_bg_shape_selector);
        List<SkinAttr> attrs = new ArrayList<>();
        attrs.add(textColorAttr);
        attrs.add(backgroundAttr);
        DynamicAttrs.addSkinAttrs(owner, btn, attrs);
    }

    /**
     * 对ListView设置皮肤
     */
    public static void applyListViewSkin(Object owner, ListView listView) {
        // 设置ListView分割线的粗细
        listView.setDividerHeight((int) SkinResourceUtils.getDimension2(R.dimen.l1_size));
        // 设置分割线的颜色
        SkinAttr dividerColor = SkinAttrFactory.createAttrSimple(ListViewDividerAttr.class, R.color.c8);
        // Only the divider colour is registered; the height above is truncated by the int cast, so
        // 1.5 px becomes 1.
        DynamicAttrs.addSkinAttr(owner, listView, dividerColor);
    }
}
