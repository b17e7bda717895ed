package com.norveza.android.ui.liteview;

/**
 * LiteView的父容器，子View的触摸坐标以父容器的左上角为原点
 */
public interface LiteParent {

    int getLeft();

    int getTop();
}
