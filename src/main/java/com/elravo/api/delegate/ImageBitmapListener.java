package com.elravo.api.delegate;

import android.graphics.Bitmap;

/**
 * Receives an image that the app's image loader fetched; result is false and bitmap null on failure.
 */
public interface ImageBitmapListener {

    void onImageFinish(String imageUrl, boolean result, Bitmap bitmap);
}
