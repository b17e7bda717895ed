/*
 * Describes one personal-page entry: its texts, colors, icon and jump target. Colors default to
 * opaque white through 0xffffffff.toInt(), because that literal is outside Int range. itemCount
 * defaults to four per row, and actionType chooses between schema navigation and a dialog showing
 * actionText.
 */
package com.norveza.personal.data

import com.norveza.controller.main.R

data class HorizontalItem(
    val needLogin: Boolean = false,
    val bgColor: Int = 0xffffffff.toInt(),
    val textColor: Int = 0xffffffff.toInt(),
    val jumpUrl: String = "",
    val firstLineText: String = "",
    val secondLineText: String = "",
    val icon: String = "",
    val iconDrawable: Int = R.drawable.icon_personal_default,
    val bubbleText: String = "",
    val isFirst: Boolean = false,
    val enabled: Boolean = true,
    val showDivider: Boolean = false, //是否显示分割线
    val itemCount: Int = 4, //每一行显示几项
    val actionType: String = "schema", //schema 跳转 dialog 弹窗
    val actionText: String = "" //弹窗文字
)
