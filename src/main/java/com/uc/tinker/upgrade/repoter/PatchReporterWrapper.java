/*
 * Forwards each patch-process callback from the Tinker patch service in three steps: the inherited
 * default handling first, then a statistics event through EventReporter, and finally a call to
 * whichever PatchReporter is attached at that moment. One optional delegate is shared state. It is
 * set by attach and cleared by detach, both under the object's lock, while the callbacks read it
 * without locking. Because of this, a listener can be plugged in or removed at any time without
 * replacing the reporter installed in Tinker.
 */
package com.uc.tinker.upgrade.repoter;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class PatchReporterWrapper extends DefaultPatchReporter {

    /**
     * Holds the optional listener. It is null until attach is called and again after detach, and
     * in either case the callbacks skip forwarding.
     */
    private PatchReporter mPatchReporter = null;

    public PatchReporterWrapper(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; only one delegate is kept at a time.
     */
    public synchronized void attach(PatchReporter patchReporter) {
        mPatchReporter = patchReporter;
    }

    public synchronized void detach() {
        mPatchReporter = null;
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        // The default handling runs before the event is recorded and before the listener is
        // called, so the listener sees the state the default reporter left behind.
        super.onPatchServiceStart(intent);
        EventReporter.patch(420);
        // The field is copied once into a local so that a detach running between the null check
        // and the call cannot make this call fail with a null reference.
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchServiceStart(intent);
        }
    }

    @Override
    public void onPatchPackageCheckFail(File file, int returnCode) {
        super.onPatchPackageCheckFail(file, returnCode);
        // The raw returnCode is passed through, so the statistics can tell apart the individual
        // package check failures.
        EventReporter.patchCheckFail(returnCode);
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchPackageCheckFail(file, returnCode);
        }
    }

    @Override
    public void onPatchVersionCheckFail(File file, SharePatchInfo oldPatchInfo, String newPatchMd5) {
        super.onPatchVersionCheckFail(file, oldPatchInfo, newPatchMd5);
        EventReporter.patch(430);
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchVersionCheckFail(file, oldPatchInfo, newPatchMd5);
        }
    }

    @Override
    public void onPatchTypeExtractFail(File file, File extractTo, String filename, int fileType) {
        super.onPatchTypeExtractFail(file, extractTo, filename, fileType);
        // The fileType is reported rather than the file name, so the event distinguishes which
        // kind of patch content failed to extract.
        EventReporter.patchExtractFail(fileType);
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchTypeExtractFail(file, extractTo, filename, fileType);
        }
    }

    @Override
    public void onPatchDexOptFail(File patchFile, List<File> dexFiles, Throwable thr) {
        super.onPatchDexOptFail(patchFile, dexFiles, thr);
        EventReporter.patchDexOptFail(thr);
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchDexOptFail(patchFile, dexFiles, thr);
        }
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        super.onPatchResult(patchFile, success, cost);
        // Reports both the elapsed time and the outcome, so successful and failed runs are
        // recorded by the same event.
        EventReporter.patchResult(cost, success);
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchResult(patchFile, success, cost);
        }
    }

    @Override
    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
        super.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);
        EventReporter.patch(438);
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);
        }
    }

    @Override
    public void onPatchException(File patchFile, Throwable e) {
        super.onPatchException(patchFile, e);
        EventReporter.patchException(e);
        PatchReporter patchReporter = mPatchReporter;
        if (patchReporter != null) {
            patchReporter.onPatchException(patchFile, e);
        }
    }
}
