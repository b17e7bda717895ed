package com.norveza.y4.operation;

import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.y4.common.NetChangeEvent;

/**
 * 广告操作的业务接口
 */
public interface ReadOperation {

    // ---------------------------- 阅读页面的广告操作 ----------------------------------

    /**
     * 页面变化时通知广告模块
     */
    void releasePage(MarkInfo markInfo);

    /**
     * 阅读器界面，广告点击上报
     *
     * @param chapterInfo 书籍、章节标签信息
     * @param ext         广告附加信息
     * @param itemInfo    广告数据信息
     */
    void onAdClick(MarkInfo chapterInfo, BookAppendExtInfo ext, NativeAdData itemInfo);

    /**
     * 阅读器界面，广告表现上报
     *
     * @param chapterInfo 书籍、章节标签信息
     * @param ext         广告附加信息
     * @param itemInfo    广告数据信息
     */
    void onAdShow(MarkInfo chapterInfo, BookAppendExtInfo ext, NativeAdData itemInfo);

    /**
     * 加载广告数据，阅读器信息流广告
     *
     * @param chapterInfo 标签
     * @param ext         标签附加数据
     * @param callback    当前广告使用者的回调
     */
    void loadAd(MarkInfo chapterInfo, BookAppendExtInfo ext, OperationCallback callback);

    /**
     * 绑定信息流广告数据
     *
     * @param chapterInfo   标签
     * @param tag           当前标签使用者的标记
     * @param ext           附加标签数据
     * @param wrapper       广告数据
     * @param contentView   内容view
     * @param container     广告本身的容器
     * @param eventListener 广告事件监听
     */
    void bindAdView(MarkInfo chapterInfo, String tag, BookAppendExtInfo ext, NativeAdDataWrapper wrapper, View contentView,
                    ViewGroup container, AdEventListener eventListener);

    /**
     * 阅读器恢复时通知广告模块
     */
    void refreshAd();

    /**
     * 请求面板广告
     *
     * @param ext 标签
     * @return 广告数据
     */
    NativeAdDataWrapper getAdPanel(BookAppendExtInfo ext);

    /**
     * 根据广告信息，获取预先缓存的广告数据
     */
    NativeAdDataWrapper getAdView(BookAppendExtInfo ext);

    /**
     * 预先缓存广告数据
     */
    void prepareAd(BookAppendExtInfo ext);

    /**
     * 拉取当前书籍的广告信息
     *
     * @param callback 对应的回调
     */
    void requestAd(com.norveza.y4.operation.ad.OperationCallback callback);

    /**
     * 请求金币任务相关数据
     *
     * @param callback 对应的回调
     */
    void requestGoldCoinAd(com.norveza.y4.operation.ad.OperationCallback callback);

    /**
     * 设置当前的书籍信息
     */
    void setBookInfo(BookInfo2 bookInfo);

    /**
     * 根据标签信息获取对应的运营数据
     */
    BookOperationInfo findOperationInfo(MarkInfo chapter, BookAppendExtInfo ext);

    /**
     * 阅读器恢复预加载的广告
     */
    void setAdListener(NativeAdDataWrapper wrapper);

    /**
     * 阅读页面的运营的点击操作
     *
     * @param type 运营点击类型
     */
    void onOperationClick(String type);

    /**
     * Returns null for an empty key or one not stored by loadOperations, whose keys are unique
     * ids.
     */
    BookOperationInfo getOperationInfo(String adRs);

    /**
     * Releases the ad helpers and forgets in-flight page loads, so later loads for those pages can
     * start again.
     */
    void onDestroy();

    /**
     * Network changes are passed straight to the ad helper.
     */
    void onEventMainThread(NetChangeEvent event);

    /**
     * Rebuilds the config table for the current book, so setBookInfo must come first.
     * Bottom-banner configs are not stored.
     */
    void loadOperations();

    NorvezaReaderPresenter getReaderPresenter();

    /**
     * Called on page turns to pre-cache ads for each of the book's download entries and then start
     * preloads.
     */
    void onPageChanged();
}
