package com.tencent.tinker.loader.shareutil;

import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for Tinker's result-intent accessors.
 */
public class ShareIntentUtil {
    public static final String INTENT_RETURN_CODE = "intent_return_code";
    public static final String INTENT_PATCH_COST_TIME = "intent_patch_cost_time";
    public static final String INTENT_PATCH_PACKAGE_CONFIG = "intent_patch_package_config";
    public static final int NO_RETURN_CODE = -10000;

    public static int getIntentReturnCode(Intent intent) {
        return intent == null ? NO_RETURN_CODE : intent.getIntExtra(INTENT_RETURN_CODE, NO_RETURN_CODE);
    }

    public static long getIntentPatchCostTime(Intent intent) {
        return intent == null ? 0 : intent.getLongExtra(INTENT_PATCH_COST_TIME, 0);
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getIntentPackageConfig(Intent intent) {
        return intent == null ? null : (HashMap<String, String>) intent.getSerializableExtra(INTENT_PATCH_PACKAGE_CONFIG);
    }
}
