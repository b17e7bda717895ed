package com.norveza.reader.buypay;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.reader.extensions.PageButtonInfo;

/**
 * 支付行为处理
 */
public interface PayActionHandler {

    /**
     * 单章购买点击
     *
     * @param pageButtonInfo 含选中的章节信息
     */
    void onBuyChapterClick(PageButtonInfo pageButtonInfo);

    /**
     * 整本购买点击
     *
     * @param pageButtonInfo 含选中的章节信息
     */
    void onBuyBookClick(PageButtonInfo pageButtonInfo);

    /**
     * 发起支付请求
     *
     * @param pageButtonInfo 含选中的章节信息
     */
    void onRequestDirectPay(PageButtonInfo pageButtonInfo);

    /**
     * 购买类型支付按钮点击
     *
     * @param pageButtonInfo 含选中的章节信息
     */
    void onChapterPayClick(PageButtonInfo pageButtonInfo);

    /**
     * 直接购买章节
     *
     * @param pageButtonInfo 含选中的章节信息
     */
    void onDirectBuyChapterClick(PageButtonInfo pageButtonInfo);

    /**
     * 直接购买全本
     *
     * @param pageButtonInfo 含选中的章节信息
     */
    void onDirectBuyAllClick(PageButtonInfo pageButtonInfo);

    /**
     * 启动优惠券界面
     *
     * @param pageButtonInfo 含选中的章节信息
     */
    void onBuyCouponClick(PageButtonInfo pageButtonInfo);

    /**
     * 开通会员按钮点击
     */
    void buyVip(MarkInfo markInfo);

    /**
     * Stores the position to return to after a pay flow. BaseReadPayHandler reads it in
     * continueAfterPay, and each call replaces the previous one.
     */
    void setMarkInfo(MarkInfo markInfo);

    /**
     * 处理destroy销毁
     */
    void onDestroy();
}
