package com.uc.tinker.upgrade.service;

import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.uc.util.base.file.FileUtils;

import java.io.File;

/**
 * 补丁结果：成功后删掉下载的补丁包，补丁在下次启动时生效
 */
public class UpgradePatchResultService extends AbstractResultService {
    private static final String TAG = "Tinker.UpgradePatchResultService";

    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            TinkerLog.e(TAG, "received null result!");
            return;
        }
        TinkerLog.i(TAG, "receive result:%s", result.toString());
        if (result.isSuccess && result.rawPatchFilePath != null) {
            FileUtils.delete(new File(result.rawPatchFilePath));
        }
    }
}
