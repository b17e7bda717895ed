/*
 * Callback receiving an activity's new tab name and the tab name it replaced.
 */
package com.norveza.activity.tab;

import android.app.Activity;

public interface OnTabChangeListener {
    void onTabChanged(Activity activity, String newTabName, String lastTabName);
}
