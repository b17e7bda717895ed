package com.uc.upgrade.sdk;

import com.uc.upgrade.pb.UpgradeProtocol;

/**
 * UpgradeManager 把请求结果交给升级入口
 */
public interface IUpgradeCallbackInternal {
    void onSuccess(IUpgradeParam requestParam, UpgradeProtocol.UpgRet response);

    void onFail(IUpgradeParam requestParam, int errorCode, String msg);
}
