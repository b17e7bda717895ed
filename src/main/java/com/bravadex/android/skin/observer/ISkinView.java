package com.bravadex.android.skin.observer;

/**
 * 换肤观察者：皮肤或夜间模式改变时由 SkinThemeManager 回调。
 */
public interface ISkinView {
    void onThemeUpdate();
}
