/*
 * Shows a gold-coin reward dialog for one book and keeps its claim counter current while the user
 * watches reward videos. The companion openDialog records an exposure event and shows the dialog.
 * onCreate then binds views and listeners in initView and fills them from the first response in
 * loadView. Either get-gold button starts a reward video through showRewardVideo, and a verified
 * or client-granted reward calls refreshData. That re-requests the data and sends the new count to
 * updateRewardAmount, which disables both get-gold buttons once the current count equals the
 * maximum. mRewardResponse, mMaxAmount and mIsMaxAmount are the state shared by these steps.
 */
package com.norveza.reader.goldcoin

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravadex.android.skin.core.SkinResourceUtils
import com.bravadex.android.utils.DisplayUtils
import com.bravadex.android.utils.drawable.DrawableFactory
import com.bravadex.android.utils.event.bus.EventBus
import com.bravadex.android.utils.task.TaskManager
import com.norveza.ad.business.AdEventListener
import com.norveza.ad.business.RewardVideoHelper
import com.norveza.ad.business.bean.AdActivityInfo
import com.norveza.ad.business.bean.PrizeDrawResult
import com.norveza.analytics.TrackerManager
import com.norveza.android.ui.AdapterLinearLayout
import com.norveza.android.ui.NightSupportImageView
import com.norveza.android.ui.dialog.SqAlertDialog
import com.norveza.android.utils.event.EnableRefreshAccountEvent
import com.norveza.controller.main.R
import com.norveza.controller.network.data.HttpResult
import com.norveza.controller.network.response.HttpException
import com.norveza.controller.network.typedcallback.TypedCallback
import com.norveza.operation.home.HomeOperationPresenter
import com.norveza.router.SqRouter
import com.norveza.skin.intent.SkinConfigUtil
import com.norveza.support.global.app.ActivityStack

