/*
 * Extends DefaultLoadReporter so that each load callback first runs the default handling, then
 * sends the matching EventReporter event, then forwards the same arguments to an optionally
 * attached LoadReporter. The delegate is swapped through synchronized attach and detach, and each
 * callback reads it once into a local. onLoadResult also queues a one-shot idle task on the
 * calling thread's Looper that reports a retried load.
 */
package com.uc.tinker.upgrade.repoter;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

public class LoadReporterWrapper extends DefaultLoadReporter {
    /**
     * Null until attach and after detach; callbacks then do only the default and stat work.
     */
    private LoadReporter mLoadReporter;

    public LoadReporterWrapper(Context context) {
        super(context);
        mLoadReporter = null;
    }

    /**
     * Replaces any earlier delegate, so at most one LoadReporter receives forwarded callbacks.
     */
    public synchronized void attach(LoadReporter loadReporter) {
        mLoadReporter = loadReporter;
    }

    public synchronized void detach() {
        mLoadReporter = null;
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        EventReporter.patchReceiveFailed(errorCode);
        // Read once so the null check and the call use the same reference even if detach runs
        // between them.
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        }
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String name) {
        // No event exists for a version change, so this callback only runs the default handling
        // and forwards.
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, name);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, name);
        }
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
        super.onLoadInterpret(type, e);
        EventReporter.loadInterpretReport(type, e);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadInterpret(type, e);
        }
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
        EventReporter.loadFileNotFound(fileType);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadFileNotFound(file, fileType, isDirectory);
        }
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {
        super.onLoadFileMd5Mismatch(file, fileType);
        EventReporter.loadFileMisMatch(fileType);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadFileMd5Mismatch(file, fileType);
        }
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
        EventReporter.load(EventReporter.LOAD_PATCH_INFO_FILE_CORRUPTED);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
        }
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        super.onLoadResult(patchDirectory, loadCode, cost);
        // Only a load code of 0 is reported here, with its cost bucket; other codes are just
        // forwarded.
        if (loadCode == 0) {
            EventReporter.loadSuccess(cost);
        }
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Uses the inherited context; a true result is reported as LOAD_WITH_RETRY.
                boolean onAttached = UpgradePatchRetry.getInstance(context).onPatchRetryLoad();
                if (onAttached) {
                    EventReporter.load(EventReporter.LOAD_WITH_RETRY);
                }
                // Returning false removes the handler after its first run, so each onLoadResult
                // call reports at most one retry.
                return false;
            }
        };
        // Queued on the calling thread's MessageQueue, so that thread must have a Looper; the task
        // runs once the queue goes idle, after this method has returned.
        Looper.myQueue().addIdleHandler(idleHandler);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadResult(patchDirectory, loadCode, cost);
        }
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
        super.onLoadException(e, errorCode);
        EventReporter.loadException(e, errorCode);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadException(e, errorCode);
        }
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        super.onLoadPackageCheckFail(patchFile, errorCode);
        EventReporter.loadPackageCheckFail(errorCode);
        LoadReporter loadReporter = mLoadReporter;
        if (loadReporter != null) {
            loadReporter.onLoadPackageCheckFail(patchFile, errorCode);
        }

    }

    /**
     * Both overrides pass straight through to the default behaviour, without events or forwarding.
     */
    @Override
    public void checkAndCleanPatch() {
        super.checkAndCleanPatch();
    }

    @Override
    public boolean retryPatch() {
        return super.retryPatch();
    }
}
