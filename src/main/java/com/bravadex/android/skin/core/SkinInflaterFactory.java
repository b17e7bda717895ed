/*
 * Takes over layout inflation to build views itself, then reads each view's skin-related XML
 * attributes. Views that reference skinnable resources are kept with their SkinAttr lists so they
 * can be restyled later. onCreateView creates the view, tags it with this factory and passes it to
 * applySkinAttrs. That method builds one SkinAttr per referenced attribute and records the list
 * through addSkinViews. reapplyTheme, also reached through onThemeUpdate, reapplies every record.
 * dynamicAddView and dynamicRemoveView edit records at run time, and clean releases them all.
 */
package com.bravadex.android.skin.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bravadex.android.skin.R;
import com.bravadex.android.skin.attr2.AbsListViewSelectorAttr;
import com.bravadex.android.skin.attr2.CheckedTextViewAttr;
import com.bravadex.android.skin.attr2.CompoundButtonAttr;
import com.bravadex.android.skin.attr2.ListViewDividerAttr;
import com.bravadex.android.skin.attr2.ProgressBarDrawableAttr;
import com.bravadex.android.skin.attr2.ProgressBarIndeterminateAttr;
import com.bravadex.android.skin.attr2.SeekBarThumbAttr;
import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.attr2.SkinAttrFactory;
import com.bravadex.android.skin.attr2.SkinItem;
import com.bravadex.android.skin.attr2.TextViewBottomDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewHintColorAttr;
import com.bravadex.android.skin.attr2.TextViewLeftDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewRightDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewTextColorAttr;
import com.bravadex.android.skin.attr2.TextViewTopDrawableAttr;
import com.bravadex.android.skin.attr2.ImageViewAttr;
import com.bravadex.android.skin.attr2.ViewBackgroundAttr;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.skin.observer.ISkinView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SkinInflaterFactory implements LayoutInflater.Factory,DynamicView, ISkinView {

    /**
     * Pass this exact list instance to removeSkinViews to drop a view's whole record. It is
     * compared by identity, so any other empty list removes nothing.
     */
    public static final List<Class> removeAllMarker = new LinkedList<>();

    /**
     * Weak keys let a recorded view be garbage collected; its entry then disappears without any
     * call to removeSkinViews.
     */
    private final Map<View, SkinItem> viewWrappers = new WeakHashMap<>();

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.skin);
        int disableSkin = a.getInteger(R.styleable.skin_disableSkin, -1);
        a.recycle();
        // -1 is the default when disableSkin is absent, so any other value opts this view out.
        if (disableSkin != -1) {
            // Returning null makes LayoutInflater create the view its normal way, so an opted-out
            // view is neither tagged nor recorded.
            return null;
        }

        View view = createView(context, name, attrs);
        if (view == null) {
            return null;
        }
        // Stores this factory on the view under the id_inflater_factory key, so code that holds
        // only the view can reach the factory that recorded it.
        view.setTag(R.id.id_inflater_factory, this);
        applySkinAttrs(context, attrs, view);
        return view;
    }

    private View createView(Context context, String tagName, AttributeSet attrs) {
        View view = null;
        LayoutInflater li = LayoutInflater.from(context);
        // A tag without a dot is a short framework name. For example, TextView is tried as
        // android.widget.TextView, then android.view.TextView, then android.webkit.TextView, and
        // the first class that loads is used.
        if (-1 == tagName.indexOf('.')) {// 系统view
            view = tryCreateView(li, view, tagName, "android.widget.", attrs);
            view = tryCreateView(li, view, tagName, "android.view.", attrs);
            view = tryCreateView(li, view, tagName, "android.webkit.", attrs);
        } else {
            // A dotted tag is already a full class name and is loaded as written.
            view = tryCreateView(li, view, tagName, null, attrs);
        }
        return view;
    }

    private View tryCreateView(LayoutInflater li, View view, String name, String prefix, AttributeSet attrs) {
        if (view != null) {
            return view;
        }
        try {
            // Any exception, such as a class that does not exist under this prefix, is swallowed
            // and becomes null so the next prefix can be tried.
            return li.createView(name, prefix, attrs);
        } catch (Exception ignored) {
        }
        return null;
    }

    private void applySkinAttrs(Context context, AttributeSet attrs, View view) {
        // 获取属性集合，遍历collectSkinAttr
        List<SkinAttr> pDAttrs = new ArrayList<SkinAttr>();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.skin);
        // colorfulRes and colorfulMode are read once and given to every SkinAttr built for this
        // view; -1 means the attribute was not set.
        int _colorfulRes = a.getResourceId(R.styleable.skin_colorfulRes, -1);
        int _colorfulMode = a.getInteger(R.styleable.skin_colorfulMode, -1);

        int dynamicAttr = R.styleable.skin_android_textColor;
        // The checks run in this fixed order. A view with both textColor and background gets a
        // list with the text color attr first and the background attr after it.
        collectSkinAttr(context, pDAttrs,a, TextViewTextColorAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_textColorHint;
        collectSkinAttr(context, pDAttrs,a, TextViewHintColorAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_src;
        collectSkinAttr(context, pDAttrs,a, ImageViewAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_background;
        collectSkinAttr(context, pDAttrs,a, ViewBackgroundAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_listSelector;
        collectSkinAttr(context, pDAttrs,a, AbsListViewSelectorAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_divider;
        collectSkinAttr(context, pDAttrs,a, ListViewDividerAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_thumb;
        collectSkinAttr(context, pDAttrs,a, SeekBarThumbAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_progressDrawable;
        collectSkinAttr(context, pDAttrs,a, ProgressBarDrawableAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_indeterminateDrawable;
        collectSkinAttr(context, pDAttrs,a, ProgressBarIndeterminateAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_drawableLeft;
        collectSkinAttr(context, pDAttrs,a, TextViewLeftDrawableAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_drawableRight;
        collectSkinAttr(context, pDAttrs,a, TextViewRightDrawableAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_drawableTop;
        collectSkinAttr(context, pDAttrs,a, TextViewTopDrawableAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_drawableBottom;
        collectSkinAttr(context, pDAttrs,a, TextViewBottomDrawableAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_button;
        collectSkinAttr(context, pDAttrs,a, CompoundButtonAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        dynamicAttr = R.styleable.skin_android_checkMark;
        collectSkinAttr(context, pDAttrs,a, CheckedTextViewAttr.class, dynamicAttr,_colorfulRes,_colorfulMode);

        if (!pDAttrs.isEmpty()) {
            addSkinViews(view, pDAttrs);
        }
        // Recycled only after all the collectSkinAttr calls, since each of them reads from this
        // same TypedArray.
        a.recycle();
    }

    private void collectSkinAttr(Context context, List<SkinAttr> pDAttrs, TypedArray a, Class attrClass, int attr, int _colorfulRes,int _colorfulMode) {
        // getResourceId yields 0 both when the attribute is missing and when it holds a literal
        // instead of a resource reference. So textColor set to a color resource is collected, but
        // a hard-coded color value is skipped.
        int resourceId = a.getResourceId(attr, 0);
        if (resourceId == 0) {
            return;
        }
        pDAttrs.add(SkinAttrFactory.createAttr(attrClass,resourceId,_colorfulRes,_colorfulMode));
    }

    /**
     * 添加[动态换肤]的View
     */
    @Override
    public void dynamicAddView(View view, List<SkinAttr> pDAttrs) {
        addSkinViews(view, pDAttrs);
    }

    /**
     * 移除[动态换肤]的View属性
     */
    @Override
    public void dynamicRemoveView(View view, List<Class> attrClass) {
        removeSkinViews(view, attrClass);
    }

    /**
     * 添加View属性封装类到Map
     */
    public void addSkinViews(View view, List<SkinAttr> attrs) {
        // An empty list is ignored, so no record without attributes is ever created.
        if (attrs.isEmpty()) {
            return;
        }

        SkinItem skinItem = viewWrappers.get(view);
        if (skinItem == null) {
            skinItem = new SkinItem(view, attrs);
            viewWrappers.put(view, skinItem);
        } else {
            // A view that is already recorded has the new attrs merged into its existing SkinItem
            // rather than replaced.
            skinItem.addAttrs(attrs);
        }
        // Applied at once so the added attributes take effect now, not at the next theme change.
        skinItem.apply();
    }

    /**
     * 根据参数Class匹配移除Map
     */
    public void removeSkinViews(View view, List<Class> attrClass) {
        // Identity check against removeAllMarker; on a match the view's whole record is dropped in
        // one step.
        if(attrClass==removeAllMarker){
            viewWrappers.remove(view);
            return;
        }
        if (attrClass.isEmpty()) {
            return;
        }
        SkinItem skinItem = viewWrappers.get(view);
        if (skinItem == null) {
            return;
        }
        skinItem.removeAttrsOfClasses(attrClass);
        // Once its last attribute is removed the record itself goes, so reapplyTheme never visits
        // an empty item.
        if (skinItem.isAttrsEmpty()) {
            viewWrappers.remove(view);
        }
    }

    /**
     * 重新应用皮肤
     */
    public void reapplyTheme() {
        if (viewWrappers == null || viewWrappers.isEmpty()) {
            return;
        }
        Collection<SkinItem> skinItems = viewWrappers.values();
        for (SkinItem si : skinItems) {
            si.apply();
        }
    }

    /**
     * 移除资源
     */
    public void clean() {
        if (viewWrappers == null || viewWrappers.isEmpty()) {
            return;
        }
        Collection<SkinItem> skinItems = viewWrappers.values();
        for (SkinItem si : skinItems) {
            // Every item is cleaned before the map is cleared, so no SkinItem is dropped without
            // its clean call.
            si.clean();
        }
        viewWrappers.clear();
    }

    /**
     * 主题更新时候，回调方法
     */
    @Override
    public void onThemeUpdate() {
        reapplyTheme();
    }
}
