/*
 * Wraps one OtherEvent for page page_virtual_debug with spm-cnt SPM_B98405229. The setters chain
 * onto that same event, and flush passes it to TrackerManager, logging any Exception instead of
 * throwing. Flushing again resends the same event with every param put so far.
 */
package com.norveza.analytics;

import android.util.Log;

public class DebugTracker {

    private TrackerManager.OtherEvent event;

    public DebugTracker() {
        event = new TrackerManager.OtherEvent();
        event.setPageId("page_virtual_debug").setSpmCnt(TrackerIds.SPM_B98405229).prepare();
    }

    public DebugTracker setActionId(String actionId) {
        event.setActionId(actionId);
        return this;
    }

    public DebugTracker putParam(String key, String value) {
        event.putParam(key, value);
        return this;
    }

    public void flush() {
        try {
            TrackerManager.getInstance().track(event);
        } catch (Exception e) {
            Log.e("ErrorTracker", "error:", e);
        }
    }
}
