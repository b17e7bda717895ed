/*
 * Stand-in for the Taobao APM API's com.taobao.apm.api.stats.FrameStats (no member is called).
 */
package com.taobao.apm.api.stats;

public class FrameStats {
}
