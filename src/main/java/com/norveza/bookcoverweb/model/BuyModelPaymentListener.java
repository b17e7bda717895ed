/*
 * Connects payment-module callbacks to the app's account, catalog, book-info and preference
 * stores. Each override of CallExternalListenerImpl reads or writes one of these: the current
 * user's wallet, the paid flags of chapters, auto-buy state or the local book record. The owning
 * BuyModel is kept only to supply the Context for logins. getUserMessage fills the user and wallet
 * fields and, when auto-buy is enabled, starts a login chosen by the success code. The
 * last-buy-time and extra-discount lookups fall back to the superclass values when local data is
 * missing.
 */
package com.norveza.bookcoverweb.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.common.AppPrefs;
import com.norveza.common.BuyStatusUtils;
import com.norveza.common.utils.FeedbackUrlUtils;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.download.BookCatalogManager;
import com.norveza.model.download.BuyBookManager;
import com.norveza.payment.CallExternalListenerImpl;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.ChapterBuyRecord;
import com.norveza.payment.callback.BookInfoCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.y4.source.BookChapterUtils;

import java.util.List;

class BuyModelPaymentListener extends CallExternalListenerImpl {

    /**
     * Owner whose mContext is handed to AccountManagerProvider.login in getUserMessage.
     */
    final BuyModel buyModel;

    BuyModelPaymentListener(BuyModel buyModel) {
        this.buyModel = buyModel;
    }

    @Override
    public void getUserMessage(UserMessage userMessage) {
        // getUserInfo must return a non-null record because it is dereferenced directly; the id
        // and wallet values are copied before the success code is examined.
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        userMessage.setUserId(dbUserInfo.getUserId());
        userMessage.setBookInfo(dbUserInfo.getBalance(),
                dbUserInfo.getBeanTotal(),
                dbUserInfo.getChapterCouponNum());
        // Logins run only when auto-buy is on. Codes 201 and 200 start silent logins on platforms
        // 201 and 200, and code 200 also passes the subscription flag as setWebPage. Code 203
        // starts a platform-201 login without the silent flag, and its result sets auto-renew
        // through AutoRenewCallback. Any other code starts no login.
        if (userMessage.isAutoBuyEnabled()) {
            if (201 == userMessage.getSuccessCode()) {
                ShareParams params =
                        new ShareParams.Builder().setPlatform(201)
                                .setSilent(true).build();
                AccountManagerProvider.getInstance().login(buyModel.mContext, params, null,
                        -1);
            } else if (200 == userMessage.getSuccessCode()) {
                ShareParams params = new ShareParams.Builder()
                        .setPlatform(200)
                        .setWebPage(userMessage.isSubscribed())
                        .setSilent(true).build();
                AccountManagerProvider.getInstance().login(buyModel.mContext, params, null,
                        -1);
            } else if (203 == userMessage.getSuccessCode()) {
                ShareParams params = new ShareParams
                        .Builder()
                        .setPlatform(201)
                        .build();
                AccountManagerProvider.getInstance().login(buyModel.mContext, params,
                        new AutoRenewCallback(this, userMessage), -1);
            }
        }
    }

    @Override
    public void openActivity(Context context, int type, String packagesName, String className) {
        // Only type 1002 is acted on, and context must then be an Activity or the cast throws
        // ClassCastException.
        if (type == 1002) {
            FeedbackUrlUtils.openHelpFeedback((Activity) context);
        }
    }

    @Override
    public void callBookSourceUtils(String bookId) {
        // A null or empty id is skipped; the auto-buy state is recorded for the current user.
        if (!TextUtils.isEmpty(bookId)) {
            BookChapterUtils.setAutoBuyState(bookId, AccountUtil.getCurrentUserId());
        }
    }

    @Override
    public String getChapterName(String type, String bookId, String chapterId) {
        BookCatalogDataHelper catalogDataHelper = BookCatalogDataHelper.getInstance();
        String chapterName = "";
        // Looks the entry up by chapter id with an empty third key and returns "" rather than null
        // when no catalog entry matches.
        ChapterCatalogBean chapterCatalogBean = catalogDataHelper.getBookCatalogBeanByCid(type,
                bookId, "", chapterId);
        if (chapterCatalogBean != null) {
            chapterName = chapterCatalogBean.getChapterName();
        }
        return chapterName;
    }

    @Override
    public void buyBookIsFinished(String resultCode, String userId, String bookId, String format,
                                  PaymentBookType bookType) {
        BuyBookManager.buyBookIsFinished(resultCode, userId, bookId, format, bookType);
    }

    @Override
    public void fillUserWalletInfo(BuyBookInfo buyBookInfo) {
        AccountManagerProvider.getInstance().fillWalletInfo(buyBookInfo);
    }


