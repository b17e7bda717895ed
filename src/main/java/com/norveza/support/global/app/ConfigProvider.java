package com.norveza.support.global.app;

/**
 * 配置提供者
 */
public interface ConfigProvider {
    /**
     * 获取渠道名
     * @return 渠道名
     */
    String getChannelName();
}
