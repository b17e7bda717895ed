/*
 * Changes a view's skinnable properties at runtime and keeps the skin system in step with each
 * change. Each setter either builds a SkinAttr through SkinAttrFactory and passes it to
 * addSkinAttr, which registers it with a DynamicView and applies it at once, or, for resource id
 * 0, clears the property on the view and calls removeSkinAttr so that later skin switches leave it
 * alone. The DynamicView is the factory in the view's tag when there is one, otherwise the
 * caller's dynamicNewView. That caller object must itself implement DynamicView for any
 * registration or apply to happen.
 */
package com.bravadex.android.skin.attr;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.skin.R;
import com.bravadex.android.skin.attr2.ImageViewAttr;
import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.attr2.SkinAttrFactory;
import com.bravadex.android.skin.attr2.TextViewLeftDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewTopDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewTextColorAttr;
import com.bravadex.android.skin.attr2.ViewBackgroundAttr;
import com.bravadex.android.skin.core.SkinInflaterFactory;
import com.bravadex.android.skin.observer.DynamicView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态特性，比如 setBackground，动态切换皮肤效果时使用
 */
public class DynamicAttrs {

    private static final String TAG = DynamicAttrs.class.getSimpleName();

    /** 动态设置控件背景 */
    public static void setBackground(Object dynamicNewView, View view, int resId) {
        // Id 0 clears the background at once; removeSkinAttr only unregisters, so the view is
        // reset here first.
        if (resId == 0) {
            view.setBackgroundResource(0);
            removeSkinAttr(dynamicNewView, view, ViewBackgroundAttr.class);
        } else {
            // The colorful resource and the mode are both -1, so the attribute carries only the
            // background resource.
            SkinAttr attr = SkinAttrFactory.createAttr(ViewBackgroundAttr.class,
                    resId, -1, -1);
            addSkinAttr(dynamicNewView, view, attr);
        }
    }

    /** 动态设置控件背景 */
    public static void setBackgroundSingleColor(
            Object dynamicNewView, View view, int resId) {
        if (resId == 0) {
            view.setBackgroundResource(0);
            removeSkinAttr(dynamicNewView, view, ViewBackgroundAttr.class);
        } else {
            // Same as setBackground, except that mode 3 is passed to SkinAttrFactory.
            SkinAttr attr = SkinAttrFactory.createAttr(ViewBackgroundAttr.class,
                    resId, -1, 3);
            addSkinAttr(dynamicNewView, view, attr);
        }
    }

    /** 动态设置控件背景(附带颜色资源) */
    public static void setBackgroundStateList(Object dynamicNewView,
                                              View view, int resId, int selectorResId) {
        if (resId == 0) {
            view.setBackgroundResource(0);
            removeSkinAttr(dynamicNewView, view, ViewBackgroundAttr.class);
        } else {
            // selectorResId goes to SkinAttrFactory as the colorful resource, with mode 0.
            SkinAttr attr = SkinAttrFactory.createAttr(ViewBackgroundAttr.class,
                    resId, selectorResId, 0);
            addSkinAttr(dynamicNewView, view, attr);
        }
    }

    /** 动态设置控件src */
    public static void setSrc(Object dynamicNewView, ImageView imageView, int resId) {
        // Clearing the image drawable and unregistering ImageViewAttr stops the next skin switch
        // from restoring the old src.
        if (resId == 0) {
            imageView.setImageDrawable(null);
            removeSkinAttr(dynamicNewView, imageView, ImageViewAttr.class);
        } else {
            SkinAttr attr = SkinAttrFactory.createAttr(ImageViewAttr.class, resId, -1, -1);
            addSkinAttr(dynamicNewView, imageView, attr);
        }
    }

