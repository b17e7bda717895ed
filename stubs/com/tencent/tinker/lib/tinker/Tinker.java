package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

/**
 * Stand-in for Tinker's process-wide instance: holds what TinkerInstaller.install was given and
 * applies received patches on a background thread. No patch is ever loaded in this host.
 */
public class Tinker {
    private static final String TAG = "Tinker.Tinker";
    private static Tinker sInstance;

    private final Context context;
    private final File patchDirectory;
    private LoadReporter loadReporter;
    private PatchReporter patchReporter;
    private PatchListener patchListener;
    private Class<? extends AbstractResultService> resultServiceClass;
    private AbstractPatch upgradePatch;
    private boolean installed;
    private volatile boolean patchRunning;

    private Tinker(Context context) {
        this.context = context;
        patchDirectory = new File(context.getFilesDir(), "tinker");
    }

    public static synchronized Tinker with(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new Tinker(app != null ? app : context);
        }
        return sInstance;
    }

    void install(LoadReporter loadReporter, PatchReporter patchReporter, PatchListener listener,
                 Class<? extends AbstractResultService> resultServiceClass, AbstractPatch upgradePatch) {
        this.loadReporter = loadReporter;
        this.patchReporter = patchReporter;
        this.patchListener = listener;
        this.resultServiceClass = resultServiceClass;
        this.upgradePatch = upgradePatch;
        installed = true;
    }

    public boolean isTinkerInstalled() {
        return installed;
    }

    public boolean isTinkerEnabled() {
        return installed;
    }

    public boolean isTinkerLoaded() {
        return false;
    }

    public boolean isEnabledForNativeLib() {
        return installed;
    }

    public TinkerLoadResult getTinkerLoadResultIfPresent() {
        return null;
    }

    public File getPatchDirectory() {
        return patchDirectory;
    }

    public LoadReporter getLoadReporter() {
        return loadReporter;
    }

    public PatchReporter getPatchReporter() {
        return patchReporter;
    }

    public PatchListener getPatchListener() {
        return patchListener;
    }

    public boolean isPatchRunning() {
        return patchRunning;
    }

    /**
     * Applies the patch on a background thread, then hands the result to the result service.
     */
    public void runPatch(final String path) {
        patchRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                PatchResult result = new PatchResult();
                result.rawPatchFilePath = path;
                UpgradePatchRetry.getInstance(context).onPatchServiceStart(path);
                try {
                    if (patchReporter != null) {
                        patchReporter.onPatchServiceStart(new Intent());
                    }
                    result.isSuccess = upgradePatch != null && upgradePatch.tryPatch(context, path, result);
                } catch (Throwable t) {
                    TinkerLog.printErrStackTrace(TAG, t, "tryPatch failed");
                    result.e = t;
                    if (patchReporter != null) {
                        patchReporter.onPatchException(new File(path), t);
                    }
                } finally {
                    patchRunning = false;
                    UpgradePatchRetry.getInstance(context).onPatchServiceResult();
                }
                result.costTime = SystemClock.elapsedRealtime() - start;
                if (resultServiceClass != null) {
                    AbstractResultService.runResultService(context, result, resultServiceClass.getName());
                }
            }
        }, "tinker-patch").start();
    }
}
