package com.norveza.y4.pay;

import android.app.Activity;

import com.norveza.android.bean.buy.BuyResult;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.PaymentInfo;

import java.io.Serializable;
import java.util.List;

public interface ReadPayListener extends Serializable {

    /**
     * 处理支付结果等
     */
    void handlePayResult(int payresult, BookInfo2 chapterInfos, Object mFilterId);

    /**
     * 包月开通处理
     */
    void handleOpenMonthly(int result, PaymentInfo paymentInfo);

    /**
     * 关闭购买对话框
     */
    void disMissBuyDialog();

    /**
     * 初始化页面
     *
     * @param activity
     * @param mBookinfo
     */
    void onInit(final Activity activity, final BookInfo2 mBookinfo);

    /**
     * 请求网络，刷新支付状态
     */
    void requestRefresh(final BookInfo2 mBookinfo, final RefreshCallback callback);

    /**
     * 请求网络，获取书籍的详细信息。
     */
    void requestBookDesc(final BookInfo2 mBookinfo);

    /**
     * 请求网络，直接支付接口
     */
    void requestDirectPayOrder(boolean isAutoOrder, final BookInfo2 bookInfo,
                               RefreshCallback callback, BuyResultCallback buyCallback,
                               MemberBenefitsInfo memberBenefitsInfo);

    void onResume(final BookInfo2 mBookinfo);

    void onPause();

    void onDestroy();

    /**
     * 获取包月会员状态
     */
    String getMonthPayMemberState();

    /**
     * 获取包月额外折扣
     */
    String getMonthExtraDiscount();

    /**
     * 包月按钮点击
     */
    void onMonthClick(String amountCount, boolean clickAble);

    void unregisterPreferentialListener(BookInfo2 bookInfo);

    boolean registerPreferentialListener(PreferentialListener listener, BookInfo2 bookInfo);

    void checkBookDiscountAndPrivilegeOnLine(DiscountCheckCallback discountCheckCallback,
                                             BookInfo2 bookInfo, boolean isDownload);

    /**
     * 在线听,支付操作
     */
    void onVoiceOnlineBatchClick(String cId, BuyFromType mBuyFormType, BookInfo2 mbBookInfo, BookInfo2.ChapterInfo currentChapter,
                                 BuyResultCallback callback);

    /**
     * 按钮单章章支付
     *
     * @param isAutoOrder             购买之后是否自动订阅
     * @param mReadSettings           账户，设置信息保存
     * @param mbBookInfo              购买信息保存
     * @param currentChapter          当前购买的章节信息
     * @param callback                购买回调
     * @param memberBenefitsInfo      购买权益信息
     */
    void onBuyChapterButtonClick(boolean isAutoOrder, ReadSettings mReadSettings,
                                 BookInfo2 mbBookInfo, BookInfo2.ChapterInfo currentChapter,
                                 BuyResultCallback callback, MemberBenefitsInfo memberBenefitsInfo);

    /**
     * 按钮批量章支付
     *
     * @param isAutoOrder         购买之后是否自动订阅
     * @param mBookInfo           书籍信息
     * @param currentChapter      当前购买的章节信息
     * @param callback            购买回调
     * @param memberBenefitsInfo  购买权益信息
     * @param mBuyFromType        购买按钮来源
     */
    void onBuyBatchButtonClick(boolean isAutoOrder, BookInfo2 mBookInfo, BookInfo2.ChapterInfo currentChapter,
                               BuyResultCallback callback, MemberBenefitsInfo memberBenefitsInfo, BuyFromType mBuyFromType);

    /**
     * 直接购买全本或章节
     *
     * @param isAutoOrder           购买之后是否自动订阅
     * @param mBookInfo             信息保存
     * @param currentChapter        当前购买的章节信息
     * @param callback              购买回调
     * @param memberBenefitsInfo    购买权益信息
     * @param isBuyAll              是否全本购买
     */
    void onDirectBuyAllBookOrChapterButtonClick(boolean isAutoOrder, BookInfo2 mBookInfo,
                                                BookInfo2.ChapterInfo currentChapter, BuyResultCallback callback,
                                                MemberBenefitsInfo memberBenefitsInfo, boolean isBuyAll);

    /**
     * 按钮全本支付
     *
     * @param isAutoOrder           购买之后是否自动订阅
     * @param mBookInfo             信息保存
     * @param currentChapter        当前购买的章节信息
     * @param callback              购买回调
     * @param memberBenefitsInfo    购买权益信息
     */
    void onBuyBookButtonClick(boolean isAutoOrder, BookInfo2 mBookInfo, BookInfo2.ChapterInfo currentChapter,
                              BuyResultCallback callback, MemberBenefitsInfo memberBenefitsInfo);

    /**
     * 权益支付
     *
     * @param isAutoOrder           购买之后是否自动订阅
     * @param mReadSettings         账户，设置信息保存
     * @param mBookInfo             购买信息保存
     * @param currentChapter        当前购买的章节信息
     * @param callback              购买回调
     * @param memberBenefitsInfo    购买权益信息
     */
    void onBuyMemberBenefitsButtonClick(boolean isAutoOrder, ReadSettings mReadSettings,BookInfo2 mBookInfo,
                                        BookInfo2.ChapterInfo currentChapter,BuyResultCallback callback, MemberBenefitsInfo memberBenefitsInfo);

    void onBuyCouponButtonClick(ReadSettings mReadSettings, String mCouponCount, BookInfo2 mbBookInfo,
                                BookInfo2.ChapterInfo currentChapter, BuyResultCallback callback);

    /**
     * 按钮批量下载
     *
     * @param mReadSettings 账户，设置信息保存
     * @param mbBookInfo
     * @param currentChapter
     * @param callback
     */
    void onBatchDownloadButtonClick(ReadSettings mReadSettings,
                                    BookInfo2 mbBookInfo,
                                    BookInfo2.ChapterInfo currentChapter, BuyResultCallback callback);

    /**
     * 批量购买之间检测，是否调整批量的起始章节。
     *
     * @param batchcount 购买的章节数
     */
    boolean checkPrice(String cid, String batchcount);

    /**
     * 判断是否付费书籍，或是已经支付。
     *
     * @param mCID  充值的ID
     * @param bidId 去购买的起始章节
     */
    boolean isManualBuy(String mCID, String bidId);

    int getCurChapterBatchBarginMinDiscount(String cid);

    /**
     * 推荐票处理
     *
     * @param bookId bookId
     */
    void pullRecommendInfoFromDouTicket(String ticketId, String bookId,String titleId,
                                        RecommendInfoCallback callback);


    interface PreferentialListener {
    }

    // 支付调用返回
    interface BuyResultCallback {
        void onPayCancel();
        void onBuySuccess(BuyResult buyResult);
        void onBuyFailed(String desc);
    }

    interface DiscountCheckCallback {
        void onDiscountChecked(BookPayInfo bookPayInfo);
    }

    interface PrivilegeCheckCallback {
        void checkPrivilegeOnFinish(BookPayInfo bookPayInfo);
        void checkPrivilegeFailed();
    }

    interface RecommendInfoCallback {
        /**
         * 推荐票查询结果
         */
        void onRecommendResult(String desc, int ret, List<String> dataList, boolean isProps);
        void onRecommendFailed();
    }

    interface RefreshCallback {
        void onRefresh();
    }
}
