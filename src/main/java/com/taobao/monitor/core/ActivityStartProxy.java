/*
 * Dynamic-proxy handler that forwards every call to the wrapped target object. For calls to any
 * method whose name contains "startActivity", it first records the current time in
 * ActivityTimes.lastStartActivityTime. When ApmSwitches.traceActivityStack is on, it also logs the
 * calling stack.
 */
package com.taobao.monitor.core;

import com.taobao.monitor.impl.logger.LogUtil;
import com.taobao.monitor.impl.util.TimeUtil;
import com.taobao.monitor.view.ActivityTimes;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ActivityStartProxy implements InvocationHandler {
  private final Object target;

  ActivityStartProxy(Object target) {
    this.target = target;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    if (method.getName().contains("startActivity")) {
      ActivityTimes.lastStartActivityTime =
          TimeUtil.currentTimeMillis();
      if (ApmSwitches.traceActivityStack) {
        dumpStackTrace();
      }
    }
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so the caller sees the target's own exception, just as it
      // would without the proxy.
      throw e.getTargetException();
    }
  }

  /**
   * The first frame recorded is this method itself. Frames are joined with a tab prefix and no
   * newline between them, and the log line is tagged with the current thread's name.
   */
  private void dumpStackTrace() {
    try {
      Throwable throwable = new Throwable();
      Thread thread = Thread.currentThread();
      StringBuilder stringBuilder = new StringBuilder();
      for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
        stringBuilder.append("\tat " + stackTraceElement);
      }
      LogUtil.log("ActivityManagerProxy", thread.getName(), stringBuilder.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
