/*
 * Lets a view group hand its fitSystemWindows insets to one listener, which may change them.
 */
package com.bravadex.android.talent.baseact.widget;

import android.graphics.Rect;

public interface FitWindowsViewGroup {
    void setOnFitSystemWindowsListener(OnFitSystemWindowsListener listener);

    interface OnFitSystemWindowsListener {
        void onFitSystemWindows(Rect insets);
    }

}
