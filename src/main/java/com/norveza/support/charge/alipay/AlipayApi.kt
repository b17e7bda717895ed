/*
 * Wraps the Alipay SDK: it switches between the sandbox and online environments, runs
 * authorization, and runs a payment whose raw result string becomes one integer code. doPay calls
 * PayTask synchronously. translateAlipayResultCode then finds the resultStatus segment, gatValue
 * cuts out its braced value, and the when maps that value to the caller's code.
 */
package com.norveza.support.charge.alipay

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask

/**
 * 支付接口
 */
object AlipayApi {

    private const val ALIPAY_RESULT_CODE_4000 = "4000"
    private const val ALIPAY_RESULT_CODE_5000 = "5000"
    private const val ALIPAY_RESULT_CODE_6001 = "6001"
    private const val ALIPAY_RESULT_CODE_6002 = "6002"
    private const val ALIPAY_RESULT_CODE_6004 = "6004"
    private const val ALIPAY_RESULT_CODE_8000 = "8000"
    private const val ALIPAY_RESULT_CODE_9000 = "9000"

    @JvmStatic
    fun isSandBox(): Boolean {
        return EnvUtils.isSandBox()
    }

    @JvmStatic
    fun setSandBox(sandBox: Boolean) {
        // Call this before doPay or doAuthor so those calls use the chosen environment.
        EnvUtils.setEnv(if (sandBox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
    }

    @JvmStatic
    fun doAuthor(activity: Activity, authInfo: String): Map<String, String> {
        return AuthTask(activity).authV2(authInfo, true)
    }

    /**
     * 支付宝支付接口
     * 对支付宝结果映射到手机阅读对应结果：
     * 1 支付失败，0 支付成功，2 支付取消，3 正在处理，-1 未知结果
     */
    @JvmStatic
    fun doPay(activity: Activity, payinfo: String?): Int {
        val alipay = PayTask(activity)
        var payresult: String
        try {
            // Blocks until the payment flow returns, so callers run this off the UI thread. Any
            // exception becomes an empty string, which later maps to 1.
            payresult = alipay.pay(payinfo, true)
        } catch (e: Exception) {
            Log.e("Charge", "AlipayService.doPay() falied, e = $e")
            payresult = ""
        }

        return translateAlipayResultCode(payresult)
    }

    /**
     * 将支付宝返回结果中的resultStatus转换为支付结果码
     *
     * @param result 原串
     * @return 支付结果码
     */
    private fun translateAlipayResultCode(result: String): Int {

        // Example: "resultStatus={9000};memo={};result={...}" gives the segment
        // "resultStatus={9000}", gatValue returns "9000" and the code is 0. An empty string has no
        // such segment, so the status is "" and the code is 1.
        val keyValue = result.split(";".toRegex()).firstOrNull { it.startsWith("resultStatus") }

        val resultStatus = if (keyValue != null) gatValue(keyValue, "resultStatus") else ""
        return if (resultStatus != null) {
            when (resultStatus) {
                ALIPAY_RESULT_CODE_4000 -> -1
                ALIPAY_RESULT_CODE_8000 -> 3   // 支付结果确认中
                ALIPAY_RESULT_CODE_6001 -> 2   // 用户取消支付
                ALIPAY_RESULT_CODE_6002, ALIPAY_RESULT_CODE_6004 -> 2
                ALIPAY_RESULT_CODE_5000 -> -2
                ALIPAY_RESULT_CODE_9000 -> 0    // 支付成功
                else -> 1  // 其他，支付失败
            }
        } else {
            1
        }
    }

    private fun gatValue(content: String, key: String): String {
        val prefix = "$key={"
        // Takes the text between the end of "key={" and the last closing brace, so
        // "resultStatus={8000}" gives "8000".
        return content.substring(content.indexOf(prefix) + prefix.length,
                content.lastIndexOf("}"))
    }
}
