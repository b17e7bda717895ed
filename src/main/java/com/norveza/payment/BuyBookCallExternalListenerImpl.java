/*
 * Connects the payment module's callbacks to the app's account, local catalog and book-info
 * stores. During a purchase the payment flow calls these overrides to read the current user's
 * wallet, mark chapters as paid, refresh catalogs, change auto-buy state and pass batch downloads
 * to PaymentHelper. Several methods look up the current user through AccountUtil instead of using
 * the ids they are given. The wallet methods read and write back the same DbUserInfo held by
 * AccountManagerProvider. Anything not overridden here keeps the base class behaviour.
 */
package com.norveza.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.ResultCallback;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.common.AppPrefs;
import com.norveza.common.BuyStatusUtils;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.download.BookCatalogManager;
import com.norveza.model.download.BuyBookManager;
import com.norveza.payment.bean.ChapterBuyRecord;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.callback.BookInfoCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.common.utils.FeedbackUrlUtils;
import com.norveza.y4.source.BookChapterUtils;

import java.util.List;

/**
 * 在购买流程中，对外部接口的实现
 */
public class BuyBookCallExternalListenerImpl extends CallExternalListenerImpl {
	// 页面传递的上下文
	private Context mContext;

	/**
	 * Keeps the caller's context so getUserMessage can start login flows with it; the other
	 * methods use their own parameters or none.
	 */
	public BuyBookCallExternalListenerImpl(Context context) {
		mContext = context;
	}

	/**
	 * Fills the message with the user id and wallet figures. Logins start only when auto-buy is
	 * enabled, and the success code picks one. For 201 and 200, a silent login is sent with that
	 * same platform value, and 200 also passes the subscription flag. For 203, a non-silent login
	 * with platform 201 is sent and reports back through a callback. Any other code starts no
	 * login.
	 */
	@Override
	public void getUserMessage(final UserMessage userMessage) {
		// 获取当前用户信息，为购买界面提供信息
		final DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();

		// This assumes a current user exists; a null user info would throw here before anything is
		// set.
		userMessage.setUserId(dbUserInfo.getUserId());
		// 设置购买界面的余额、阅读豆、章节券
		userMessage.setBookInfo(dbUserInfo.getBalance(), dbUserInfo.getBeanTotal(), dbUserInfo.getChapterCouponNum());

		if (userMessage.isAutoBuyEnabled()) {

			// 根据返回码调起账户流程
			if (201 == userMessage.getSuccessCode()) {
				final ShareParams params = new ShareParams.Builder()
						.setPlatform(201)
						.setSilent(true).build();
				AccountManagerProvider.getInstance().login(mContext, params, null, -1);
			} else if (200 == userMessage.getSuccessCode()) {
				final ShareParams params = new ShareParams.Builder()
						.setPlatform(200)
						.setWebPage(userMessage.isSubscribed())
						.setSilent(true).build();
				AccountManagerProvider.getInstance().login(mContext, params, null, -1);
			} else if(203 == userMessage.getSuccessCode()) {
				final ShareParams params = new ShareParams.Builder()
						.setPlatform(201)
						.build();
				// Only this branch uses a callback. Result code 0 sets auto-renew to true, and any
				// other code sets it to false.
				AccountManagerProvider.getInstance().login(mContext, params, new ResultCallback() {
					@Override
					public void onResult(int resultCode) {
						if (resultCode == 0) {
							userMessage.setAutoRenew(true);
						} else {
							userMessage.setAutoRenew(false);
						}

					}
				}, -1);
			}
		}
	}

	/**
	 * Only type 1002 does anything, and data1 and data2 are ignored. The context is cast to
	 * Activity, so callers must pass an Activity for that type.
	 */
	@Override
	public void openActivity(Context context, int type, String data1, String data2) {
		if (type == 1002) {
			FeedbackUrlUtils.openHelpFeedback((Activity) context);
		}
	}

	@Override
	public void callBookSourceUtils(final String bookId) {
		// Null or empty book ids are skipped. Otherwise auto-buy state is set for the book under
		// the current user id, not a passed-in one.
		if (!TextUtils.isEmpty(bookId)) {
			BookChapterUtils.setAutoBuyState(bookId, AccountUtil.getCurrentUserId());
		}
	}

	/**
	 * Looks up the chapter in the local catalog by user, book and cid, with an empty string as the
	 * third key. It returns "" when no entry is found, where the base class returns null.
	 */
	@Override
	public String getChapterName(final String userId, String bookId, String cid) {

		String chapterName = "";
		BookCatalogDataHelper bookCatalogDataHelper = BookCatalogDataHelper.getInstance();
		ChapterCatalogBean chapterCatalogBean = bookCatalogDataHelper.getBookCatalogBeanByCid(userId, bookId, "", cid);
		if (chapterCatalogBean != null) {
			chapterName = chapterCatalogBean.getChapterName();
		}

		return chapterName;
	}

	@Override
	public void buyBookIsFinished(final String userId, String bookId, String batchId, String resourceType, PaymentBookType paymentBookType) {
		BuyBookManager.buyBookIsFinished(userId, bookId, batchId, resourceType, paymentBookType);
	}

	@Override
	public void fillUserWalletInfo(BuyBookInfo currentUserInfo) {
		AccountManagerProvider.getInstance().fillWalletInfo(currentUserInfo);

	}

