/*
 * Loads an image from a resource entry or a path and reports through a callback.
 */
package com.bravadex.android.readsdk.extension.image;

import com.bravadex.android.readsdk.bean.PageContent;

public interface ImageLoader {
    void loadLocalImage(PageContent.ResourceInfo item, ImageLoadCallback callback);

    void loadPathImage(String path, ImageLoadCallback callback);

}
