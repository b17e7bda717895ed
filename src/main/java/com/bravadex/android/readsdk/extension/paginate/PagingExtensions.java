/*
 * Combines two parts into one paging extension: a listener that forwards page state changes to the
 * paginate strategy, and the annotation bitmap cache that serves as its renderer. Both are created
 * in the constructor and kept for the extension's lifetime.
 */
package com.bravadex.android.readsdk.extension.paginate;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.BaseExtension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.Renderer;

public class PagingExtensions extends BaseExtension {
    private PaginateExtension paginateExtension;
    private PageBitmapCache bitmapCache;

    public PagingExtensions(Reader reader) {
        super(reader);

        paginateExtension = new PaginateExtension(reader);
        bitmapCache = new PageBitmapCache(reader);
    }

    @Override
    public ExtensionListener getListener() {
        return paginateExtension;
    }

    @Override
    public Renderer getRenderer() {
        return bitmapCache;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base cleanup runs first, then the cache recycles its bitmap.
        bitmapCache.onDestroy();
    }
}
