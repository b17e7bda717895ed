/*
 * Carries out a purchase by sending the BuyInfo to one of three buyers, chosen by pay mode and
 * batch flag. It also answers balance queries through BalanceFetcher. Each helper is created
 * lazily on first use and reused after that. All of them share the application context taken in
 * the constructor.
 */
package com.norveza.purchase;

import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.bean.BlanceInfo;
import com.norveza.buy.BalanceFetcher;
import com.norveza.buy.batch.BuyBatchChapterModel;
import com.norveza.buy.singlebook.BuySingleBookModel;
import com.norveza.buy.singlechapter.BuyChapterRequester;
import com.norveza.controller.network.data.Result;

/**
 * 按不同的购买类型，使用不同的购买器完成购买。
 */

public class DefaultBuyProcessor implements BalanceBuyProcessor {

    private final Context mContext;

    private BuyChapterRequester singleChapterBuyer;
    private BuySingleBookModel singleBookBuyer;
    private BuyBatchChapterModel batchBuyer;
    private BalanceFetcher balanceQuerier;

    public DefaultBuyProcessor(Context context) {
        // Keeps the application context, not the one passed in, for every buyer call.
        mContext = context.getApplicationContext();
    }

    @Override
    public Result<BlanceInfo> queryBalance(String userId) {
        return getBalanceQuerier().fetchBalance(userId);
    }

    @Override
    public Result<BuyBookInfo> process(BuyInfo buyInfo) {
        // Pay mode 2 without batch buys one chapter. Pay mode 1 buys the whole book whatever the
        // batch flag says. Pay mode 2 with batch buys a chapter batch. Any other pay mode returns
        // null, which callers must handle.
        if (2 == buyInfo.getPayMode() && !buyInfo.isBatch()) {
            return getSingleChapterBuyer().requestBuy(mContext, buyInfo);
        } else if (1 == buyInfo.getPayMode()) {
            return getSingleBookBuyer().buyBook(mContext, buyInfo);
        } else if (2 == buyInfo.getPayMode() && buyInfo.isBatch()) {
            return getBatchBuyer().buyBatchChapters(mContext, buyInfo);
        }

        return null;
    }

    @Override
    public void reset() {

    }

    /**
     * Created on first use and then reused; this pattern is shared by the three getters below.
     */
    private BuyChapterRequester getSingleChapterBuyer() {
        if (singleChapterBuyer == null) {
            singleChapterBuyer = new BuyChapterRequester();
        }
        return singleChapterBuyer;
    }

    private BuySingleBookModel getSingleBookBuyer() {
        if (singleBookBuyer == null) {
            singleBookBuyer = new BuySingleBookModel();
        }
        return singleBookBuyer;
    }

    private BuyBatchChapterModel getBatchBuyer() {
        if (batchBuyer == null) {
            batchBuyer = new BuyBatchChapterModel();
        }
        return batchBuyer;
    }

    private BalanceFetcher getBalanceQuerier() {
        if (balanceQuerier == null) {
            balanceQuerier = new BalanceFetcher(mContext);
        }
        return balanceQuerier;
    }
}
