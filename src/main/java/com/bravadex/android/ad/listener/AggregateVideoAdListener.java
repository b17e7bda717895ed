package com.bravadex.android.ad.listener;

import com.bravadex.android.ad.data.AdAggregationParam;

/**
 * 视频广告事件监听
 */

public interface AggregateVideoAdListener {

    /**
     * 视频播放开始
     */
    void onVideoStart(AdAggregationParam aggregationParam);

    /**
     * 播放时暂停
     */
    void onVideoPause(AdAggregationParam aggregationParam);

    /**
     * 播放当中被关闭
     */
    void onVideoStop(AdAggregationParam aggregationParam);

    /**
     * 播放完毕
     */
    void onVideoCompleted(AdAggregationParam aggregationParam);

    /**
     * 播放失败
     * @param code 错误码
     * @param msg 错误信息
     */
    void onVideoError(AdAggregationParam aggregationParam, int code, String msg);

    /**
     * 播放继续
     */
    public void onVideoResume(AdAggregationParam aggregationParam);

}
