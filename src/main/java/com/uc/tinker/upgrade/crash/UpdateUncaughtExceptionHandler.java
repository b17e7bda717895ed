package com.uc.tinker.upgrade.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.uc.tinker.upgrade.TinkerManager;

import java.io.File;

/**
 * 补丁保护：加载了补丁后启动不久就崩溃，按补丁版本计数（PatchListenerWrapper 读同一计数），
 * 连续达到 MAX_QUICK_CRASH_COUNT 次就清除补丁。之后交给原来的处理器。
 */
public class UpdateUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "Tinker.UpdateUncaughtExceptionHandler";
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;
    private static final int MAX_QUICK_CRASH_COUNT = 3;
    private static final String SHARE_CONFIG = "tinker_share_config";

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public UpdateUncaughtExceptionHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.e(TAG, "uncaughtException:" + ex);
        try {
            tinkerFastCrashProtect();
        } catch (Throwable t) {
            TinkerLog.printErrStackTrace(TAG, t, "fast crash protect fail");
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void tinkerFastCrashProtect() {
        ApplicationLike applicationLike = TinkerManager.getInstance().getApplicationLike();
        Context context = applicationLike.getApplication();
        if (!Tinker.with(context).isTinkerLoaded()) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime();
        if (elapsed >= QUICK_CRASH_ELAPSE) {
            return;
        }
        String patchDirectory = Tinker.with(context).getPatchDirectory().getAbsolutePath();
        File infoFile = SharePatchFileUtil.getPatchInfoFile(patchDirectory);
        File lockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDirectory);
        SharePatchInfo info = SharePatchInfo.readAndCheckPropertyWithLock(infoFile, lockFile);
        if (info == null || info.newVersion == null || info.newVersion.isEmpty()) {
            return;
        }
        SharedPreferences share = context.getSharedPreferences(SHARE_CONFIG, Context.MODE_MULTI_PROCESS);
        int count = share.getInt(info.newVersion, 0) + 1;
        if (count >= MAX_QUICK_CRASH_COUNT) {
            TinkerLog.e(TAG, "quick crash %d times, clean patch %s", count, info.newVersion);
            TinkerApplicationHelper.cleanPatch(applicationLike);
        }
        share.edit().putInt(info.newVersion, count).commit();
    }
}
