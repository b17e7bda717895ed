/*
 * Stand-in for the Taobao APM's com.taobao.monitor.activity.tracking.ProcedureListener.
 */
package com.taobao.monitor.activity.tracking;

import com.taobao.monitor.procedure.Procedure;

public interface ProcedureListener {
    void onProcedureStarted(Procedure procedure);

    void onProcedureStopped(Procedure procedure);

    void onProcedureFinished(Procedure procedure);
}
