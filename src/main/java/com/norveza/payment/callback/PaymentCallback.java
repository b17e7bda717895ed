/*
 * Bridge from the payment module to the host app. PaymentModelImpl holds one through
 * setCallExternalListener and calls it from its purchase runnables for last buy time, extra
 * discount, wallet refresh, paid-chapter marks, buy status, auto-buy state and the ticket flag. In
 * buyBook that runnable is on a newly created Thread, so implementations run off the main thread
 * there.
 */
package com.norveza.payment.callback;

import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.bean.ProductInfo.BannerItem;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;

import java.util.List;

/**
 * 支付回调接口
 */
public interface PaymentCallback {


    /**
     * 获取包月额外折扣
     */
    String getExtraDiscount();

    void goToFeedBack(Context context);

    void getUserMessage(UserMessage userProxy);

    //获取章节名称
    String getChapterName(String bookId, String userId, String cid);

    /**
     * Returns nothing; the record comes back through the given BookInfoCallback.
     */
    void getBookInfoDataFromDB(String bookId, BookInfoCallback bookInfoCallback);

    void saveOrUpdateBookInfo(String userId, String bookId);

    void openAutoRenewProtocolPage(Context context);

    void openActivity(Context context, int itemType, String buyChapterId, String buyProductBizData);

    //更新用户数据库相应字段
    void updateUserSpecifiedFieldInDB(String userId, String bookInfoId, String autoBuyType, int canAutoBuy1);

    void updateBookInfoDataDB(String userId, int canNotAuto);

    /**
     * 下载整本章节
     */
    void startDownLoadBatchChapter(Context context, OrderInfo orderInfo, boolean isSilentDown, Result<BuyBookInfo> result);

    /**
     * 获取上一次的购买时间
     */
    long getLastBuyTime(String userId, String bookId);

    /**
     * saveBuyResult calls this after every book, chapter or batch purchase whose response has a
     * body, passing that body's last-buy time and differing chapter ids.
     */
    public void updateBuyStatus(String userId, String bookId, String buttonTag, List<String> buyChapterIds);

    /**
     * Used by buyBatch only on code 200, and only with a non-empty paid chapter list from the
     * server.
     */
    public void updateCatalogListToPaid(String userId, String bookId, List<String> buyChapterIds);

    /**
     * buyBook calls this on code 20216 with an empty isSuccess string.
     */
    public void updateCatalogAllToPaid(String userId, String bookId, String isSuccess);

    /**
     * buyChapter calls this only on code 200, with the chapter id from the order.
     */
    public void updateCatalogToPaid(String userId, String bookId, String chapterid);

    public void buyBookIsFinished(String userId, String bookId, String payMode, String bookStatus, PaymentBookType bookType);

    public void setAutoBuyState(String bookId, String buttonTag);

    /**
     * PaymentModelImpl only ever passes true, when the response's bean info is marked given.
     */
    public void setDouTicketAdded(boolean isAdded);


    public void updateChapterCatalog(String bookId, int paymentType);

    void fillUserWalletInfo(BuyBookInfo data);

    void callBookSourceUtils(String userId);

    void onBannerClick(Context context, BannerItem bannerItem);
}
