/*
 * Stand-in for the Taobao APM's com.taobao.monitor.procedure.Procedure: a named, timed step.
 */
package com.taobao.monitor.procedure;

public interface Procedure {
    String topic();
}
