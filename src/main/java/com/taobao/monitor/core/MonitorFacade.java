/*
 * Stateless singleton. createTrace is static and only looks up, by name, the ListenerManager
 * returned by ProxyRegistry.getProxy.
 */
package com.taobao.monitor.core;

import com.taobao.monitor.event.dispatch.ListenerManager;
import com.taobao.monitor.event.dispatch.ProxyRegistry;

public class MonitorFacade {

  private MonitorFacade() {
  }

  public static MonitorFacade getInstance(){
    return InstanceHolder.INSTANCE;
  }

  public static ListenerManager createTrace(String name) {
    return ProxyRegistry.getProxy(name);
  }


  private static class InstanceHolder {
    private final static MonitorFacade INSTANCE = new MonitorFacade();
  }
}
