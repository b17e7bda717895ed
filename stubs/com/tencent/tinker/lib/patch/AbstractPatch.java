package com.tencent.tinker.lib.patch;

import android.content.Context;

import com.tencent.tinker.lib.service.PatchResult;

/**
 * Stand-in for Tinker's patch processor base.
 */
public abstract class AbstractPatch {
    public abstract boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult);
}
