/*
 * Stand-in for Qigsaw's split report types (the Qigsaw library is not served): what a report says
 * of one split. Only the members the app's reporters read.
 */
package com.iqiyi.android.qigsaw.core.splitreport;

public class SplitBriefInfo {

    public final String splitName;
    public final String version;
    public final boolean builtIn;
    public final String masterApkMd5;
    private final long timeCost;
    private final int installFlag;

    public SplitBriefInfo(String splitName, String version, boolean builtIn, String masterApkMd5,
                          long timeCost, int installFlag) {
        this.splitName = splitName;
        this.version = version;
        this.builtIn = builtIn;
        this.masterApkMd5 = masterApkMd5;
        this.timeCost = timeCost;
        this.installFlag = installFlag;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public int getInstallFlag() {
        return installFlag;
    }

    public String getBenchmark() {
        return splitName + "@" + version;
    }

    @Override
    public String toString() {
        return getBenchmark();
    }
}
