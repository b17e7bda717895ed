/*
 * Resize handler that never claims a resize, so ResizeController's default handling runs.
 */
package com.bravadex.android.readsdk.view.resize;

public class NoOpResizeHandler implements ResizeHandler {
    @Override
    public boolean onResize(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        return false;
    }
}
