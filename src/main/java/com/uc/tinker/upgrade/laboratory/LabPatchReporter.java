/*
 * Keeps the latest Tinker patch failure as an error code and message for DeployLaboratory.
 * DeployLaboratory attaches an instance before tryPatch, then reads errno, errMsg and toString
 * after a failed run. Each failure callback overwrites both fields, so only the last failure
 * survives. The start, result and exception callbacks record nothing.
 */
package com.uc.tinker.upgrade.laboratory;

import android.content.Intent;

import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

class LabPatchReporter implements PatchReporter {

    public static final String TAG = "Tinker." + LabPatchReporter.class.getSimpleName();
    /**
     * One code per recording callback, from -101 to -105, all distinct from the -100 default.
     */
    public static final int PKG_CHECK_FAIL = -101;
    public static final int PATCH_VER_CHECK_FAIL = -102;
    public static final int PATCH_TYPE_EXTRACT_FAIL = -103;
    public static final int PATCH_DEX_OPT_FAIL = -104;
    public static final int PATCH_INFO_CORRUPTED = -105;
    /**
     * Means that no failure callback ran; it is not final, so changing it affects every instance
     * created afterwards.
     */
    public static int ERRNO_UNDEFINE = -100;

    /**
     * Package-private so DeployLaboratory can read it directly after patching.
     */
    int errno = ERRNO_UNDEFINE;
    String errMsg = "unknown";

    @Override
    public void onPatchServiceStart(Intent intent) {

    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {

    }

    @Override
    public void onPatchPackageCheckFail(File file, int errorCode) {
        errno = PKG_CHECK_FAIL;
        errMsg = "onPatchPackageCheckFail, patchFile=" + file.getAbsolutePath() + ", errorCode:" + errorCode;
    }

    @Override
    public void onPatchVersionCheckFail(File file, SharePatchInfo oldPatchInfo, String patchFileVersion) {
        errno = PATCH_VER_CHECK_FAIL;
        errMsg = "onPatchVersionCheckFail, patchVersion:" + patchFileVersion;
    }

    @Override
    public void onPatchTypeExtractFail(File file, File targetFile, String filename, int fileType) {
        errno = PATCH_TYPE_EXTRACT_FAIL;
        errMsg = "onPatchTypeExtractFail, extractTo:" + targetFile.getAbsolutePath() + ", filename:" + filename + ", fileType:" + fileType;
    }

    @Override
    public void onPatchDexOptFail(File file, List<File> list, Throwable throwable) {
        errno = PATCH_DEX_OPT_FAIL;
        errMsg = "onPatchDexOptFail, exception:" + throwable.toString();
    }

    /**
     * Records nothing, so a failure reported only here leaves errno at -100 and errMsg as
     * "unknown".
     */
    @Override
    public void onPatchException(File file, Throwable throwable) {

    }

    @Override
    public void onPatchInfoCorrupted(File file, String s, String s1) {
        errno = PATCH_INFO_CORRUPTED;
        errMsg = "onPatchInfoCorrupted, oldVersion:" + s + ", newVersion:" + s1;
    }

    /**
     * Used in DeployLaboratory's log line when patching from the asset fails.
     */
    @Override
    public String toString() {
        return "LabPatchReporter{" +
                "errno=" + errno +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
