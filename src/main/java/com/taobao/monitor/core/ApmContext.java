/*
 * Lazily created singleton that holds shared monitor state: the Android Context, a namespace
 * string and a Handler. setContext must be called before any code, such as FileStorage, reads
 * getContext. Otherwise that code gets null.
 */
package com.taobao.monitor.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class ApmContext {

  private Context context;

  private String namespace;

  private Handler handler;

  private ApmContext() {

  }

  public static ApmContext getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public Context getContext() {
    return context;
  }

  public ApmContext setContext(Context context) {
    this.context = context;
    return this;
  }

  public ApmContext setNamespace(String namespace) {
    this.namespace = namespace;
    return this;
  }

  public String getNamespace() {
    return this.namespace;
  }

  /**
   * On the first call, starts a background thread named "APM-Monitor-Biz" and binds a Handler to
   * its looper. Later calls return the same Handler, or one supplied earlier through setHandler.
   */
  public Handler ensureHandler() {
    if (handler == null) {
      HandlerThread handlerThread = new HandlerThread("APM-Monitor-Biz");
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());
    }
    return handler;

  }

  /**
   * Unlike ensureHandler, this returns null until a Handler has been created or set.
   */
  public Handler getHandler() {
    return handler;
  }

  public void setHandler(final Handler handler) {
    this.handler = handler;
  }

  private static class InstanceHolder {
    static final ApmContext INSTANCE = new ApmContext();
  }
}
