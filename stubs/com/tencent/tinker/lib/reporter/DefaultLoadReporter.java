package com.tencent.tinker.lib.reporter;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

/**
 * Stand-in for Tinker's default load reporter: logs each event.
 */
public class DefaultLoadReporter implements LoadReporter {
    private static final String TAG = "Tinker.DefaultLoadReporter";
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        TinkerLog.i(TAG, "patch loadReporter onLoadPatchListenerReceiveFail: patch receive fail: %s, code: %d",
                patchFile.getAbsolutePath(), errorCode);
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectoryFile,
                                          String currentPatchName) {
        TinkerLog.i(TAG, "patch version change from %s to %s", oldVersion, newVersion);
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
        TinkerLog.i(TAG, "patch loadReporter onLoadInterpret: type: %d, throwable: %s", type, e);
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        TinkerLog.i(TAG, "patch loadReporter onLoadResult: patch load result, path:%s, code: %d, cost: %dms",
                patchDirectory.getAbsolutePath(), loadCode, cost);
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
        TinkerLog.printErrStackTrace(TAG, e, "patch loadReporter onLoadException: code: %d", errorCode);
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        TinkerLog.i(TAG, "patch loadReporter onLoadFileNotFound: %s, type: %d", file, fileType);
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {
        TinkerLog.i(TAG, "patch loadReporter onLoadFileMd5Mismatch: %s, type: %d", file, fileType);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        TinkerLog.i(TAG, "patch info corrupted, old: %s, new: %s", oldVersion, newVersion);
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        TinkerLog.i(TAG, "patch package check fail: %s, code: %d", patchFile, errorCode);
    }

    public void checkAndCleanPatch() {
        TinkerLog.i(TAG, "checkAndCleanPatch");
    }

    public boolean retryPatch() {
        return false;
    }
}
