/*
 * Receives ExposureHelper's per-item visibility and adequate-exposure results for each visible
 * position.
 */
package com.norveza.android.ui.adapter;

import android.view.View;

public interface ExposureCallback {

    void onItemExposed(View view, boolean adequate, int position);

    void onItemVisibilityChanged(View view, boolean visible, int position);
}
