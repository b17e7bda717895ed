/*
 * Global mutable feature switches with their defaults. Debug, FPS, CPU and startup are on, while
 * trace, upload, memory, network, launch, timeline and activity-stack tracing are off.
 */
package com.taobao.monitor.core;

public class ApmSwitches {

  public static boolean enableDebug = true;

  public static boolean enableTrace = false;

  public static boolean enableUpload = false;

  public static boolean enableMemory = false;

  public static boolean enableFps = true;

  public static boolean enableCpu = true;

  public static boolean enableStartup = true;

  public static boolean enableNetwork = false;

  public static boolean enableLaunch = false;

  /**enable track activity stack*/
  public static boolean traceActivityStack = false;

  public static boolean enableTimeline = false;

}
