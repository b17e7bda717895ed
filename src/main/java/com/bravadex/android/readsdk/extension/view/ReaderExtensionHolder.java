/*
 * Turns a layer into an extension: the layer serves as the extension listener, and a touch handler
 * built over the same layer serves as the gesture listener.
 */
package com.bravadex.android.readsdk.extension.view;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.BaseExtension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.GestureListener;

/**
 * 将阅读器图层及其手势处理组合为扩展
 */
public class ReaderExtensionHolder extends BaseExtension {
    private ReaderLayer layer;
    private ReaderTouchHandler touchHandler;

    public ReaderExtensionHolder(Reader reader, ReaderLayer layer) {
        super(reader);
        this.layer = layer;
        this.touchHandler = new ReaderTouchHandler(reader, layer);
    }

    @Override
    public ExtensionListener getListener() {
        return layer;
    }

    @Override
    public GestureListener getGestureListener() {
        return touchHandler;
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs first, then the layer's own onDestroy.
        super.onDestroy();
        if (layer != null) {
            layer.onDestroy();
        }
    }
}
