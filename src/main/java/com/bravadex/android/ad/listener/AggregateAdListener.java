package com.bravadex.android.ad.listener;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;

/**
 * 聚合广告回调信息
 * @param <T>
 */

public interface AggregateAdListener<T> {

    /**
     * 开始请求广告数据
     */
    void onAdRequest(AdAggregationParam aggregationParam);

    /**
     * 广告展示
     * @param aggregationParam
     * @param bindView
     * @param data
     */
    void onAdShow(AdAggregationParam aggregationParam, View bindView, T data);

    /**
     * 广告点击
     * @param aggregationParam
     * @param clickView
     * @param data
     */
    void onAdClicked(AdAggregationParam aggregationParam, View clickView, T data);

    /**
     * 广告关闭
     * @param aggregationParam
     * @param data
     */
    void onAdClosed(AdAggregationParam aggregationParam, T data);

    /**
     * 广告请求失败或广告渲染失败
     *
     * @param aggregationParam
     * @param code
     * @param msg
     */
    void onError(AdAggregationParam aggregationParam, int code, String msg, boolean isForwardServerError);

    /**
     * 广告下载状态变化
     */
    void onDownloadStatusChanged(int status);

    /**
     * 弹出下载确认弹窗控制
     */
    void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController controller);

}
