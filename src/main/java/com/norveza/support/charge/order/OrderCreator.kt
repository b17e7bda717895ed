/*
 * Builds payment order requests, posts them to server paths resolved through AppConfigManager
 * under the "aggregate" key, and turns the JSON replies into a Result<ChargeOrderInfo>.
 * createOrder sends OrderParams as one JSON data field and reads the reply with the two-argument
 * parseData. createOrderV2 and createOrderV3 send OrderParamsV2 as separate fields and share the
 * three-argument parseData, which uses the params to choose where payInfo sits. Each create
 * function fills its Result only inside the HTTP callbacks and returns that same object after post
 * returns.
 */
package com.norveza.support.charge.order

import android.content.Context
import android.text.TextUtils
import com.bravadex.android.gaea.core.ServiceManager
import com.bravadex.android.utils.NetworkUtils
import com.bravadex.android.utils.StringUtils2
import com.norveza.controller.account.NorvezaHost
import com.norveza.controller.charge.R
import com.norveza.controller.network.HttpRequestSender
import com.norveza.controller.network.callback.ByteArrayCallback
import com.norveza.controller.network.callback.StringCallback
import com.norveza.controller.network.data.RequestParams
import com.norveza.controller.network.data.Result
import com.norveza.controller.network.utils.EncryptUtils
import com.norveza.controller.network.utils.M9Util
import com.norveza.controller.network.utils.NetworkParamKeys
import com.norveza.support.appconfig.AppConfigManager
import org.json.JSONException
import org.json.JSONObject

// 数据格式是 data={"userId":"1","timestamp":1000,"imei":"","sn":"","itemId":"p01","modeId":"alipay","transmitKey":""}&method=orderCreate
const val commonOrderUrl = "/api/payment/api/android/charge?method=orderCreate"

/**
 * Default path for createOrderV3 when params.url is empty.
 */
const val javaPayUrlLite = "/jsan/sqliteapi/bff/api/v1/trading/order/pay"

/**
 * Fixed path for createOrderV2, which ignores params.url.
 */
const val javaPayUrl = "/api/javapay/v2/andapi/createOrder"

/**
 * Used only by testCreateOrder2 and testCreateOrder3 below, together with weixinRechargeUrl.
 */
const val alipayRechargeUrl = "/api/javapay/api/android/alipay"

const val weixinRechargeUrl = "/api/javapay/api/android/wxpay"

/**
 * 请求订单地址并获取订单号
 *
 * @param context 上下文
 * @param params 订单参数
 */
fun createOrder(context: Context, params: OrderParams): Result<ChargeOrderInfo> {
    // The whole order is first serialized to one JSON string, then run through M9Util before being
    // sent as the single data field.
    val m9dataParamString: String = M9Util.m9EncodeWithoutUrlEncode(getDataParamString(params))
    val chargeUrl = AppConfigManager.getServerUrls("aggregate", params.url)
    val result = Result<ChargeOrderInfo>()
    val httpRequestSender = HttpRequestSender.create()
    val requestParams = RequestParams()
    requestParams.addParam("data", m9dataParamString)
    requestParams.addParam("method", "orderCreate")
    NetworkParamKeys.getRequestTag(requestParams)
    // The returned Result is empty unless a callback has already run by the time post returns.
    httpRequestSender.post(chargeUrl, requestParams, object : StringCallback() {
        override fun onError(throwable: Throwable) {
            // Code 10103 with try_later is set when the device is connected, otherwise 10102 with
            // network_error_text.
            if (NetworkUtils.isNetworkConnected()) {
                result.msg = context.getString(R.string.try_later)
                result.code = 10103
            } else {
                result.msg = context.getString(R.string.network_error_text)
                result.code = 10102
            }
        }

        override fun onSucceed(statusCode: Int, o: String) {
            parseData(result, o)
        }
    })
    return result
}

/**
 * 解析请求订单地址的数据
 *
 * @param result     请求结果
 * @param jsonString 网络数据
 */
