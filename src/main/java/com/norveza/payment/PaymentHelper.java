/*
 * Builds book purchase orders, opens the purchase dialog, and starts offline downloads once a
 * purchase has gone through. Each public entry point that opens the dialog first runs a user-state
 * check. The dialog is then opened in one of two ways: straight away with a payable result worked
 * out from the current balance, or, when a purchase scene is given, after fetching batch bargain
 * info on a worker thread and showing the discount view on the UI thread. After buying, buyBook
 * sends voice orders that carry a speaker to a chapter-by-chapter voice download, and other orders
 * to a server-issued download URL. Two static fields hold the most recent purchase dialog and the
 * shared loading dialog, so each can be dismissed from anywhere.
 */
package com.norveza.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.ui.dialog.ToastDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.marker.Marker;
import com.norveza.common.FeatureSwitches;
import com.norveza.common.UserStateChecker;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.response.ApiResponse;
import com.norveza.download.batch.BatchDownloadRequests;
import com.norveza.download.batch.BatchDownloadingDialog;
import com.norveza.download.batch.DownloadDialogs;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.model.PayableCalculator;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.download.batch.BatchBargainLoader;
import com.norveza.payment.callback.PaymentDialogCallback;
import com.norveza.payment.buy.BuyEntryPoint;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.view.PaymentDialog;
import com.norveza.analytics.DebugTracker;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.d.download.ChapterDownloadItem;
import com.norveza.y4.d.download.ChapterDownloadParams;
import com.norveza.y4.d.download.DownloadCallback;
import com.norveza.y4.d.download.DownloadTaskHandler;
import com.norveza.y4.voice.VoiceDownloadAdapter;
import com.norveza.y4.voice.VoiceFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付管理器
 */
public final class PaymentHelper {

    /**
     * Prefixed log tag; it is used only by the error and debug log calls below.
     */
    private static String TAG = CommonUtils.addSqPrefix("PaymentHelper");

    /**
     * Most recent purchase dialog. showPaymentView overwrites this reference without dismissing an
     * earlier dialog, so dismissPaymentDialog only closes the latest one.
     */
    private static PaymentDialog paymentDialog;

    /**
     * 生成购买书籍订单信息（当前用户）
     *
     * @param bookId      书籍ID
     * @param startCid    购买起始cid
     * @param bookName    购买书籍的名称
     * @param payMode     购买模式
     * @param price       书籍价格
     * @param orderDetail 订单详情 或者 商品描述
     * @param bookSubType 书籍子类型
     * @return 订单信息
     */
    public static OrderInfo createOrderInfo(String bookId, String startCid, String bookName, int payMode,
                                            String price, String orderDetail, int bookSubType) {
        // Same as the full overload, but the order is stamped with the user ID that AccountUtil
        // reports as current at call time.
        return createOrderInfo(bookId, startCid, bookName, payMode, price, orderDetail, bookSubType
                , AccountUtil.getCurrentUserId());
    }

