package com.bravadex.android.skin.observer;

import android.view.View;

import com.bravadex.android.skin.attr2.SkinAttr;

import java.util.List;

/**
 * 可在代码中登记或移除需要随皮肤更新属性的 View。
 */
public interface DynamicView {

    void dynamicAddView(View view, List<SkinAttr> attrs);

    void dynamicRemoveView(View view, List<Class> attrClasses);
}
