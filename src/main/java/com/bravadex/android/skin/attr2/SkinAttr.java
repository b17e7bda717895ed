/*
 * Base class for one skinnable property of a view. It stores a resource id with its entry and type
 * names, resolves the current skin's colour, colour list or drawable for that id, and lets each
 * subclass push the value into the view. SkinAttrFactory fills it through setAttrInfo and
 * setColorfulConfig, and SkinItem then calls apply on each attribute it holds.
 */
package com.bravadex.android.skin.attr2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bravadex.android.skin.core.SkinResourceUtils;

/**
 * 皮肤属性项，指定一个view控件的某一个具体属性是加载皮肤或者其他功能，例如实现View控件的背景加载
 */
public abstract class SkinAttr {

    /**
     * 属性名称，取SkinAttr实现类的类名
     */
    protected String attrName;
    /**
     * 引用id，例如 R.id.xxx等
     */
    protected int attrValueRefId;
    /**
     * 引用名称，通过getResources.getResourceEntryName(attrValueRefId)获取名称
     */
    protected String attrValueRefName;
    /**
     * 属性值类型名称，例如color、drawable
     */
    protected String attrValueTypeName;

    /**
     * 着色资源配置信息
     */
    private ColorfulConfig colorfulConfig;

    /**
     * Must run before apply, since every getter and type check reads the attrValueTypeName and
     * attrValueRefId set here.
     */
    public void setAttrInfo(String attrName, String attrValueRefName, String attrValueTypeName, int attrValueId) {
        this.attrName = attrName;
        this.attrValueRefName = attrValueRefName;
        this.attrValueTypeName = attrValueTypeName;
        this.attrValueRefId = attrValueId;
    }

    /**
     * 设置着色资源配置
     *
     * @param colorfulRefId 着色资源id
     * @param colorfulMode  着色方式，-1表示不着色
     */
    protected void setColorfulConfig(int colorfulRefId, int colorfulMode) {
        // Mode -1 leaves colorfulConfig null, so getDrawable falls back to the untinted skin
        // drawable.
        if (colorfulMode == -1) {
            return;
        }
        colorfulConfig = new ColorfulConfig(colorfulRefId, colorfulMode);
    }

    /**
     * Returns null when the type is not drawable; otherwise the drawable is resolved through
     * ColorfulConfig when one was set.
     */
    protected Drawable getDrawable() {
        if (isDrawableAttr()) {
            if (colorfulConfig != null) {
                return colorfulConfig.resolveDrawable(attrValueTypeName, attrValueRefId);
            } else {
                return SkinResourceUtils.getDrawable(attrValueRefId);
            }
        }
        return null;
    }

    protected ColorStateList getColorStateList() {
        if (isColorAttr()) {
            return SkinResourceUtils.getColorStateList(attrValueRefId);
        }
        return null;
    }

    /**
     * Returns 0, which is fully transparent as an ARGB colour, when the type is not color.
     */
    protected int getColor() {
        if (isColorAttr()) {
            return SkinResourceUtils.getColor(attrValueRefId);
        }
        return 0;
    }

    /**
     * 判断是否为Color属性
     */
    protected boolean isColorAttr() {
        return "color".equals(attrValueTypeName);
    }

    /**
     * 判断是否为Drawable属性
     */
    protected boolean isDrawableAttr() {
        return "drawable".equals(attrValueTypeName);
    }

    /**
     * 应用属性到View控件中
     */
    protected abstract boolean applyToView(View view);

    /**
     * The boolean result of applyToView is dropped here.
     */
    public void apply(View view) {
        applyToView(view);
    }

    @Override
    public String toString() {
        return "SkinAttr \n" + "[\n" + "attrName=" + attrName + ", \n" + "attrValueRefId=" +
                attrValueRefId + ", \n" + "attrValueRefName=" + attrValueRefName + ", \n" +
                "attrValueTypeName=" + attrValueTypeName + "\n" + "]";
    }
}
