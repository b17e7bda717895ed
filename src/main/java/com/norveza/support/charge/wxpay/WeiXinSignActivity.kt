/*
 * Opens a relay page that sends a WeChat contract-signing request and, when the page is destroyed,
 * runs the callback given to open. The callback lives in file-level state. A strong reference
 * keeps it alive while the page exists, and onDestroy calls it through a weak reference.
 */
package com.norveza.support.charge.wxpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/** 支付参数 */
private const val INTENT_EXTRANAME_PAYINFO = "payInfo"

/** 微信AppId */
private const val INTENT_EXTRANAME_APPID = "appid"

/** 保存回调接口 */
internal var listenerRef: Reference<(() -> Unit)>? = null

/** 保存回调接口的强引用，签约页销毁前保持回调存活 */
private var pendingListener: (() -> Unit)? = null

/**
 * 拉起微信签约页面
 */
fun open(activity: Activity, payInfo: String, appId: String, listener: () -> Unit) {
    val intent = Intent(activity, WeiXinSignActivity::class.java)
    intent.putExtra(INTENT_EXTRANAME_PAYINFO, payInfo)
    intent.putExtra(INTENT_EXTRANAME_APPID, appId)
    // The listener is held strongly until the sign page is destroyed.
    // A later open() replaces it.
    pendingListener = listener
    listenerRef = WeakReference(listener)
    activity.startActivity(intent)
    // Zero animation ids so the relay page opens without a visible transition.
    activity.overridePendingTransition(0, 0)
}

/**
 * 微信签约中转页：发起签约请求，从微信返回（或微信不可用）时关闭，关闭时回调 open 传入的监听
 */
class WeiXinSignActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isWeiXinAvailable(this)) {
            finish()
            return
        }
        sendContractRequest(this, intent.getStringExtra(INTENT_EXTRANAME_APPID) ?: "",
            intent.getStringExtra(INTENT_EXTRANAME_PAYINFO) ?: "")
    }

    /**
     * Called when the user comes back from WeChat to this stopped page; finishing here leads to
     * onDestroy and the callback.
     */
    override fun onRestart() {
        super.onRestart()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both references afterwards releases the callback, and a later destroy without a
        // new open calls nothing.
        listenerRef?.get()?.invoke()
        listenerRef = null
        pendingListener = null
    }
}
