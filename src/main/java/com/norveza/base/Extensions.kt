/*
 * Small view and activity helpers: reflective delivery of an activity result, image loading with a
 * fallback resource, and click listeners that ignore repeat taps within one second.
 */
package com.norveza.base

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.bravadex.android.core.imageloader.api.ImageLoader
import com.bravadex.android.core.imageloader.api.OnLoadImageListener
import com.bravadex.android.core.imageloader.model.ImageLoadResult
import com.bravadex.android.utils.NetworkUtils
import com.norveza.base.toast.ToastHelper

/**
 * 存在反射调用
 */
fun Activity.invokeOnActivityResult(requestCode: Int, resultCode: Int = Activity.RESULT_OK, data: Intent? = null) {
    try {
        // Looks up the method declared on Activity, so a subclass override still runs through
        // normal dispatch; any exception is ignored, and the call may then do nothing.
        val method = Activity::class.java
            .getDeclaredMethod("onActivityResult",Int::class.java,Int::class.java, Intent::class.java)
        // onActivityResult is protected, so access must be enabled before invoke.
        method.isAccessible = true
        method.invoke(this,requestCode,resultCode,data)
    } catch (e: Exception) {

    }
}

fun ImageView.loadImage(url: String, defaultDrawable: Int) {
    // A blank URL shows the default at once and starts no load.
    if (url.isBlank()) {
        setImageResource(defaultDrawable)
        return
    }
    ImageLoader.getInstance().load(url, object : OnLoadImageListener {
        override fun onLoadImage(obj: Any?, result: ImageLoadResult?) {
            val b = result?.bitmap
            if (b != null) {
                setImageBitmap(b)
            } else {
                // A zero resource id means there is no fallback, so the previous image stays.
                if (defaultDrawable != 0) {
                    setImageResource(defaultDrawable)
                }
            }
        }
    })
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setOnSingleClickListener(onClick: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        // Kept separately for each listener; starting at 0 lets the first click through.
        private var lastClickTime = 0L
        private val interval = 1000L
        override fun onClick(v: View) {
            if (System.currentTimeMillis() - lastClickTime >= interval) {
                onClick.invoke(v)
                // The timestamp is taken after the callback, so the window counts from when it
                // finished; a 300 ms handler at t=0 blocks clicks until t=1300.
                lastClickTime = System.currentTimeMillis()
            }
        }
    })
}

fun View.setOnSingleAndCheckNetClickListener(onClick: (View) -> Unit) {
    // The network check runs inside the debounced callback, so an offline tap that only shows the
    // toast still starts the one-second window.
    setOnSingleClickListener {
        if (NetworkUtils.isNetworkConnected()) {
            onClick(it)
        } else {
            ToastHelper.showShortToast("网络异常，请检查后重试")
        }
    }
}
