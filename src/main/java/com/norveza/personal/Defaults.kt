/*
 * Builds the fallback entries for the personal page, used when the server sends no tab or list
 * data. The two header lists hold the three coin and reading cells in a signed-in form and a
 * signed-out form. defaultItems puts the header list for the login state ahead of the shared
 * entries. These are top-level vals, so their colours and URLs are resolved once, when the file's
 * class is first loaded, and AppContextHolder must already hold the application by then.
 */
package com.norveza.personal

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.norveza.controller.main.R
import com.norveza.personal.data.DividerItem
import com.norveza.personal.data.HorizontalItem
import com.norveza.personal.data.VerticalItem
import com.norveza.router.PageUrls
import com.norveza.support.global.app.AppContextHolder

/**
 * Header cells for a signed-in user. Every count (firstLineText) starts at "0", and itemCount 3 equals the number of
 * cells, as adaptItems sets itemCount to tabs.size. Only the first cell draws a divider.
 */
private val logined_header_items = listOf(
    HorizontalItem(
        needLogin = true,
        textColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        jumpUrl = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        firstLineText = "0",
        secondLineText = "我的金币",
        showDivider = true,
        itemCount = 3
    ),
    HorizontalItem(
        needLogin = true,
        textColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        jumpUrl = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        firstLineText = "0",
        secondLineText = "今日金币",
        itemCount = 3
    ),
    HorizontalItem(
        needLogin = true,
        textColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        jumpUrl = PageUrls.PAGE_TODAY_READ_TIME,
        firstLineText = "0",
        secondLineText = "今日阅读（分钟）",
        itemCount = 3,
        actionType = "toast",
        actionText = "阅读达到一定时长可获得金币奖励"
    )
)

/**
 * Signed-out variant of the same three cells. It sets no count and shows icon_coin_close as
 * iconDrawable, which matches what adaptItems builds for a signed-out user.
 */
private val unlogin_header_items = listOf(
    HorizontalItem(
        needLogin = true,
        textColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        jumpUrl = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        secondLineText = "我的金币",
        iconDrawable = R.drawable.icon_coin_close,
        showDivider = true,
        itemCount = 3
    ),
    HorizontalItem(
        needLogin = true,
        textColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        jumpUrl = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        secondLineText = "今日金币",
        iconDrawable = R.drawable.icon_coin_close,
        itemCount = 3
    ),
    HorizontalItem(
        needLogin = true,
        textColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        jumpUrl = PageUrls.PAGE_TODAY_READ_TIME,
        secondLineText = "今日阅读（分钟）",
        iconDrawable = R.drawable.icon_coin_close,
        itemCount = 3,
        actionType = "toast",
        actionText = "阅读达到一定时长可获得金币奖励"
    )
)

/**
 * These entries follow both header variants. Four icon cells come first, then a 20-high divider,
 * three vertical entries and a closing 80-high divider. This is the shape adaptItems gives server
 * data: a row group of four needs no padding, inner groups end with a 20 divider and the last
 * group ends with an 80 divider. Only reading history has needLogin false. The cells set no
 * itemCount or showDivider, so those take whatever defaults HorizontalItem defines.
 */
private val default_items = listOf(
    HorizontalItem(
        needLogin = false,
        jumpUrl = PageUrls.PAGE_READ_HISTORY,
        secondLineText = "阅读历史",
        iconDrawable = R.drawable.icon_read_history,
        textColor = Color.parseColor("#222222")
    ),
    HorizontalItem(
        needLogin = true,
        jumpUrl = PageUrls.buildWebpageUrl("金币提现", "https://render-web.example/render/page/app-pages/lite-welfare-withdraw") ?: "",
        secondLineText = "金币提现",
        iconDrawable = R.drawable.icon_coin_withdraw,
        textColor = Color.parseColor("#222222")
    ),
    HorizontalItem(
        needLogin = true,
        jumpUrl = PageUrls.buildWebpageUrl("福利中心", "https://render-web.example/render/app-base/page/lite_welfare_v2?serviceWorkerOn=1") ?: "",
        secondLineText = "福利中心",
        iconDrawable = R.drawable.icon_fuli,
        textColor = Color.parseColor("#222222")
    ),
    HorizontalItem(
        needLogin = true,
        jumpUrl = PageUrls.buildVipUrl("checkout", "个人中心"),
        secondLineText = "VIP会员",
        iconDrawable = R.drawable.icon_vip,
        textColor = Color.parseColor("#222222")
    ),
    DividerItem(
        height = 20,
        color = Color.parseColor("#F5F5F5")
    ),
    VerticalItem(
        jumpUrl = PageUrls.PAGE_READ_PREFERENCE,
        title = "我的阅读喜好"
    ),
    VerticalItem(
        jumpUrl = PageUrls.PAGE_FEEDBACK,
        title = "帮助与反馈"
    ),
    VerticalItem(
        jumpUrl = PageUrls.PAGE_SETTING,
        title = "设置"
    ),
    DividerItem(
        height = 80,
        color = Color.parseColor("#F5F5F5")
    )
)

/**
 * 默认列表
 */
fun defaultItems(isLogin: Boolean): List<Any> {
    // The + builds a new list and leaves both sources unchanged. The result is 3 header cells plus
    // the 9 shared entries, 12 items for either login state. It holds no HeaderItem, because
    // PersonalPresenter adds that itself in getCachedItems.
    return (if (isLogin) logined_header_items else unlogin_header_items) + default_items
}
