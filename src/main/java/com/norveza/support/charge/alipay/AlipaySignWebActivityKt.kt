/*
 * Opens the Alipay sign page in a WebView and calls the listener given to open once that page is
 * destroyed. open stores the listener in two file-level slots that all pages share. onDestroy
 * reads and clears those slots, so only the listener from the most recent open is held.
 */
@file:JvmName("AlipaySignWebActivityKt")

package com.norveza.support.charge.alipay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.norveza.android.app.ActivityLauncher
import java.lang.ref.Reference
import java.lang.ref.WeakReference

// 签约页回调的弱引用
private var listenerRef: Reference<() -> Unit>? = null

// 签约页回调的强引用，页面销毁前保持回调存活
private var pendingListener: (() -> Unit)? = null

fun open(activity: Activity, targetUrl: String, listener: () -> Unit) {
    val intent = Intent(activity, AlipaySignWebActivity::class.java).apply {
        putExtra("targetUrl", targetUrl)
        putExtra("pageTitle", "")
        putExtra("isShowScroll", false)
        putExtra("status", "")
        putExtra("titleMode", "")
    }
    // The listener is held strongly until the sign page is destroyed.
    // A later open replaces it.
    pendingListener = listener
    // The strong reference above keeps the lambda reachable, so this weak reference is not cleared
    // before onDestroy reads it.
    listenerRef = WeakReference(listener)
    activity.startActivity(intent)
    ActivityLauncher.setPushRightTransition()
}

/**
 * 支付宝签约页：打开 targetUrl，页面关闭时回调 open 传入的监听
 */
class AlipaySignWebActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("targetUrl") ?: "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both references are cleared after the call, so a later destroy with no new open invokes
        // nothing.
        listenerRef?.get()?.invoke()
        listenerRef = null
        pendingListener = null
    }
}
