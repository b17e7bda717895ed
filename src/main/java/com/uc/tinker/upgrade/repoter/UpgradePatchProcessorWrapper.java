package com.uc.tinker.upgrade.repoter;

import android.content.Context;

import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.PatchResult;

/**
 * 交给 Tinker 的补丁处理器：接上了别的处理器时由它处理，否则按 UpgradePatch 处理
 */
public class UpgradePatchProcessorWrapper extends UpgradePatch {
    private AbstractPatch mPatchProcessor;

    public synchronized void attach(AbstractPatch processor) {
        mPatchProcessor = processor;
    }

    public synchronized void detach() {
        mPatchProcessor = null;
    }

    @Override
    public boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult) {
        AbstractPatch processor = mPatchProcessor;
        if (processor != null) {
            return processor.tryPatch(context, tempPatchPath, patchResult);
        }
        return super.tryPatch(context, tempPatchPath, patchResult);
    }
}
