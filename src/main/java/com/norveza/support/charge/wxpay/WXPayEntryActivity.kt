/*
 * Receives the payment response WeChat delivers to this page and passes it, as a translated code
 * plus message, to the single process-wide callback stored by setPayResultListener. The callback
 * must be stored before a payment starts, because a response that finds no callback is dropped
 * while the page still closes.
 */
package com.norveza.support.charge.wxpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norveza.support.global.app.WechatConfig
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** 支付成功 */
private const val ERROR_CODE_SUCCEED = 0
/** 支付失败 */
private const val ERROR_CODE_FAILED = -1
/** 支付取消 */
private const val ERROR_CODE_CANCELED = -2

/**
 * 可传递的微信支付结果回调
 */
private var listenerReference: ((Int, String) -> Unit)? = null

/**
 * 设置微信支付结果回调
 */
fun setPayResultListener(listener: (Int, String) -> Unit) {
    // Replaces any earlier callback, so only the most recent caller hears about later payments.
    listenerReference = listener
}

/**
 * 微信支付结果转换
 */
private fun translateWxpayCode(errCode: Int): Int {
    // Only -2 changes value, becoming 2; 0 and -1 keep their values, and any other code becomes 1.
    return when (errCode) {
        ERROR_CODE_SUCCEED -> 0 //支付成功
        ERROR_CODE_CANCELED -> 2 //支付取消
        ERROR_CODE_FAILED -> -1 //支付失败
        else -> 1
    }
}

/**
 * 微信支付结果页：微信返回时交给 setPayResultListener 设置的回调（manifest 里以 <应用包名>.wxapi.WXPayEntryActivity 的别名注册）
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WechatConfig.wxAppId)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see this response rather than the one
        // that created the page.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Other response types reach no callback, but the page still finishes below.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            listenerReference?.invoke(translateWxpayCode(resp.errCode), resp.errStr ?: "")
        }
        finish()
    }
}
