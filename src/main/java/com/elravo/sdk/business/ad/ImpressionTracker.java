/*
 * Polls a view's visibility on the handler of the thread that built the tracker, once as soon as
 * start posts and then every second, and calls the callback a single time when the view passes the
 * check. After firing, or after stop, the view and callback are cleared so any poll still queued
 * returns at once.
 */
package com.elravo.sdk.business.ad;

import android.os.Handler;
import android.view.View;

import com.elravo.sdk.util.ViewVisibilityUtils;

public class ImpressionTracker {
    private static final long POLL_INTERVAL_MS = 1_000L;

    private ImpressionCallback callback;
    private Handler handler;
    private View view;

    private PollTask task;

    public ImpressionTracker(View view, ImpressionCallback callback) {
        this.callback = callback;
        // new Handler() takes the constructing thread's Looper, so the tracker must be built on a
        // thread that has one, and every poll runs there.
        handler = new Handler();
        this.view = view;
    }

    public void start () {
        // A second start cancels the pending poll so only one task is ever queued.
        if (task != null) {
            handler.removeCallbacks(task);
        }

        task = new PollTask();
        handler.post(task);
    }

    public void stop () {
        if (task != null) {
            handler.removeCallbacks(task);
        }
        task = null;
        callback = null;
        view = null;
    }



    private class PollTask implements Runnable {

        @Override
        public void run() {
            if (view == null || callback == null) {
                return;
            }
            // fires once the view is at least 50% visible, otherwise polls again
            if (ViewVisibilityUtils.isVisible(view, 50)) {
                callback.onImpression();
                // Stopping right after the callback makes the impression one-shot.
                stop();
            } else {
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    }

    public interface ImpressionCallback {
        void onImpression();
    }
}
