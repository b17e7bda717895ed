package com.uc.tinker.upgrade.laboratory;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

/**
 * 实验室部署前检查补丁包，与正常收到补丁时的检查相同
 */
class LabPatchListener extends DefaultPatchListener {

    LabPatchListener(Context context) {
        super(context);
    }

    int checkPatchPkg(String path) {
        return patchCheck(path, SharePatchFileUtil.getMD5(new File(path)));
    }
}