    /** 动态设置控件src */
    public static void setSrcTint(Object dynamicNewView, ImageView imageView, int resId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
            removeSkinAttr(dynamicNewView, imageView, ImageViewAttr.class);
        } else {
            // Differs from setSrc only in passing mode 3.
            SkinAttr attr = SkinAttrFactory.createAttr(ImageViewAttr.class, resId, -1, 3);
            addSkinAttr(dynamicNewView, imageView, attr);
        }
    }

    /** 动态设置控件src(附带颜色资源) */
    public static void setSrcSingleColor(Object dynamicNewView,
                                         ImageView imageView, int resId, int colorResId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
            removeSkinAttr(dynamicNewView, imageView, ImageViewAttr.class);
        } else if (colorResId == 0) {
            SkinAttr attr = SkinAttrFactory.createAttr(ImageViewAttr.class, resId, -1, -1);
            addSkinAttr(dynamicNewView, imageView, attr);
            Log.w(TAG, "setSrc_SingleColor parse colorResId 0 ,error use");
        } else {
            // colorResId becomes the colorful resource, with mode 0.
            SkinAttr typedValue = SkinAttrFactory.createAttr(ImageViewAttr.class,
                    resId, colorResId, 0);
            addSkinAttr(dynamicNewView, imageView, typedValue);
        }
    }

    /** 动态设置控件src(传入selector) */
    public static void setSrcStateList(Object dynamicNewView, ImageView imageView,
                                       int resId, int colorSelectorResId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
            removeSkinAttr(dynamicNewView, imageView, ImageViewAttr.class);
        } else {
            // A zero selector falls back to an untinted attribute; otherwise mode 2 carries the
            // selector.
            if (colorSelectorResId == 0) {
                SkinAttr attr = SkinAttrFactory.createAttr(ImageViewAttr.class, resId, -1, -1);
                addSkinAttr(dynamicNewView, imageView, attr);
                Log.w(TAG, "setSrc_StateList parse colorSelectorResId 0 ,error use");
            } else {
                SkinAttr attr = SkinAttrFactory.createAttr(ImageViewAttr.class,
                        resId, colorSelectorResId, 2);
                addSkinAttr(dynamicNewView, imageView, attr);
            }
        }
    }

    /** 动态设置控件 textView的left */
    public static void setDrawableLeftStateList(Object dynamicNewView, TextView textView,
                                                int drawableLeftResId, int colorSelectorResId) {
        if (drawableLeftResId == 0) {
            // Clears all four compound drawables, then unregisters only the left-drawable
            // attribute.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            removeSkinAttr(dynamicNewView, textView, TextViewLeftDrawableAttr.class);
        } else {
            if (colorSelectorResId == 0) {
                SkinAttr attr = SkinAttrFactory.createAttr(TextViewLeftDrawableAttr.class, drawableLeftResId, -1, -1);
                addSkinAttr(dynamicNewView, textView, attr);
                Log.w(TAG, "setDrawableLeft_StateList parse colorSelectorResId 0 ,error use");
            } else {
                SkinAttr attr = SkinAttrFactory.createAttr(TextViewLeftDrawableAttr.class, drawableLeftResId,
                        colorSelectorResId, 2);
                addSkinAttr(dynamicNewView, textView, attr);
            }
        }
    }

    /** 动态设置控件 textView的left */
    public static void setDrawableLeft(Object dynamicNewView, TextView textView, int drawableLeftResId) {
        if (drawableLeftResId == 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            removeSkinAttr(dynamicNewView, textView, TextViewLeftDrawableAttr.class);
        } else {
            // Mode 3, with no colorful resource.
            SkinAttr attr = SkinAttrFactory.createAttr(TextViewLeftDrawableAttr.class, drawableLeftResId,
                    -1, 3);
            addSkinAttr(dynamicNewView, textView, attr);
        }
    }

    /**
     * 动态设置控件 textView的top
     */
    public static void setDrawableTop(Object dynamicNewView,
                                      TextView textView, int drawableTopResId) {
        if (drawableTopResId == 0) {
            // As in setDrawableLeft, id 0 clears every compound drawable but unregisters only
            // TextViewTopDrawableAttr.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            removeSkinAttr(dynamicNewView, textView, TextViewTopDrawableAttr.class);
        } else {
            SkinAttr attr = SkinAttrFactory.createAttr(TextViewTopDrawableAttr.class, drawableTopResId,
                    -1, 3);
            addSkinAttr(dynamicNewView, textView, attr);
        }
    }

    /** 动态设置控件 textColor */
    public static void setTextColor(Object dynamicNewView, TextView textView, int resId) {
        // There is no zero branch: the id goes to createAttrSimple unchanged, and if the result is
        // null, addSkinAttr logs and returns.
        SkinAttr attr = SkinAttrFactory.createAttrSimple(
                TextViewTextColorAttr.class, resId);
        addSkinAttr(dynamicNewView, textView, attr);
    }

    /** 动态更新属性 */
    public static void addSkinAttr(Object dynamicNewView, View view, SkinAttr skinAttr) {
        // A null or non-DynamicView host stops the call before anything is registered or applied,
        // even when the view carries a factory tag.
        if (dynamicNewView == null || !(dynamicNewView instanceof DynamicView)) {
            Log.e(TAG, "dynamicAddAttr failed because dynamicNewView is null or cannot instance of IDynamicNewView ");
            return;
        }

        if (skinAttr == null) {
            Log.e(TAG, "dynamicAddAttr failed because skinAttr is null");
            return;
        }

        // Wrapped in a one-element list because dynamicAddView takes a list.
        List<SkinAttr> skinAttrList = new ArrayList<>();
        skinAttrList.add(skinAttr);

        // The factory stored in the view's tag is preferred over the host, so the attribute joins
        // that factory's registrations.
        DynamicView inflaterFactory = (SkinInflaterFactory) view.getTag(R.id.id_inflater_factory);
        if (inflaterFactory == null) {
            inflaterFactory = (DynamicView) dynamicNewView;
        }

        // Registration comes before apply, so the attribute is tracked for later skin switches and
        // also shows the current skin now.
        inflaterFactory.dynamicAddView(view, skinAttrList);

        skinAttr.apply(view);
    }

    /** 动态更新属性 */
    public static void addSkinAttrs(Object dynamicNewView, View view, List<SkinAttr> skinAttrs) {
        // List form of addSkinAttr: all attributes are registered in one dynamicAddView call, then
        // applied in list order.
        if (dynamicNewView == null || !(dynamicNewView instanceof DynamicView)) {
            Log.e(TAG, "dynamicAddAttr failed because dynamicNewView is null or cannot instance of IDynamicNewView ");
            return;
        }

        // An empty list is treated like null and is logged rather than registered.
        if (skinAttrs == null || skinAttrs.isEmpty()) {
            Log.e(TAG, "dynamicAddAttr failed because skinAttrs is null or skinAttrs isEmpty");
            return;
        }

        DynamicView inflaterFactory = (SkinInflaterFactory) view.getTag(R.id.id_inflater_factory);
        if (inflaterFactory == null) {
            inflaterFactory = (DynamicView) dynamicNewView;
        }

        inflaterFactory.dynamicAddView(view, skinAttrs);

        for (SkinAttr attr : skinAttrs) {
            attr.apply(view);
        }
    }

    /** 动态删除属性 */
    public static void removeSkinAttr(Object dynamicNewView, View view,
                                      Class clazz) {
        // Only unregisters and leaves the property's current look on the view, which is why each
        // setter clears the view itself before calling here.
        if (dynamicNewView == null || !(dynamicNewView instanceof DynamicView)) {
            Log.e(TAG, "dynamicRemoveAttr failed because dynamicNewView is null or cannot instance of IDynamicNewView ");
            return;
        }

        if (clazz == null) {
            Log.e(TAG, "dynamicRemoveAttr failed because clazz is");
            return;
        }

        List<Class> classes = new ArrayList<>();
        classes.add(clazz);

        DynamicView inflaterFactory = (SkinInflaterFactory) view.getTag(R.id.id_inflater_factory);
        if (inflaterFactory == null) {
            inflaterFactory = (DynamicView) dynamicNewView;
        }
        inflaterFactory.dynamicRemoveView(view, classes);
    }

}
