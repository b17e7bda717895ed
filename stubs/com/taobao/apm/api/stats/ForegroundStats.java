/*
 * Stand-in for the Taobao APM API's com.taobao.apm.api.stats.ForegroundStats.
 */
package com.taobao.apm.api.stats;

public class ForegroundStats {

    private volatile boolean inBackground;
    private volatile boolean fullInBackground;

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setFullInBackground(boolean fullInBackground) {
        this.fullInBackground = fullInBackground;
    }
}
