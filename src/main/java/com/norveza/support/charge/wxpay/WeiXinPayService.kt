/*
 * Runs a WeChat recharge. It checks that WeChat is usable, creates an order on the server on a
 * worker thread, and then starts the payment, opens the signing page, or reports failure to the
 * listener given to doPay or doJavaPay. Both entry points follow the same order: store the
 * listener, register the pay callback, then chain three tasks. The tasks are loading on the UI
 * thread, the order request on a work thread, and result handling on the UI thread. One
 * PayServiceResult per call is shared by the order handling and the later WeChat or signing
 * callback, so all of them fill and report the same object.
 */
package com.norveza.support.charge.wxpay

import android.app.Activity
import android.text.TextUtils
import com.bravadex.android.gaea.core.ServiceManager
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.task.Task
import com.bravadex.android.utils.task.TaskManager
import com.bravadex.android.utils.task.TaskResult
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.account.NorvezaHost
import com.norveza.controller.charge.R
import com.norveza.controller.network.data.Result
import com.norveza.support.charge.PayServiceParams
import com.norveza.support.charge.PayServiceResult
import com.norveza.support.charge.base.PayBaseService
import com.norveza.support.charge.base.createRechargeRequestParams
import com.norveza.support.charge.order.ChargeOrderInfo
import com.norveza.support.charge.order.OrderParams
import com.norveza.support.charge.order.OrderParamsV2
import com.norveza.support.charge.order.createOrder
import com.norveza.support.charge.order.createOrderV2
import com.norveza.support.charge.order.createOrderV3
import com.norveza.support.global.AppLog
import com.norveza.support.global.app.WechatConfig

/**
 * desc   : 微信支付或签约
 */
