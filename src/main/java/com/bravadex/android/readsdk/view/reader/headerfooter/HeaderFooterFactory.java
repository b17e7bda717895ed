/*
 * Hooks for custom headers and footers: whether an existing non-default view is kept, callbacks
 * after attaching, and builders that may return null to fall back to the defaults.
 */
package com.bravadex.android.readsdk.view.reader.headerfooter;

import android.view.View;

import com.bravadex.android.readsdk.api.Reader;

public abstract class HeaderFooterFactory{
    public abstract boolean shouldReplaceHeader();
    public abstract boolean shouldReplaceFooter();

    public abstract void onHeaderAttached(View headerView);
    public abstract void onFooterAttached(View footerView);

    public abstract HeaderComponent createHeader(Reader mReader);

    public abstract FooterComponent createFooter(Reader mReader);
}