    @Override
    public void updateCatalogListToPaid(String bookId, String userId, List<String> sndIds) {
        BookCatalogDataHelper catalogDataHelper = BookCatalogDataHelper.getInstance();
        // Argument order differs from this method's own signature: userId comes first, then an
        // empty string, then bookId and the ids, and 0 is passed as given.
        catalogDataHelper.updateCatalogListToPaid(userId, "", bookId, sndIds, 0);
    }

    @Override
    public void updateCatalogToPaid(String bookId, String userId, String sndId) {
        BookCatalogDataHelper catalogDataHelper = BookCatalogDataHelper.getInstance();
        // Same order as the list variant, with userId before bookId.
        catalogDataHelper.updateCatalogToPaid(userId, "", bookId, sndId);
    }

    @Override
    public void updateCatalogAllToPaid(String bookId, String userId, String isPay) {
        BookCatalogDataHelper catalogDataHelper = BookCatalogDataHelper.getInstance();
        // Unlike the two methods above, bookId precedes userId here and isPay is passed straight
        // through.
        catalogDataHelper.updateCatalogAllToPaid(bookId, userId, isPay);
    }


    @Override
    public void updateChapterCatalog(String bookId, int nextChapterIndex) {
        // Fetches the catalog for bookId and the current user with a null second argument and 9,
        // passing nextChapterIndex through.
        BookCatalogManager.fetchCatalogSilently(bookId, null,
                AccountUtil.getCurrentUserId(), 9, nextChapterIndex);
    }

    @Override
    public void updateUserSpecifiedFieldInDB(String douTicketNum, String beanTotal, String balance,
                                             int chapterCouponNum) {
        // Updates the cached user record in place and then saves it, so any field not set here
        // keeps its cached value.
        DbUserInfo cache = AccountManagerProvider.getInstance().getUserInfo();
        cache.setDouTicketNum(douTicketNum);
        cache.setBeanTotal(beanTotal);
        cache.setBalance(balance);
        cache.setChapterCouponNum(chapterCouponNum);
        AccountManagerProvider.getInstance().saveUserInfo(cache);
    }

    @Override
    public void setAutoBuyState(String bookId, String state) {
        // Makes the same call as callBookSourceUtils but without its empty-id check, so bookId
        // reaches BookChapterUtils as given.
        BookChapterUtils.setAutoBuyState(bookId, AccountUtil.getCurrentUserId());
    }

    @Override
    public void updateBuyStatus(String bookId, String status, String isBeanTicketBuy, List<String> orderIdList) {
        BuyStatusUtils.updateBuyStatus(bookId, status, isBeanTicketBuy, orderIdList);
    }

    @Override
    public void updateBookInfoDataDB(String bookId, int state) {
        BookInfoProvider.getInstance().updateAutoBuyUIBookState(bookId, null,
                AccountUtil.getCurrentUserId(), state);
    }

    @Override
    public void getBookInfoDataFromDB(String bookId, BookInfoCallback callback) {
        // The callback fires only when a stored record exists, so a missing record leaves the
        // caller without any notification; only the checkbox selection state is copied.
        BookInfoBean bookInfoWebDbBean = BookInfoProvider.getInstance().getBookInfoBean(null,
                bookId, AccountUtil.getCurrentUserId());
        if (bookInfoWebDbBean != null) {
            ChapterBuyRecord record = new ChapterBuyRecord();
            record.setBuyCheckboxSelectState(bookInfoWebDbBean.getBuyCheckboxSelectState());
            callback.onBookInfoLoaded(record);
        }
    }

    @Override
    public void saveOrUpdateBookInfo(String bookId, String userId) {
        BookInfoBean infoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
        // Only an existing record is flagged and saved; when none is found, nothing is created.
        if (infoBean != null) {
            //更新月付提醒的标记
            infoBean.setMonthlyPaymentFlag("1");
            BookInfoProvider.getInstance().saveOrUpdateBookInfo(infoBean);
        }
    }

    @Override
    public void setDouTicketAdded(boolean flag) {
        AppPrefs.setDouTicketAdded(flag);
    }

    @Override
    public long getLastBuyTime(String bookId, String userId) {
        // Returns the stored time when a local record exists, otherwise the superclass value for
        // empty ids.
        BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", bookId, userId);
        if (bookInfo != null) {
            return bookInfo.getLastBuyTime();
        }
        return super.getLastBuyTime("", "");
    }

    @Override
    public String getExtraDiscount() {
        // Returns the user's own extra discount only when the monthly payment state is exactly "2"
        // and the discount is non-empty. For example, state "1" or an empty discount falls through
        // to the superclass default.
        String monthPaymentState = AccountManagerProvider.getInstance().getUserInfo().getMonthlyPaymentState();
        if (!TextUtils.isEmpty(monthPaymentState)) {
            if ("2".equals(monthPaymentState)) {
                String discount = AccountManagerProvider.getInstance().getUserInfo().getExtraDiscount();
                if (!TextUtils.isEmpty(discount)) {
                    return discount;
                }
            }
        }
        return super.getExtraDiscount();
    }
}
