/*
 * Checks, by scheme prefix only, whether a nullable string looks like a URL the sign page can
 * open.
 */
@file:JvmName("AlipayServiceKt")

package com.norveza.support.charge.alipay

import android.text.TextUtils

fun String?.isWebUrl(): Boolean {
    return isValidUrl(this)
}

/**
 * 判断url是否合法
 *
 * @param url 要判断的url
 * @return true 合法，false：其他非法情况
 */
private fun isValidUrl(url: String?): Boolean {
    if (!TextUtils.isEmpty(url)) {
        return url!!.startsWith("http:") || url.startsWith("https:") || url.startsWith("javascript:") || url.startsWith("file:")
    }
    return false

}
