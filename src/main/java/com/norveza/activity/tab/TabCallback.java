/*
 * Per-registration hooks for tab enter and exit, plus the pause, resume and destroy events
 * forwarded for a bound activity.
 */
package com.norveza.activity.tab;

import android.app.Activity;

public interface TabCallback {
    void onTabEnter(Activity activity, String tabName);

    void onTabExit(Activity activity, String tabName);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);
}
