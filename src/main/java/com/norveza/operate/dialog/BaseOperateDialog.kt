/*
 * Base for operation pop-up dialogs. It inflates a shared frame with two close buttons and lets a
 * subclass fill the content area through onCreateContentView. When the dialog is shown, it records
 * show counts, fires the data's callback URL and sends an exposure tracking event. The data object
 * of type T and the optional tab name given at construction drive that bookkeeping.
 * DialogUtils.isCloseBtnPosition decides which one of the two close buttons is visible.
 */
package com.norveza.operate.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.norveza.analytics.TrackerManager
import com.norveza.controller.main.R
import com.norveza.controller.network.HttpRequestSender
import com.norveza.dialog.StatefulDialog
import com.norveza.support.global.scheduler.TaskScheduler

/**
 * 运营弹框基类
 */
abstract class BaseOperateDialog<T : DialogData>(context: Context, private val mDialogData: T, private val mShowTab: String?) :
    StatefulDialog(context), View.OnClickListener {

    open var mCommonDialogClickListener: CommonDialogClickListener? = null
    var mActivity: Context

    private lateinit var operateContentLayout: FrameLayout
    private lateinit var bottomCloseImg: ImageView
    private lateinit var rightTopCloseImg: ImageView

    init {
        mActivity = context
        mCheckActivityTop = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_dialog_operate_base_layout)
        operateContentLayout = findViewById(R.id.operate_content_layout)
        bottomCloseImg = findViewById(R.id.bottomCloseImg)
        rightTopCloseImg = findViewById(R.id.rightTopCloseImg)
        // Runs only after the frame views are found, so the subclass can add its content into
        // operateContentLayout; the view it returns is not used here.
        onCreateContentView(operateContentLayout)

        // Only the bottom button notifies the listener, after dismissing; the top-right button
        // just dismisses.
        bottomCloseImg.setOnClickListener {
            dismiss()
            mCommonDialogClickListener?.onBottomCloseClick()
        }
        rightTopCloseImg.setOnClickListener { dismiss() }

        if (DialogUtils.isCloseBtnPosition()) {
            bottomCloseImg.visibility = View.VISIBLE
            rightTopCloseImg.visibility = View.GONE
        } else {
            bottomCloseImg.visibility = View.GONE
            rightTopCloseImg.visibility = View.VISIBLE
        }
    }

    abstract fun onCreateContentView(root: ViewGroup): View

    override fun show() {
        super.show()

        // Per-notice show count, keyed by the data id; skipped when the id is null or empty.
        if (!TextUtils.isEmpty(mDialogData.mId)) {
            DialogUtils.increaseNoticeShowCount(mDialogData.mId!!)
        }

        // Only dialogs flagged mIsCountNum are counted. They record under the "all" tag and, when
        // a tab was given, under that tab name too.
        if (mDialogData.mIsCountNum) {
            DialogUtils.recordPositionShown(DialogDataManager.tagAll)
            if (mShowTab != null) {
                DialogUtils.recordPositionShown(mShowTab)
            }
        }

        if (!TextUtils.isEmpty(mDialogData.mCallback)) {
            performCallback(mDialogData.mCallback!!)
        }

        DialogUtils.markOperateDialogShown()

        val exposeEvent = TrackerManager.ExposeEvent()
        exposeEvent.setPageId("page_virtual_popup_wnd")
            .setActionId("page_virtual_popup_wnd_expo")
            .putParam("act_id", mDialogData.mId)
            .putParam("act_type", "" + mDialogData.mType)
            .putParam("act_name", mDialogData.mTitle)
        TrackerManager.getInstance().track(exposeEvent)
    }

    fun performCallback(callback: String) {
        // The callback request is posted to the scheduler's async handler rather than run inline,
        // so show() does not wait on the network call.
        TaskScheduler.getInstance().asyncHandler.post {
            HttpRequestSender.create().execute(arrayOf(callback), null, null)
        }
    }

    open fun getDialogData(): T {
        return mDialogData
    }

    open fun setCommonDialogClickListener(commonDialogClickListener: CommonDialogClickListener) {
        mCommonDialogClickListener = commonDialogClickListener
    }

    interface CommonDialogClickListener {

        /**
         * 弹窗显示后回调
         */
        fun onDialogShown()

        /**
         * 点击底部关闭按钮
         */
        fun onBottomCloseClick()
    }

    /**
     * For dialogs not tied to a tab: with mShowTab null, only the "all" tag is recorded on show.
     */
    constructor(context: Context, dialogData: T) : this(context, dialogData, null)
}
