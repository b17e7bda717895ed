/*
 * Backs the listen-book chapter list, showing catalog entries in ascending or reversed order over
 * one list that is never reordered. When the order is reversed, a row index is mirrored to get the
 * list index. The same mirror turns the current chapter index into the row to highlight. The owner
 * calls setMarkPosition and setList whenever the order or the data change. setMarkPosition reads
 * the list size already held, so a reversed mark is right only once the list is in place.
 */
package com.norveza.catalog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bravadex.android.skin.attr.DynamicAttrs
import com.norveza.bean.CatalogInfo
import com.norveza.controller.listen_book.R
import java.util.ArrayList

class ListenBookCatalogAdapter(val context: Context) : BaseAdapter() {

    private var mList: List<CatalogInfo> = ArrayList()
    private var mIsSortAsc: Boolean = true
    /**
     * Holds a row index, not a chapter index, for the entry drawn in the highlight color.
     */
    private var mMarkPosition = 0

    class Holder {
        var text: TextView? = null
        var freeTag: TextView? = null
        var icon: ImageView? = null
    }

    fun setList(list: List<CatalogInfo>) {
        mList = list
        notifyDataSetChanged()
    }

    /**
     * Example: with 10 chapters, reversed order and current chapter 3, the marked row becomes 10 -
     * 1 - 3 = 6.
     */
    fun setMarkPosition(isSortAsc: Boolean, markPosition: Int) {
        mIsSortAsc = isSortAsc
        mMarkPosition = getShowPosition(markPosition)
    }

    fun getMarkPosition(): Int {
        return mMarkPosition
    }

    /**
     * 将当前点击的位置转化为正序的位置
     */
    fun getCatalogPosition(position: Int): Int {
        // Uses the same mirror as getShowPosition, which is its own inverse, so it turns a tapped
        // row back into a chapter index.
        return if (!mIsSortAsc) {
            mList.size - 1 - position
        } else position
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: Holder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listen_book_catalog_item, null)
            holder = Holder()
            holder.text = view.findViewById(R.id.y4_catalog_item_text)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as Holder
        }

        val catalogInfo = if (mIsSortAsc) {
            mList[position]
        } else {
            mList[mList.size - 1 - position]
        }

        holder.text?.text = catalogInfo.chapterName

        // Compared against the row position, because mMarkPosition was already mapped to display
        // order in setMarkPosition.
        if (mMarkPosition == position) {
            DynamicAttrs.setTextColor(context, holder.text, R.color.c9_1)
        } else {
            DynamicAttrs.setTextColor(context, holder.text, R.color.cc1)
        }

        return view
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): Any? {
        // The bounds check runs on the row index before mapping; mirroring keeps any in-range
        // index in range.
        return if (position < 0 || position >= mList.size) {
            null
        } else mList[getShowPosition(position)]
    }

    override fun getItemId(position: Int): Long {
        return getShowPosition(position).toLong()
    }

    /**
     * 获取即将显示的位置
     */
    fun getShowPosition(position: Int): Int {
        return if (!mIsSortAsc) {
            mList.size - 1 - position
        } else position
    }

}
