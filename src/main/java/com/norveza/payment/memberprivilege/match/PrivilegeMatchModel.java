/*
 * Builds a privilege-match request from an order and the purchase origin, runs it off the UI
 * thread and passes the outcome to the privilege view listener. fillMatchInfo must run before
 * fetchPrivilegePrice, because the worker step builds its task from matchInfo and the last step
 * reads matchInfo's bean ids. fetchPrivilegePrice chains three tasks: a UI step that calls the
 * dialog listener, a worker step that calls queryMatchResult, and a UI step that reads that result
 * and dispatches it. The dialog listener is set separately and is optional, but without it the
 * last step dispatches nothing, not even to the privilege view listener.
 */
package com.norveza.payment.memberprivilege.match;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.network.data.Result;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.callback.PaymentDialogView;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.support.global.AppLog;

/**
 * 特权匹配接口请求mode
 */
public class PrivilegeMatchModel {

    private static final String TAG = CommonUtils.addSqPrefix("PrivilegeMatchModel");

    private PaymentInfo paymentInfo;

    private PrivilegeView.PrivilegeMatchListener privilegeViewListener;
    private PaymentDialogView dialogInsideListener;

    /**
     * Null until fillMatchInfo runs; each call replaces it with a new object.
     */
    private PrivilegeMatchInfo matchInfo;

    /**
     * Created on the first fetch and reused by every later fetch from this model.
     */
    private TaskManager mTaskManager;

    public PrivilegeMatchModel(PaymentInfo paymentInfo, PrivilegeView.PrivilegeMatchListener privilegeViewListener) {
        this.paymentInfo = paymentInfo;
        this.privilegeViewListener = privilegeViewListener;
    }

    public void setPaymentDialogInsideListener(PaymentDialogView dialogInsideListener) {
        this.dialogInsideListener = dialogInsideListener;
    }

    /**
     * Copies user, book and chapter ids from the order plus the given counts and bean ids, then
     * derives the batch type from the buy-from type in paymentInfo; orderInfo must be non-null
     * because it is dereferenced at once.
     */
    public void fillMatchInfo(OrderInfo orderInfo, String beansIds, int isCustomVipChapter,
                              int vipChapterCount, int chapterCount, int chapterBatchInfoType) {
        matchInfo = new PrivilegeMatchInfo();
        matchInfo.setUid(orderInfo.getUserId());
        matchInfo.setBid(orderInfo.getBookId());
        matchInfo.setCid(orderInfo.getChapterId());
        matchInfo.setIsCustomVipChapter(isCustomVipChapter);
        matchInfo.setVipChapterCount(vipChapterCount);
        matchInfo.setBeanIds(beansIds);
        matchInfo.setChapterCount(chapterCount);

        // Default for any buy-from type not listed below; for example FROM_BATCH_DOWNLOAD gives
        // "2" and FROM_BATCH_MEMBER_BENEFITS_TYPE gives "9".
        String batchType = "1";
        if (paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER) {
            //购书会员单章
            batchType = "8";
        } else if (paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_DOWNLOAD ||
                paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_DOWNLOAD_VOICE_ONLINE) {

            batchType = "2";
        } else if (paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER ||
                paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_DISCOUNT ||
                paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_VOICE_ONLINE
                || paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER) {

            // Same value as the default.
            batchType = "1";
        } else if (paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE) {
            batchType = "9";
        }
        matchInfo.setBatchType(batchType);
        matchInfo.setChapterBatchType(chapterBatchInfoType);
    }

    /**
     * 获取特惠价格由于涉及网络请求，不能在UI线程中发起
     */
    public void fetchPrivilegePrice() {
        // Lazy creation, so a model that never fetches never creates the task manager.
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("privilegePrice"));
        }
        // Tasks run in the order they are added, and each one gets the TaskResult returned by the
        // one before it.
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                AppLog.debug(TAG, " 价格接口开始 ~~ ");
                if (dialogInsideListener != null) {
                    dialogInsideListener.showPaymentError(true, "");
                }
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                // Blocking network call, kept in the worker step because it must not run on the UI
                // thread.
                PrivilegeMatchResultInfo resultInfo = queryMatchResult();
                // Stored as the first element of the results, which is what the next step reads
                // back at index 0.
                taskResult.setResults(resultInfo);
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                AppLog.debug(TAG, " 价格接口结束 ~~ ");
                if (dialogInsideListener != null) {

                    // Called before the result is checked, so every true call made in the first
                    // step is matched by a false call, whatever the outcome of the request.
                    dialogInsideListener.showPaymentError(false, "");
                    if (taskResult.getResults() != null && taskResult.getResults().length > 0) {
                        PrivilegeMatchResultInfo resultInfo = (PrivilegeMatchResultInfo) taskResult.getResults()[0];
                        // State 200 is only present when queryMatchResult copied a 200 response
                        // code into the result.
                        if (resultInfo != null && resultInfo.getState() == 200) {
                            if (privilegeViewListener != null) {
                                if (resultInfo.data != null) {
                                    // The VIP chapter count goes to the dialog only when data is
                                    // present, but the privilege listener below is still called
                                    // when data is null.
                                    dialogInsideListener.onEvent(resultInfo.data.getVipChapterCount());
                                }
                                privilegeViewListener.onPrivilegeMatched(resultInfo, matchInfo.getBeanIds());

                            }
                        } else {
                            // A 200 response with no body reaches this point as null, so no toast
                            // is shown and no listener is called.
                            if (resultInfo != null) {
                                ToastHelper.showShortToast(resultInfo.getMessage());
                            }
                        }
                    }
                }
                return taskResult;
            }
        }).execute();

    }

    /**
     * Returns the response body stamped with the code and message when the code is 200, null when
     * a 200 response has no body, and otherwise a new object that carries only the code and
     * message.
     */
    private PrivilegeMatchResultInfo queryMatchResult() {
        PrivilegeMatchTask task = new PrivilegeMatchTask(matchInfo);

        Result<PrivilegeMatchResultInfo> result = task.getNetData();
        PrivilegeMatchResultInfo resultInfo;
        if (result.getCode() == 200) {
            resultInfo = result.getResult();
            if (resultInfo != null) {
                resultInfo.setState(result.getCode());
                resultInfo.setMessage(result.getMsg());
            }
        } else {
            // For example, code 500 gives an object with state 500 and the server message, which
            // the last UI step shows as a toast.
            resultInfo = new PrivilegeMatchResultInfo();
            resultInfo.setState(result.getCode());
            resultInfo.setMessage(result.getMsg());
        }
        return resultInfo;
    }
}
