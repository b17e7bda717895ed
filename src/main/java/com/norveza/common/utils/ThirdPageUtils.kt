/*
 * Helpers for opening external pages; a deep link is opened when the system can handle it,
 * otherwise an H5 fallback URL opens in the in-app browser.
 */
package com.norveza.common.utils

import android.content.Context
import android.text.TextUtils
import com.bravadex.android.utils.SchemeUtils
import com.norveza.browser.BrowserActivity
import com.norveza.browser.BrowserParams
import com.norveza.support.global.app.AppContextHolder

class ThirdPageUtils {

    companion object {
        /**
         * 来源 —— 点击了网络语言
         */
        const val SOURCE_WORD_LINK = "1"

        /**
         * 能打开deepLink时打开deepLink，否则打开backUpH5Url
         */
        fun openLinkOrBackupUrl(context: Context, deepLink: String?, backUpH5Url: String?): Boolean {
            // The result reflects only the deep-link attempt, so false comes back when the
            // fallback browser was launched, and also when both links are empty and nothing opens.
            if (!TextUtils.isEmpty(deepLink) && SchemeUtils.canOpenScheme(deepLink)) {
                return SchemeUtils.openScheme(context, deepLink)
            } else if (!TextUtils.isEmpty(backUpH5Url)) {
                val params = BrowserParams().setUrl(backUpH5Url)
                params.setDownloadable(true)
                // The browser is started from the application context, not the passed context.
                BrowserActivity.open(AppContextHolder.getApplication(), params)
            }
            return false
        }
    }
}
