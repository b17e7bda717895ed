/*
 * Passes input events on to registered InputEventListeners. Key events and motion events each get
 * their own dispatch method, which wraps the activity, the event object and a timestamp in a
 * ListenerCall for the inherited dispatch.
 */
package com.taobao.monitor.event.dispatch;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class InputEventDispatcher extends ListenerDispatcher<InputEventDispatcher.InputEventListener> {
    
    /**
     * The KeyEvent reference is passed as-is, so listeners share one instance.
     */
    public void dispatchKeyEvent(final Activity activity, final KeyEvent event, final long timestamp) {
        dispatch(new ListenerCall<InputEventListener>() {
            @Override
            public void call(InputEventListener inputEventListener) {
                inputEventListener.onKeyEvent(activity, event, timestamp);
            }
        });
    }

    /**
     * Passes the MotionEvent reference on unchanged; every listener sees the same event object.
     */
    public void dispatchMotionEvent(final Activity activity, final MotionEvent event, final long timestamp) {
        dispatch(new ListenerCall<InputEventListener>() {
            @Override
            public void call(InputEventListener inputEventListener) {
                inputEventListener.onMotionEvent(activity, event, timestamp);
            }
        });

    }

    public interface InputEventListener {

        void onKeyEvent(Activity activity, KeyEvent event, long timestamp);

        void onMotionEvent(Activity activity, MotionEvent event, long timestamp);

    }

}
