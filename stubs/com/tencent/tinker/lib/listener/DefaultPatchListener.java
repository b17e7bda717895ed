package com.tencent.tinker.lib.listener;

import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

/**
 * Stand-in for Tinker's default patch listener: checks the patch file, then applies it on a
 * background thread (Tinker would use its patch service process), or reports why it was refused.
 */
public class DefaultPatchListener implements PatchListener {
    public static final int ERROR_PATCH_OK = 0;
    public static final int ERROR_PATCH_DISABLE = -1;
    public static final int ERROR_PATCH_NOTEXIST = -2;
    public static final int ERROR_PATCH_RUNNING = -3;

    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    @Override
    public int onPatchReceived(String path) {
        File patchFile = new File(path);
        int returnCode = patchCheck(path, SharePatchFileUtil.getMD5(patchFile));
        Tinker tinker = Tinker.with(context);
        if (returnCode == ERROR_PATCH_OK) {
            tinker.runPatch(path);
        } else if (tinker.getLoadReporter() != null) {
            tinker.getLoadReporter().onLoadPatchListenerReceiveFail(patchFile, returnCode);
        }
        return returnCode;
    }

    protected int patchCheck(String path, String patchMd5) {
        Tinker tinker = Tinker.with(context);
        if (!tinker.isTinkerEnabled()) {
            return ERROR_PATCH_DISABLE;
        }
        if (patchMd5 == null || !new File(path).isFile()) {
            return ERROR_PATCH_NOTEXIST;
        }
        if (tinker.isPatchRunning()) {
            return ERROR_PATCH_RUNNING;
        }
        return ERROR_PATCH_OK;
    }
}
