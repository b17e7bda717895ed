/*
 * Holds per-request display settings: a placeholder drawable and a GIF flag that starts true. As
 * an ImageCallback it ignores load results, so subclasses override onImageLoaded to use them.
 */
package com.bravadex.android.core.imageloader.api;

import android.graphics.drawable.Drawable;

import com.bravadex.android.core.imageloader.ImageCallback;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;

public class DisplayOptions implements ImageCallback {

    private boolean supportGif = true;
    private Drawable placeholder = null;

    @Override
    public void setPlaceholder(Drawable drawable) {
        placeholder = drawable;
    }

    @Override
    public Drawable getPlaceholder() {
        return placeholder;
    }

    public void setSupportGif(boolean supportGif) {
        this.supportGif = supportGif;
    }

    @Override
    public boolean isSupportGif() {
        return supportGif;
    }

    /**
     * Left empty so that ImageLoader can pass a bare instance when the caller gives no callback;
     * results then reach only the listener.
     */
    @Override
    public void onImageLoaded(ImageLoadResult result) {
        // do nothing.
    }
}
