/*
 * Shows a mixed list of header, horizontal, vertical and divider entries in one RecyclerView,
 * picking a view holder by the entry's class. Under a GridLayoutManager, horizontal entries take a
 * fraction of a 12-span row. The adapter keeps one mutable ArrayList: setItems replaces it,
 * updateItems keeps a prefix and replaces the tail, and updateItem swaps one slot. Holders read
 * the two nullable listener properties only when a click happens, so the listeners can be set
 * before or after binding.
 */
package com.norveza.personal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norveza.base.loadImage
import com.norveza.base.setOnSingleClickListener
import com.norveza.base.setVisible
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.PersonalHeaderItemBinding
import com.norveza.controller.main.binding.PersonalHorizontalItemBinding
import com.norveza.controller.main.binding.PersonalVerticalItemBinding
import com.norveza.personal.data.DividerItem
import com.norveza.personal.data.HeaderItem
import com.norveza.personal.data.HorizontalItem
import com.norveza.personal.data.VerticalItem
import com.norveza.router.PageUrls
import com.norveza.router.SqRouter

class PersonalRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItems hands out this same list, so changes made through it alter the adapter's data
     * without any notify call.
     */
    private var items: ArrayList<Any> = arrayListOf()

    fun getItems(): ArrayList<Any> = items

    var onHeaderClickListener: (() -> Unit)? = null
    var onItemClickListener: ((Any, Int) -> Unit)? = null

    /**
     * The slot is replaced and notified only when the new item is not equal to the old one, so
     * re-sending an equal entry causes no redraw. An empty list makes the call a silent no-op.
     */
    fun updateItem(item: Any, position: Int) {
        if (items.isEmpty()) {
            return
        }

        if (items[position] != item) {
            items[position] = item
            notifyItemChanged(position)
        }
    }

    fun updateItems(items: List<Any>, start: Int) {
        // Keeps the items before start and replaces the rest, reusing the same list instance
        val head = this.items.subList(0, start).toList()
        this.items.clear()
        this.items.addAll(head)
        this.items.addAll(items)
        // The whole list may change length, so every row is rebound rather than given a ranged
        // notify.
        notifyDataSetChanged()
    }

    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.layoutManager as? GridLayoutManager)?.apply {
            // Horizontal items share a row evenly; all other items take the full width
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The lookup is installed once at attach time but reads the live list on each
                // call, so later updates are covered.
                override fun getSpanSize(position: Int): Int {
                    return when(getItemViewType(position)) {
                        // With itemCount 3, each entry gets 12 / 3 = 4 spans and three fit on a
                        // row. Integer division rounds down, so 5 gives 2 spans each and leaves 2
                        // spans unused.
                        TYPE_HORIZONTAL -> SPAN_COUNT / (getItems()[position] as HorizontalItem).itemCount
                        else -> SPAN_COUNT
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The same class checks drive onBindViewHolder's casts. A fifth item class must be added
        // to the when blocks, the constants and onCreateViewHolder together.
        return when (items[position]) {
            is HorizontalItem -> TYPE_HORIZONTAL
            is VerticalItem -> TYPE_VERTICAL
            is DividerItem -> TYPE_DIVIDER
            is HeaderItem -> TYPE_HEADER
            else -> throw IllegalStateException("Unknown item type: ${items[position]::class.java} at position: $position")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HORIZONTAL -> {
                val binding = PersonalHorizontalItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HorizontalViewHolder(binding)
            }
            TYPE_VERTICAL -> {
                val binding = PersonalVerticalItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                VerticalViewHolder(binding)
            }
            TYPE_DIVIDER -> {
                // The divider is a bare View with no size of its own; bind sets its height and
                // color.
                val view = View(parent.context)
                DividerViewHolder(view)
            }
            TYPE_HEADER -> {
                val itemBinding = PersonalHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderViewHolder(itemBinding)
            }
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(val item = items[position]) {
            is HorizontalItem -> {
                val viewHolder = holder as HorizontalViewHolder
                viewHolder.bind(item)
            }
            is VerticalItem -> {
                val viewHolder = holder as VerticalViewHolder
                viewHolder.bind(item)
            }
            is DividerItem -> {
                val viewHolder = holder as DividerViewHolder
                viewHolder.bind(item)
            }
            is HeaderItem -> {
                val viewHolder = holder as HeaderViewHolder
                viewHolder.bind(item)
            }
            else -> throw IllegalStateException("Unknown item type: ${items[position]::class.java} at position: $position")
        }
    }

    override fun getItemCount(): Int = items.size

    private companion object {
        /**
         * 12 divides evenly into halves, thirds, quarters and sixths for horizontal rows.
         */
        const val SPAN_COUNT = 12
        const val TYPE_HORIZONTAL = 1
        const val TYPE_VERTICAL = 2
        const val TYPE_DIVIDER = 3
        const val TYPE_HEADER = 4
    }

    inner class HeaderViewHolder(private val itemBinding: PersonalHeaderItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: HeaderItem) {
            // Each branch sets the visibility of every view because a recycled holder may move
            // between logged-in and logged-out states.
            if (item.isLogin) {
                itemBinding.tvNick.visibility = View.VISIBLE
                itemBinding.tvNick.text = item.nickname
                itemBinding.tvNick.setOnSingleClickListener { onHeaderClickListener?.invoke() }
                itemBinding.tvLogin.visibility = View.GONE
                itemBinding.tvDesc.visibility = View.GONE

                if (item.isVip) {
                    itemBinding.ivState.visibility = View.VISIBLE
                    itemBinding.ivState.setImageResource(R.drawable.member_is_vip)
                } else {
                    itemBinding.ivState.visibility = View.GONE
                }

                // This listener is attached even when ivState is gone. It can only fire while the
                // view is visible. It logs the click and then routes to the VIP checkout page.
                itemBinding.ivState.setOnSingleClickListener {
                    PersonalUTHelper.utVipClick()
                    SqRouter.create().openUrl(PageUrls.buildVipUrl("checkout", "个人中心"))
                }
            } else {
                // Any VIP click listener from an earlier bind stays attached, but the view is
                // hidden.
                itemBinding.ivState.visibility = View.GONE

                itemBinding.tvNick.visibility = View.GONE
                itemBinding.tvLogin.visibility = View.VISIBLE

                itemBinding.tvDesc.visibility = View.VISIBLE

                itemBinding.tvLogin.setOnSingleClickListener { onHeaderClickListener?.invoke() }
                itemBinding.tvDesc.setOnSingleClickListener { onHeaderClickListener?.invoke() }
            }
        }
    }

    inner class HorizontalViewHolder(private val itemBinding: PersonalHorizontalItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: HorizontalItem) {
            itemBinding.root.setBackgroundColor(item.bgColor)
            // No divider is shown above the first entry, or whenever showDivider is false.
            itemBinding.viewDivider.setVisible(item.showDivider && !item.isFirst)

            // tvTitle shows the second-line text. tvContent shows the first-line text and is
            // hidden when that text is blank.
            itemBinding.tvTitle.text = item.secondLineText
            itemBinding.tvTitle.setTextColor(item.textColor)

            itemBinding.tvContent.text = item.firstLineText
            itemBinding.tvContent.setTextColor(item.textColor)
            itemBinding.tvContent.setVisible(item.firstLineText.isNotBlank())

            itemBinding.tvBubble.text = item.bubbleText
            itemBinding.tvBubble.setVisible(item.bubbleText.isNotBlank())

            // The icon takes the first line's place: it is shown only when that text is blank and
            // a URL or a non-zero drawable id exists. loadImage runs either way.
            itemBinding.ivContent.setVisible(item.firstLineText.isBlank() && (item.icon.isNotBlank() || item.iconDrawable != 0))

            itemBinding.ivContent.loadImage(item.icon, item.iconDrawable)

            // bindingAdapterPosition is read when the click happens, so it reflects moves made
            // after binding.
            itemBinding.root.setOnSingleClickListener { onItemClickListener?.invoke(item, bindingAdapterPosition) }
        }
    }

    inner class VerticalViewHolder(private val itemBinding: PersonalVerticalItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: VerticalItem) {
            itemBinding.viewDivider.setVisible(item.isFirst.not())

            itemBinding.tvTitle.text = item.title

            itemBinding.tvRight.text = item.infoText

            // Either source is enough. When both are absent, the image is hidden instead of being
            // loaded.
            if (item.icon.isNotBlank() || item.iconDrawable != 0) {
                itemBinding.ivRight.visibility = View.VISIBLE
                itemBinding.ivRight.loadImage(item.icon, item.iconDrawable)
            } else {
                itemBinding.ivRight.visibility = View.GONE
            }

            itemBinding.root.setOnSingleClickListener { onItemClickListener?.invoke(item, bindingAdapterPosition) }
        }
    }

    inner class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: DividerItem) {
            itemView.setBackgroundColor(item.color)
            // The layout params are replaced on each bind, so the height in pixels follows the
            // current item.
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height)
        }
    }
}
