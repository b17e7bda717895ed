package com.norveza.y4.view.reader;

import android.content.Context;

import com.bravadex.android.readsdk.api.SdkConfig2;

/**
 * 阅读器视图的启动初始化：应用启动时就把应用上下文交给阅读 SDK，打开书之前读取它的组件不会失败。
 */
public class ReaderViewInitializer {

    public static void init(Context context) {
        SdkConfig2.setAppContext(context.getApplicationContext());
    }
}
