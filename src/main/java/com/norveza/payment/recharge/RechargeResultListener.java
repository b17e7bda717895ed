/*
 * Receives the payment result and, after a successful payment, polls the server for the business
 * order status before answering the caller. onPayResult runs the base reporting first, then either
 * starts queryOrderResult or passes a failed result straight to callback.onPayResult. Each attempt
 * runs on a worker thread and posts the order id through requestOrderStatus. parseOrderResponse
 * fills a Result whose BizOrderResult payload comes from the optional parser, and the last Result
 * goes to callback.onResult on the UI thread.
 */
package com.norveza.payment.recharge;

import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.bean.BizOrderResult;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.user.AccountService;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.api.ApiPaths;
import com.norveza.payment.R;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.charge.PayServiceParams;
import com.norveza.support.charge.PayServiceResult;
import com.norveza.support.charge.PayServiceType;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import org.json.JSONObject;

/**
 * desc: 1、接收支付结果回调
 * 2、根据支付订单id查询订单处理结果，未处理完成时最多共查询3次。
 */
public class RechargeResultListener<T> extends BasePayResultListener {

    private static final String INVOKE_KEY = "recharge_pay_result";

    private RechargeController.RechargeResultCallback callback;
    private RechargeDataParser<T> parser;

    public RechargeResultListener(RechargeController.RechargeResultCallback callback, RechargeDataParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onPayResult(PayServiceResult result,
                            PayServiceType serviceType,
                            PayServiceParams serviceParams) {
        super.onPayResult(result, serviceType, serviceParams);

        if (result.getErrorCode() == 0) {
            queryOrderResult(result, 3);
        } else {
            if (callback != null) {
                callback.onPayResult(result);
            }
        }
    }

    /**
     * The budget counts down: called with 3, the first request sees remainRetry 2, a pending order
     * recurses with 2 and then 1, and the request that sees remainRetry 0 publishes whatever it
     * got, so at most three requests go out. Each attempt builds its own TaskManager and reads the
     * user id afresh.
     */
    private void queryOrderResult(final PayServiceResult payResult, final int remaining) {
        final int remainRetry = remaining - 1;
        AccountService accountService = ServiceManager.getService(AccountService.class);
        final String userId = accountService.getUserID();
        TaskManager taskMgr = new TaskManager(CommonUtils
                .addSqPrefix(INVOKE_KEY));
        taskMgr.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult pre) {
                Result<BizOrderResult<T>> result = requestOrderStatus(userId, payResult.getOrderId());
                // A null Result, or one with no BizOrderResult (for example after a failed request
                // or an unparsable body), counts as pending, so it is retried while attempts
                // remain and otherwise published as is.
                boolean isNeedRetry = true;
                if (result != null && result.getResult() != null) {
                    BizOrderResult<T> orderResult = result.getResult();
                    isNeedRetry = orderResult.isPending();
                }
                if (remainRetry > 0 && isNeedRetry) {
                    queryOrderResult(payResult, remainRetry);
                } else {
                    // Delivery moves to the UI thread, and publishResult skips it when no callback
                    // was given.
                    TaskScheduler.getInstance().runOnUiThread(
                            () -> publishResult(result));
                }
                return pre;
            }

            private void publishResult(Result<BizOrderResult<T>> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }).execute();
    }

    /**
     * Posts orderId and the host's common params to the aggregate server URLs for the biz info
     * path, and returns the Result the callback fills: an error sets the try_later text and code
     * 10103, and a success parses the body into it.
     */
    private Result<BizOrderResult<T>> requestOrderStatus(String userId, String orderId) {

        final HttpRequestSender sender = HttpRequestSender.create();

        String[] url = AppConfigManager
                .getServerUrls("aggregate",
                        ApiPaths.getBizInfoApiPath());
        RequestParams params = new RequestParams(false);
        params.addParam("orderId", orderId);

        NorvezaHost host = ServiceManager.getService(NorvezaHost.class);
        params.addParams(host.getCommonParams());

        NetworkParamKeys.getRequestTag(params);

        final Result<BizOrderResult<T>> result = new Result<>();
        sender.post(url, params, new StringCallback() {
            @Override
            public void onError(Throwable e) {
                result.setMsg(AppContextHolder.getApplication().getResources()
                        .getString(R.string.try_later));
                result.setCode(10103);
            }

            @Override
            public void onSucceed(int statusCode, String data) {
                parseOrderResponse(data, result);
            }
        });
        return result;
    }

    /**
     * Reads status, message and data, then parses data again as JSON for errorCode, errorMsg,
     * bizOrderId and bizOrderStatus, handing the bizOrderResult string to the parser when one is
     * set. An empty body leaves the Result untouched, and any exception is printed. An exception
     * before setResult also leaves the Result untouched, while a non-numeric status fails after
     * the result is stored, leaving code and message unset.
     */
    private void parseOrderResponse(String orderData,
                                    Result<BizOrderResult<T>> result) {
        if (!TextUtils.isEmpty(orderData)) {
            try {
                JSONObject jsonObject = new JSONObject(orderData);
                String status = jsonObject.optString("status");
                String msg = jsonObject.optString("message");
                String newData = jsonObject.optString("data");
                JSONObject dataJson = new JSONObject(newData);
                BizOrderResult<T> bizOrderResult = new BizOrderResult<>();
                bizOrderResult.setErrorCode(dataJson.optInt("errorCode"));
                bizOrderResult.setErrorMsg(dataJson.optString("errorMsg"));
                bizOrderResult.setBizOrderId(dataJson.optString("bizOrderId"));
                bizOrderResult.setBizOrderStatus(dataJson.optInt("bizOrderStatus"));
                if (parser != null) {
                    T rs = parser.parse(dataJson.optString("bizOrderResult"));
                    bizOrderResult.setBizOrderResult(rs);
                }
                result.setResult(bizOrderResult);
                result.setCode(Integer.valueOf(status));
                result.setMsg(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
