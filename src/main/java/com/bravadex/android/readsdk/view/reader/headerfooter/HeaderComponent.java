/*
 * Contract for a header: its view, plus a refresh from mark info that may be null.
 */
package com.bravadex.android.readsdk.view.reader.headerfooter;

import android.view.View;

import com.bravadex.android.readsdk.controller.MarkInfo;

/**
 * Header
 */
public interface HeaderComponent {
    void refresh(MarkInfo markInfo);
    View getHeaderView();

}
