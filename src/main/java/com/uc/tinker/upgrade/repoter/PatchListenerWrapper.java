/*
 * Extends DefaultPatchListener to report received patches and to add two checks after the default
 * patch check: free space and memory through Utils.checkForPatchRecover, then a per-patch retry
 * count read from shared preferences. A patch that passes all checks is reported as
 * PATCH_TRY_CHECK_OK.
 */
package com.uc.tinker.upgrade.repoter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.uc.tinker.upgrade.util.Utils;

import java.io.File;

public class PatchListenerWrapper extends DefaultPatchListener {
    private static final String TAG = "Tinker." + PatchListenerWrapper.class.getSimpleName();

    /**
     * When set, onPatchReceived hands the whole decision to it instead of the default handling.
     */
    private PatchListener mPatchListener;

    /**
     * Per-app memory class from ActivityManager, in megabytes, read once at construction.
     */
    private final int maxMemory;
    /**
     * 60 * 1024 * 1024 = 62,914,560 bytes, passed to Utils.checkForPatchRecover as the space
     * minimum.
     */
    protected static final long NEW_PATCH_RESTRICTION_SPACE_SIZE_MIN = 60 * 1024 *1024L;

    public void attach(PatchListener patchListener) {
        mPatchListener = patchListener;
    }


    public void detach() {
        mPatchListener = null;
    }

    public PatchListenerWrapper(Context context) {
        super(context);
        maxMemory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        TinkerLog.i(TAG, "application maxMemory:" + maxMemory);
    }

    @Override
    public int onPatchReceived(String path) {
        EventReporter.patch(EventReporter.PATCH_RECEIVED);
        PatchListener patchListener = mPatchListener;
        if (patchListener == null) {
            return super.onPatchReceived(path);
        }
        return patchListener.onPatchReceived(path);
    }

    @Override
    protected int patchCheck(String path, String patchMd5) {
        File patchFile = new File(path);
        int maxRetryCount = 3;
        TinkerLog.i(TAG, "receive a patch file: %s, file size:%d", path,
                SharePatchFileUtil.getFileOrDirectorySize(patchFile));
        // Later checks run only while the code is still 0, so the first failing check decides the
        // returned code.
        int returnCode = super.patchCheck(path, patchMd5);
        if (returnCode == 0) {
            returnCode = Utils.checkForPatchRecover(NEW_PATCH_RESTRICTION_SPACE_SIZE_MIN, maxMemory);
            if (returnCode == 0) {
                SharedPreferences settingShare = context.getSharedPreferences("tinker_share_config", 0x4);
                // Keyed by the patch MD5 with a default of 0 for an unseen patch, so a patch stops
                // passing once its stored count reaches 3; -23 is the code patchReceiveFailed maps
                // to 409.
                int retryCount = settingShare.getInt(patchMd5, 0);
                if (retryCount >= maxRetryCount) {
                    // crash limit reached for this patch
                    returnCode = -23;
                }
            }
        }
        if (returnCode == 0) {
            EventReporter.patch(EventReporter.PATCH_TRY_CHECK_OK);
        }
        return returnCode;
    }
}
