/*
 * Maps service classes to names, and names to service objects built for a context.
 */
package com.bravadex.android.gaea.core;

import android.content.Context;

public interface ServiceRegistry {

    /**
     * 获取服务
     */
    Object getService(Context context, String name);

    /**
     * 服务名称
     */
    String getServiceName(Class<?> service);
}
