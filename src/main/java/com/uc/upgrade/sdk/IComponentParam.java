package com.uc.upgrade.sdk;

/**
 * 请求升级的一个组件
 */
public interface IComponentParam {
    String getName();

    String getVersion();
}