    /**
     * 生成购买书籍订单信息
     *
     * @param bookId      书籍ID
     * @param startCid    购买起始cid，为空时使用"-1"
     * @param bookName    购买书籍的名称
     * @param payMode     购买模式
     * @param price       书籍价格
     * @param orderDetail 订单详情 或者 商品描述
     * @param bookSubType 书籍子类型
     * @param userId      用户ID
     * @return 订单信息
     */
    public static OrderInfo createOrderInfo(String bookId, String startCid, String bookName, int payMode,
                                            String price, String orderDetail, int bookSubType, String userId) {
        // Every order built here is marked as not comics, whatever the book sub-type.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setUserId(userId);
        orderInfo.setBookId(bookId);
        orderInfo.setBookName(bookName);
        // An empty or null start chapter becomes the sentinel "-1". For example, startCid "" gives
        // chapterId "-1", while startCid "1024" is kept as is.
        if (!TextUtils.isEmpty(startCid)) {
            orderInfo.setChapterId(startCid);
        } else {
            orderInfo.setChapterId("-1");
        }
        orderInfo.setPayMode(payMode);
        orderInfo.setPrice(price);
        orderInfo.setOrderDetail(orderDetail);
        orderInfo.setComics(false);
        orderInfo.setBookSubType(bookSubType);
        // Pay mode 1 maps to whole-book purchase and 2 maps to single-book purchase. Any other
        // mode leaves the business type at its default, so the caller must set it if needed.
        if (payMode == 1) {
            orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK);
        } else if (payMode == 2) {
            orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK);
        }
        return orderInfo;
    }

    /**
     * 设置充值方式的展示类型
     *
     * @param displayType 方式类型
     */
    public static void selectRechargeMode(int displayType) {
        // The display type is stored on the RechargeManager singleton, so it affects whichever
        // recharge view reads it later, not any dialog opened here.
        RechargeManager.getInstance().setDisplayType(displayType);
    }

    /**
     * 打开购买弹层：批量场景先取批量购档位（豆券随档位下发），再以批量视图打开；其余场景以当前余额计算可支付状态后打开
     */
    private static void openBuyDialog(final Activity activity, boolean isVertical, final OrderInfo orderInfo, int payType,
                                      final BuyFromType buyFromType, final PaymentDialogCallback paymentListener,
                                      final CallExternalListenerImpl listener) {
        // One PaymentInfo carries the view orientation, the order, the scene and the book type
        // into the dialog. In the batch path it is also captured by the UI task and filled in
        // later.
        final PaymentInfo paymentInfo = new PaymentInfo();
        PaymentViewData viewData = new PaymentViewData();
        viewData.setIsVertical(isVertical);
        paymentInfo.setPaymentViewData(viewData);
        paymentInfo.setOrderInfo(orderInfo);
        paymentInfo.setBuyFromType(buyFromType);
        // The batch-download flag is set only for the two batch-download scenes. The two batch-buy
        // scenes, for example, leave it false.
        paymentInfo.setIsBatchDownload(buyFromType == BuyFromType.FROM_BATCH_DOWNLOAD
                || buyFromType == BuyFromType.FROM_BATCH_DOWNLOAD_VOICE_ONLINE);
        // Pay type 4 marks an audio book. showPaymentView later reads that book type to choose the
        // "himalaya" referrer.
        if (payType == 4) {
            paymentInfo.setPaymentBookType(PaymentBookType.PAYMENT_AUDIO_BOOK_TYPE);
        }
        // With no purchase scene, the dialog opens synchronously as a plain buy, using the balance
        // cached on the account user info. No network request is made on this path.
        if (buyFromType == null) {
            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
            paymentInfo.setPayableResult(PayableCalculator.calculateOrderPayable(orderInfo,
                    AccountManagerProvider.getInstance().getUserInfo().getBalance()));
            showPaymentView(activity, paymentInfo, paymentListener, listener, null);
            return;
        }
        // The batch path runs in two steps. The bargain request is a network call on a worker
        // thread, and its result is handed through TaskResult to a UI-thread step that shows the
        // dialog.
        new TaskManager("buy_batch_bargain").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                // The bargain tiers are looked up by user, book and the order's chapter ID. That
                // chapter ID may be the "-1" sentinel set by createOrderInfo.
                taskResult.setResult(new BatchBargainLoader().requestBargainInfo(activity, orderInfo.getUserId(),
                        orderInfo.getBookId(), orderInfo.getChapterId()));
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                WrapChapterBatchBarginInfo info = (WrapChapterBatchBarginInfo) taskResult.getResult();
                // A response whose data is null shows the server message as a toast, and no dialog
                // is opened. A null response shows nothing at all.
                if (info != null && info.data == null) {
                    ToastHelper.showShortToast(info.getMessage());
                } else if (info != null && !activity.isFinishing()) {
                    paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_BATCH_DISCOUNT_TYPE);
                    paymentInfo.setChapterBatchBarginInfo(info.data);
                    // The scene is passed through here because showPaymentView writes its argument
                    // back onto paymentInfo. Passing null would clear the scene set earlier.
                    showPaymentView(activity, paymentInfo, paymentListener, listener, buyFromType);
                }
                return taskResult;
            }
        }).execute();
    }

    /**
     * 显示（书籍/章节）购买确认弹层
     *
     * @param context         上下文，需为Activity
     * @param showNightMode   是否显示夜间模式
     * @param orderInfo       购买信息
     * @param payType         购买类型
     * @param paymentListener 购买监听回调
     * @param listener        外部调用监听
     */
    public static void showBuyDialog(Context context, boolean showNightMode,
                                     OrderInfo orderInfo, int payType,
                                     PaymentDialogCallback paymentListener, CallExternalListenerImpl listener) {
        // A null order is ignored silently, and no user-state check runs.
        if (orderInfo == null)
            return;
        // The cast throws ClassCastException if the context is not an Activity. The dialog and the
        // user-state check both need an Activity.
        final Activity activity = (Activity) context;
        // openBuyDialog runs inside the Marker given to the user-state check. It happens only if
        // and when that check calls the Marker back.
        UserStateChecker.checkUserStateBeforeJump(activity, new Marker() {
            @Override
            public void call() {
                // The scene is passed as null, so this entry always takes the synchronous
                // plain-buy path.
                openBuyDialog(activity, showNightMode, orderInfo, payType, null, paymentListener, listener);
            }
        });
    }

    /**
     * 显示（书籍/章节）购买确认弹层
     *
     * @param context             上下文
     * @param showNightMode       是否显示夜间模式
     * @param orderInfo           购买信息
     * @param payType             购买类型
     * @param paymentListener     购买监听回调
     * @param purchaseCallbackImp 外部调用监听
     */
    public static void showBuyDialogAlt(Context context, boolean showNightMode,
                                        OrderInfo orderInfo, int payType,
                                        PaymentDialogCallback paymentListener,
                                        CallExternalListenerImpl purchaseCallbackImp) {
        if (orderInfo == null) {
            return;
        }
        // Same flow as showBuyDialog: cast to Activity, check the user state, then take the
        // plain-buy path with a null scene.
        final Activity activity = (Activity) context;
        UserStateChecker.checkUserStateBeforeJump(activity, new Marker() {
            @Override
            public void call() {
                openBuyDialog(activity, showNightMode, orderInfo, payType, null, paymentListener, purchaseCallbackImp);
            }
        });
    }

    /**
     * 显示（书籍/章节）购买确认弹层
     *
     * @param orderInfo           购买信息
     * @param payType             购买类型
     * @param paymentListener     购买监听回调
     * @param purchaseCallbackImp 外部调用监听
     * @param showNightMode       是否显示夜间模式
     * @param context             上下文
     * @param referrer            来源
     * @param buyFromType         购买场景
     */
    public static void showBuyDialogWithSource(Context context, boolean showNightMode, OrderInfo orderInfo,
                                               int payType, String referrer,
                                               BuyFromType buyFromType,
                                               PaymentDialogCallback paymentListener,
                                               CallExternalListenerImpl purchaseCallbackImp) {
        if (orderInfo == null) {
            return;
        }
        // Unlike the two entries above, this one passes the caller's scene, so a non-null scene
        // takes the batch bargain path.
        final Activity activity = (Activity) context;
        UserStateChecker.checkUserStateBeforeJump(activity, new Marker() {
            @Override
            public void call() {
                openBuyDialog(activity, showNightMode, orderInfo, payType, buyFromType, paymentListener, purchaseCallbackImp);
            }
        });
    }

    /**
     * 显示购买确认弹层(显示全量的购买区域)
     *
     * @param context         上下文
     * @param paymentInfo     购买信息
     * @param paymentListener 购买监听回调
     * @param listener        外部调用监听
     * @param buyFromType     购买场景
     */
    public static void showPaymentView(Context context, PaymentInfo paymentInfo, PaymentDialogCallback paymentListener,
                                       CallExternalListenerImpl listener, BuyFromType buyFromType) {
        // The dialog is built from paymentInfo before the scene is written back below. It holds
        // the same PaymentInfo object, so it sees that later write.
        paymentDialog = new PaymentDialog(context, paymentInfo);
        paymentDialog.setPaymentListener(paymentListener);
        paymentDialog.setCallExternalListenerImpl(listener);
        String referrer = null;
        // Audio books get the "himalaya" referrer and every other book type gets "read_recharge".
        // The referrer depends only on the book type, not on the scene.
        if (paymentInfo.getPaymentBookType() == PaymentBookType.PAYMENT_AUDIO_BOOK_TYPE) {
            referrer = "himalaya";
        } else {
            referrer = "read_recharge";
        }
        paymentDialog.setReferrer(referrer);
        // This overwrites any scene already on paymentInfo with the argument. On the plain-buy
        // path the argument is null, so the scene stays null.
        paymentInfo.setBuyFromType(buyFromType);

        paymentDialog.show();
    }

    /**
     * 显示（书籍/章节）购买确认弹层，购买类型取自书籍子类型
     *
     * @param context             上下文
     * @param showNightMode       是否显示夜间模式
     * @param orderInfo           购买信息
     * @param buyFromType         购买场景
     * @param from                来源
     * @param purchaseCallbackImp 外部调用监听
     * @param paymentListener     购买监听回调
     */
    public static void showBuyDialogBySubType(Context context, boolean showNightMode, OrderInfo orderInfo,
                                              BuyFromType buyFromType, String from,
                                              CallExternalListenerImpl purchaseCallbackImp,
                                              PaymentDialogCallback paymentListener) {
        if (orderInfo == null) {
            return;
        }
        // The book sub-type doubles as the pay type, so a sub-type of 4 opens the dialog as an
        // audio book.
        int payType = orderInfo.getBookSubType();
        final Activity activity = (Activity) context;
        UserStateChecker.checkUserStateBeforeJump(activity, new Marker() {
            @Override
            public void call() {
                openBuyDialog(activity, showNightMode, orderInfo, payType, buyFromType, paymentListener, purchaseCallbackImp);
            }
        });
    }

    /**
     * 关闭书籍支付弹层
     */
    public static void dismissPaymentDialog() {
        // The null check makes repeat calls harmless. Clearing the field lets the old dialog be
        // collected.
        if (paymentDialog != null) {
            paymentDialog.dismiss();
            paymentDialog = null;
        }
    }

    /**
     * 离线下载
     *
     * @param context        上下文
     * @param orderInfo      订单信息
     * @param showToast      成功后是否显示toast
     * @param buyBookResult  购买结果
     */
    public static void buyBook(final Context context, OrderInfo orderInfo, final boolean showToast,
                               Result<BuyBookInfo> buyBookResult) {
        // Sub-type 4 orders get no download at all. Every other sub-type is routed by whether the
        // order's biz data names a speaker.
        int bookSubType = orderInfo.getBookSubType();
        if (bookSubType != 4) {
            String speaker = getSpeaker(orderInfo);
            if (!TextUtils.isEmpty(speaker)) {
                startBatchDownload(context, speaker, orderInfo, showToast, buyBookResult);
            } else {
                checkDownloadUrl(context, orderInfo, showToast);
            }
        }
    }

    /**
     * Returns null when the order has no biz data map or when the map has no "key_speaker" entry.
     * Either case sends buyBook to checkDownloadUrl.
     */
    private static String getSpeaker(OrderInfo orderInfo) {
        Map<String, String> bizData = orderInfo.getBizData();
        if (bizData != null) {
            return bizData.get("key_speaker");
        }
        return null;
    }

    /**
     * 启动声音的批量下载
     *
     * @param context   上下文
     * @param speaker   音色Id
     * @param orderInfo 订单信息
     */
    private static void startBatchDownload(final Context context, final String speaker,
                                           final OrderInfo orderInfo, final boolean showToast,
                                           Result<BuyBookInfo> buyBookResult) {
        // Voice downloads go through VoiceDownloadAdapter. The same instance is captured by the
        // Wi-Fi confirm handler below, so the confirmed download uses it.
        final DownloadTaskHandler helper = new VoiceDownloadAdapter(context);
        // The callback ignores parameter changes. On each status change it posts feedback to the
        // main thread, which is needed because the download callback may arrive off the UI thread.
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onParamsChanged(ChapterDownloadParams param) {
            }

            @Override
            public void onStatusChanged(int status, ChapterDownloadParams param) {
                if (showToast) {
                    TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // If the "never show downloading view" preference is true, a short
                            // toast is shown. Otherwise a BatchDownloadingDialog is shown, which
                            // needs the context to be an Activity.
                            if (SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences",
                                    "never_show_downloading_view", false)) {
                                ToastHelper.showShortToast(context.getResources().getString(R.string.batch_downloading_toast));
                            } else {
                                new BatchDownloadingDialog((Activity) context).show();
                            }
                        }
                    });
                }
            }
        };
        // Only the chapter IDs whose purchase state changed in this buy are downloaded. They come
        // from the purchase result, not from the order's range.
        BuyBookInfo buyBookInfo = buyBookResult.getResult();
        List<String> buyDiffCids = buyBookInfo.getBuyDiffCids();
        final String detail = context.getResources().getString(R.string.purchase_history_download_item_detail);
        final ChapterDownloadParams params = new ChapterDownloadParams();
        params.setSpeaker(speaker);
        params.setUserId(orderInfo.getUserId());
        params.setBookId(orderInfo.getBookId());
        params.setBookName(orderInfo.getBookName());
        params.setDownloadType("4");
        params.setDetail(detail);
        // With no changed chapters, or a null list, the method returns after building params. No
        // download starts and no feedback is shown.
        if (buyDiffCids == null || buyDiffCids.isEmpty()) {
            return;
        }
        List<ChapterDownloadItem> items = new ArrayList<>();
        // The IDs are sorted on a copy, so the list held by the purchase result keeps its order.
        // The items are then created in sorted chapter order.
        ArrayList<String> temps = new ArrayList<>(buyDiffCids);
        VoiceFileUtil.sortChapterIds(temps);

        for (String cid : temps) {
            ChapterDownloadItem item = new ChapterDownloadItem();
            item.setChapterId(cid);
            items.add(item);
        }
        params.setChapterDownloadInfoList(items);
        String startCid = orderInfo.getFirstChapterId();
        String endCid = orderInfo.getLastChapterId();
        // Besides the item list, the first and last chapter IDs from the order are recorded as the
        // range bounds.
        params.setStartChapterId(startCid);
        params.setEndChapterId(endCid);
        // When switch slot 10 is on, a not-on-Wi-Fi dialog is posted to the main thread first, and
        // the download starts only from its confirm button. Otherwise the download starts at once
        // on the calling thread.
        if (FeatureSwitches.getInstance().isSlotEnabled(10)) {
            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadDialogs.showNotWifiDialog(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming turns slot 10 off, so later voice downloads skip the
                            // prompt.
                            FeatureSwitches.getInstance().disableSlot(10);
                            helper.startDownload(params, callback);
                        }
                    });
                }
            });
        } else {
            helper.startDownload(params, callback);
        }
    }

    /**
     * 检测是否需要确认下载
     *
     * @param context   上下文
     * @param orderInfo 订单信息
     * @param showToast 成功后是否显示toast
     */
    private static void checkDownloadUrl(final Context context, final OrderInfo orderInfo,
                                         final boolean showToast) {
        // A worker-thread request asks the server for a batch file covering the chapter range. The
        // UI-thread step then either prompts about data use or submits the download.
        TaskManager requestTasks = new TaskManager("check_down_load_url");
        requestTasks.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                // The range runs from the order's chapter ID to its last chapter ID, with download
                // type "4", the same type used for the voice download and submitDownload.
                taskResult.setResult(BatchDownloadRequests.requestChapterBatch(orderInfo.getBookId(),
                        orderInfo.getChapterId(), orderInfo.getLastChapterId(), "4"));
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                ApiResponse response = (ApiResponse) taskResult.getResult();
                // A failed or null response ends the flow with no download and no message.
                if (response != null && response.isSuccess()) {
                    GeneralDownloadObject downloadObject;
                    int fileSize = 0;
                    // If the size extra is missing or not an Integer, unboxing or the cast throws.
                    // The error is logged and the size stays 0, so the prompt shows the formatted
                    // zero size.
                    try {
                        fileSize = (Integer) response.getExtra("data_key_file_size");
                    } catch (Exception e) {
                        AppLog.error(TAG, e.getMessage());
                    }
                    String url = String.valueOf(response.getExtra("data_key_url"));
                    // The size is formatted in megabytes for the data-usage prompt only. It is not
                    // stored on the download object.
                    String fileSizeStr = com.norveza.common.utils.FileUtils2.formatSizeMb(fileSize);

                    downloadObject = new GeneralDownloadObject();
                    downloadObject.setDownloadUrl(url);
                    downloadObject.setBookId(orderInfo.getBookId());
                    downloadObject.setBookName(orderInfo.getBookName());
                    downloadObject.setEndCid(orderInfo.getLastChapterId());
                    downloadObject.setStartCid(orderInfo.getChapterId());
                    downloadObject.setUserId(orderInfo.getUserId());
                    // This object records download type 2, while the request and submitDownload
                    // both use "4".
                    downloadObject.setDownLoadType(2);
                    // The download key is built from the start and last chapter IDs, so it depends
                    // on the chapter range.
                    downloadObject.setDownloadKey(com.norveza.download.util.DownloadUtil.
                            buildKey(orderInfo.getChapterId(), orderInfo.getLastChapterId()));
                    // The details text joins the order detail and the last chapter name with "--".
                    // For example, "Vol 1" and "Ch 20" give "Vol 1--Ch 20".
                    downloadObject.setBookDetails(orderInfo.getOrderDetail() + "--" + orderInfo.getLastChapterName());
                    downloadObject.setShowToast(showToast);
                    // When switch slot 7 is on, the data-usage prompt comes first and confirming
                    // it turns the slot off. Otherwise the download is submitted immediately.
                    if (FeatureSwitches.getInstance().isSlotEnabled(7)) {
                        DownloadDialogs.showDataUsageDialog(context, fileSizeStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FeatureSwitches.getInstance().disableSlot(7);
                                submitDownload(context, downloadObject, showToast);
                            }
                        });
                    } else {
                        submitDownload(context, downloadObject, showToast);
                    }
                }
                return taskResult;
            }
        }).execute();
    }

    /**
     * 提交下载
     *
     * @param context        上下文
     * @param downloadObject 下载对象
     * @param showToast      成功后是否显示toast
     */
    private static void submitDownload(final Context context,
                                       final GeneralDownloadObject downloadObject, final boolean showToast) {
        // Hands the object to the shared BookDownloadManager under type "4". User feedback depends
        // on the result callback below.
        BookDownloadManager.getInstance().prepareDownload("4",
                downloadObject, new BookDownloadManager.DownloadCallback() {
                    @Override
                    public void onDownloadResult(boolean isSuccess, String msg) {
                        // Failures are dropped silently. Feedback appears only on success with
                        // showToast set, and it is posted to the main thread.
                        if (isSuccess) {
                            if (showToast) {
                                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences",
                                                "never_show_downloading_view", false)) {
                                            // The toast text comes from the application context,
                                            // but the dialog branch still casts the captured
                                            // context to Activity.
                                            ToastHelper.showShortToast(AppContextHolder.getApplication().getResources().getString(R.string.batch_downloading_toast));
                                        } else {
                                            new BatchDownloadingDialog((Activity) context).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * 支付
     *
     * @param buyEntryPoint 购买入口
     * @param paymentInfo   订单信息
     * @param withDialog    是否弹窗
     */
    public static void pay(BuyEntryPoint buyEntryPoint, PaymentInfo paymentInfo, boolean withDialog) {
        // Delegates entirely to the entry point, passing the whole PaymentInfo and the dialog
        // flag.
        buyEntryPoint.payWithInfo(paymentInfo, withDialog);
    }

    /**
     * 支付
     *
     * @param buyEntryPoint 购买入口
     * @param paymentInfo   订单信息
     * @param withDialog    是否弹窗
     */
    public static void payDirect(BuyEntryPoint buyEntryPoint, PaymentInfo paymentInfo, boolean withDialog) {
        // Same as pay but calls the entry point's flagged variant. autoBuyBatch uses this for
        // pay-mode-2 orders that are not batch business.
        buyEntryPoint.payWithInfoFlagged(paymentInfo, withDialog);
    }

    /**
     * 支付
     *
     * @param buyEntryPoint 购买入口
     * @param paymentInfo   订单信息
     * @param l             购买监听回调
     */
    public static void payWithListener(BuyEntryPoint buyEntryPoint, PaymentInfo paymentInfo, PaymentDialogCallback l) {
        // Only the OrderInfo is passed on, so the view data, scene and bargain info in paymentInfo
        // are not handed to the entry point.
        buyEntryPoint.payOrderWithListener(paymentInfo.getOrderInfo(), l);
    }

    /**
     * 自动批购
     *
     * @param buyEntryPoint 购买入口
     * @param paymentInfo   订单信息
     */
    public static void autoBuyBatch(BuyEntryPoint buyEntryPoint, PaymentInfo paymentInfo) {
        // payMode stays -1 unless the scene is one of the listed batch scenes and an order is
        // present. A -1 skips the whole payment block, so a null paymentInfo, a null order or any
        // other scene does nothing.
        OrderInfo orderInfo = null;
        int payMode = -1;
        if (paymentInfo != null) {
            BuyFromType buyFromType = paymentInfo.getBuyFromType();
            AppLog.debug(TAG, "[autoBuyBatch] mBuyFromType=" + buyFromType);
            // The batch-buy scenes and the batch-download scenes below are handled identically:
            // each just takes the order and its pay mode.
            if (BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER == buyFromType
                    || BuyFromType.FROM_BATCH_BUY_DISCOUNT == buyFromType
                    || BuyFromType.FROM_BATCH_BUY_VOICE_ONLINE == buyFromType
                    || BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER == buyFromType
                    || BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER == buyFromType
                    || BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE == buyFromType) {
                if (paymentInfo.getOrderInfo() != null) {
                    orderInfo = paymentInfo.getOrderInfo();
                    payMode = orderInfo.getPayMode();
                }
            } else if (BuyFromType.FROM_BATCH_DOWNLOAD == buyFromType
                    || BuyFromType.FROM_BATCH_DOWNLOAD_VOICE_ONLINE == buyFromType) {
                if (paymentInfo.getOrderInfo() != null) {
                    orderInfo = paymentInfo.getOrderInfo();
                    payMode = orderInfo.getPayMode();
                }
            }
        }

        // The dialog flag is always true here, so every payment started from this method asks the
        // entry point to show its dialog.
        boolean withDialog = true;
        // Only pay mode 2 goes further. When it does, orderInfo is non-null because payMode was
        // read from it.
        if (payMode == 2) {
            if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BATCH) {
                // Voice packets, meaning sub-type 4, are paid directly without needing bargain
                // info.
                boolean isVoicePacket = orderInfo.getBookSubType() == 4;
                if (isVoicePacket) {
                    buyEntryPoint.payOrder(paymentInfo.getOrderInfo(), withDialog);
                } else {
                    // Other batch orders need bargain info. Without it, the user sees only a "no
                    // batch buy" toast and nothing is paid.
                    if (paymentInfo.getChapterBatchBarginInfo() == null) {
                        // 不支持批购，仅提示
                        ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.payment_no_batch_buy_tips));
                    } else {
                        OrderInfo orderInfo2 = paymentInfo.getOrderInfo();
                        if (orderInfo2 != null) {
                            AppLog.debug(TAG, "[buyMatchInfo] bookid=" + orderInfo2.getBookId() + ",cid="
                                    + orderInfo2.getChapterId() + ",bookName=" + orderInfo2.getBookName()
                                    + ",firstCid=" + orderInfo2.getFirstChapterId() + ",detail="
                                    + orderInfo2.getOrderDetail() + ",lastCid=" + orderInfo2.getLastChapterId()
                                    + ",lastCName=" + orderInfo2.getLastChapterName());
                        }
                        buyEntryPoint.payOrder(orderInfo2, withDialog);
                    }
                }
            } else {
                // Pay-mode-2 orders with any business type other than batch go through payDirect
                // with the full PaymentInfo.
                payDirect(buyEntryPoint, paymentInfo, withDialog);
            }
        }
    }

    /**
     * Shared loading dialog. It is created on first use and reused until dismissed, and it is
     * volatile so every thread reads the latest reference.
     */
    private static volatile ToastDialog loadingDialog;

    public static void showLoadingDialog(Context context, String msg) {
        // The dialog is bound to the Activity from the first call after a dismiss. Later calls
        // reuse it even with another context, and only the message changes.
        if (loadingDialog == null) {
            loadingDialog = new ToastDialog((Activity) context);
            loadingDialog.setCancelable(false);
        }
        // Setting it non-cancelable means back presses cannot close it, so callers must call
        // dismissLoadingDialog.
        loadingDialog.showLoading(msg);
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoadingDialog create a fresh dialog tied to
            // the caller's activity.
            loadingDialog = null;
        }
    }

    public static void reportReadChargeError(String pos, String buyType, String bid,
                                             String cid, String bookName, String topClass) {
        // Sends one "page_read_charge_button_error" event carrying book, chapter, position, buy
        // type and top-class parameters, and flushes it at once.
        DebugTracker debugTracker = new DebugTracker();
        debugTracker.setActionId("page_read_charge_button_error")
                .putParam("bid", bid)
                .putParam("cid", cid)
                .putParam("bookName", bookName)
                .putParam("pos", pos)
                .putParam("buy_type", buyType)
                .putParam("top_class", topClass)
                .flush();
    }
}
