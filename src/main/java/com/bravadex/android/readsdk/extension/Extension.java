/*
 * Contract for a Reader add-on that may supply a listener, renderer and gesture handler, can be
 * switched on or off, and gets lifecycle calls.
 */
package com.bravadex.android.readsdk.extension;

/**
 * 一个Reader 可扩展的能力。
 * 1. 对Canvas可以自行绘制。
 * 2. 可关闭
 * 3. 对手势进行控制
 * 4. 与Reader 声明周期一致
 */
public interface Extension {

    ExtensionListener getListener();

    Renderer getRenderer();

    GestureListener getGestureListener();

    boolean isEnable();

    void setEnable(boolean enable);

    void onPause();

    void onResume();

    void onDestroy();







}
