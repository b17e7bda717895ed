package com.norveza.push;

import android.content.Context;

/**
 * 保活组件：PushManager 启动时初始化，被唤醒时停止（由组件自己决定是否重新初始化）。
 */
public interface PushModule {

    boolean isEnabled(Context context);

    void init(Context context);

    void stop(Context context);
}
