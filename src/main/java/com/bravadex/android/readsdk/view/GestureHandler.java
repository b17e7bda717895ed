/*
 * Turns raw touch events into gesture callbacks and routes them to the gesture listeners of
 * enabled extensions. A GestureDetector feeds down, tap, scroll, fling and long-press callbacks
 * into the dispatch methods. dispatchTouchEvent itself handles up, cancel and the moves that
 * follow a long press. At most one listener is active at a time: once a listener claims a gesture
 * by returning true, it alone receives the rest of it, until it releases on a scroll or fling or
 * the gesture ends. Up and cancel clear the active listener, tell every listener the gesture ended
 * and free the copied long-press event.
 */
package com.bravadex.android.readsdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GestureHandler {

    /**
     * The list is read on every dispatch and not copied, so enabling an extension takes effect on
     * the next event. It starts empty, so events that arrive before setExtensions reach no one.
     */
    private List<Extension> extensions;
    private final GestureDetector detector;
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new gesture starts with no long press, which turns off move forwarding in
            // dispatchTouchEvent.
            longPressed = false;
            dispatchDown(e);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            dispatchSingleTapUp(e);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            dispatchScroll(e1, e2, distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            dispatchFling(e1, e2, velocityX, velocityY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Frees any copy left from an earlier long press before taking a new one. obtain makes
            // a copy this class owns and must recycle. lastX and lastY seed the distance tracking
            // used by move forwarding.
            recycleLongPressEvent();
            longPressed = true;
            longPressEvent = MotionEvent.obtain(e);
            lastX = e.getX();
            lastY = e.getY();
            dispatchLongPress(e);
        }
    };

    /**
     * The listener that claimed the current gesture, or null when none has. It is cleared on up,
     * on cancel, or when it asks for release on a scroll or fling.
     */
    private GestureListener activeListener;
    private boolean longPressed;
    private MotionEvent longPressEvent;
    private float lastX;
    private float lastY;

    public GestureHandler(Context context) {
        detector = new GestureDetector(context, gestureListener);
        detector.setIsLongpressEnabled(true);
        extensions = Collections.emptyList();
    }

    public void setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
    }

    public boolean dispatchTouchEvent(MotionEvent e) {
        // The detector runs first, so any onDown or onLongPress for this event has already updated
        // the state read below.
        detector.onTouchEvent(e);
        int action = e.getAction();
        // After a long press, moves are forwarded as scrolls from the long-press origin
        if (action == MotionEvent.ACTION_MOVE &&
                longPressed &&
                longPressEvent != null) {
            // Distances are previous minus current, as the detector reports them. A long press at
            // (100, 200) followed by a move to (110, 190) gives dx = -10 and dy = 10.
            float dx = lastX - e.getX();
            float dy = lastY - e.getY();
            dispatchScroll(longPressEvent, e, dx, dy);
            lastX = e.getX();
            lastY = e.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            dispatchUp(e);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dispatchCancel(e);
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void dispatchDown(MotionEvent e) {
        if (SdkConfig2.isDebug()) {
            SdkUtils.log("Gesture on down " + describeEvent(e));
        }
        // Among listeners that answer true to notifyDown, the last one in list order wins, which
        // is the lowest-index extension. Only that listener then gets onDown. If none answered,
        // every listener gets onDown and the first to return true becomes active.
        List<GestureListener> list = collectListeners();
        for (GestureListener listener : list) {
            if (listener.notifyDown(e)) {
                activeListener = listener;
            }
        }
        if (activeListener != null) {
            activeListener.onDown(e);
        } else {
            for (GestureListener listener : list) {
                if (listener.onDown(e)) {
                    if (activeListener == null) {
                        activeListener = listener;
                    }
                }
            }
        }
    }

    private void dispatchSingleTapUp(MotionEvent e) {
        if (SdkConfig2.isDebug()) {
            SdkUtils.log("Gesture on single tap up " + describeEvent(e));
        }
        // With no active listener, the tap goes to listeners in order until one accepts it and
        // becomes active.
        if (activeListener == null) {
            List<GestureListener> list = collectListeners();
            for (GestureListener listener : list) {
                if (listener.onSingleTapUp(e)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onSingleTapUp(e);
        }
    }

    private void dispatchScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (SdkConfig2.isDebug()) {
            SdkUtils.log("Gesture on scroll " + describeEvent(e1) + describeEvent(e2)
                    + " dx = " + distanceX + ", dy = " + distanceY);
        }
        // The active listener can hand off. If it asks for release, the scroll is offered afresh
        // to all listeners in order, and the first to accept takes over, possibly the same
        // listener.
        if (activeListener != null &&
                activeListener.isReleaseOnScroll(e1, e2, distanceX, distanceY)) {
            activeListener = null;
        }
        if (activeListener == null) {
            List<GestureListener> list = collectListeners();
            for (GestureListener listener : list) {
                if (listener.onScroll(e1, e2, distanceX, distanceY)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private void dispatchFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (SdkConfig2.isDebug()) {
            SdkUtils.log("Gesture on fling " + describeEvent(e1) + describeEvent(e2)
                    + " vx=" + velocityX + ", vy = " + velocityY);
        }
        if (activeListener != null &&
                activeListener.isReleaseOnFling(e1, e2, velocityX, velocityY)) {
            activeListener = null;
        }
        if (activeListener == null) {
            List<GestureListener> list = collectListeners();
            for (GestureListener listener : list) {
                if (listener.onFling(e1, e2, velocityX, velocityY)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onFling(e1, e2, velocityX, velocityY);
        }

    }

    private void dispatchLongPress(MotionEvent e) {
        if (SdkConfig2.isDebug()) {
            SdkUtils.log("Gesture on long press " + describeEvent(e));
        }
        if (activeListener == null) {
            List<GestureListener> list = collectListeners();
            for (GestureListener listener : list) {
                if (listener.onLongPress(e)) {
                    activeListener = listener;
                    break;
                }
            }
        } else {
            activeListener.onLongPress(e);
        }
    }

    private void dispatchUp(MotionEvent motionEvent) {
        if (SdkConfig2.isDebug()) {
            SdkUtils.log("Gesture on up " + describeEvent(motionEvent));
        }
        // The active listener receives the up alone and the gesture becomes unclaimed. Without
        // one, listeners are tried in order until one returns true.
        if (activeListener != null) {
            activeListener.onUp(motionEvent);
            activeListener = null;
        } else {
            List<GestureListener> list = collectListeners();
            for (GestureListener listener : list) {
                if (listener.onUp(motionEvent)) {
                    break;
                }
            }
        }
        // Runs whether or not anyone handled the up, so every listener learns the gesture ended.
        notifyEnd(motionEvent);
    }

    private void dispatchCancel(MotionEvent motionEvent) {
        if (SdkConfig2.isDebug()) {
            SdkUtils.log("Gesture on cancel " + describeEvent(motionEvent));
        }
        if (activeListener != null) {
            activeListener.onCancel(motionEvent);
            activeListener = null;
        } else {
            List<GestureListener> list = collectListeners();
            // Unlike up, a cancel with no active listener reaches every listener.
            for (GestureListener listener : list) {
                listener.onCancel(motionEvent);
            }
        }
        notifyEnd(motionEvent);
    }

    private void notifyEnd(MotionEvent motionEvent) {
        List<GestureListener> list = collectListeners();
        for (GestureListener listener : list) {
            listener.notifyEnd(motionEvent);
        }
        // Clearing longPressEvent also stops move forwarding until the next long press.
        recycleLongPressEvent();
    }

    private void recycleLongPressEvent() {
        if (longPressEvent != null) {
            longPressEvent.recycle();
            longPressEvent = null;
        }
    }

    // Listeners of enabled extensions, last extension first
    private List<GestureListener> collectListeners() {
        List<GestureListener> list = new ArrayList<>();
        // Walks the list from the end and builds a fresh list on each call. For example,
        // extensions [A, B, C] with B disabled give [C, A].
        int size = extensions.size();
        for (int i = size - 1; i >= 0; i--) {
            Extension e = extensions.get(i);
            if (e.isEnable()) {
                GestureListener listener = e.getGestureListener();
                if (listener != null) {
                    list.add(listener);
                }
            }
        }
        return list;
    }

    private String describeEvent(MotionEvent event) {
        // Accepts null, so logging a scroll or fling whose first event is null does not fail.
        if (event == null) {
            return "(null)";
        } else {
            return "(" + event.getX() + "," + event.getY() + ")";
        }
    }


}
