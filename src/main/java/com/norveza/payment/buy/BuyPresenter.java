/*
 * Drives a purchase flow. Each entry method tells the view callback that the buy has started, then
 * passes the request and resultHandler to a PaymentModelImpl. The outcome returns as a Message,
 * and its what code selects a branch of handleMessage. That branch updates the view callback, lets
 * the model record the purchase, calls into the host, records tracking and, for most codes, posts
 * a BuyResultEvent. The branches that need order details read them from the paymentInfo field,
 * which is set by the constructor or setPaymentInfo; orderInfo is filled only by payOrder.
 * Monthly-pay outcomes go to paymentListener rather than to a BuyResultEvent.
 */
package com.norveza.payment.buy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyResult;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.BuyResultCallback;
import com.norveza.payment.callback.PaymentCallback;
import com.norveza.payment.callback.PaymentDialogCallback;
import com.norveza.payment.callback.UserMessage;
import com.norveza.payment.event.BuyResultEvent;
import com.norveza.payment.model.PaymentModel;
import com.norveza.payment.model.PaymentModelImpl;
import com.norveza.payment.monthly.MonthlyPayPayBean;
import com.norveza.payment.pricechange.PriceChangeView;
import com.norveza.payment.pricechange.PriceProvider;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.SafeHandler;

import java.util.List;
import java.util.Map;

public class BuyPresenter implements BuyEntryPoint, SafeHandler.MessageListener {

  /**
   * Receives the start, progress and outcome calls for the purchase UI; each direct call on it is
   * null-checked.
   */
  private BuyResultCallback viewCallback;

  /**
   * Created per presenter in the constructor; it receives every buy request together with
   * resultHandler.
   */
  private PaymentModel paymentManager;

  /**
   * Host-side hooks for chapter names, downloads, book-source data and user data; it is
   * null-checked before each direct call and is also passed to PriceChangeView.
   */
  private PaymentCallback hostCallback;

  private Context mContext;

  private boolean autoDownload;

  private PaymentInfo paymentInfo;

  /**
   * Set only by payOrder and null until then; the batch-success branch completes its last chapter
   * and hands it to the download.
   */
  private OrderInfo orderInfo;

  private PaymentDialogCallback paymentListener;

  private PaymentDialogCallback secondaryListener;

  /**
   * Built from this presenter, so each Message the model sends to it is delivered to
   * handleMessage.
   */
  private Handler resultHandler;

  public void setPaymentListener(PaymentDialogCallback paymentListener) {
    this.paymentListener = paymentListener;
  }

  /**
   * The paymentInfo given here is the one the result branches read, not the argument of the later
   * pay calls; replace it with setPaymentInfo when the purchase target changes.
   */
  public BuyPresenter(Context context, PaymentInfo paymentInfo, BuyResultCallback callback,
      PaymentCallback hostCallback) {
    mContext = context;
    viewCallback = callback;
    paymentManager = new PaymentModelImpl(context);
    this.hostCallback = hostCallback;
    this.paymentManager.setCallExternalListener(hostCallback);
    resultHandler = new SafeHandler(this);
    this.paymentInfo = paymentInfo;
  }

  @Override
  public void payWithInfo(PaymentInfo paymentInfoTemp, boolean isAutoDownload) {

    if (viewCallback != null) {
      viewCallback.onBuyStart();
    }
    autoDownload = isAutoDownload;
    paymentManager.buyBook(paymentInfoTemp, resultHandler);
  }

  @Override
  public void payWithInfoFlagged(PaymentInfo paymentInfoTemp,
      boolean isAutoDownload) {

    if (viewCallback != null) {
      viewCallback.onBuyStart();
    }
    autoDownload = isAutoDownload;
    // Unlike the other entry points, this one also forwards the flag to the model's buyChapter
    // call.
    paymentManager.buyChapter(paymentInfoTemp, resultHandler, isAutoDownload);
  }

