/*
 * Manages the reader's top-right overlay: a RightTopView attached to the reader root view, plus a
 * gift presenter and a gold-coin presenter that drive views found inside it by id. The overlay is
 * created lazily by the first call to onFirstOpenBook or onGoldCoinTaskChanged, and each of those
 * creates its own child presenter once. Lifecycle and content events are forwarded to whichever
 * child presenters exist. onDestroy tears both presenters down and removes the overlay, so a later
 * event builds everything again. The gift book id is pushed whenever the book info or the gift
 * presenter arrives, so these may come in either order.
 */
package com.norveza.reader.righttop

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager
import com.bravadex.android.utils.DisplayUtils
import com.norveza.android.reader.book.BookInfoAdapter
import com.norveza.android.reader.bean.ReadBookInfo
import com.norveza.android.reader.settings2.ReadSettings
import com.norveza.analytics.TrackerManager
import com.norveza.controller.main.R
import com.norveza.reader.ReaderUiCallback
import com.norveza.reader.NorvezaReaderPresenter
import com.norveza.reader.gift.GiftPresenter
import com.norveza.reader.goldcoin.GoldCoinPresenter
import com.norveza.reader.goldcoin.GoldCoinTaskStateResponse
import com.norveza.y4.common.file.ReaderUtils

class RightTopPresenter {

    private val mActivity: Activity
    private val mNorvezaReaderView: ReaderUiCallback
    /**
     * Passed to both child presenters and queried in onPause for whether the book is a voice book.
     */
    private val mBaseNorvezaReaderPresenter: NorvezaReaderPresenter

    private var mGiftPresenter: GiftPresenter? = null// 阅读礼物福利
    private var mGoldCoinPresenter: GoldCoinPresenter? = null// 阅读金币福利
    /**
     * Null until initRightTopView runs and again after onDestroy, and most uses go through ?. so
     * calls made while it is null do nothing.
     */
    private var mRightTopView: RightTopView? = null
    /**
     * Read both to resolve the gift book id and to tag the settings-click tracking event.
     */
    private var mBookInfo: ReadBookInfo? = null
    private var mListener: RightTopPresenterListener? = null

    constructor(
        activity: Activity,
        norvezaReaderView: ReaderUiCallback,
        readerPresenter: NorvezaReaderPresenter
    ) {
        mActivity = activity
        mNorvezaReaderView = norvezaReaderView
        mBaseNorvezaReaderPresenter = readerPresenter
    }

    /**
     * If the gift presenter already exists, the id is pushed at once; otherwise setBookId returns
     * early and onFirstOpenBook pushes it after creating the presenter.
     */
    fun setBookInfo(bookInfo: ReadBookInfo) {
        mBookInfo = bookInfo
        // 获取 BookId
        setBookId()
    }

    /**
     * Does nothing until both the gift presenter and the book info are present.
     */
    private fun setBookId() {
        if (mGiftPresenter == null) {
            return
        }
        val bookInfo = mBookInfo ?: return

        // Local books, detected through the adapted book info, get one fixed id; other books use
        // their own bookId.
        val loadAdapter = BookInfoAdapter.adapt(bookInfo)
        // 本地书使用固定的 bookId
        var bookId = if (ReaderUtils.isLocalBook(loadAdapter)) {
            "666"
        } else {
            mBookInfo?.bookId
        }
        // A missing bookId becomes an empty string, so the gift presenter is always given a
        // non-null id.
        bookId = if (bookId == null) "" else bookId
        mGiftPresenter?.setBookId(
            bookId
        )
    }

    /**
     * Builds the overlay, relays its size changes to mListener, positions it, attaches it to the
     * reader root and lets the reader raise it to the front.
     */
    private fun initRightTopView() {
        mRightTopView = RightTopView(mActivity).also {
            it.setRightTopViewListener(object : RightTopView.RightTopViewListener {
                override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                    mListener?.onSizeChanged(w, h, oldw, oldh)
                }
            })
        }

        mRightTopView?.setReadView(mNorvezaReaderView)
        mRightTopView?.setTopPresenter(this)

        // Wraps its content at the parent's right edge with 16dp side margins and a 6dp top
        // margin, and adapterCutoutMargin may then replace the top margin.
        val layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        layoutParams.rightMargin = DisplayUtils.dip2px(mActivity, 16f)
        layoutParams.leftMargin = DisplayUtils.dip2px(mActivity, 16f)
        layoutParams.topMargin = DisplayUtils.dip2px(mActivity, 6f)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        mRightTopView?.layoutParams = layoutParams
        // With no root view the overlay is built but not attached, and because mRightTopView is
        // then non-null, later events do not rebuild it.
        if (mNorvezaReaderView.rootView != null) {
            (mNorvezaReaderView.rootView as ViewGroup).addView(mRightTopView)
        }

        mNorvezaReaderView.setFrontCallback(object : ReaderUiCallback.FrontCallback {
            override fun bringToFront() {
                mRightTopView?.bringToFront()
            }
        })

