/*
 * Shows a mixed list in a grid, where each element's runtime type decides its row: Proto entries
 * become selectable image cells, String entries become title headers, and Divider entries become
 * fixed-height grey bars. getItemViewType maps these types to view types 1, 2 and 3, and
 * onCreateViewHolder and onBindViewHolder must use the same mapping. The span lookup stretches
 * types 2 and 3 across a full row. setItems replaces the whole list, and a tap on an image cell
 * reports the item and its position to onItemClickListener.
 */
package com.norveza.user.settings

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravadex.android.utils.DisplayUtils
import com.norveza.base.loadImage
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.ProtoHeaderBinding
import com.norveza.controller.main.binding.ProtoItemBinding

class ProtosRecyclerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * isSelect is mutable, so a caller can change it on the instance it holds and rebind; bind
     * copies it into the frame's selected state.
     */
    data class Proto(val proto: String, var isSelect: Boolean)
    class Divider()

    /**
     * Holds only Proto, String or Divider values; any other type makes getItemViewType and
     * onBindViewHolder throw.
     */
    val items: ArrayList<Any> = arrayListOf()
    var onItemClickListener: ((item: Proto, position: Int) -> Unit)? = null

    /**
     * The list is cleared and refilled, not replaced, and notifyDataSetChanged redraws every row
     * because no per-item change is reported.
     */
    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The span rule is installed only for a GridLayoutManager; with any other layout manager
        // the safe cast yields null and nothing is set.
        val layoutManager = (recyclerView.layoutManager as? GridLayoutManager)
        // Headers and dividers take the full row width.
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when (getItemViewType(position)) {
                    // A span of 4 fills a row when the grid has 4 columns, so image cells sit four
                    // per row while each header or divider takes a row alone.
                    2, 3 -> return 4
                    else -> return 1
                }
            }
        }
    }

    inner class ProtoViewHolder(private val itemBinding: ProtoItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(item: Proto) {
            itemBinding.frameProto.isSelected = item.isSelect
            itemBinding.ivProto.loadImage(item.proto, R.drawable.icon)
            itemBinding.root.setOnClickListener {
                // The position is read when the click happens, not at bind time, so it follows
                // later moves; it is RecyclerView.NO_POSITION (-1) if the holder has left the
                // adapter.
                onItemClickListener?.invoke(item, bindingAdapterPosition)
            }
        }
    }

    inner class HeaderViewHolder(private val itemBinding: ProtoHeaderBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(item: String) {
            itemBinding.tvTitle.setText(item)
        }
    }

    inner class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Divider rows carry no data, so there is nothing to bind; their look is set entirely when
         * the view is created.
         */
        fun bind(item: Divider) {
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is Proto -> { 1 }
            is String -> { 2 }
            is Divider -> { 3 }
            else -> throw IllegalStateException("Unknown item type: ${items[position].javaClass} at position: $position")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> { ProtoViewHolder(ProtoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)) }
            2 -> { HeaderViewHolder(ProtoHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)) }
            3 -> {
                // The divider is built in code, not inflated: full width, 8dp converted to pixels
                // for its height, and a light grey background.
                val view = View(parent.context)
                val params = RecyclerView.LayoutParams( RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(parent.context, 8f))
                view.layoutParams = params
                view.setBackgroundColor(Color.parseColor("#F5F5F5"))
                DividerViewHolder(view)
            }
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatching again on the item's type makes each cast match the holder that
        // onCreateViewHolder built for the same type.
        val item = items[position]
        when (item) {
            is Proto -> { (holder as ProtoViewHolder).bind(item) }
            is String -> { (holder as HeaderViewHolder).bind(item) }
            is Divider -> { (holder as DividerViewHolder).bind(item) }
            else -> throw IllegalStateException("Unknown item type: ${items[position].javaClass} at position: $position")
        }
    }

    override fun getItemCount() = items.size

}
