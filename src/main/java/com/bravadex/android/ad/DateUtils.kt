@file:JvmName("DateUtils")

package com.bravadex.android.ad

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 将日期格式化为 yyyy-MM-dd 格式的字符串
 *
 */
fun Date.getFormatDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(this)
