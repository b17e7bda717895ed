/*
 * Renderer that does nothing at any drawing, surface or touch hook: onDraw and onTouch return
 * false, and the size, item, attach and surface callbacks are empty. It stores the ReadView given
 * at construction.
 */
package com.bravadex.android.readsdk.extension;

import android.graphics.Canvas;

import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.gl.PageTriple;
import com.bravadex.android.readsdk.view.gl.TextureHost;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 一个默认的实现。方便继承。
 */
public class EmptyRenderer implements Renderer {

    private final ReadView view;

    public EmptyRenderer(ReadView view) {
        this.view = view;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onDrawItem(TextureHost textureHost, int width, int height) {

    }

    @Override
    public void onAttach(PageTriple pageTriple) {

    }

    @Override
    public boolean onDraw(Canvas canvas) {
        // Leaves the canvas untouched and returns false for any canvas.
        return false;
    }

    @Override
    public boolean onTouch(TextureHost textureHost) {
        // Returns false for any texture host.
        return false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

    }
}
