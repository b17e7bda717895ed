package com.norveza.y4.operation;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.reader.ad.NativeAdDataWrapper;

/**
 * 运营信息回调接口
 */
public interface OperationCallback {
    /**
     * 获取到了广告数据
     *
     * @param markInfo   页面标签信息
     * @param ext        广告绑定的BookAppendExtInfo相关信息
     * @param nativeInfo 广告数据
     */
    void onResult(MarkInfo markInfo, BookAppendExtInfo ext, NativeAdDataWrapper nativeInfo);
}
