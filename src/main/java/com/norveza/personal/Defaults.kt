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
 * Header cells for a signed-in user. Every num starts at "0", and tagText 3 equals the number of
 * cells, as adaptItems sets tagText to tabs.size. Only the first cell draws a divider.
 */
private val logined_header_items = listOf(
    HorizontalItem(
        needLogin = true,
        numColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        url = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        num = "0",
        title = "我的金币",
        showDivider = true,
        tagVisible = true,
        tagText = 3
    ),
    HorizontalItem(
        needLogin = true,
        numColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        url = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        num = "0",
        title = "今日金币",
        tagVisible = true,
        tagText = 3
    ),
    HorizontalItem(
        needLogin = true,
        numColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        url = PageUrls.PAGE_TODAY_READ_TIME,
        num = "0",
        title = "今日阅读（分钟）",
        tagVisible = true,
        tagText = 3,
        actionType = "toast",
        actionText = "阅读达到一定时长可获得金币奖励"
    )
)

/**
 * Signed-out variant of the same three cells. It sets no num and shows icon_coin_close as
 * leftIcon, which matches what adaptItems builds for a signed-out user.
 */
private val unlogin_header_items = listOf(
    HorizontalItem(
        needLogin = true,
        numColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        url = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        title = "我的金币",
        leftIcon = R.drawable.icon_coin_close,
        showDivider = true,
        tagVisible = true,
        tagText = 3
    ),
    HorizontalItem(
        needLogin = true,
        numColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        url = PageUrls.buildWebpageUrl("我的金币", "https://render-web.example/render/page/app-pages/lite-welfare-gold-record") ?: "",
        title = "今日金币",
        leftIcon = R.drawable.icon_coin_close,
        tagVisible = true,
        tagText = 3
    ),
    HorizontalItem(
        needLogin = true,
        numColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
        url = PageUrls.PAGE_TODAY_READ_TIME,
        title = "今日阅读（分钟）",
        leftIcon = R.drawable.icon_coin_close,
        tagVisible = true,
        tagText = 3,
        actionType = "toast",
        actionText = "阅读达到一定时长可获得金币奖励"
    )
)

/**
 * Body shared by both login states: four row cells (a full four-cell row), a 20 divider, three
 * vertical entries, and a closing 80 divider, the same heights adaptItems uses between groups and
 * after the last one.
 */
private val default_items = listOf(
    HorizontalItem(
        needLogin = false,
        url = PageUrls.PAGE_READ_HISTORY,
        title = "阅读历史",
        leftIcon = R.drawable.icon_read_history,
        textColor = Color.parseColor("#222222")
    ),
    HorizontalItem(
        needLogin = true,
        url = PageUrls.buildWebpageUrl("金币提现", "https://render-web.example/render/page/app-pages/lite-welfare-withdraw") ?: "",
        title = "金币提现",
        leftIcon = R.drawable.icon_coin_withdraw,
        textColor = Color.parseColor("#222222")
    ),
    HorizontalItem(
        needLogin = true,
        url = PageUrls.buildWebpageUrl("福利中心", "https://render-web.example/render/app-base/page/lite_welfare_v2?serviceWorkerOn=1") ?: "",
        title = "福利中心",
        leftIcon = R.drawable.icon_fuli,
        textColor = Color.parseColor("#222222")
    ),
    HorizontalItem(
        needLogin = true,
        url = PageUrls.buildVipUrl("checkout", "个人中心"),
        title = "VIP会员",
        leftIcon = R.drawable.icon_vip,
        textColor = Color.parseColor("#222222")
    ),
    DividerItem(
        height = 20,
        bgColor = Color.parseColor("#F5F5F5")
    ),
    VerticalItem(
        url = PageUrls.PAGE_READ_PREFERENCE,
        title = "我的阅读喜好"
    ),
    VerticalItem(
        url = PageUrls.PAGE_FEEDBACK,
        title = "帮助与反馈"
    ),
    VerticalItem(
        url = PageUrls.PAGE_SETTING,
        title = "设置"
    ),
    DividerItem(
        height = 80,
        bgColor = Color.parseColor("#F5F5F5")
    )
)

/**
 * 默认列表
 */
fun defaultItems(isLogin: Boolean): List<Any> {
    // The login state picks the header cells, and the shared body follows. The result mixes item
    // classes, hence List<Any>.
    return (if (isLogin) logined_header_items else unlogin_header_items) + default_items
}