	/**
	 * Marks each cid in the list as paid in the local catalog in one helper call; the empty string
	 * and the trailing 0 are fixed arguments.
	 */
	@Override
	public void updateCatalogListToPaid(final String userId, String bookId, List<String> cidList) {

		BookCatalogDataHelper bookCatalogDataHelper = BookCatalogDataHelper.getInstance();
		bookCatalogDataHelper.updateCatalogListToPaid(bookId, "", userId, cidList, 0);
	}

	@Override
	public void updateCatalogToPaid(final String userId, String bookId, String cid) {
		BookCatalogDataHelper bookCatalogDataHelper = BookCatalogDataHelper.getInstance();
		bookCatalogDataHelper.updateCatalogToPaid(bookId, "", userId, cid);
	}

	@Override
	public void updateCatalogAllToPaid(String userId, final String bookId, String startCid) {
		BookCatalogDataHelper.getInstance().updateCatalogAllToPaid(userId, bookId, startCid);
	}

	/**
	 * Starts a silent catalog fetch with the given first argument, the current user id, a fixed 9
	 * and newChapterNum.
	 */
	@Override
	public void updateChapterCatalog(String userId, int newChapterNum) {
		BookCatalogManager.fetchCatalogSilently(userId, null, AccountUtil.getCurrentUserId(), 9,
				newChapterNum);
	}

	/**
	 * Loads the current user's record, overwrites its ticket, currency and coupon fields from the
	 * arguments, and saves it back. Later reads, such as getUserMessage, then see the new values.
	 */
	@Override
	public void updateUserSpecifiedFieldInDB(String douTicketNum, String balance, String beanTotal, int chapterCouponNum) {
		// 获取当前用户信息，更新后写回
		final DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();

		dbUserInfo.setDouTicketNum(douTicketNum);
		dbUserInfo.setBeanTotal(balance);
		dbUserInfo.setBalance(beanTotal);
		dbUserInfo.setChapterCouponNum(chapterCouponNum);

		AccountManagerProvider.getInstance().updateUserInfo(dbUserInfo);
	}

	@Override
	public void setAutoBuyState(String userId, final String bookId) {
		BookChapterUtils.setAutoBuyState(userId, AccountUtil.getCurrentUserId());
	}

	@Override
	public void updateBuyStatus(String userId, String bookId, String batchId, List<String> buyCidList) {
		BuyStatusUtils.updateBuyStatus(userId, bookId, batchId, buyCidList);
	}

	/**
	 * Writes the given status into the stored auto-buy UI state of the book info for the current
	 * user.
	 */
	@Override
	public void updateBookInfoDataDB(String userId, int status) {
		BookInfoProvider.getInstance().updateAutoBuyUIBookState(userId, null, AccountUtil.getCurrentUserId(),
				status);
	}

	/**
	 * The callback runs only when a stored book info is found, and it carries only the
	 * buy-checkbox state in a new ChapterBuyRecord. With no record the callback is never called,
	 * so callers must not wait for it.
	 */
	@Override
	public void getBookInfoDataFromDB(String bookId, BookInfoCallback bookInfoCallback) {
		BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookId,
				AccountUtil.getCurrentUserId());
		if (bookInfoBean != null) {
			ChapterBuyRecord buyRecord = new ChapterBuyRecord();
			buyRecord.setBuyCheckboxSelectState(bookInfoBean.getBuyCheckboxSelectState());
			bookInfoCallback.onBookInfoLoaded(buyRecord);
		}
	}

	/**
	 * Sets the monthly payment flag to "1" only when a stored book info exists; otherwise nothing
	 * is written.
	 */
	@Override
	public void saveOrUpdateBookInfo(String userId, String bookId) {
		BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", userId, bookId);
		if (bookInfoBean != null) {
			bookInfoBean.setMonthlyPaymentFlag("1");
			BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
		}
	}

	/**
	 * Stores the flag in app preferences, so it lasts beyond this listener instance.
	 */
	@Override
	public void setDouTicketAdded(final boolean isDouTicketAdded) {
		AppPrefs.setDouTicketAdded(isDouTicketAdded);
	}

	/**
	 * Returns the stored last buy time. When no record is found, it falls back to the base default
	 * of 0.
	 */
	@Override
	public long getLastBuyTime(String userId, String bookId) {
		BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", userId, bookId);
		if (bookInfo != null) {
			return bookInfo.getLastBuyTime();
		}
		return super.getLastBuyTime("", "");
	}

	/**
	 * Returns the user's extra discount only when the monthly payment state is exactly "2" and the
	 * discount is not empty. For example, a state of "1", or state "2" with an empty discount,
	 * falls through to the base class, which returns null.
	 */
	@Override
	public String getExtraDiscount() {
		String userRemarkFlag = AccountManagerProvider.getInstance().getCurrentUserInfo().getMonthlyPaymentState();
		// 包月状态为 "2" 时才使用额外折扣
		final boolean isMontlyPaymentUser = !TextUtils.isEmpty(userRemarkFlag)
				&& ( "2".equals(userRemarkFlag) );

		if (isMontlyPaymentUser) {
			String extraDiscount = AccountManagerProvider.getInstance().getCurrentUserInfo().getExtraDiscount();
			if (!TextUtils.isEmpty(extraDiscount)) {
				return extraDiscount;
			}
		}

		return super.getExtraDiscount();
	}

	/**
	 * Passes the order, auto-buy flag and result callback straight to PaymentHelper.buyBook.
	 */
	@Override
	public void startDownLoadBatchChapter(Context context, OrderInfo orderInfo,final boolean autoBuyStatus, Result<BuyBookInfo> result) {
		PaymentHelper.buyBook(context,orderInfo,autoBuyStatus,result);
	}

}
