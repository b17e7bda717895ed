/*
 * Single callback through which a highlight draws itself onto a canvas.
 */
package com.bravadex.android.readsdk.extension.highlight;

import android.graphics.Canvas;

/**
 * 定义方法用来画高亮。
 */
public interface Drawer {
    void onDraw(Canvas canvas);
}
