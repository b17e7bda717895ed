/*
 * Provides defaults for every payment callback. Most methods do nothing or return 0 or null, so a
 * subclass overrides only the hooks it needs. The banner, feedback and auto-renew methods do real
 * work: they route banner links to the in-app browser or the router and open help or protocol
 * pages. The class is Serializable, so instances can be passed where serialized objects are
 * required.
 */
package com.norveza.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.bean.ProductInfo;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.UrlConstants;
import com.norveza.common.utils.FeedbackUrlUtils;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.callback.BookInfoCallback;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.router.SqRouter;

import java.io.Serializable;
import java.util.List;

/**
 * 支付模块对外部能力的接口回调的默认实现
 *
 */

public class CallExternalListenerImpl implements PaymentCallback, Serializable {

	//检查用户信息
	@Override
	public void getUserMessage(UserMessage userMessage) {

	}

	/**
	 * Does nothing by default; the subclass acts only on type 1002.
	 */
	@Override
	public void openActivity(Context context, int type, String data1, String data2) {
	}

	// 设置是否自动购买
	@Override
	public void setAutoBuyState(String bookId, final String userId) {
	}

	@Override
	public void updateBookInfoDataDB(String bookId, int monthlyPay) {
	}

	// 更新书籍的包月标记
	@Override
	public void saveOrUpdateBookInfo(String bookId, String userId) {
	}

	// 获取上次购买时间
	@Override
    public long getLastBuyTime(String userId, String bookId) {
    	// 0 stands for no known purchase time; the subclass returns this when no book record is
    	// stored.
    	return 0;
    }

	// 设置豆券是否已添加
	@Override
    public void setDouTicketAdded(final boolean isDouTicketAdded) {
    }

	@Override
	public void getBookInfoDataFromDB(String bookId, BookInfoCallback bookInfoCallback) {
		
	}

	// 更新购买状态
	@Override
    public void updateBuyStatus(String bookId, String userId, String getUserForBuy, List<String> cidList) {
    }

	// 更新用户资产
	@Override
	public void fillUserWalletInfo(BuyBookInfo bookInfo) {
	}

	// 更新本地用户资产数据库记录
	@Override
	public void updateUserSpecifiedFieldInDB(String bookId, String balance, String beanTotal, int chapterCouponNum) {

	}

	// 更新章节购买状态
	@Override
	public void updateCatalogToPaid(String bookId, String userId, String cid) {
	}

	// 更新书籍的自动购买属性
	@Override
	public void callBookSourceUtils(String userId) {
	}

	/**
	 * Returns null, meaning no extra discount; the subclass falls back to this when the user does
	 * not qualify.
	 */
	@Override
	public String getExtraDiscount() {
		return null;
	}

	@Override
	public String getChapterName(String userId, String bookId, String cid) {
		// Returns null here, while the subclass returns "" when the chapter is not found.
		return null;
	}

	@Override
	public void buyBookIsFinished(String userId, String bookId, String resourceType, String orientation, PaymentBookType type) {

	}

	// 批量下载购买的章节
	@Override
	public void startDownLoadBatchChapter(Context context, OrderInfo orderInfo, final boolean autoBuyStatus, Result<BuyBookInfo> result) {

	}

	
	// 更新批量购买后的章节购买信息
	@Override
	public void updateCatalogListToPaid(String bookId, String userId, List<String> cidList) {
	}

	// 购买整书后，将所有章节全部设置为已购买
	@Override
	public void updateCatalogAllToPaid(String firstCid, String bookId, String userId) {
	}

	@Override
	public void updateChapterCatalog(String bookId, int firstCid) {

	}

	/**
	 * The banner hide and show hooks are empty and carry no override annotation, so subclasses may
	 * fill them in.
	 */
	public void onBannerHide() {

	}

	public void onBannerShown(ProductInfo.BannerItem bannerItem) {

	}

	/**
	 * Returns early for a null banner or an empty link. A link that is http or https opens in
	 * BrowserActivity with an empty title. Any other non-empty link, such as an in-app scheme,
	 * goes to SqRouter.
	 */
	@Override
	public void onBannerClick(Context context, ProductInfo.BannerItem bannerItem) {
		if (bannerItem == null) {
			return;
		}
		String link = bannerItem.getContent();
		if (TextUtils.isEmpty(link)) {
			return;
		}
		// 网页链接用浏览器打开
		if (URLUtil.isHttpsUrl(link) || URLUtil.isHttpUrl(link)) {
			BrowserParams params = new BrowserParams("", link);
			BrowserActivity.open(context, params);
		} else {
			// 站内跳转
			SqRouter.create().openUrl(link);
		}
	}

	/**
	 * The context is cast to Activity, so callers must pass an Activity or the cast throws.
	 */
	@Override
	public void goToFeedBack(Context context) {
		FeedbackUrlUtils.openHelpFeedback((Activity) context);
	}

	/**
	 * Opens the auto-renew protocol URL from UrlConstants in the in-app browser. The page title is
	 * the localized protocol string, resolved through the given context.
	 */
	@Override
	public void openAutoRenewProtocolPage(Context context) {
		String title = context.getString(com.norveza.controller.main.R.string.monthly_protocol_tip_auto_renew);
		BrowserParams params = new BrowserParams();
		params.setTitle(title);
		params.setUrl(UrlConstants.getAutoRenewProtocol());
		BrowserActivity.open(context, params);
	}
}
