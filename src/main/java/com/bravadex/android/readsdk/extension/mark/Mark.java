/*
 * A widget drawn on a page that is told when it is shown, refreshed with the page's MarkInfo,
 * given new reader params and destroyed. MarkExtension drives these calls.
 */
package com.bravadex.android.readsdk.extension.mark;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view2.Widget;

/**
 * 页面上的标记。
 */
public interface Mark extends Widget {

    /**
     * 标记在某页上显示时调用
     */
    void onShow(MarkInfo info);

    /**
     * 具体的标记需要根据自己不同页来更新数据
     */
    void onRefresh(MarkInfo info);

    /**
     * 根据传入的页码返回标记对应的页码
     */
    int resolvePage(int currentPageIndex);

    void onDestroy();

    void updateParams(ReaderParams readerParams);
}
