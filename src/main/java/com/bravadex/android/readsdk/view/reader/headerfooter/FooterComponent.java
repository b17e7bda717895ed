/*
 * Contract for a footer: a view, plus a refresh from a page's mark info.
 */
package com.bravadex.android.readsdk.view.reader.headerfooter;

import android.view.View;

import com.bravadex.android.readsdk.controller.MarkInfo;

/**
 * Footer
 */
public interface FooterComponent {
    void refresh(MarkInfo markInfo);

    View getFooterView();

}
