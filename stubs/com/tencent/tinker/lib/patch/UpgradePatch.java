package com.tencent.tinker.lib.patch;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for Tinker's upgrade patch processor. It installs the patch file as Tinker does on disk
 * (a copy under the patch directory named by its MD5, and the patch info's new version), but no
 * dex, library or resource is extracted: this host cannot load patch code.
 */
public class UpgradePatch extends AbstractPatch {

    @Override
    public boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult) {
        long start = SystemClock.elapsedRealtime();
        Tinker tinker = Tinker.with(context);
        PatchReporter reporter = tinker.getPatchReporter();
        File patchFile = new File(tempPatchPath);
        String md5 = SharePatchFileUtil.getMD5(patchFile);
        if (md5 == null) {
            if (reporter != null) {
                reporter.onPatchPackageCheckFail(patchFile, -2);
            }
            return false;
        }
        patchResult.patchVersion = md5;
        String directory = tinker.getPatchDirectory().getAbsolutePath();
        File infoFile = SharePatchFileUtil.getPatchInfoFile(directory);
        File lockFile = SharePatchFileUtil.getPatchInfoLockFile(directory);
        SharePatchInfo old = SharePatchInfo.readAndCheckPropertyWithLock(infoFile, lockFile);
        if (old != null && md5.equals(old.newVersion) && !old.isRemoveNewVersion) {
            if (reporter != null) {
                reporter.onPatchVersionCheckFail(patchFile, old, md5);
            }
            return false;
        }
        File target = new File(directory, "patch-" + md5.substring(0, 8) + File.separator + "patch-" + md5.substring(0, 8) + ".apk");
        try {
            target.getParentFile().mkdirs();
            Files.copy(patchFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            if (reporter != null) {
                reporter.onPatchException(patchFile, e);
            }
            patchResult.e = e;
            return false;
        }
        SharePatchInfo info = new SharePatchInfo(old != null ? old.oldVersion : "", md5, false);
        if (!SharePatchInfo.rewritePatchInfoFileWithLock(infoFile, info, lockFile)) {
            if (reporter != null) {
                reporter.onPatchInfoCorrupted(patchFile, info.oldVersion, info.newVersion);
            }
            return false;
        }
        if (reporter != null) {
            reporter.onPatchResult(patchFile, true, SystemClock.elapsedRealtime() - start);
        }
        return true;
    }
}
