/*
 * Stand-in for the Taobao APM's com.taobao.monitor.procedure.fragment.FragmentLifecycleCallback:
 * the fragment steps a tracker hears.
 */
package com.taobao.monitor.procedure.fragment;

import androidx.fragment.app.Fragment;

public class FragmentLifecycleCallback {

    public interface FragmentLifecycleListener {
        void onFragmentPreAttached(Fragment fragment);

        void onFragmentAttached(Fragment fragment);

        void onFragmentPreCreated(Fragment fragment);

        void onFragmentCreated(Fragment fragment);

        void onFragmentPreActivityCreated(Fragment fragment);

        void onFragmentActivityCreated(Fragment fragment);

        void onFragmentPreViewCreated(Fragment fragment);

        void onFragmentViewCreated(Fragment fragment);

        void onFragmentPreStarted(Fragment fragment);

        void onFragmentViewDestroyed(Fragment fragment);

        void onFragmentPreResumed(Fragment fragment);

        void onFragmentStarted(Fragment fragment);

        void onFragmentResumed(Fragment fragment);

        void onFragmentPaused(Fragment fragment);
    }
}
