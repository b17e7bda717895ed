/*
 * Stand-in for Qigsaw's split report types (the Qigsaw library is not served): a split that
 * failed, with its error code and cause. Only the members the app's reporters read.
 */
package com.iqiyi.android.qigsaw.core.splitreport;

public class SplitInstallError extends SplitBriefInfo {

    public final int errorCode;
    public final Throwable cause;

    public SplitInstallError(SplitBriefInfo info, int errorCode, Throwable cause) {
        super(info.splitName, info.version, info.builtIn, info.masterApkMd5, info.getTimeCost(), info.getInstallFlag());
        this.errorCode = errorCode;
        this.cause = cause;
    }
}
