/*
 * Stand-in for the Taobao APM's com.taobao.monitor.view.ActivityTimes: when an activity start was
 * last asked for, and the page classes seen.
 */
package com.taobao.monitor.view;

import java.util.ArrayList;
import java.util.List;

public class ActivityTimes {

    public static final ActivityTimes INSTANCE = new ActivityTimes();

    public static volatile long lastStartActivityTime;

    private final List<String> classNames = new ArrayList<>();

    public synchronized void addClassName(String name) {
        classNames.add(name);
        if (classNames.size() > 50) {
            classNames.remove(0);
        }
    }
}
