/*
 * BookPayHandler in which only requestBuyBookInfo sends a purchase, through DefaultBuyProcessor,
 * and then updates account data and posts events according to the result code. The other callbacks
 * do no network work. buyChapter works out a chapter id and reports failure, buyBatch reports
 * success with the result it was given, and registerPayListener answers with a cancel at once. The
 * UI hooks and onDestroy have empty bodies.
 */
package com.norveza.y4.source;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.bean.buy.BuyResult;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.event.BuyResultEvent;
import com.norveza.purchase.DefaultBuyProcessor;
import com.norveza.support.global.AppLog;
import com.norveza.y4.pay.ReadPayListener;

public class SourcePayHandler implements BookPayHandler {
    private boolean buyInProgress;

    public SourcePayHandler() {
        buyInProgress = false;
    }

    @Override
    public Result<BuyBookInfo> requestBuyBookInfo(Context context, BuyInfo buyInfo) {

        // A null context returns null without any purchase, so callers must handle a null result.
        if (null == context) {
            return null;
        }
        String userMonthlyState = AccountManagerProvider.getInstance().getUserInfo().getMonthlyPaymentState();
        AppLog.debug("NorvezaSourcePayHandler", "[NorvezaSourcePayHandler] buy: userMonthlyState=" + userMonthlyState);
        // Only monthly state "2" copies the account's extra discount onto buyInfo, and only when
        // that discount is non-empty; otherwise buyInfo keeps whatever discount it already had.
        if (!TextUtils.isEmpty(userMonthlyState) && "2".equals(userMonthlyState)) {
            String extraDiscount = AccountManagerProvider.getInstance().getUserInfo().getExtraDiscount();
            if (!TextUtils.isEmpty(extraDiscount)) {
                buyInfo.setMonthExtraDiscount(extraDiscount);
            }
        }

        // A new processor is built for each call, and its result may be null.
        DefaultBuyProcessor defaultBuyProcessor = new DefaultBuyProcessor(context);
        Result<BuyBookInfo> result = defaultBuyProcessor.process(buyInfo);
        // On code 200 the account is updated from the result before EnableRefreshAccountEvent and
        // BuyResultEvent(28, ...) are posted.
        if (result != null && 200 == result.getCode().intValue()) {
            AccountManagerProvider.getInstance().updateFromBuyBookInfo(result.getResult());
            com.bravadex.android.utils.event.bus.EventBus.post(new EnableRefreshAccountEvent());
            EventBus.post(new BuyResultEvent(28, result, null));
        } else if (result != null && (20201 == result.getCode().intValue()
                || 20219 == result.getCode().intValue()
                || 20220 == result.getCode().intValue()
                || 20221 == result.getCode().intValue())) {
            // Codes 20201, 20219, 20220 and 20221 update the account but post no events.
            AccountManagerProvider.getInstance().updateFromBuyBookInfo(result.getResult());
        }
        // Results with any other code, and null results, are returned unchanged without touching
        // the account.
        return result;
    }

    @Override
    public void showPurchaseUi(Context context) {

    }

    @Override
    public void showBuyDialog(String key, Activity activity) {

    }

    @Override
    public void registerPayListener(ReadPayListener.BuyResultCallback listener) {
        // The listener is not stored; it gets onPayCancel immediately, and a null listener is
        // ignored.
        if (null != listener) {
            listener.onPayCancel();
        }
    }

    @Override
    public void buyChapter(ReadPayListener.BuyResultCallback listener, BuyChapterInfo chapterInfo) {
        // A null chapterInfo only logs, and the listener is not called.
        if (chapterInfo == null) {
            AppLog.debug("NorvezaSourcePayHandler", "[onBuyChapterSuccess] chapterInfo null ");
            return;
        }
        AppLog.debug("NorvezaSourcePayHandler", "[onBuyChapterSuccess] getCurChapterCid=" + chapterInfo.getCid());
        // Only the first entry of the pay list is used, and only if it is non-empty. For example,
        // cid "c5" with the list ["c7", "c8"] becomes "c7".
        if (null != chapterInfo.getPayChapterList() && chapterInfo.getPayChapterList().size() > 0) {
            if (!TextUtils.isEmpty(chapterInfo.getPayChapterList().get(0))) {
                chapterInfo.setCid(chapterInfo.getPayChapterList().get(0));
            }
        }
        if (null != listener) {
            // Reports failure with the resolved cid; this method makes no purchase request.
            listener.onBuyFailed(chapterInfo.getCid());
        }
    }

    @Override
    public void buyBatch(ReadPayListener.BuyResultCallback listener, BuyResult buyResult) {
        if (null != listener) {
            // Passes buyResult through unchanged, even when it is null.
            listener.onBuySuccess(buyResult);
        }
    }

    @Override
    public void onDestroy() {

    }
}