private fun parseData(result: Result<ChargeOrderInfo>, jsonString: String?) {
    // Empty or null bodies leave the Result untouched, with default code, message and result.
    if (TextUtils.isEmpty(jsonString)) {
        return
    }
    try {
        val jsonObject = JSONObject(jsonString)
        // A missing or non-numeric status makes toInt throw; the catch below then also skips
        // message and order parsing.
        result.code = jsonObject.optString("status").toInt()
        result.msg = jsonObject.optString("message")
        // The data field is passed through M9Util.m9decode before being parsed as a second JSON
        // object holding payInfo and orderId.
        val data: String = M9Util.m9decode(jsonObject.optString("data"))
        if (TextUtils.isEmpty(data)) {
            return
        }
        val dataObj = JSONObject(data)
        val orderInfo = ChargeOrderInfo()
        orderInfo.payInfo = dataObj.optString("payInfo")
        orderInfo.orderId = dataObj.optString("orderId")
        // The raw decoded data string is kept as well, so callers can read fields not copied out
        // here.
        orderInfo.data = data
        result.result = orderInfo
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 拼装下单请求的data参数
 *
 * @param orderParams 参数实体类
 */
private fun getDataParamString(orderParams: OrderParams): String {
    val jsonObject = JSONObject()
    try {
        jsonObject.put("userId", orderParams.userId)
        // The timestamp is taken when the request is built, so two calls with the same params
        // produce different data strings.
        jsonObject.put("timestamp", System.currentTimeMillis())
        jsonObject.put("imei", orderParams.imei)
        jsonObject.put("sn", orderParams.sn)
        jsonObject.put("itemId", orderParams.rechargePriceId)
        jsonObject.put("modeId", orderParams.modeId)
        // Optional keys are written only when non-empty, so an empty transmitKey, payType,
        // spendBody, bizData or pageSource is left out of the JSON entirely. payType goes out as
        // bizCode and pageSource as source.
        if (!TextUtils.isEmpty(orderParams.transmitKey)) {
            jsonObject.put("transmitKey", orderParams.transmitKey)
        }
        if (!TextUtils.isEmpty(orderParams.payType)) {
            jsonObject.put("bizCode", orderParams.payType)
        }
        if (!TextUtils.isEmpty(orderParams.spendBody)) {
            jsonObject.put("spendBody", orderParams.spendBody)
        }
        if (!TextUtils.isEmpty(orderParams.bizData)) {
            jsonObject.put("bizData", orderParams.bizData)
        }
        if (!TextUtils.isEmpty(orderParams.pageSource)) {
            jsonObject.put("source", orderParams.pageSource)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return jsonObject.toString()
}

fun createOrderV2(context: Context, params: OrderParamsV2): Result<ChargeOrderInfo> {
    // Unlike createOrderV3, these params are marked as already encoded, and user_id and timestamp
    // are passed through StringUtils2.encode by hand.
    val requestParams = RequestParams(false)
    requestParams.setAlreadyEncoded(true)
    requestParams.addParam("user_id", StringUtils2.encode(params.userId))
    requestParams.addParam("timestamp", StringUtils2.encode(System.currentTimeMillis().toString()))
    requestParams.addParam("modeId", params.modeId)
    requestParams.addParam("price", params.price)
    val bizCode = params.bizCode
    // bizCode, bizData, productId and productPrice are sent only when non-empty; modeId and price
    // are always added.
    if (!TextUtils.isEmpty(bizCode)) {
        requestParams.addParam("bizCode", bizCode)
    }
    val bizBody = params.bizBody
    if (!TextUtils.isEmpty(bizBody)) {
        requestParams.addParam("bizData", bizBody)
    }
    val productId = params.productId
    if (!TextUtils.isEmpty(productId)) {
        requestParams.addParam("productId", productId)
    }
    val productPrice = params.productPrice
    if (!TextUtils.isEmpty(productPrice)) {
        requestParams.addParam("productPrice", productPrice)
    }
    // encodeLegacy runs on the fields gathered so far, before the host auth params are merged in,
    // so the auth params are outside this step.
    EncryptUtils.encodeLegacy(requestParams.getParams())
    val commonParams = ServiceManager.getService(NorvezaHost::class.java).getAuthParams()
    // user_id is dropped from the auth params so the only user_id sent is the one built from
    // params.userId above.
    commonParams.remove("user_id")
    requestParams.addParams(commonParams)
    NetworkParamKeys.getRequestTag(requestParams)
    val result = Result<ChargeOrderInfo>()
    val chargeUrls = AppConfigManager.getServerUrls("aggregate", javaPayUrl)

    val httpRequestSender = HttpRequestSender.create()
    httpRequestSender.post(chargeUrls, requestParams, object : ByteArrayCallback() {
        override fun onError(throwable: Throwable) {
            if (NetworkUtils.isNetworkConnected()) {
                result.msg = context.getString(R.string.try_later)
                result.code = 10103
            } else {
                result.msg = context.getString(R.string.network_error_text)
                result.code = 10102
            }
        }

        override fun onSucceed(statusCode: Int, bytes: ByteArray) {
            // The byte body goes through M9Util.m9Decode before the shared parseData reads it as
            // JSON.
            val jsonString: String = M9Util.m9Decode(bytes)
            parseData(result, jsonString, params)
        }
    })
    return result
}


fun createOrderV3(context: Context, params: OrderParamsV2): Result<ChargeOrderInfo> {
    val requestParams = RequestParams(false)
    // All four order fields are added unconditionally, even when empty, and the host's
    // commonParams are merged in without an encoding step.
    requestParams.addParam("bizCode", params.bizCode)
    requestParams.addParam("bizData", params.bizBody)
    requestParams.addParam("money", params.price)
    requestParams.addParam("payModeId", params.modeId)

    requestParams.addParams(ServiceManager.getService(NorvezaHost::class.java).commonParams)
    NetworkParamKeys.getRequestTag(requestParams)
    val result = Result<ChargeOrderInfo>()
    val chargeUrls =
        AppConfigManager.getServerUrls("aggregate", if (TextUtils.isEmpty(params.url)) javaPayUrlLite else params.url)

    val httpRequestSender = HttpRequestSender.create()
    httpRequestSender.post(chargeUrls, requestParams, object : StringCallback() {
        override fun onError(throwable: Throwable) {
            if (NetworkUtils.isNetworkConnected()) {
                result.msg = context.getString(R.string.try_later)
                result.code = 10103
            } else {
                result.msg = context.getString(R.string.network_error_text)
                result.code = 10102
            }
        }

        override fun onSucceed(statusCode: Int, o: String) {
            parseData(result, o, params)
        }
    })
    return result
}

/**
 * 解析请求订单地址的数据
 *
 * @param result     请求结果
 * @param jsonString 网络数据
 */
private fun parseData(result: Result<ChargeOrderInfo>, jsonString: String?, orderParams: OrderParamsV2) {
    if (TextUtils.isEmpty(jsonString)) {
        return
    }
    try {
        val jsonObject = JSONObject(jsonString)
        try {
            // A bad status only loses the code here; message and order data are still parsed.
            result.code = jsonObject.optString("status").toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        result.msg = jsonObject.optString("message")
        // Unlike the OrderParams parser, data is parsed directly with no M9Util decoding.
        val data: String = jsonObject.optString("data")
        if (TextUtils.isEmpty(data)) {
            return
        }
        val dataObj = JSONObject(data)
        val orderInfo = ChargeOrderInfo()
        val isAliPay = orderParams.isAliPay
        // Alipay and Huabei replies nest payInfo as an object, for example
        // {"payInfo":{"payInfoStr":"x"}} yields payInfo "x". Other modes read payInfo as a plain
        // string. If the nested object is missing, payInfo keeps its default.
        if (isAliPay || orderParams.isHuabeiPay) {
            val payInfoObject = dataObj.optJSONObject("payInfo")
            if (payInfoObject != null) {
                orderInfo.payInfo = payInfoObject.optString("payInfoStr")
            }
        } else {
            orderInfo.payInfo = dataObj.optString("payInfo")
        }
        orderInfo.orderId = dataObj.optString("orderId")
        orderInfo.onlySign = dataObj.optString("onlySign")
        orderInfo.data = data
        result.result = orderInfo
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun testCreateOrder1(context: Context, uid: String) {
    val params = OrderParams()
    params.url = commonOrderUrl
    params.userId = uid
    // The imei field is filled from the host's serverUrl; the price, mode and other order fields
    // keep their defaults, and the returned Result is discarded.
    params.imei = ServiceManager.getService(NorvezaHost::class.java).serverUrl
    params.sn = ServiceManager.getService(NorvezaHost::class.java).sn
    createOrder(context, params)
    return
}

fun testCreateOrder2(context: Context, uid: String) {
    val params = OrderParams()
    // Same request as testCreateOrder1, posted to the alipay path instead.
    params.url = alipayRechargeUrl
    params.userId = uid
    params.imei = ServiceManager.getService(NorvezaHost::class.java).serverUrl
    params.sn = ServiceManager.getService(NorvezaHost::class.java).sn
    createOrder(context, params)
}

fun testCreateOrder3(context: Context, uid: String) {
    val params = OrderParams()
    // Same request as testCreateOrder1, posted to the wxpay path instead.
    params.url = weixinRechargeUrl
    params.userId = uid
    params.imei = ServiceManager.getService(NorvezaHost::class.java).serverUrl
    params.sn = ServiceManager.getService(NorvezaHost::class.java).sn
    createOrder(context, params)
}

// 测试新的下单v2接口
fun testCreateOrder4(context: Context, uid: String) {

    val orderParams = OrderParamsV2()
    // Only userId is set, so createOrderV2 sends its default modeId and price to javaPayUrl and
    // skips the optional fields.
    orderParams.userId = uid
    createOrderV2(context, orderParams)
    return
}
