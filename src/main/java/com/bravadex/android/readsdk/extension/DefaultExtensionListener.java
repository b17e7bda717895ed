/*
 * ExtensionListener whose size, page-state, position and lifecycle callbacks all do nothing. It
 * keeps the Reader passed at construction, so a subclass can override only the callbacks it needs
 * and reach the reader through getReader.
 */
package com.bravadex.android.readsdk.extension;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.page.PageLayerDrawer;

/**
 * 一个默认的实现。方便继承。
 */
public class DefaultExtensionListener implements ExtensionListener {

    private Reader reader;

    public DefaultExtensionListener(Reader reader) {
        this.reader = reader;
    }

    public Reader getReader() {
        return reader;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onPageStateChanged(PageLayerDrawer.LayerDrawContext drawContext, boolean isDisplaying) {

    }

    @Override
    public void onPositionChanged(MarkInfo markInfo) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
