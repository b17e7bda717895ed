/*
 * Immutable data holder for one entry's colors, texts, icons, info text, action and jump URL;
 * every field has a default, so named arguments set only what differs.
 */
package com.norveza.personal.data

import android.graphics.Color
import com.norveza.controller.main.R

data class VerticalItem(
    val needLogin: Boolean = false,
    val bgColor: Int = Color.WHITE,
    val jumpUrl: String = "",
    val title: String = "",
    val subtitle: String = "",
    // 头部Icon地址
    val icon: String = "",
    // 右边的Icon
    val iconDrawable: Int = R.drawable.icon_item_more,
    // 信息浮层
    val infoText: String = "",
    val isFirst: Boolean = false,
    val actionType: String = "schema",
    val actionText: String = ""
)
