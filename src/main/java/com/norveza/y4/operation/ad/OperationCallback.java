package com.norveza.y4.operation.ad;

import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.reader.goldcoin.GoldCoinTaskStateResponse;
import com.norveza.y4.operation.BookOperationInfo;

import java.util.List;

/**
 *
 * <p>底部运营位数据回调</p>
 */
public interface OperationCallback {

    /**
     * 回显广告数据到UI层
     */
    void onDataLoaded();

    /**
     * 广告刷新
     */
    void onAdRefresh();

    /**
     * 广告关闭
     */
    void onAdClosed();

    /**
     * 显示倒计时
     *
     * @param second 倒计时秒数
     */
    void onCountdown(long second);

    /**
     * 运营位信息加载回调
     *
     * @param operationInfoList operationInfoList
     */
    void onOperationsLoaded(List<BookOperationInfo> operationInfoList);

    /**
     * 运营位是否能够显示
     *
     * @param operationInfoList operationInfoList
     * @return true可以显示，false不可显示
     */
    boolean shouldShowOperation(List<BookOperationInfo> operationInfoList);

    /**
     * 通知广告日夜切换
     */
    void onNightModeChanged(boolean isNight);

    /**
     * 广告信息调整完回调
     *
     * @param result AdInfoResult
     */
    void onAdLoaded(AdInfoResult result);

    /**
     * Failure counterpart of onAdLoaded; it receives the same AdInfoResult type, so one handler
     * can inspect either outcome. No other method in this interface reports a load failure.
     */
    void onAdFailed(AdInfoResult result);

    /**
     * 金币任务回调
     */
    void onGoldCoinTaskChanged(GoldCoinTaskStateResponse.GoldCoinTaskData data);
}