        // Runs after layoutParams are assigned, because it edits those same params.
        adapterCutoutMargin()
    }

    /**
     * Returns 0 before the overlay exists or before it has been laid out.
     */
    fun getRightTopWidth(): Int {
        return mRightTopView?.width ?: 0
    }

    /**
     * Example: with a cutout that needs adapting, fullscreen and portrait, a 80px cutout and 6dp
     * equal to 18px give a top margin of 98px, and any other combination gives just 6dp. Only
     * MarginLayoutParams are edited.
     */
    private fun adapterCutoutMargin() {
        if (mRightTopView == null) return
        val params = mRightTopView?.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            if (CutoutScreenManager.isNeedAdapter(mActivity)
                && ReadSettings.isFullscreen()
                && ReadSettings.isPortraitOrientation()
            ) {
                params.topMargin =
                    CutoutScreenManager.getCutoutSize() + DisplayUtils.dip2px(
                        mActivity,
                        6f
                    )
            } else {
                params.topMargin = DisplayUtils.dip2px(mActivity, 6f)
            }
        }
    }

    /**
     * 屏幕方向改变时的回调
     */
    fun onOrientationChanged() {
        // 处理右上角 margin
        adapterCutoutMargin()
    }

    /**
     * 屏幕全屏功能切换时的回调
     * 用于处理异形屏适配
     */
    fun onFullScreenChanged() {
        // 处理右上角 margin
        adapterCutoutMargin()
    }

    fun onResume() {
        mGiftPresenter?.onResume()
        mGoldCoinPresenter?.onResume()
    }

    fun onPause() {
        // The gift presenter receives true for ordinary books and false for voice books.
        mGiftPresenter?.onPause(!mBaseNorvezaReaderPresenter.isVoiceBook())
        mGoldCoinPresenter?.onPause()
    }

    /**
     * 内容发生变化时的回调
     */
    fun onPageContentChanged() {
        // Only gift visibility is re-evaluated, and the gold-coin presenter is not involved.
        mGiftPresenter?.updateShouldShow()
    }

    fun onChapterChanged(chapterIndex: Int) {
        // 礼物模块更新
        mGiftPresenter?.requestGiftData()
    }

    /**
     * On the first call this creates the overlay and the gold-coin presenter, and every call,
     * including those with null task data, forwards the data.
     */
    fun onGoldCoinTaskChanged(readGoldCoinTaskData: GoldCoinTaskStateResponse.GoldCoinTaskData?) {
        if (mRightTopView == null) {
            initRightTopView()
        }

        if (mGoldCoinPresenter == null) {
            // Given the gold_coin_view found inside the overlay, along with the overlay itself.
            mGoldCoinPresenter = GoldCoinPresenter(
                mActivity,
                mRightTopView?.findViewById(R.id.gold_coin_view),
                mBaseNorvezaReaderPresenter, mRightTopView
            )
        }
        mGoldCoinPresenter?.updateGoldCoinData(
            readGoldCoinTaskData
        )
    }

    /**
     * Child presenters are destroyed before the overlay is removed, and every field is nulled so
     * later events recreate them.
     */
    fun onDestroy() {
        if (mGiftPresenter != null) {
            mGiftPresenter?.onDestroy()
            mGiftPresenter = null
        }

        if (mGoldCoinPresenter != null) {
            mGoldCoinPresenter?.onDestroy()
            mGoldCoinPresenter = null
        }

        if (mRightTopView != null) {
            mNorvezaReaderView.removeRootChildView(mRightTopView)
            mRightTopView = null
        }
    }

    /**
     * 初次打开一本书时回调
     */
    fun onFirstOpenBook(success: Boolean) {
        if (mRightTopView == null) {
            initRightTopView()
        }

        // 礼物模块初始化
        if (mGiftPresenter == null) {
            // The presenter is built, given the book id and asked to compute its visibility only
            // once, on first creation.
            mGiftPresenter = GiftPresenter(
                mActivity,
                mBaseNorvezaReaderPresenter,
                mRightTopView?.findViewById(R.id.gift_view)
            )
            // 获取 BookId
            setBookId()
            mGiftPresenter?.updateShouldShow()
        }
        // Gift data is requested on every call, including the first one.
        mGiftPresenter?.requestGiftData()
    }

    fun setRightTopPresenterListener(listener: RightTopPresenterListener) {
        mListener = listener
    }

    interface RightTopPresenterListener {
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }

    /**
     * Records a settings-menu click on the read page tagged with the current book id, which is
     * null if setBookInfo was never called. Any exception is caught, so tracking cannot interrupt
     * the click.
     */
    fun clickSettingUt() {
        try {
            val bookId = mBookInfo?.bookId
            val ctrlClick = TrackerManager.CtrlEvent()
            ctrlClick.setPageId("page_read")
                .setActionId("page_read_menu_clk")
                .putParam("book_id", bookId).prepare()
            TrackerManager.getInstance().track(ctrlClick)
        } catch (e: Exception) {
            e.stackTrace
        }
    }
}
