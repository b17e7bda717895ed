/*
 * Receives the outcome of one image load: a result or a failure.
 */
package com.bravadex.android.readsdk.extension.image;

public interface ImageLoadCallback {
    void onImageLoaded(ImageResult result);

    void onImageFailed();
}
