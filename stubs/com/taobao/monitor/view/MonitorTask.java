/*
 * Stand-in for the Taobao APM's com.taobao.monitor.view.MonitorTask.
 */
package com.taobao.monitor.view;

public interface MonitorTask {
    void execute();

    void stop();
}
