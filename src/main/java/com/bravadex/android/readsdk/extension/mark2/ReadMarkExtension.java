/*
 * Bundles a page mark handler and a tap handler for one reader into a single extension. The mark
 * handler serves as its listener and the tap handler as its gesture listener, and the two setters
 * pass callbacks straight through to them. Both handlers are created in the constructor and never
 * replaced.
 */
package com.bravadex.android.readsdk.extension.mark2;

import com.bravadex.android.readsdk.api.ContentFilter;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.BaseExtension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.extension.mark.PageChangeListener;

public class ReadMarkExtension extends BaseExtension {

    private final PageMarkHandler markHandler;

    private final TapHandler tapHandler;

    @Override
    public GestureListener getGestureListener() {
        return getTapHandler();
    }

    public ReadMarkExtension(Reader reader) {
        super(reader);
        markHandler = new PageMarkHandler(reader);
        tapHandler = new TapHandler(reader);
    }

    @Override
    public ExtensionListener getListener() {
        return markHandler;
    }

    public TapHandler getTapHandler() {
        return tapHandler;
    }

    public void setTapListener(ContentFilter listener) {
        tapHandler.setTapListener(listener);
    }

    /**
     * 设置当前阅读自定义标记监听
     *
     * @param listener 标记监听器
     */
    public void setMarkListener(PageChangeListener listener) {
        markHandler.setMarkListener(listener);
    }
}
