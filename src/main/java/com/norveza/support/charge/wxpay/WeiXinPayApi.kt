/*
 * Wraps the WeChat SDK for three jobs: checking that WeChat can take payments, starting a payment
 * from a server-issued JSON string, and opening WeChat's business webview for a contract signing
 * from another JSON string. Each call builds its own IWXAPI instance, and no SDK object or state
 * is kept between calls.
 */
package com.norveza.support.charge.wxpay

import android.content.Context
import android.util.Log
import com.norveza.support.global.app.WechatConfig
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * 判断是否支持微信支付（是否安装微信且微信版本支持支付）
 */
fun isWeiXinAvailable(context: Context): Boolean {
    val weixinApi = WXAPIFactory.createWXAPI(context.applicationContext, WechatConfig.wxAppId, true)
    weixinApi.registerApp(WechatConfig.wxAppId)
    // Both conditions must hold: WeChat is installed and its reported API level is at least the
    // fixed threshold.
    return weixinApi.isWXAppInstalled && weixinApi.wxAppSupportAPI >= 0x23010001
}

/**
 * 发送微信支付请求
 */
fun sendPayRequest(context: Context, appId: String, payInfo: String) {
    val req = PayReq()
    try {
        // Keys here are camelCase, while the signing request reads snake_case keys. optString
        // turns a missing key into an empty field instead of throwing, so only unparseable JSON
        // reaches the catch.
        val jsonObject = JSONObject(payInfo)
        req.appId = jsonObject.optString("appId")
        req.partnerId = jsonObject.optString("partnerId")
        req.prepayId = jsonObject.optString("prepayId")
        // The server's "package" key is stored in packageValue.
        req.packageValue = jsonObject.optString("package")
        req.nonceStr = jsonObject.optString("nonceStr")
        req.timeStamp = jsonObject.optString("timestamp")
        req.sign = jsonObject.optString("sign")
    } catch (e: Exception) {
        Log.e("Charge", "WeiXinPayService.doPay(), failed, e = $e")
        e.printStackTrace()
    }
    // The request is sent under the appId argument, not the appId read from payInfo.
    val wxapi: IWXAPI = WXAPIFactory.createWXAPI(context, appId)
    // registerApp runs before sendReq on the same instance.
    wxapi.registerApp(appId)
    wxapi.sendReq(req)
}

/**
 * 发送免密支付签约请求
 */
fun sendContractRequest(context: Context, appId: String, payInfo: String) {
    val payData: HashMap<String, String> = HashMap()
    try {
        val jsonObject = JSONObject(payInfo)
        payData.run {
            // Each value is stored under the same key name it had in the JSON, so the webview
            // receives the server's field names unchanged.
            put("appid", jsonObject.optString("appid"))
            put("mch_id", jsonObject.optString("mch_id"))
            put("plan_id", jsonObject.optString("plan_id"))
            put("contract_code", jsonObject.optString("contract_code"))
            put("request_serial", jsonObject.optString("request_serial"))
            put("version", jsonObject.optString("version"))
            put("notify_url", jsonObject.optString("notify_url"))
            put("contract_display_account", jsonObject.optString("contract_display_account"))
            put("timestamp", jsonObject.optString("timestamp"))
            put("sign", jsonObject.optString("sign"))
            put("return_app", jsonObject.optString("return_app"))
        }
    } catch (e: Exception) {
        Log.e("Charge", "WeiXinPayService.doSign(), failed, e = $e")
        e.printStackTrace()
    }
    val req: WXOpenBusinessWebview.Req = WXOpenBusinessWebview.Req()
    req.businessType = 12
    // 将参数传入到H5中使用
    req.queryInfo = payData
    val wxapi: IWXAPI = WXAPIFactory.createWXAPI(context, appId)
    wxapi.sendReq(req)
}
