package com.tencent.tinker.lib.util;

import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Tinker's patch retry: the patch being applied is recorded, and a patch whose
 * applying was cut off is received again at the next load.
 */
public class UpgradePatchRetry {
    private static UpgradePatchRetry sInstance;

    private final Context mContext;
    private final File mRecordFile;
    private boolean mRetryEnable;

    private UpgradePatchRetry(Context context) {
        mContext = context;
        mRecordFile = new File(Tinker.with(context).getPatchDirectory(), "patch_retry.info");
    }

    public static synchronized UpgradePatchRetry getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradePatchRetry(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public void setRetryEnable(boolean enable) {
        mRetryEnable = enable;
    }

    public void onPatchServiceStart(String patchPath) {
        if (!mRetryEnable) {
            return;
        }
        mRecordFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mRecordFile)) {
            out.write(patchPath.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            TinkerLog.w("Tinker.UpgradePatchRetry", "record patch failed:" + e);
        }
    }

    public void onPatchServiceResult() {
        mRecordFile.delete();
    }

    public boolean onPatchRetryLoad() {
        if (!mRetryEnable || !mRecordFile.isFile()) {
            return false;
        }
        try {
            String path = new String(Files.readAllBytes(mRecordFile.toPath()), StandardCharsets.UTF_8);
            mRecordFile.delete();
            if (!new File(path).isFile()) {
                return false;
            }
            TinkerInstaller.onReceiveUpgradePatch(mContext, path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