class ReadRewardsDialog(
    context: Context?,
    bookId: String?,
    rewardResponse: ReadRewardResponse
) : SqAlertDialog(context) {

    private val mContext: Context? = context
    private var mBookId: String? = bookId
    /**
     * Holds the response from the constructor until refreshData replaces it with a newer one;
     * showRewardVideo and the go-welfare click read it each time they run.
     */
    private var mRewardResponse: ReadRewardResponse? = rewardResponse
    /**
     * Starts at 0 and is overwritten with extInfo.chanceMaxCnt by loadView and refreshData; if
     * that value is null, updateRewardAmount returns early and the counters stay unchanged.
     */
    private var mMaxAmount: Int? = 0
    private lateinit var mCloseButton: NightSupportImageView
    private lateinit var mRlayoutFirst: RelativeLayout
    private lateinit var mRlayoutSecond: RelativeLayout
    private lateinit var mCountDescFirst: TextView
    private lateinit var mCountDescSecond: TextView
    private var mTitle: TextView? = null
    private lateinit var mRewardButtonGetGoldFist: TextView
    private lateinit var mRewardButtonGoWelfare: TextView
    private lateinit var mRewardButtonGetGoldSecond: TextView
    private var mRewardContentLayout: View? = null
    private var mRuleContentLayout: View? = null
    private lateinit var mItemContainer: AdapterLinearLayout
    private lateinit var mRuleTitle: TextView
    private lateinit var mRuleDesc: TextView
    /**
     * Passed to the ad request as its source through withFrom.
     */
    private val FROM = "reader_gold_coin"
    private var mTaskManager: TaskManager? = null
    /**
     * True only while the current count equals the maximum, as set in updateRewardAmount.
     */
    private var mIsMaxAmount = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_read_reward_dialog)
        initView()
        loadView()
    }

    private fun initView() {
        // Together with the next line, this blocks back-press and outside-touch cancelling, so the
        // close button is the only way the user can dismiss the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mRewardContentLayout = findViewById(R.id.reward_content_layout)
        mRuleContentLayout = findViewById(R.id.rule_content_layout)
        mItemContainer = findViewById(R.id.reward_item_container)
        mRuleTitle = findViewById(R.id.rule_title)
        mRuleDesc = findViewById(R.id.rule_desc)
        mRewardButtonGetGoldFist = findViewById(R.id.reward_button_left_first)
        mRewardButtonGetGoldSecond = findViewById(R.id.reward_button_left_second)
        mRewardButtonGoWelfare = findViewById(R.id.reward_button_right)
        mCountDescFirst = findViewById(R.id.reward_count_first)
        mCountDescSecond = findViewById(R.id.reward_count_second)
        mRlayoutFirst = findViewById(R.id.dialog_reward_layout_first)
        mRlayoutSecond = findViewById(R.id.dialog_reward_layout_second)
        mCloseButton = findViewById(R.id.close_button)
        mTitle = findViewById(R.id.reward_title)
        mCloseButton.setOnClickListener { //关闭弹窗
            dismiss()
            mTaskManager?.release() //销毁
            mTaskManager = null
        }
        mRewardButtonGetGoldFist.setOnClickListener {
            // Both get-gold buttons log the same click type, so tracking cannot tell which of the
            // two layouts was used.
            statisticButtonClick("激励视频播放")
            showRewardVideo()
        }
        mRewardButtonGetGoldSecond.setOnClickListener {
            statisticButtonClick("激励视频播放")
            showRewardVideo()
        }
        mRewardButtonGoWelfare.setOnClickListener {
            // The route comes from the current response, which may be the one fetched by
            // refreshData rather than the one passed in.
            statisticButtonClick("跳转福利中心")
            SqRouter.create().openUrl(
                mRewardResponse?.norvezaReadingWelfareNotice?.welfareRouteUrl
            )
        }
        // 8dp converted to pixels; the content layout gets all four corners rounded, in the order
        // top-left, top-right, bottom-right, bottom-left.
        val radius = DisplayUtils.dip2px(context, 8f)
        setViewBackground(
            R.color.c5_1,
            mRewardContentLayout,
            radius,
            radius,
            radius,
            radius
        )
        // The rule layout is rounded only at the bottom, so it joins the content area above it
        // without a visible seam.
        setViewBackground(
            R.color.bookshelf_bg,
            mRuleContentLayout,
            0,
            0,
            radius,
            radius
        )
        // Runs last, so its skin-dependent color replaces the background the previous call just
        // set on the rule layout.
        setRuleContentBackground()
    }

    /**
     * Re-fetches the reward data after a reward is granted. It does nothing without a book id, and
     * a failure is ignored, so the old counters stay. On success it only updates the maximum and
     * the counter; the title, rule text and item list are not rebuilt.
     */
    private fun refreshData() {
        if (mBookId.isNullOrEmpty()) return
        ReadRewardModel.requestReadReward(mBookId?:"", object : TypedCallback<ReadRewardResponse>() {
            override fun onSuccess(result: HttpResult<ReadRewardResponse>) {
                if (result.isSuccessCode) {
                    result.result?.let {
                        mRewardResponse = it
                        val norvezaReadingWelfareNotice = mRewardResponse?.norvezaReadingWelfareNotice
                        // Without extInfo the new response is still stored, but the counter and
                        // button state stay as they were.
                        if (norvezaReadingWelfareNotice?.extInfo != null) {
                            mMaxAmount = norvezaReadingWelfareNotice.extInfo.chanceMaxCnt
                            updateRewardAmount(norvezaReadingWelfareNotice.extInfo.chanceCurrentCnt)
                        }
                    }
                }
            }

            override fun onFailure(httpException: HttpException) {

            }
        })
    }

    private fun setRuleContentBackground() {
        // The special reading skin uses a lighter rule background; every other skin uses the
        // bookshelf background color.
        val backgroundColor =
            if (SkinConfigUtil.isSpecialReadSkin()) context.resources.getColor(
                R.color.read_activity_dialog_text_light
            ) else context.resources.getColor(
                R.color.bookshelf_bg
            )
        val radius: Int = DisplayUtils.dip2px(context, 8f)
        val bgDrawable: Drawable =
            DrawableFactory.createRoundRectDrawable(0, 0, radius, radius, backgroundColor)
        mRuleContentLayout?.background = bgDrawable
    }

    /**
     * Chooses button drawables by enable state and by whether the special reading skin is active.
     * The go-welfare button gets the same drawable in both states and keeps its enabled flag; only
     * the two get-gold buttons are enabled or disabled.
     */
    private fun updateButtonView(isEnable: Boolean) {
        val isNight: Boolean = SkinConfigUtil.isSpecialReadSkin()
        if (isEnable) {
            if (isNight) {
                mRewardButtonGetGoldFist.setBackgroundResource(R.drawable.icon_reward_fast_get_gold_night)
                mRewardButtonGetGoldSecond.setBackgroundResource(R.drawable.icon_reward_fast_get_gold_long_night)
                mRewardButtonGoWelfare.setBackgroundResource(R.drawable.icon_reward_go_welfare_night)
            } else {
                mRewardButtonGetGoldFist.setBackgroundResource(R.drawable.icon_reward_fast_get_gold)
                mRewardButtonGetGoldSecond.setBackgroundResource(R.drawable.icon_reward_fast_get_gold_long)
                mRewardButtonGoWelfare.setBackgroundResource(R.drawable.icon_reward_go_welfare)
            }
        } else {
            if (isNight) {
                mRewardButtonGetGoldFist.setBackgroundResource(R.drawable.icon_reward_grey_fast_get_gold_night)
                mRewardButtonGetGoldSecond.setBackgroundResource(R.drawable.icon_reward_grey_fast_get_gold_long_night)
                mRewardButtonGoWelfare.setBackgroundResource(R.drawable.icon_reward_go_welfare_night)
            } else {
                mRewardButtonGetGoldFist.setBackgroundResource(R.drawable.icon_reward_grey_fast_get_gold)
                mRewardButtonGetGoldSecond.setBackgroundResource(R.drawable.icon_reward_grey_fast_get_gold_long)
                mRewardButtonGoWelfare.setBackgroundResource(R.drawable.icon_reward_go_welfare)
            }
        }
        mRewardButtonGetGoldFist.isEnabled = isEnable
        mRewardButtonGetGoldSecond.isEnabled = isEnable
    }

    private fun setViewBackground(
        resId: Int, view: View?, radiusTopLeft: Int,
        radiusTopRight: Int, radiusBottomRight: Int, radiusBottomLeft: Int
    ) {
        // The color is resolved through the skin library, so it follows the active skin; a null
        // view simply gets no background.
        val backgroundColor: Int = SkinResourceUtils.getColor(resId)
        val bgDrawable: Drawable = DrawableFactory.createRoundRectDrawable(
            radiusTopLeft, radiusTopRight,
            radiusBottomRight, radiusBottomLeft, backgroundColor
        )
        view?.background = bgDrawable
    }

    /**
     * Requests a reward video hosted by the activity on top of the stack. A missing resource id
     * falls back to 0, and the book id and FROM tag go along with the request.
     */
    private fun showRewardVideo() {
        val resourceId = mRewardResponse?.norvezaReadingWelfareNotice?.resourceId?:0
        val activityInfo = AdActivityInfo.AdActivityInfoBuilder()
            .withResourceId(resourceId.toLong())
            .withShowAd(true)
            .withClientReward(true)
            .withBookId(mBookId)
            .withFrom(FROM)
            .build()
        RewardVideoHelper.requestRewardData(ActivityStack.getTopActivity(), activityInfo, object :
            AdEventListener() {
            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Float,
                rewardName: String?
            ) {
                // Only a verified reward triggers a refresh; a failed verification leaves the
                // counter untouched.
                if (rewardVerify) {
                    //刷新数据
                    refreshData()
                }
            }

            // A client-side grant also posts an event so that the account balance elsewhere is
            // refreshed, then reloads this dialog's counter.
            override fun onRewardByClient(isRewardSucc: Boolean, prizeDrawResult: PrizeDrawResult?) {
                //刷新我的账户余额
                if (isRewardSucc) {
                    EventBus.post(EnableRefreshAccountEvent())
                    //刷新数据
                    refreshData()
                }
            }
        })
    }

    /**
     * Builds the counter text and button state from the current count and mMaxAmount. For example,
     * amount 1 with max 3 gives "(1/3)次" and the buttons stay enabled, while amount 3 with max 3
     * gives "(3/3)次", sets mIsMaxAmount and disables them. Only exact equality counts as reaching
     * the maximum.
     */
    private fun updateRewardAmount(amount: Int?) {
        if (amount == null || mMaxAmount == null) {
            return
        }
        mIsMaxAmount = amount == mMaxAmount
        val countDesc: String =
            "($amount/${mMaxAmount})次"
        mCountDescFirst.text = countDesc
        mCountDescSecond.text = countDesc
        updateButtonView(!mIsMaxAmount)
    }

    private fun loadView() {
        // The reward items are stacked vertically and centered, with a fixed gap taken from a
        // dimension resource.
        mItemContainer.orientation = LinearLayout.VERTICAL
        mItemContainer.gravity = Gravity.CENTER
        mItemContainer.setSpace(
            context.resources.getDimensionPixelOffset(R.dimen.reward_item_space)
        )
        val norvezaReadingWelfareNotice = mRewardResponse?.norvezaReadingWelfareNotice
        if (norvezaReadingWelfareNotice != null) {
            // Without extInfo no count text is set, and the get-gold buttons are shown disabled
            // from the start.
            if (norvezaReadingWelfareNotice.extInfo != null) {
                mMaxAmount = norvezaReadingWelfareNotice.extInfo.chanceMaxCnt
                val currentAmount: Int? = norvezaReadingWelfareNotice.extInfo.chanceCurrentCnt
                updateRewardAmount(currentAmount)
            } else {
                updateButtonView(false)
            }

            val data = norvezaReadingWelfareNotice.list
            // The adapter is attached only when the response carries an item list; otherwise the
            // container stays empty.
            if (data != null) {
                val adapter = RewardItemAdapter(context)
                adapter.setList(data)
                mItemContainer.adapter = adapter
            }
            mTitle?.text = norvezaReadingWelfareNotice.title
            mRuleTitle.text = norvezaReadingWelfareNotice.ruleTitle
            mRuleDesc.text = norvezaReadingWelfareNotice.ruleDesc
            // Both get-gold buttons share one label, because only one of the two layouts is
            // visible at a time.
            mRewardButtonGetGoldFist.text = norvezaReadingWelfareNotice.buttonText
            mRewardButtonGetGoldSecond.text = norvezaReadingWelfareNotice.buttonText
            mRewardButtonGoWelfare.text = norvezaReadingWelfareNotice.buttonGoWelfarePageText
        } else {
            // A response without the notice dismisses the dialog, but the layout visibility below
            // is still applied.
            dismiss()
        }
        // When the welfare feature is enabled the first layout is shown, otherwise the second;
        // exactly one of the two is ever visible.
        val buttonGoWelfareVisible: Boolean = HomeOperationPresenter.isWelfareEnable()
        if (buttonGoWelfareVisible) {
            mRlayoutFirst.visibility = View.VISIBLE
            mRlayoutSecond.visibility = View.GONE
        } else {
            mRlayoutSecond.visibility = View.VISIBLE
            mRlayoutFirst.visibility = View.GONE
        }
    }

    /**
     * Logs a click event on the reading page for this book, with the given type as the only extra
     * parameter.
     */
    private fun statisticButtonClick(clickType: String) {
        val event = TrackerManager.CtrlEvent()
        event.setPageId("page_read")
            .setActionId("gold_coin_wnd_clk")
            .setBookId(mBookId)
            .putParam("type", clickType)
        TrackerManager.getInstance().track(event)
    }

    companion object {
        /**
         * Records the exposure event before the dialog is built and shown; OpenReadRewardCallback
         * calls this once the first response has arrived.
         */
        fun openDialog(context: Context, bookId: String, rewardResponse: ReadRewardResponse) {
            val event = TrackerManager.ExposeEvent()
            event.setPageId("page_read")
                .setActionId("page_read_gold_coin_wnd_expo")
                .setBookId(bookId)
            TrackerManager.getInstance().track(event)
            val mDialog = ReadRewardsDialog(context, bookId, rewardResponse)
            mDialog.show()
        }
    }


}
