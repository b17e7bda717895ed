/*
 * Receives the requested key and its result; ImageLoader passes (null, null) for a null key.
 */
package com.bravadex.android.core.imageloader.api;

import com.bravadex.android.core.imageloader.model.ImageLoadResult;

public interface OnLoadImageListener {

    void onLoadImage(Object uri, ImageLoadResult result);

}
