/*
 * Passes fragment lifecycle events on to registered FragmentLifecycleListeners. It has one
 * dispatch method per callback, fourteen in all. Each wraps its fragment and timestamp in an
 * anonymous ListenerCall and hands it to the inherited dispatch. Attach, create and create-view
 * each come in two forms, a Pre form and a plain form. A listener therefore receives two
 * timestamps for each of these stages and can take their difference. For example, a pre-created
 * event at 100 and a created event at 130 give a span of 30 in the caller's time unit. This class
 * does not compare, order or check these timestamps.
 */
package com.taobao.monitor.event.dispatch;

import androidx.fragment.app.Fragment;

public class FragmentLifecycleDispatcher extends ListenerDispatcher<FragmentLifecycleDispatcher.FragmentLifecycleListener> {


    /**
     * Pre form of the attach stage; it pairs with dispatchFragmentAttached and calls a different
     * listener method.
     */
    public void dispatchFragmentPreAttached(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentPreAttached(fragment,timestamp);
            }
        });
    }

    /**
     * Plain form of the attach stage; its timestamp is the closing point for the span that starts
     * at the Pre event.
     */
    public void dispatchFragmentAttached(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentAttached(fragment,timestamp);
            }
        });
    }

    /**
     * Pre form of the create stage; it pairs with dispatchFragmentCreated.
     */
    public void dispatchFragmentPreCreated(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentPreCreated(fragment,timestamp);
            }
        });
    }

    /**
     * Plain form of the create stage.
     */
    public void dispatchFragmentCreated(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentCreated(fragment,timestamp);
            }
        });
    }


    /**
     * Pre form of the create-view stage; it pairs with dispatchFragmentCreateView and not with
     * dispatchFragmentViewCreated.
     */
    public void dispatchFragmentPreCreateView(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentPreCreateView(fragment,timestamp);
            }
        });
    }

    /**
     * Plain form of the create-view stage; dispatchFragmentViewCreated is separate from it and
     * reaches a different callback.
     */
    public void dispatchFragmentCreateView(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentCreateView(fragment,timestamp);
            }
        });
    }

    /**
     * Has no Pre form, so listeners get only a single timestamp for it.
     */
    public void dispatchFragmentViewCreated(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentViewCreated(fragment,timestamp);
            }
        });
    }


    /**
     * Reports that the host activity has been created; the fragment is passed, but not the
     * activity.
     */
    public void dispatchFragmentActivityCreated(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentActivityCreated(fragment,timestamp);
            }
        });
    }

    /**
     * Goes only to onFragmentStarted; the dispatcher keeps no record of which fragments are
     * started.
     */
    public void dispatchFragmentStarted(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentStarted(fragment,timestamp);
            }
        });
    }

    /**
     * Forwards the resumed event with the caller's timestamp.
     */
    public void dispatchFragmentResumed(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentResumed(fragment,timestamp);
            }
        });
    }

    /**
     * Forwards the paused event; no pause duration is worked out here.
     */
    public void dispatchFragmentPaused(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentPaused(fragment,timestamp);
            }
        });
    }


    /**
     * Forwards the stopped event with its timestamp unchanged.
     */
    public void dispatchFragmentStopped(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentStopped(fragment,timestamp);
            }
        });
    }

    /**
     * Covers the view being torn down; it is separate from dispatchFragmentDestroyed, which covers
     * the fragment itself.
     */
    public void dispatchFragmentDestroyView(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentDestroyView(fragment,timestamp);
            }
        });
    }

    /**
     * The last of the fourteen events; nothing here releases listeners or per-fragment state.
     */
    public void dispatchFragmentDestroyed(final Fragment fragment, final long timestamp) {
        dispatch(new ListenerCall<FragmentLifecycleListener>() {
            @Override
            public void call(FragmentLifecycleListener fragmentLifecycleListener) {
                fragmentLifecycleListener.onFragmentDestroyed(fragment,timestamp);
            }
        });
    }



    /**
     * A listener that implements this must provide all fourteen callbacks, including the Pre
     * forms, even if it ignores them.
     */
    public interface FragmentLifecycleListener {

            void onFragmentPreAttached(Fragment fragment, long timestamp);

            void onFragmentAttached(Fragment fragment, long timestamp);

            void onFragmentPreCreated(Fragment fragment, long timestamp);

            void onFragmentCreated(Fragment fragment, long timestamp);

            void onFragmentPreCreateView(Fragment fragment, long timestamp);

            void onFragmentCreateView(Fragment fragment, long timestamp);

            void onFragmentViewCreated(Fragment fragment, long timestamp);

            void onFragmentActivityCreated(Fragment fragment, long timestamp);

            void onFragmentStarted(Fragment fragment, long timestamp);

            void onFragmentResumed(Fragment fragment, long timestamp);

            void onFragmentPaused(Fragment fragment, long timestamp);

            void onFragmentStopped(Fragment fragment, long timestamp);

            void onFragmentDestroyView(Fragment fragment, long timestamp);

            void onFragmentDestroyed(Fragment fragment, long timestamp);


    }

}
