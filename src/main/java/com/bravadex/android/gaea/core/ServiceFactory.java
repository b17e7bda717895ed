package com.bravadex.android.gaea.core;

import android.content.Context;

/**
 * 服务工厂
 */
public interface ServiceFactory<T> {
    /**
     * 创建
     */
    T createInstance(Context context);
}
