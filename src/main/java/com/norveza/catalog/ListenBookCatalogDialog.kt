/*
 * Shows a book's chapter catalog in a dialog and lets the user jump to a chapter or flip the list
 * order. onCreateView builds the views and then fills them, so the lateinit fields are set before
 * anything reads them. On every refresh the dialog passes its sort flag and the controller's
 * current chapter index to ListenBookCatalogAdapter. Taps on rows are turned back into chapter
 * indices before they reach the controller.
 */
package com.norveza.catalog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.bravadex.android.utils.ClickUtils
import com.norveza.ListenBookController
import com.norveza.android.ui.NightSupportImageView
import com.norveza.android.ui.dialog.PageDialog
import com.norveza.bean.CatalogInfo
import com.norveza.controller.listen_book.R

class ListenBookCatalogDialog(context: Context?, playerActionListener: ListenBookController, private val bookName: String?, private val catalogInfoList: List<CatalogInfo>) : PageDialog(context), View.OnClickListener {

    private var playerActionListener: ListenBookController? = playerActionListener
    private lateinit var mCatalogTitle: TextView
    private var mCatalogListView: ListView? = null
    private var mListenBookCatalogAdapter: ListenBookCatalogAdapter? = null
    private lateinit var mCatalogSort: NightSupportImageView
    private var mIsSortAsc = true
    private lateinit var mCatalogCount: TextView
    private lateinit var mCatalogSortText: TextView
    private lateinit var mBooksStateText: TextView

    /**
     * Turns off the PageDialog close button, title bar and content scrolling; the inflated layout
     * has its own close button.
     */
    init {
        super.setCloseButtonVisible(false)
        super.setTitleBarVisible(false)
        super.setContentScrollable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.listen_book_catalog_layout, container, false)
        initView(view)
        initData()
        return view
    }

    /**
     * Clicks are acted on only when ClickUtils.isFastClick() returns true; the sort icon and its
     * text label both toggle the order.
     */
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick()) {
            when (v.id) {
                R.id.listen_catalog_close_btn -> {
                    dismiss()
                }
                R.id.voice_view_catalog_title_sort -> {
                    resultSort()
                }
                R.id.voice_view_catalog_title_sort_text -> {
                    resultSort()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Flips the order and swaps the icon and label between ascending and descending. It then
     * re-marks and reloads the list so the highlight follows the new order.
     */
    private fun resultSort() {
        mIsSortAsc = !mIsSortAsc
        if (mIsSortAsc) {
            mCatalogSort.setImageResource(R.drawable.listen_catalog_order)
            mCatalogSortText.text = "正序"
        } else {
            mCatalogSort.setImageResource(R.drawable.listen_catalog_reverse_order)
            mCatalogSortText.text = "倒序"
        }
        updateListView()
    }

    private fun initView(view: View) {
        mCatalogListView = view.findViewById(R.id.voice_view_catalog_list_view)
        val mCatalogClose = view.findViewById<TextView>(R.id.listen_catalog_close_btn)
        mCatalogClose?.setOnClickListener(this)
        mCatalogTitle = view.findViewById<TextView>(R.id.voice_view_catalog_title)!!
        mCatalogCount = view.findViewById<TextView>(R.id.voice_view_catalog_title_des)!!
        mBooksStateText = view.findViewById<TextView>(R.id.voice_view_catalog_book_state)!!
        mCatalogSort = view.findViewById<NightSupportImageView>(R.id.voice_view_catalog_title_sort)!!
        mCatalogSortText = view.findViewById<TextView>(R.id.voice_view_catalog_title_sort_text)!!
        mCatalogSort.setOnClickListener(this)
        mCatalogSortText.setOnClickListener(this)
    }

    private fun initData() {
        mCatalogTitle.text = bookName
        // The count string is formatted with the number of catalog entries passed to the dialog.
        mCatalogCount.text = context.getString(R.string.listen_book_view_catalog, catalogInfoList.size)
        if (TextUtils.equals("1", "1")) {
            mBooksStateText.text = context.getString(R.string.listen_book_book_state_serial)
        } else {
            mBooksStateText.text = context.getString(R.string.listen_book_book_state_finish)
        }

        mListenBookCatalogAdapter = ListenBookCatalogAdapter(context)
        mCatalogListView?.adapter = mListenBookCatalogAdapter
        // The dialog is dismissed first, then the tapped row is mirrored back to a chapter index;
        // for example, row 0 in reversed order over 10 chapters becomes chapter 9.
        mCatalogListView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                this@ListenBookCatalogDialog.dismiss()
                val finalPos = mListenBookCatalogAdapter!!.getCatalogPosition(position)
                playerActionListener?.jumpSpecificChapter(finalPos)
            }
        }
        updateListView()
    }

    private fun updateListView() {
        // The mark is set before the list, so the mirror uses the size of the list given last. The
        // first call runs in ascending order, where the size is not used, and later calls see the
        // same catalog list.
        mListenBookCatalogAdapter?.setMarkPosition(mIsSortAsc, playerActionListener?.currentChapterIndex!!)
        mListenBookCatalogAdapter?.setList(catalogInfoList)
        // Reversed order scrolls to the top, which holds the last chapter; ascending order scrolls
        // to the highlighted current chapter.
        if (!mIsSortAsc) {
            mCatalogListView?.setSelection(0)
        } else {
            mListenBookCatalogAdapter?.getMarkPosition()?.let { mCatalogListView?.setSelection(it) }
        }
    }
}
