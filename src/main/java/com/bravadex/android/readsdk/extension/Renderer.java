/*
 * Drawing hooks for an extension: GL surface creation and size change, per-item texture drawing,
 * attaching a page triple, touch on a texture and plain Canvas drawing.
 */
package com.bravadex.android.readsdk.extension;

import android.graphics.Canvas;

import com.bravadex.android.readsdk.view.gl.PageTriple;
import com.bravadex.android.readsdk.view.gl.TextureHost;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染扩展接口。本质上来说是和GLSurface 的运行时机对应的。
 */
public interface Renderer {

    /**
     * SurfaceView 尺寸变化的时机
     */
    void onSizeChanged(int width, int height);

    /**
     * onDrawItem 的回调
     */
    void onDrawItem(TextureHost textureHost, int width, int height);

    void onAttach(PageTriple pageTriple);



    /**
     * Returns a boolean like onDraw; EmptyRenderer returns false from both.
     */
    boolean onTouch(TextureHost textureHost);





    /**
     * 在传入的Canvas上绘制
     */
    boolean onDraw(Canvas canvas);


    void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig);










}