  @Override
  public void payOrder(OrderInfo orderInfoTemp, boolean isAutoDownload) {
    if (viewCallback != null) {
      viewCallback.onBuyStart();
    }

    autoDownload = isAutoDownload;
    // Kept so that the batch-success branch can fill in this order's last chapter and start its
    // download.
    orderInfo = orderInfoTemp;
    paymentManager.buyBatch(orderInfoTemp, resultHandler);
  }

  @Override
  public void payOrderWithListener(OrderInfo orderInfoTemp,
      PaymentDialogCallback paymentListener) {
    // The listener must be stored before the request goes out, because the monthly-pay branches
    // read paymentListener when the result message arrives.
    setPaymentListener(paymentListener);
    buyOrderDirect(orderInfoTemp);
  }

  /**
   * Sends the order to openMonthlyPay without storing it in orderInfo, so a later batch-success
   * message will not use this order.
   */
  public void buyOrderDirect(OrderInfo orderInfoTemp) {
    if (viewCallback != null) {
      viewCallback.onBuyStart();
    }
    paymentManager.openMonthlyPay(orderInfoTemp, resultHandler);
  }

  @Override
  public void handleMessage(Message msg) {
    // Each branch casts msg.obj to the type its code carries: a Result<BuyBookInfo> for most
    // codes, a raw Result for -1 and a MonthlyPayPayBean for 22 to 24. An obj of another class
    // throws ClassCastException.
    switch (msg.what) {
      case 17:
        // 购买单章节成功
        Result<BuyBookInfo> buyChapterResult = (Result<BuyBookInfo>) msg.obj;
        // The view, model and tracking work runs only when both the result and the view callback
        // exist; the BuyResultEvent below is posted either way, possibly with a null result.
        if (buyChapterResult != null && buyChapterResult.getResult() != null
            && viewCallback != null) {
          viewCallback.onBuyResult(buyChapterResult);
          BuyBookInfo buyInfo = buyChapterResult.getResult();
          if (buyInfo != null) {
            // Expects paymentInfo to be set. The book type reaches the model as its enum ordinal,
            // and a missing type falls back to PAYMENT_DEFAULT_BOOK_TYPE, so a null type still
            // yields a valid number.
            PaymentBookType type = paymentInfo.getPaymentBookType();
            if (type == null) {
              type = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
            }
            buyInfo.setPaymentBookType(type.ordinal());
            paymentManager.handleBuyResult(buyInfo);
          }
          viewCallback.onBuySuccess(buyChapterResult, null);
          EventBus.post(new EnableRefreshAccountEvent());
          // Source info is keyed by the user id from paymentInfo's order and by the bought book;
          // the returned params are merged into the click event.
          Map<String, String> params =
              BookSourceRecord.getSourceInfo(getUserId(), buyChapterResult.getResult().getBookId());

          TrackerManager.TrackerEvent event = new TrackerManager.ClickEvent();
          // All four purchase-success branches share this page id and spm value; only the action
          // id differs between them.
          event.setPageId("page_virtual_bind")
              .setSpmCnt(TrackerIds.SPM_13140126)
              .setActionId("buy_chapter_success")
              .putAll(params);
          TrackerManager.getInstance().track(event);
        } else {
          AppLog.debug("BuyPresenter", "Error call CONTENT BUY CHAPTER success Message but result is null");
        }
        // Posted whether or not the result was usable, so bus subscribers see every code-17
        // message.
        EventBus.post(new BuyResultEvent(17, buyChapterResult, null));
        break;


      case 20:
        // 批量购买成功
        // 如果当前是在wifi下，自动缓存本次批量购买的章节
        Result<BuyBookInfo> buyBatchResult = (Result<BuyBookInfo>) msg.obj;
        if (buyBatchResult != null && buyBatchResult.getResult() != null) {
          if (viewCallback != null) {
            viewCallback.onBuyResult(buyBatchResult);
            if (null != hostCallback) {
              hostCallback.callBookSourceUtils(buyBatchResult.getResult().getBookId());
            }
            viewCallback.onBuySuccess(buyBatchResult, null);
            BuyBookInfo buyInfo = buyBatchResult.getResult();
            if (buyInfo != null) {
              PaymentBookType type = paymentInfo.getPaymentBookType();
              if (type == null) {
                type = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
              }
              buyInfo.setPaymentBookType(type.ordinal());
              paymentManager.handleBatchBuyResult(buyInfo);
            }
            EventBus.post(new EnableRefreshAccountEvent());

            // Unlike the single-chapter codes 3 and 17, batch and whole-book success mark the book
            // as bound before reading its source info.
            BookSourceRecord.markBound(getUserId(), buyBatchResult.getResult().getBookId());

            Map<String, String> params =
                BookSourceRecord.getSourceInfo(getUserId(), buyBatchResult.getResult().getBookId());

            TrackerManager.TrackerEvent trackerEvent = new TrackerManager.ClickEvent();
            trackerEvent.setPageId("page_virtual_bind")
                .setSpmCnt(TrackerIds.SPM_13140126)
                .setActionId("buy_batch_success")
                .putAll(params);
            TrackerManager.getInstance().track(trackerEvent);
          }
        }
        // On Wi-Fi, the order's last chapter is filled in from the purchase only when the caller
        // left it empty. This needs orderInfo from payOrder and chapter info from the result.
        if (NetworkUtils.isWifi() && orderInfo != null && TextUtils.isEmpty(orderInfo.getLastChapterId())
            && buyBatchResult != null && buyBatchResult.getResult() != null
            && buyBatchResult.getResult().getChapterInfo() != null) {
          List<String> chapterList = buyBatchResult.getResult().getChapterInfo().getPayChapterList();
          if (chapterList != null && !chapterList.isEmpty()) {
            // The last paid chapter becomes the order's last chapter; for a list [c1, c2, c3],
            // size 3 gives index 2 and lastChapterId c3.
            String lastChapterId = chapterList.get(chapterList.size() - 1);
            orderInfo.setLastChapterId(lastChapterId);
            // The name is looked up from the host only when none is set yet and hostCallback
            // exists.
            if (TextUtils.isEmpty(orderInfo.getLastChapterName())) {
              if (hostCallback != null) {
                orderInfo.setLastChapterName(hostCallback.getChapterName(orderInfo.getUserId(), orderInfo.getBookId(), lastChapterId));
              }
            }
          }
        }
        // For a batch download, the order held by paymentInfo (not the orderInfo field) is pointed
        // back at its first chapter before the download starts.
        if (paymentInfo != null && paymentInfo.isBatchDownload()) {
          OrderInfo orderBuyInfo = paymentInfo.getOrderInfo();
          if (orderBuyInfo != null) {
            // 需要下载的章节应该是第一章节
            orderBuyInfo.setChapterId(orderBuyInfo.getFirstChapterId());
          }
        }
        // The download starts on Wi-Fi or for a batch download, even when the result or
        // viewCallback was missing. It receives the orderInfo field as completed above, so the
        // last-chapter step must run first.
        if (NetworkUtils.isWifi() || paymentInfo.isBatchDownload()) {
          if (null != hostCallback) {
            hostCallback.startDownLoadBatchChapter(mContext, orderInfo, true, buyBatchResult);
          }
        }

        EventBus.post(new BuyResultEvent(20, buyBatchResult, null));
        break;

      case 27:
        // 当前章节在差异章节列表中时回调提示
        Result<BuyBookInfo> diffResult = (Result<BuyBookInfo>) msg.obj;
        // Reports only when the chapter of paymentInfo's order is among the result's diff chapter
        // ids. For example, chapterId c2 with buyDiffCids [c2, c5] shows the server message with
        // code 20205, while c3 reports nothing; this code posts no bus event.
        if (diffResult != null && diffResult.getResult() != null && viewCallback != null) {
          OrderInfo diffOrderInfo = paymentInfo.getOrderInfo();
          if (diffOrderInfo != null) {
            String chapterId = diffOrderInfo.getChapterId();
            List<String> buyDiffCids = diffResult.getResult().getBuyDiffCids();
            if (buyDiffCids != null && !buyDiffCids.isEmpty()
                && buyDiffCids.contains(chapterId)) {
              BuyResult diffBuyResult = new BuyResult();
              diffBuyResult.setErrorCode(20205);
              diffBuyResult.setFailMessage(diffResult.getMsg());
              viewCallback.onBuyInfoLoaded(diffBuyResult);
            }
          }
        }
        break;

      case 5:
        // 购买整本书成功
        Result<BuyBookInfo> buyBookResult = (Result<BuyBookInfo>) msg.obj;
        if (buyBookResult != null && buyBookResult.getResult() != null && viewCallback != null) {
          viewCallback.onBuyResult(buyBookResult);
          BuyBookInfo buyInfo = buyBookResult.getResult();
          if (buyInfo != null) {
            PaymentBookType type = paymentInfo.getPaymentBookType();
            if (type == null) {
              type = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
            }
            buyInfo.setPaymentBookType(type.ordinal());
            // Whole-book purchases go through the batch handler and the callbacks' whole-book hook
            // (onBuyFail, a type-1 record), not onBuySuccess.
            paymentManager.handleBatchBuyResult(buyInfo);
          }
          viewCallback.onBuyFail(buyBookResult, null);
          EventBus.post(new EnableRefreshAccountEvent());

          BookSourceRecord.markBound(getUserId(), buyBookResult.getResult().getBookId());

          Map<String, String> params =
              BookSourceRecord.getSourceInfo(getUserId(), buyBookResult.getResult().getBookId());

          TrackerManager.TrackerEvent event = new TrackerManager.ClickEvent();
          event.setPageId("page_virtual_bind")
              .setSpmCnt(TrackerIds.SPM_13140126)
              .setActionId("buy_book_success")
              .putAll(params);
          TrackerManager.getInstance().track(event);
        } else {
          AppLog.debug("BuyPresenter", "Error call buy book success Message but result is null");
        }
        EventBus.post(new BuyResultEvent(5, buyBookResult, null));
        break;

      case 3:
        // 购买单章节成功
        Result<BuyBookInfo> buyChapterResult2 = (Result<BuyBookInfo>) msg.obj;
        // Handled like code 17, with its own log text and event code.
        if (buyChapterResult2 != null && buyChapterResult2.getResult() != null
            && viewCallback != null) {
          viewCallback.onBuyResult(buyChapterResult2);
          BuyBookInfo buyInfo = buyChapterResult2.getResult();
          if (buyInfo != null) {
            PaymentBookType type = paymentInfo.getPaymentBookType();
            if (type == null) {
              type = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
            }
            buyInfo.setPaymentBookType(type.ordinal());
            paymentManager.handleBuyResult(buyInfo);
          }
          viewCallback.onBuySuccess(buyChapterResult2, null);
          EventBus.post(new EnableRefreshAccountEvent());

          Map<String, String> params =
              BookSourceRecord.getSourceInfo(getUserId(), buyChapterResult2.getResult().getBookId());

          TrackerManager.TrackerEvent event = new TrackerManager.ClickEvent();
          event.setPageId("page_virtual_bind")
              .setSpmCnt(TrackerIds.SPM_13140126)
              .setActionId("buy_chapter_success")
              .putAll(params);
          TrackerManager.getInstance().track(event);
        } else {
          AppLog.debug("BuyPresenter", "Error call BUY CHAPTER SUCCESS Message but result is null");
        }
        EventBus.post(new BuyResultEvent(3, buyChapterResult2, null));
        break;

      case 10:
        // 获取用户数据
        if (viewCallback != null) {
          // onBuyInfoLoaded(null) is the signal several branches send when there is nothing to
          // show.
          viewCallback.onBuyInfoLoaded(null);
        }
        if (hostCallback != null) {
          // The host receives fixed values: success code 200, with subscribed and auto-buy both
          // true; msg.obj is not read.
          hostCallback.getUserMessage(new UserMessage() {
            @Override
            public int getSuccessCode() {
              return 200;
            }

            @Override
            public boolean isSubscribed() {
              return true;
            }

            @Override
            public boolean isAutoBuyEnabled() {
              return true;
            }
          });
        }
        EventBus.post(new BuyResultEvent(10, null, null));
        break;

      case -1:
        // 购买失败，提示
        String msgFail = mContext.getString(R.string.payment_dialog_buy_fail);
        Result buyInfoLoadFail = (Result) msg.obj;
        if (buyInfoLoadFail != null) {
          AppLog.info("BuyPresenter", "buyResult.getMsg()=" + buyInfoLoadFail.getMsg());
          if (!TextUtils.isEmpty(buyInfoLoadFail.getMsg())) {
            msgFail = buyInfoLoadFail.getMsg();
          }
        }
        AppLog.info("BuyPresenter", "mPaymentBuyListener is null=" + (viewCallback == null));
        BuyResultCallback buyListener = viewCallback;
        if (buyListener != null) {
          // The view receives the failure text as a BuyResult that has only its fail message set.
          BuyResult buyResult = new BuyResult();
          buyResult.setFailMessage(msgFail);
          buyListener.onBuyInfoLoaded(buyResult);
        }
        EventBus.post(new BuyResultEvent(-1, buyInfoLoadFail, null));
        break;

      case 13:
        // 价格变化，弹出价格确认框
        if (viewCallback != null) {
          viewCallback.onBuyInfoLoaded(null);
        }
        Result<BuyBookInfo> bookPriceResult = (Result<BuyBookInfo>) msg.obj;
        // The dialog and catalog update need paymentInfo and a result; the view is notified and
        // the event posted even when they are missing.
        if (paymentInfo != null && bookPriceResult != null && bookPriceResult.getResult() != null) {
          final OrderInfo bookOrderInfo = paymentInfo.getOrderInfo();
          if (bookOrderInfo != null) {
            if (!TextUtils.isEmpty(bookPriceResult.getResult().getDiscount())) {
              // A non-empty discount string is parsed as an int, so "80" becomes 80; a non-numeric
              // value throws NumberFormatException from Integer.valueOf.
              bookOrderInfo.setDiscount(Integer.valueOf(bookPriceResult.getResult().getDiscount()));
            }
            new PriceChangeView(
                mContext,
                paymentInfo,
                new PriceProvider() {
                  @Override
                  public String getOriginalPrice() {
                    return bookOrderInfo.getPrice();
                  }

                  @Override
                  public String getNewPrice() {
                    return bookPriceResult.getResult().getPrice();
                  }
                },
                viewCallback,
                hostCallback).show();
          }
          // A catalog refresh flagged in the result runs even when the order, and with it the
          // dialog, is missing.
          if (bookPriceResult.getResult().isUpdateCatalog()) {
            PaymentBookType type = paymentInfo.getPaymentBookType();
            if (type == null) {
              type = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
            }
            paymentManager.updateChapterCatalog(bookPriceResult.getResult().getBookId(), type.ordinal());
          }
        }
        EventBus.post(new BuyResultEvent(13, bookPriceResult, null));
        break;

      case 14:
        // 价格变化，弹出价格确认框
        if (viewCallback != null) {
          viewCallback.onBuyInfoLoaded(null);
        }
        Result<BuyBookInfo> chapterPriceResult = (Result<BuyBookInfo>) msg.obj;
        if (paymentInfo != null && chapterPriceResult != null && chapterPriceResult.getResult() != null) {
          final OrderInfo chapterOrderInfo = paymentInfo.getOrderInfo();
          if (chapterOrderInfo != null) {
            // Shows the same dialog as code 13, but the server discount is not copied into the
            // order.
            new PriceChangeView(
                mContext,
                paymentInfo,
                new PriceProvider() {
                  @Override
                  public String getOriginalPrice() {
                    return chapterOrderInfo.getPrice();
                  }

                  @Override
                  public String getNewPrice() {
                    return chapterPriceResult.getResult().getPrice();
                  }
                },
                viewCallback,
                hostCallback).show();
          }
          if (chapterPriceResult.getResult().isUpdateCatalog()) {
            PaymentBookType type = paymentInfo.getPaymentBookType();
            if (type == null) {
              type = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
            }
            paymentManager.updateChapterCatalog(chapterPriceResult.getResult().getBookId(), type.ordinal());
          }
        }
        EventBus.post(new BuyResultEvent(14, chapterPriceResult, null));
        break;

      case 15:
      case 16:
      case 18:
        // 结束等待并通知结果
        Result<BuyBookInfo> otherResult = (Result<BuyBookInfo>) msg.obj;
        if (viewCallback != null) {
          viewCallback.onBuyInfoLoaded(null);
        }
        EventBus.post(new BuyResultEvent(msg.what, otherResult, null));
        break;

      // 包月购买结果
      case 23:
        AppLog.info("BuyPresenter", "开通包月失败....");
        MonthlyPayPayBean payDefaultBean = (MonthlyPayPayBean) msg.obj;
        BuyResultCallback buyInfoListener = viewCallback;
        if (buyInfoListener != null) {
          buyInfoListener.onBuyInfoLoaded(null);
        }
        // isPaySuccess picks between onSuccess and onFail on paymentListener, then on
        // secondaryListener; nothing is reported when paymentListener is null, and no
        // BuyResultEvent is posted.
        if (paymentListener != null) {
          // For example, state 200 with data calls onSuccess, while state 200 with null data, or
          // any other state, calls onFail with data that may be null.
          if (isPaySuccess(payDefaultBean)) {
            paymentListener.onSuccess(payDefaultBean.data, paymentInfo);
            if (secondaryListener != null) {
              secondaryListener.onSuccess(payDefaultBean.data, paymentInfo);
            }
          } else {
            paymentListener.onFail(payDefaultBean.data);
            if (secondaryListener != null) {
              secondaryListener.onFail(payDefaultBean.data);
            }
          }
        }
        break;
      case 24:
        AppLog.info("BuyPresenter", "开通包月价格变高....");
        BuyResultCallback priceChangeListener = viewCallback;
        if (priceChangeListener != null) {
          priceChangeListener.onBuyInfoLoaded(null);
        }
        MonthlyPayPayBean day = (MonthlyPayPayBean) msg.obj;
        // A null bean returns from handleMessage after the view was notified, so no dialog opens.
        if (day == null) {
          return;
        }
        // Wraps the monthly-pay reply in a Result<BuyBookInfo> so that PriceChangeView can show
        // it. The message comes from the bean, the book id from its book info, and the price from
        // sdou, so sdou 300 gives "300".
        Result<BuyBookInfo> newResult = new Result<>();
        BuyBookInfo info = new BuyBookInfo();
        newResult.setMsg(day.message);
        if (day.data != null && day.data.bookInfo != null) {
          info.setBookId(day.data.bookInfo.bookId);
        }
        if (day.data != null && day.data.monthlyInfo != null) {
          MonthlyPayPayBean.MonthlyInfo monthlyInfo = day.data.monthlyInfo;
          info.setPrice(String.valueOf(monthlyInfo.sdou));
        }
        newResult.setResult(info);
        if (paymentInfo != null && newResult.getResult() != null) {
          final OrderInfo orderBuyInfo = paymentInfo.getOrderInfo();
          if (orderBuyInfo != null) {
            if (!TextUtils.isEmpty(newResult.getResult().getDiscount())) {
              orderBuyInfo.setDiscount(Integer.valueOf(newResult.getResult().getDiscount()));
            }
            PriceChangeView view = new PriceChangeView(
                mContext,
                paymentInfo,
                new PriceProvider() {
                  @Override
                  public String getOriginalPrice() {
                    return orderBuyInfo.getPrice();
                  }

                  @Override
                  public String getNewPrice() {
                    return newResult.getResult().getPrice();
                  }
                },
                viewCallback,
                hostCallback);
            // Unlike codes 13 and 14, this dialog also receives the prompt text and
            // paymentListener.
            view.setPromptMsg(day.data.promptMsg);
            view.setPaymentListener(paymentListener);
            view.show();
          }
          if (newResult.getResult().isUpdateCatalog()) {
            PaymentBookType type = paymentInfo.getPaymentBookType();
            if (type == null) {
              type = PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE;
            }
            paymentManager.updateChapterCatalog(newResult.getResult().getBookId(), type.ordinal());
          }
        }
        break;

      case 22:
        MonthlyPayPayBean bean = (MonthlyPayPayBean) msg.obj;
        if (bean == null) {
          return;
        }
        // Only the book id is copied into the result given to onBuyResult, which runs after the
        // listeners and even when the payment failed.
        Result<BuyBookInfo> buyTemp = new Result<>();
        BuyBookInfo book = new BuyBookInfo();
        if (bean.data != null && bean.data.bookInfo != null) {
          book.setBookId(bean.data.bookInfo.bookId);
        }
        buyTemp.setResult(book);
        if (paymentListener != null) {
          if (isPaySuccess(bean)) {
            paymentListener.onSuccess(bean.data, paymentInfo);
            if (secondaryListener != null) {
              secondaryListener.onSuccess(bean.data, paymentInfo);
            }
          } else {
            paymentListener.onFail(bean.data);
            if (secondaryListener != null) {
              secondaryListener.onFail(bean.data);
            }
          }
        }
        if (viewCallback != null) {
          viewCallback.onBuyResult(buyTemp);
        }
        EventBus.post(new EnableRefreshAccountEvent());
        break;

      case 25:
        // 保存书籍信息并回调提示
        Result<BuyBookInfo> saveBookResult = (Result<BuyBookInfo>) msg.obj;
        // Asks the host to save the order's book for its user, then shows the server message with
        // code 20309; nothing is posted on the bus.
        if (saveBookResult != null && saveBookResult.getResult() != null && viewCallback != null) {
          OrderInfo savedOrderInfo = paymentInfo.getOrderInfo();
          if (savedOrderInfo != null) {
            if (hostCallback != null) {
              hostCallback.saveOrUpdateBookInfo(savedOrderInfo.getBookId(),
                  savedOrderInfo.getUserId());
            }
          }
          BuyResult saveBuyResult = new BuyResult();
          saveBuyResult.setErrorCode(20309);
          saveBuyResult.setFailMessage(saveBookResult.getMsg());
          viewCallback.onBuyInfoLoaded(saveBuyResult);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Replaces the info that every later result branch reads, including branches for messages
   * already queued on resultHandler.
   */
  public void setPaymentInfo(PaymentInfo paymentInfo) {
    this.paymentInfo = paymentInfo;
  }

  /**
   * Reads the user from paymentInfo's order and falls back to an empty id when either of them is
   * missing.
   */
  private String getUserId() {
    String userId = "";
    if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
      userId = paymentInfo.getOrderInfo().getUserId();
    }
    return userId;
  }

  /**
   * Success needs all three: a bean, state 200 and a non-null data payload.
   */
  private boolean isPaySuccess(MonthlyPayPayBean bean) {
    return bean != null && bean.state == 200 && bean.data != null;
  }
}
