package com.tencent.tinker.loader;

import android.content.Intent;
import android.os.SystemClock;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;

/**
 * Stand-in for Tinker's patch loader. This host cannot load patch code, so the result intent
 * always says that loading is disabled; installed patches stay on disk.
 */
public class TinkerLoader {
    public static final int ERROR_LOAD_DISABLE = -1;

    public Intent tryLoad(TinkerApplication app) {
        long start = SystemClock.elapsedRealtime();
        Intent intent = new Intent();
        intent.putExtra(ShareIntentUtil.INTENT_RETURN_CODE, ERROR_LOAD_DISABLE);
        intent.putExtra(ShareIntentUtil.INTENT_PATCH_COST_TIME, SystemClock.elapsedRealtime() - start);
        return intent;
    }
}
