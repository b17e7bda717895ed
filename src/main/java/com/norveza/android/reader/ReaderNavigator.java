package com.norveza.android.reader;

import android.content.Context;
import android.graphics.Rect;

import com.bravadex.android.readsdk.bean.PageContent;
import com.norveza.android.reader.bean.ReadBookInfo;

/**
 * 阅读器内部UI接口
 */
public interface ReaderNavigator {
    /**
     * 设置书籍信息
     * @param bookInfo 书籍信息实体类
     */
    void setBookInfo(ReadBookInfo bookInfo);

    /**
     * 打开网页
     * @param context 上下文
     * @param url 网页链接
     */
    void openUrl(Context context, String url);

    /**
     * 打开目录
     * @param context 上下文
     * @param textHolder textHolder
     */
    void openCatalog(Context context, PageContent.TextHolder textHolder);

    /**
     * 打开弹窗
     * @param context 上下文
     * @param url 网页链接
     * @param rect 矩形
     * @param isShowBooklistView 是否显示书单窗口
     * @param isDotVisible 是否显示小红点
     */
    void openPopup(Context context, String url, Rect rect, boolean isShowBooklistView, boolean isDotVisible);
}
