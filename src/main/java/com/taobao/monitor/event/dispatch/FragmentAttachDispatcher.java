/*
 * Passes fragment-attach notifications on to registered FragmentAttachListeners. Being a listener
 * itself, it can be registered as a single listener and still reach many.
 */
package com.taobao.monitor.event.dispatch;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class FragmentAttachDispatcher extends ListenerDispatcher<FragmentAttachListener> implements FragmentAttachListener {

    /**
     * A shared instance created when the class loads; code that posts or subscribes should use it
     * so that both sides meet on the same listener list.
     */
    public static final FragmentAttachDispatcher INSTANCE = new FragmentAttachDispatcher();

    @Override
    public void onFragmentAttached(final Activity activity, final Fragment fragment, final String tag, final long timestamp) {

        dispatch(new ListenerCall<FragmentAttachListener>() {
            @Override
            public void call(FragmentAttachListener fragmentAttachListener) {
                fragmentAttachListener.onFragmentAttached(activity,fragment,tag,timestamp);
            }
        });

    }
}
