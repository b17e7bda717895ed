/*
 * Fills a list of reward rows: setList passes the items to the base adapter, and each getView call
 * inflates a new row and fills it with the item's image URL, title and styled text. Text
 * containing <em> tags is shown without the tags, with the tagged part colored and the whole text
 * sized at 12.
 */
package com.norveza.reader.goldcoin

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravadex.android.skin.core.SkinResourceUtils
import com.norveza.android.ui.BaseListAdapter
import com.norveza.android.ui.NetImageView
import com.norveza.controller.main.R

class RewardItemAdapter(context: Context) : BaseListAdapter<ListItem>() {

    private var mContext = context

    fun setList(list: List<ListItem>) {
        super.initData(list)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createItemView(getItem(position))
    }

    private fun createItemView(item: ListItem): View {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.view_read_reward_item, null)
        val icon: NetImageView = itemView.findViewById(R.id.reward_item_icon)
        val title: TextView = itemView.findViewById(R.id.reward_title)
        val desc: TextView = itemView.findViewById(R.id.reward_desc)
        icon.setImageUrl(item.imgUrl)
        title.text = item.title
        processSpan(item.text, desc)
        return itemView
    }

    /**
     * Null or empty text leaves the TextView unchanged. Only the first <em> pair sets the color
     * range, but every tag is removed.
     */
    private fun processSpan(text: String?, textView: TextView)  {
        var targetText = ""
        if(!TextUtils.isEmpty(text)){
            val index = text!!.indexOf("<em>")
            if (index != -1) {//发现有描红标签
                // Example: "Get <em>50</em> coins" gives index 4 and "</em>" at 10, so the color
                // runs from 4 to 10 - 4 = 6, covering "50" in "Get 50 coins".
                val spB = SpannableStringBuilder(text.replace("<em>".toRegex(), "")
                    .replace("</em>".toRegex(), "")).also { targetText = it.toString() }
                // the closing tag's position is taken from the original text, shifted back by the removed "<em>"
                spB.setSpan(ForegroundColorSpan(SkinResourceUtils.getColor(R.color.c9_1)), index, text.indexOf("</em>") - 5 + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                // The true flag makes 12 a dip value, and the span covers the whole stripped text.
                spB.setSpan(AbsoluteSizeSpan(12, true), 0, targetText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = spB
            } else {
                targetText = text
                val spB = SpannableStringBuilder(targetText)
                spB.setSpan(AbsoluteSizeSpan(12, true), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = spB
            }
        }
    }
}
