/*
 * Stand-in for the Taobao APM's com.taobao.monitor.view.ViewFilter.
 */
package com.taobao.monitor.view;

import android.view.View;

public interface ViewFilter {
    boolean accept(View view);

    int getLevel(View view);
}
