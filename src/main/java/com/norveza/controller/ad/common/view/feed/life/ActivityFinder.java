/*
 * Walks from a view up through its parents and returns the first view whose context is itself an
 * Activity, or null once the root is passed without one; wrapped contexts are not unwrapped.
 */
package com.norveza.controller.ad.common.view.feed.life;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ActivityFinder {
    public static Activity findActivity(View view) {
        Activity activity = null;
        do {
            Context currActivity = view.getContext();
            if (currActivity != null && currActivity instanceof Activity) {
                activity = (Activity) currActivity;
                break;
            }
        } while ((view = view.getParent() instanceof View ? (View) view.getParent() : null) != null);
        return activity;
    }
}
