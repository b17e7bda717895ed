package com.norveza.support.charge.wxpay

import android.app.Activity
import android.content.Intent
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/** 支付参数 */
private const val INTENT_EXTRANAME_PAYINFO = "payInfo"

/** 微信AppId */
private const val INTENT_EXTRANAME_APPID = "appid"

/** 保存回调接口 */
internal var listenerRef: Reference<(() -> Unit)>? = null

/**
 * 拉起微信签约页面
 */
fun open(activity: Activity, payInfo: String, appId: String, listener: () -> Unit) {
    val intent = Intent(activity, WeiXinSignActivity::class.java)
    intent.putExtra(INTENT_EXTRANAME_PAYINFO, payInfo)
    intent.putExtra(INTENT_EXTRANAME_APPID, appId)
    // Only a weak reference is kept, so the callback survives only while something else holds it.
    // A later open() replaces it.
    listenerRef = WeakReference(listener)
    activity.startActivity(intent)
    // Zero resources turn off the opening transition animation.
    activity.overridePendingTransition(0, 0)
}
