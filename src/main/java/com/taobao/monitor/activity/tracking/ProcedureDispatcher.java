/*
 * A process-wide relay that passes procedure start, stop and finish events to one replaceable
 * ProcedureListener. Until setDelegate is called, the events go to a listener that does nothing.
 */
package com.taobao.monitor.activity.tracking;

import com.taobao.monitor.procedure.Procedure;

public class ProcedureDispatcher implements ProcedureListener {
  /**
   * Starts as the no-op listener, so events that arrive before setDelegate are dropped instead of
   * failing.
   */
  private ProcedureListener delegate = new NoopProcedureListener();

  private ProcedureDispatcher() {
  }

  /**
   * Holder-class idiom: the JVM creates INSTANCE once, on the first getInstance call, under
   * class-initialization locking.
   */
  private static class SingletonHolder {
    static final ProcedureDispatcher INSTANCE = new ProcedureDispatcher();
  }

  public static ProcedureDispatcher getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Returns this for chaining. The delegate must be non-null, because each event method calls it
   * without a check.
   */
  public ProcedureDispatcher setDelegate(ProcedureListener delegate) {
    this.delegate = delegate;
    return this;
  }

  @Override
  public void onProcedureStarted(Procedure procedure) {
    delegate.onProcedureStarted(procedure);
  }

  @Override
  public void onProcedureStopped(Procedure procedure) {
    delegate.onProcedureStopped(procedure);
  }

  @Override
  public void onProcedureFinished(Procedure procedure) {
    delegate.onProcedureFinished(procedure);
  }

  private static class NoopProcedureListener implements ProcedureListener {

    @Override
    public void onProcedureStarted(Procedure procedure) {
    }

    @Override
    public void onProcedureStopped(Procedure procedure) {
    }

    @Override
    public void onProcedureFinished(Procedure procedure) {
    }

  }


}
