@file:JvmName("AlipaySignWebActivityKt")

package com.norveza.support.charge.alipay

import android.app.Activity
import android.content.Intent
import com.norveza.android.app.ActivityLauncher
import java.lang.ref.Reference
import java.lang.ref.WeakReference

// 签约页回调的弱引用
private var listenerRef: Reference<() -> Unit>? = null

fun open(activity: Activity, targetUrl: String, listener: () -> Unit) {
    val intent = Intent(activity, AlipaySignWebActivity::class.java).apply {
        putExtra("targetUrl", targetUrl)
        putExtra("pageTitle", "")
        putExtra("isShowScroll", false)
        putExtra("status", "")
        putExtra("titleMode", "")
    }
    // Only a weak reference is kept, so this does not keep the listener or what it captures alive.
    // A later open replaces it.
    listenerRef = WeakReference(listener)
    activity.startActivity(intent)
    ActivityLauncher.setPushRightTransition()
}
