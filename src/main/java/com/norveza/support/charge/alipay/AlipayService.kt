/*
 * Runs an Alipay payment as a five-step TaskManager chain that alternates between UI and worker
 * threads: show loading, create the order on the server, hide loading, pass the order's payInfo to
 * AlipayApi.doPay, then report to the listener. The steps pass the order response through the
 * shared TaskResult. All steps write into one PayServiceResult that starts with errorCode 1, so
 * any path that never overwrites it reports failure. doPay and doJavaPay differ only in how the
 * order request is built and whether server errors are toasted or have their data copied.
 * Sign-only orders skip the final callback and report through gotoAlipaySign when the sign page
 * closes.
 */
package com.norveza.support.charge.alipay

import android.app.Activity
import android.text.TextUtils
import android.view.WindowManager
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
import com.norveza.support.charge.order.createOrder
import com.norveza.support.charge.order.createOrderV2
import com.norveza.support.charge.order.createOrderV3
import com.norveza.support.global.AppLog

/**
 * 支付宝支付服务实现类
 */
class AlipayService(activity: Activity, params: PayServiceParams) : PayBaseService(activity, params) {

    /**
     * useCommonRechargeMethod picks the order endpoint and request fields. The same flag,
     * inverted, tells handleOrderResult whether a server error is only toasted.
     */
    override fun doPay(listener: (PayServiceResult) -> Unit) {
        this.listener = listener
        // Preset to 1 (failure) so that a missing or null order response still reports failure in
        // step 5.
        val payServiceResult = PayServiceResult().also { it.errorCode = 1 }

        //支付任务管理器
        val payTask = TaskManager(CommonUtils.addThreadPrefix("Alipay_Service_Thread"))
        // 支付流程1
        payTask.addTask(object : Task(Task.RunningStatus.UI_THREAD) {
            override fun onExecute(tr: TaskResult): TaskResult {

                // Loading is shown here and hidden in step 3, before the payment UI opens in step
                // 4. Both steps check the same flag, so they stay paired.
                if (payServiceParams.isShowLoading) {
                    //显示loading
                    this@AlipayService.showLoading()
                }
                return tr
            }
        })
                // 支付流程2
                .addTask(object : Task(Task.RunningStatus.WORK_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {

                        //获取订单号
                        val params = OrderParams()
                        // The common method sends bizParams as bizData to the charge endpoint.
                        // Otherwise bizParams goes as spendBody to the Alipay endpoint, together
                        // with transmitKey and pageSource.
                        if (useCommonRechargeMethod) {
                            params.url = "/api/payment/api/android/charge?method=orderCreate"
                            params.bizData = payServiceParams.bizParams
                        } else {
                            params.url = "/api/javapay/api/android/alipay"
                            params.spendBody = payServiceParams.bizParams
                            params.transmitKey = payServiceParams.transmitKey
                            params.pageSource = payServiceParams.pageSource
                        }
                        //支付类型（支付宝）
                        params.payType = payServiceParams.payType
                        //用户id
                        params.userId = payServiceParams.userId
                        val configService = ServiceManager.getService(NorvezaHost::class.java)
                        params.imei = configService.getServerUrl()
                        params.sn = ServiceManager.getService(NorvezaHost::class.java).getSN()
                        //充值类型
                        params.modeId = payServiceParams.rechargeModeId
                        //充值价格项的ID
                        params.rechargePriceId = payServiceParams.priceId
                        //创建订单
                        val orderResult = createOrder(activity, params)
                        // The order response becomes the first entry of the results, which step 4
                        // reads back.
                        tr.setResults(orderResult)
                        return tr
                    }
                })
                // 支付流程3
                .addTask(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {
                        if (payServiceParams.isShowLoading) {
                            //隐藏loading
                            this@AlipayService.dismissLoading()
                        }
                        return tr
                    }
                })
                // 支付流程4
                .addTask(object : Task(Task.RunningStatus.WORK_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {
                        val results = tr.getResults()
                        if (results != null && results.isNotEmpty()) {
                            // Runs on a worker thread because handleOrderResult may call
                            // AlipayApi.doPay, which blocks until Alipay returns. The unchecked
                            // cast assumes step 2 stored a Result.
                            handleOrderResult(results[0] as Result<ChargeOrderInfo?>, payServiceResult, !useCommonRechargeMethod)
                        }
                        return tr
                    }

                })

