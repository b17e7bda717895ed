/*
 * Holds process-wide static flags. enabled starts true, while open and init start false.
 */
package com.taobao.monitor.adapter.config;

public class AdapterConfig {

  public static boolean enabled = true;
  public static boolean open;
  public static boolean init;

}
