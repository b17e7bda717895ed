/*
 * Groups the skin attributes bound to one view and reapplies them on demand. The view is held
 * weakly, so apply does nothing once the view has been collected or clean has run. The list passed
 * to the constructor is stored as is, and addAttrs and the remove methods change it in place.
 */
package com.bravadex.android.skin.attr2;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * 表示一个View控件的所有皮肤属性集，View以WeakReference持有
 */
public class SkinItem {

    private WeakReference<View> mView;

    private List<SkinAttr> attrs;

    public SkinItem(View view, List<SkinAttr> attrs) {
        mView = new WeakReference<View>(view);
        this.attrs = attrs;
    }

    public void apply() {
        // mView is null after clean, and an empty or null list leaves nothing to apply.
        if (mView == null || attrs == null || attrs.isEmpty()) {
            return;
        }
        View view = mView.get();
        if (view == null) {
            return;
        }
        // Null entries are skipped; the remaining attributes apply in list order.
        for (SkinAttr at : attrs) {
            if (at != null) {
                at.apply(view);
            }
        }
    }

    /**
     * 增加SkinAttr项，当同样属性的皮肤项存在的时候，删除老的属性皮肤，将新的属性皮肤添加进去
     */
    public void addAttrs(List<SkinAttr> skinAttrs) {
        // Each incoming attribute first removes every stored attribute of exactly the same class,
        // then is appended. Example: adding a TextViewTextColorAttr to a list that already holds
        // one drops the old entry and puts the new one at the end.
        for (SkinAttr skinAttr : skinAttrs) {
            removeAttrsOfClass(skinAttr.getClass());
            attrs.add(skinAttr);
        }
    }

    /**
     * 删除attrClasses列表中指定的SkinAtr
     *
     * @param attrClasses SkinAttr的class类型列表，例如ViewBackgroundAttr.class
     */
    public void removeAttrsOfClasses(List<Class> attrClasses) {

        for (Class attrClass : attrClasses) {
            removeAttrsOfClass(attrClass);
        }
    }

    /**
     * 从list属性中删除指定的skinAtr属性
     */
    private void removeAttrsOfClass(Class attrClass) {

        // Iterator.remove lets entries be deleted during the walk without a
        // ConcurrentModificationException.
        Iterator<SkinAttr> it = attrs.iterator();
        while (it.hasNext()) {
            SkinAttr attr = it.next();

            // Compares exact classes, so subclasses of attrClass are kept.
            if (attr.getClass() == attrClass) {
                it.remove();
            }
        }
    }

    public boolean isAttrsEmpty() {
        return (attrs == null || attrs.isEmpty());
    }

    /**
     * 清空View引用及各个attr
     */
    public void clean() {
        mView = null;
        if (attrs != null) {
            attrs.clear();
        }
    }

    @Override
    public String toString() {
        View view = mView == null ? null : mView.get();
        return "SkinItem " +
                "[mView=" + (view == null ? "view recycled" : view.getClass().getSimpleName()) +
                ", mAttrs=" + attrs + "]";
    }
}
