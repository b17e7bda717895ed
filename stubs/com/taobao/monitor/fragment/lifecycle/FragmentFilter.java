/*
 * Stand-in for the Taobao APM's com.taobao.monitor.fragment.lifecycle.FragmentFilter.
 */
package com.taobao.monitor.fragment.lifecycle;

import androidx.fragment.app.Fragment;

public interface FragmentFilter {
    boolean accept(Fragment fragment);
}
