/*
 * Lets an activity report its visible tab and keeps per-activity tab state: listeners plus the
 * last known tab name.
 */
package com.norveza.activity.tab;

import android.app.Activity;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface TabPage {
    String getCurrentTabName();

    class TabState {
        private final List<OnTabChangeListener> listeners = new CopyOnWriteArrayList<>();
        private Activity activity;
        private String currentTabName;

        public TabState(Activity activity) {
            this.activity = activity;
        }

        public void addListener(OnTabChangeListener l) {
            if (listeners.contains(l)) {
                return;
            }

            listeners.add(l);
            // The name is read from the activity only when none is stored yet, which requires the
            // activity to implement TabPage.
            if (TextUtils.isEmpty(currentTabName)) {
                currentTabName = ((TabPage) activity).getCurrentTabName();
            }
        }

        public void removeListener(OnTabChangeListener l) {
            listeners.remove(l);
        }

        /**
         * Example: with current "a", notifyTabChanged("b") calls each listener with (activity,
         * "b", "a") and then stores "b".
         */
        public void notifyTabChanged(String newTag) {
            for (OnTabChangeListener listener : listeners) {
                listener.onTabChanged(activity, newTag, currentTabName);
            }

            currentTabName = newTag;
        }
    }
}