                // 支付流程5
                .addTask(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {
                        //回调给上层接口
                        if (!payServiceResult.isSign) {
                            listener.invoke(payServiceResult)
                        }
                        return tr
                    }

                })
                .execute()
    }

    /**
     * Same chain as doPay, but the request comes from createRechargeRequestParams, and server
     * errors copy data and orderId instead of showing a toast.
     */
    override fun doJavaPay(listener: (PayServiceResult) -> Unit) {
        this.listener = listener
        val payServiceResult = PayServiceResult().also { it.errorCode = 1 }

        //支付任务管理器
        val payTask = TaskManager(CommonUtils.addThreadPrefix("Alipay_Service_Thread"))
        // 支付流程1
        payTask.addTask(object : Task(Task.RunningStatus.UI_THREAD) {
            override fun onExecute(tr: TaskResult): TaskResult {

                if (payServiceParams.isShowLoading) {
                    //显示loading
                    this@AlipayService.showLoading()
                }
                return tr
            }
        })
                // 支付流程2
                .addTask(object : Task(Task.RunningStatus.WORK_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {

                        //获取订单号
                        val params = payServiceParams.createRechargeRequestParams()
                        // isUseAgreement selects createOrderV3 for password-free agreement orders
                        // and createOrderV2 otherwise.
                        if (isUseAgreement) {
                            //无密
                            tr.setResults(createOrderV3(activity, params))
                        } else {
                            //有密
                            tr.setResults(createOrderV2(activity, params))
                        }
                        return tr
                    }
                })
                // 支付流程3
                .addTask(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {
                        if (payServiceParams.isShowLoading) {
                            //隐藏loading
                            this@AlipayService.dismissLoading()
                        }
                        return tr
                    }
                })
                // 支付流程4
                .addTask(object : Task(Task.RunningStatus.WORK_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {
                        val results = tr.getResults()
                        if (results != null && results.isNotEmpty()) {
                            // Passing false means a non-200 response keeps its data and orderId in
                            // the result rather than showing a toast.
                            handleOrderResult(results[0] as Result<ChargeOrderInfo?>, payServiceResult, false)
                        }
                        return tr
                    }

                })

                // 支付流程5
                .addTask(object : Task(Task.RunningStatus.UI_THREAD) {
                    override fun onExecute(tr: TaskResult): TaskResult {
                        if (!payServiceResult.isSign) {
                            //如果不是签约回调做的回调跳转
                            listener.invoke(payServiceResult)
                        }
                        return tr
                    }

                })
                .execute()
    }

    /**
     * 支付宝创建充值订单结果的后续处理
     *
     * @param result           创建订单的结果
     * @param payServiceResult 支付结果
     * @param isNeedBindAliKey 为true时出错只做toast提示
     */
    private fun handleOrderResult(result: Result<ChargeOrderInfo?>?, payServiceResult: PayServiceResult, isNeedBindAliKey: Boolean) {

        // A null result leaves every field as the caller preset it, so errorCode stays 1.
        if (result != null) {
            // 支付宝充值档的时候, 点击支付宝报错, 1-失败
            payServiceResult.errorCode = 1
            // 支付宝充值档的时候, 赋值对应外部的错误信息errMsg
            payServiceResult.errorMsg = result.msg ?: ""

            // 20130、20131 错误时标记 dismiss
            if (20130 == result.code) {
                // isDismiss is set apart from errorCode and stays true whichever later branch
                // runs.
                payServiceResult.isDismiss = true
            } else if (20131 == result.code) {
                payServiceResult.isDismiss = true
            }

            // These two codes map to errorCode 4. Any other non-200 code is passed through as
            // errorCode, together with the server message.
            if (result.code == 20001 || result.code == 10004) {
                payServiceResult.errorCode = 4
            } else if (result.code != 200) {
                // 200
                payServiceResult.errorCode = result.code
                payServiceResult.errorMsg = result.msg

                // When true, a non-empty message is toasted and data and orderId are not copied.
                // When false, the data and orderId from result.result are kept for the caller.
                if (isNeedBindAliKey) {
                    //需要显示Toast
                    if (!TextUtils.isEmpty(result?.msg))
                        ToastHelper.showShortToast(result?.msg)
                } else if (result.result != null) {
                    payServiceResult.data = result.result!!.data
                    payServiceResult.orderId = result.result!!.orderId
                }
            } else {
                val merchandiseResult = result.result
                val orderId = merchandiseResult?.orderId
                if (merchandiseResult != null) {
                    val payInfo = merchandiseResult.payInfo
                    val isOnlySign = merchandiseResult.isOnlySign
                    payServiceResult.orderId = orderId
                    AppLog.info("Charge", "[handleOrderResult] payInfo=$payInfo,orderId=$orderId")
                    // An empty payInfo returns with errorCode still 1 and errorMsg from the
                    // server, although orderId is already set.
                    if (TextUtils.isEmpty(payInfo)) {
                        return
                    }

                    // isSign must be set before returning so that step 5 skips its callback. The
                    // listener is reached through gotoAlipaySign instead.
                    if (isOnlySign) {
                        //如果只是签约订单，将订单拼接内容拿到签约页面进行跳转
                        payServiceResult.isSign = true
                        gotoAlipaySign(payInfo, payServiceResult)
                        return
                    }

                    try {
                        // Example: Alipay returns resultStatus 6001, so doPay yields 2, errorCode
                        // becomes 2 and errorMsg becomes the recharge_cancel text. For 9000,
                        // errorCode is 0 and errorMsg keeps the server message.
                        val payResult = AlipayApi.doPay(activity, payInfo)
                        payServiceResult.errorCode = payResult
                        // 单独处理支付宝取消支付的代码
                        if (payResult == 2) {
                            val cancelMsg = activity?.getString(R.string.recharge_cancel)
                            payServiceResult.errorMsg = cancelMsg ?: ""
                        } else if (payResult == -2) {
                            payServiceResult.errorMsg = ""
                        }
                    } catch (e: WindowManager.BadTokenException) {
                        // If the payment UI cannot attach a window, the exception is logged and
                        // errorCode keeps its earlier value of 1.
                        AppLog.errorTrace("Charge", e)
                    }

                }
            }
        }
    }

    /**
     * 跳转到签约页面进行处理
     */
    private fun gotoAlipaySign(url: String?, result: PayServiceResult) {
        // Posted to the UI thread because step 4 calls this from a worker thread and it starts an
        // activity.
        CommonUtils.runOnUiThread(Runnable {
            if (url.isWebUrl()) {
                // The listener fires with errorCode 0 when the sign page is destroyed, whatever
                // happened on the page.
                open(activity, url!!) {
                    result.errorCode = 0
                    listener?.invoke(result)
                }
            } else {
                // Empty, null or non-web URLs report -1 at once, without opening any page.
                result.errorCode = -1
                listener?.invoke(result)
            }
        })
    }
}
