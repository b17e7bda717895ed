package com.elravo.api;

/**
 * 创建广告源前通知接入方，接入方准备好广告源依赖（如插件）后回调结果
 */
public interface ISdkCreateAdnNotify {

    void notifyCreateAdn(int adnId, String adnName, ILoadAdnDependResult iLoadAdnDependResult);

    interface ILoadAdnDependResult {
        /**
         * @param newInstalled 依赖是否为本次新安装
         */
        void loadDependComplete(boolean newInstalled);
    }
}
