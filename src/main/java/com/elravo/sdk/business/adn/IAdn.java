/*
 * Contract that each ad source exposes to the engine: status, readiness and price queries, loading
 * through a FetchAdListener, bid-result notification, price fetching, APK download info and the
 * adapter built for its ad. Adapters reach back to their source through AdnProduct.getAdnInfo()
 * for readiness, price and download status.
 */
package com.elravo.sdk.business.adn;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.bidding.PriceCallback;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.stats.LinkInfo;

/**
 * Adn广告数据接口
 */
public interface IAdn {

    //广告位实例
    AdnInfo getAdnInfo();

    //价格信息
    PriceInfo getPriceInfo();

    //广告投放状态
    int getStatus();

    /**
     * 是否可以立即填充广告
     */
    boolean canFillAdAtOnce();

    //广告是否成功加载
    boolean isReadyForShow();

    //获取广告的价格
    double getPrice();

    //获取广告的DownloadApkInfo
    DownloadApkInfo getDownloadApkInfo();

    //获取广告跳转信息
    LinkInfo getLinkInfo();

    //获取广告下载状态
    int getApkDownloadStatus();

    /**
     * 请求广告
     */
    void loadAd(FetchAdListener listener);

    /**
     * 通知媒体竞价信息
     */
    void notifyBid(boolean isSuccess, double price);

    /**
     * The price is handed to the PriceCallback rather than returned.
     */
    void fetchPrice(PriceCallback priceCallback);

    void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback callback);

    void setDownloadConfirmListener(IDownloadConfirmListener listener);

    /**
     * Gives the adapter bound to this source, the reverse of the adapter-to-source link held in
     * AdnProduct.
     */
    AdnAdapter getAdAdapter();
}
