package com.norveza.controller.network.data;

import java.util.Map;

/**
 * 实现接口，获得公用参数
 */
public interface CommonParamsProvider {
    /**
     * 获取公用参数
     */
    public Map<String,String> getCommonParams();
}
