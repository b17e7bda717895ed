/*
 * Contract for the theme-change subject: views register to receive onThemeUpdate calls, and
 * notifyThemeChanged triggers those calls.
 */
package com.bravadex.android.skin.observer;

public interface SkinSubject {

    /**
     * 注册界面（主要是dialog，activity、fragment、view等），以通过调用 onThemeUpdate
     * 刷新主题。
     */
    void registerObserver(ISkinView view);

    /**
     * 反注册UI。
     */
    void unregisterObserver(ISkinView view);

    void attachObserver(ISkinView view);

    /**
     * 皮肤改变通知观察者，让每个界面调用更新皮肤方法，以应用皮肤。
     */
    void notifyThemeChanged();

}
