/*
 * Receives the ImageResult of an image load started by ResourceCache.loadImage.
 */
package com.bravadex.android.readsdk.fetch;

import com.bravadex.android.readsdk.extension.image.ImageResult;

public interface ResultCallback {
    void onResult(ImageResult result);
}
