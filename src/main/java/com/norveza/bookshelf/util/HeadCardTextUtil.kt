/*
 * Strips em tags from a heading string and shows it in a TextView as spanned text. When the text
 * has an em tag, the tags are removed and the last run of digits in what remains is made bold. If
 * BookShelfFontUtil yields a value, it is added as a second span over the same digits. Text with
 * no em tag gets a 12 dip size span instead, and null or empty text leaves the TextView unchanged.
 */
package com.norveza.bookshelf.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.widget.TextView
import java.util.regex.Pattern

class HeadCardTextUtil {

    companion object {
        @JvmStatic
        fun processSpan(text: String?, textView: TextView) {
            if (!TextUtils.isEmpty(text)) {
                val sb: SpannableStringBuilder
                // Only whether the tag is present matters here; the index is not used as a
                // position in the text.
                val lastIndex = text!!.indexOf("<em>")
                if (lastIndex != -1) {
                    // Removes every opening tag, not just the first; for example 第<em>12</em>章
                    // becomes 第12</em>章 and then 第12章, whose digits 12 at offsets 1 to 3 are
                    // bolded.
                    val start = "<em>".toRegex().replace(text, "")
                    val end = text.indexOf("</em>")
                    val des = "</em>".toRegex().replace(start, "")
                    sb = SpannableStringBuilder(des)
                    val styleSpan = StyleSpan(Typeface.BOLD)
                    val matcher = Pattern.compile("[0-9]+").matcher(des)
                    // Both stay 0 when the text has no digits, so the spans below then cover an
                    // empty range.
                    var startItem = 0
                    var endItem = 0
                    // The last run of digits gets the bold style
                    while (matcher.find()) {
                        startItem = matcher.start()
                        endItem = matcher.end()
                    }
                    sb.setSpan(styleSpan, startItem, endItem, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    BookShelfFontUtil.getBoldTypeface()?.let {
                        sb.setSpan(it, startItem, endItem, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    }

                    val indexOfChapter = des.length
                } else {
                    sb = SpannableStringBuilder(text)
                    val fontSizeSpan = AbsoluteSizeSpan(12, true)
                    sb.setSpan(fontSizeSpan, 0, text.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                textView.text = sb
            }
        }
    }
}