class WeiXinPayService(activity: Activity, payServiceParams: PayServiceParams) :
    PayBaseService(activity, payServiceParams) {

    override fun doPay(listener: (PayServiceResult) -> Unit) {
        // Stored on the base class so the WeChat callback and handleOrderResult, which run later,
        // report to this caller.
        super.listener = listener

        val errorResult = PayServiceResult()
        // Starts as failure code 1, so every early exit reports a failure unless a later step
        // overwrites it.
        errorResult.errorCode = 1
        if (!isWeiXinAvailable(activity)) {
            ToastHelper.showShortToast(activity.getString(R.string.request_weixin_fail))
            AppLog.info("Charge", "[WeiXin handleOrderResult] 未安装微信或微信版本过低")
            listener.invoke(errorResult)
        } else {
            // Registered before the order request, so the process-wide WeChat callback writes into
            // this call's result object. A later service call replaces it.
            setPayCallback(errorResult)
            TaskManager(CommonUtils.addSqPrefix("Weixinpay_Service_Thread"))
                .next(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(operation: TaskResult): TaskResult {
                        if (payServiceParams.isShowLoading) {
                            showLoading()
                        }
                        return operation
                    }
                })
                .next(object : Task(Task.RunningStatus.WORK_THREAD) {
                    override fun onExecute(operation: TaskResult): TaskResult {
                        val orderParamsParams = OrderParams()
                        // useCommonRechargeMethod picks the endpoint and how bizParams travels.
                        // The common endpoint gets it as bizData; the separate endpoint gets it as
                        // spendBody, together with transmitKey and pageSource.
                        if (useCommonRechargeMethod) {
                            // 使用公共充值方式
                            orderParamsParams.url = "/api/payment/api/android/charge?method=orderCreate"
                            orderParamsParams.bizData = payServiceParams.bizParams
                        } else {
                            // 使用单独的充值方式
                            orderParamsParams.url = "/api/javapay/api/android/wxpay"
                            orderParamsParams.transmitKey = payServiceParams.transmitKey
                            orderParamsParams.spendBody = payServiceParams.bizParams
                            orderParamsParams.pageSource = payServiceParams.pageSource
                        }
                        orderParamsParams.userId = payServiceParams.userId
                        orderParamsParams.modeId = payServiceParams.rechargeModeId
                        orderParamsParams.rechargePriceId = payServiceParams.priceId
                        orderParamsParams.payType = payServiceParams.payType
                        orderParamsParams.imei = ServiceManager.getService(NorvezaHost::class.java).serverUrl
                        orderParamsParams.sn = ServiceManager.getService(NorvezaHost::class.java).sn
                        // createOrder runs synchronously on the work thread; its return value
                        // becomes the first entry the last task reads.
                        operation.setResults(createOrder(activity, orderParamsParams))
                        return operation
                    }
                }).next(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(operation: TaskResult): TaskResult {
                        if (payServiceParams.isShowLoading) {
                            dismissLoading()
                        }
                        val results = operation.getResults()
                        if (results != null && results.isNotEmpty()) {
                            val result = results[0] as Result<ChargeOrderInfo?>
                            // The same flag also decides whether server codes are passed through
                            // for replies the handler does not recognise.
                            handleOrderResult(errorResult, result, useCommonRechargeMethod)
                        }
                        return operation
                    }
                }).execute()
        }
    }

    override fun doJavaPay(listener: (PayServiceResult) -> Unit) {
        // Same flow as doPay, but the request parameters come from createRechargeRequestParams.
        super.listener = listener
        val errorResult = PayServiceResult()
        errorResult.errorCode = 1
        if (!isWeiXinAvailable(activity)) {
            ToastHelper.showShortToast(activity.getString(R.string.request_weixin_fail))
            AppLog.info("Charge", "[WeiXin handleOrderResult] 未安装微信或微信版本过低")
            listener.invoke(errorResult)
        } else {
            setPayCallback(errorResult)
            TaskManager(CommonUtils.addSqPrefix("Weixinpay_Service_Thread"))
                .next(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(operation: TaskResult): TaskResult {
                        if (payServiceParams.isShowLoading) {
                            showLoading()
                        }
                        return operation
                    }
                })
                .next(object : Task(Task.RunningStatus.WORK_THREAD) {
                    override fun onExecute(operation: TaskResult): TaskResult {
                        val orderParamsParams: OrderParamsV2 = payServiceParams.createRechargeRequestParams()
                        // isUseAgreement chooses createOrderV3 over createOrderV2; both results go
                        // through the same handling.
                        if (isUseAgreement) {
                            operation.setResults(createOrderV3(activity, orderParamsParams))
                        } else {
                            operation.setResults(createOrderV2(activity, orderParamsParams))
                        }
                        return operation
                    }
                }).next(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(operation: TaskResult): TaskResult {
                        if (payServiceParams.isShowLoading) {
                            dismissLoading()
                        }
                        val results = operation.getResults()
                        if (results != null && results.isNotEmpty()) {
                            val result = results[0] as Result<ChargeOrderInfo?>
                            // true means any reply code other than 20001, 10004 or 200 is passed
                            // through to the listener.
                            handleOrderResult(errorResult, result, true)
                        }
                        return operation
                    }
                }).execute()
        }
    }

    /**
     * 设置回调监听的方法
     *
     * @param errorResult 返回数据
     */
    private fun setPayCallback(errorResult: PayServiceResult) {
        // Runs when WXPayEntryActivity receives the payment response. payResult is already
        // translated: 0 success, 2 cancel, -1 failure, 1 anything else.
        setPayResultListener { payResult: Int, orderErrorMsg: String ->
            AppLog.info("Charge", "微信支付结果payResult=$payResult")
            errorResult.errorCode = payResult
            // Only a cancel keeps WeChat's own message, in orderErrorMsg. Success and code 1 keep
            // the errorMsg that handleOrderResult stored earlier from the server reply.
            if (payResult == 2) {
                errorResult.orderErrorMsg = orderErrorMsg
                errorResult.errorMsg = activity.getString(R.string.recharge_cancel)
            } else if (payResult == -1) {
                errorResult.errorMsg = activity.getString(R.string.recharge_failed)
            }
            // Reads the listener when the callback runs, so it reports to whichever listener this
            // service holds at that moment.
            this.listener?.invoke(errorResult)
        }
    }

    /**
     * 处理订单信息
     *
     * @param errorResult  返回的支付信息
     * @param result       server返回的订单，参数处理
     * @param isUseCompact 是否使用服务端返回的错误码和数据,true代表是
     */
    private fun handleOrderResult(
        errorResult: PayServiceResult,
        result: Result<ChargeOrderInfo?>?,
        isUseCompact: Boolean
    ) {
        // A null result skips every branch, so only the final listener call runs, with errorCode
        // 1.
        if (result != null) {
            errorResult.errorMsg = result.msg
            // Reset to failure here; only the branches below change it, and the payment path
            // returns before reporting.
            errorResult.errorCode = 1
            AppLog.info("Charge", "[WeiXin handleOrderResult] code=" + result.code + ",msg=" + result.msg)
            // These two codes only set isDismiss. The error code is still chosen by the chain
            // below: for example, 20130 ends as 1, or as 20130 when isUseCompact is true.
            if (result.code != null && 20130 == result.code) {
                errorResult.isDismiss = true
            } else if (result.code != null && 20131 == result.code) {
                errorResult.isDismiss = true
            }
            if (result.code != null && 20001 == result.code) {
                // 20001 and 10004 both report error code 4 with the server message.
                errorResult.errorCode = 4
            } else if (result.code != null && 10004 == result.code) {
                errorResult.errorCode = 4
            } else if (result.code != null && 200 == result.code) {
                // 支付参数有效
                val orderBean: ChargeOrderInfo? = result.result
                if (orderBean != null) {
                    val payInfo = orderBean.payInfo
                    val orderId = orderBean.orderId
                    errorResult.orderId = orderId
                    AppLog.info("Charge", "[WeiXin handleOrderResult] payInfo=$payInfo,orderId=$orderId")
                    if (!TextUtils.isEmpty(payInfo)) {
                        // 需要签约的调起签约流程
                        if (orderBean.isOnlySign) {
                            errorResult.isSign = true
                            gotoWXSign(errorResult, payInfo!!)
                        } else {
                            sendPayRequest(activity, WechatConfig.wxAppId, payInfo!!)
                        }
                        return
                    }
                }
            } else if (isUseCompact) {
                // The server code replaces failure code 1; for example, a reply with code 500
                // reports 500 together with the reply's data and orderId.
                errorResult.errorCode = result.code!!
                errorResult.errorMsg = result.msg
                if (result.result != null) {
                    errorResult.data = result.result?.data
                    errorResult.orderId = result.result?.orderId
                }
            }
        }
        // Reached on every path except a started payment or signing, including a 200 reply whose
        // order or payInfo is missing, which reports code 1.
        listener?.invoke(errorResult)
    }

    private fun gotoWXSign(errorResult: PayServiceResult, payInfo: String) {
        // open keeps this callback until WeiXinSignActivity is destroyed. It then reports
        // errorCode 0 on every close of that page, including when the page finishes at once
        // because WeChat is unavailable.
        open(activity, payInfo, WechatConfig.wxAppId,
            object : Function0<Unit> {
                override fun invoke() {
                    errorResult.errorCode = 0
                    listener?.invoke(errorResult)
                }
            })
    }
}
