/*
 * Shows a sleep-timer picker with six choices: stop now, stop after 15, 30, 60 or 90 minutes, or
 * stop when the current chapter ends. When the view is created, initView binds the six option rows
 * and the close button to this dialog as its click listener, and setSelectedState then highlights
 * mCurrentSelectTime. A click sends the choice to ListenBookController, updates the caller's
 * timeIcon and timeText in the two stop cases only, moves the highlight, dismisses, and reports a
 * label to the optional PlayerStateListener. setTimeRun must come before the view is created to
 * preselect a running timer, and setSelectedState needs initView to have run first.
 */
package com.norveza.timing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norveza.ListenBookController
import com.norveza.PlayerStateListener
import com.norveza.android.ui.dialog.PageDialog
import com.norveza.controller.listen_book.R

/**
 * timeIcon and timeText belong to the screen that opens the dialog; the stop-now and
 * current-chapter branches of onClick write into them directly.
 */
class VoiceTimingDialog(
     context: Context?,
    private var playerActionListener: ListenBookController,
    private var timeIcon: ImageView,
    private var timeText: TextView,
) :
    PageDialog(context), View.OnClickListener {
    /**
     * Null until setUTActionListener is called; every report goes through a safe call, so a
     * missing listener only skips reporting.
     */
    private var utActionListener: PlayerStateListener? = null
    /**
     * Holds either a duration in seconds, such as 900 for 15 minutes, or one of the negative
     * sentinels; the default TIME_NOW_STOP makes a fresh dialog highlight the stop-now row.
     */
    var mCurrentSelectTime = TIME_NOW_STOP

    /**
     * These six lateinit rows are assigned only in initView, so reading any of them earlier, for
     * example through setSelectedState, throws UninitializedPropertyAccessException.
     */
    private lateinit var mVoiceNowStop: TextView
    private lateinit var mVoiceFifteenStop: TextView
    private lateinit var mVoiceThirtyStop: TextView
    private lateinit var mVoiceSixtyStop: TextView
    /**
     * Bound to voice_2sixty_stop, this row is the one onClick and setSelectedState pair with
     * TIME_LEVEL_90.
     */
    private lateinit var mVoice2SixtyStop: TextView
    private lateinit var mVoiceCurrentStop: TextView

    /**
     * attachToRoot is false so PageDialog places the view itself; initView has to run before
     * setSelectedState because the highlight writes to the lateinit rows.
     */
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup): View? {
        val view: View = inflater.inflate(R.layout.listen_book_time_task, container,false)
        initView(view)
        setSelectedState(mCurrentSelectTime)
        return view
    }

    fun setUTActionListener(utActionListener: PlayerStateListener?) {
        this.utActionListener = utActionListener
    }

    /**
     * Dispatches on the clicked view id, and an unknown id does nothing; every option branch
     * applies its choice, highlights it, dismisses, and only then reports the label to the
     * listener.
     */
    override fun onClick(view: View) {
        val id = view.id

        if (id == R.id.voice_now_stop) {
            // Stop-now passes true as the second argument, while the current-chapter branch passes
            // false to the same method.
            playerActionListener.stopCountDownTime(TIME_NOW_STOP, true)
            timeIcon.setImageResource(R.drawable.listen_timing_icon)
            timeText.setText(context.getString(R.string.listen_book_timing_title))
            setSelectedState(TIME_NOW_STOP)
            dismiss()
            utActionListener?.setSpeaker(context.getString(R.string.listen_book_timing_title))
        } else if (id == R.id.voice_fifteen_stop) {
            // Each timed branch passes the same seconds value as both arguments, e.g. 900 and 900
            // here; its label is a hard-coded literal, unlike the two stop branches, which use
            // string resources.
            playerActionListener.startCountDownTime(TIME_LEVEL_15, TIME_LEVEL_15)
            setSelectedState(TIME_LEVEL_15)
            dismiss()
            utActionListener?.setSpeaker("15分钟")
        } else if (id == R.id.voice_thirty_stop) {
            playerActionListener.startCountDownTime(TIME_LEVEL_30, TIME_LEVEL_30)
            setSelectedState(TIME_LEVEL_30)

            dismiss()
            utActionListener?.setSpeaker("30分钟")
        } else if (id == R.id.voice_sixty_stop) {
            playerActionListener.startCountDownTime(TIME_LEVEL_60, TIME_LEVEL_60)
            setSelectedState(TIME_LEVEL_60)

            dismiss()
            utActionListener?.setSpeaker("60分钟")
        } else if (id == R.id.voice_2sixty_stop) {
            playerActionListener.startCountDownTime(TIME_LEVEL_90, TIME_LEVEL_90)
            setSelectedState(TIME_LEVEL_90)

            dismiss()
            utActionListener?.setSpeaker("90分钟")
        } else if (id == R.id.voice_current_stop) {//播完当前章
            playerActionListener.stopCountDownTime(
                TIME_CURRENT_STOP, false)
            timeIcon.setImageResource(R.drawable.listen_timing_open_icon)
            timeText.setText(context.getString(R.string.listen_book_cur_chapter))
            setSelectedState(TIME_CURRENT_STOP)

            dismiss()
            utActionListener?.setSpeaker(context.getString(R.string.listen_book_cur_chapter))
        } else if (id == R.id.listen_close_btn) {
            dismiss()
        }
    }

    /**
     * The built-in close button and title bar of PageDialog are hidden, and the layout's own
     * listen_close_btn is what closes the dialog.
     */
    init {
        super.setCloseButtonVisible(false)
        super.setTitleBarVisible(false)
    }
    /**
     * Each !! makes a layout that lacks one of these ids fail here with a NullPointerException
     * while the view is being created, instead of later on a click.
     */
    private fun initView(view: View) {
        view.findViewById<TextView>(R.id.listen_close_btn)!!.setOnClickListener(this)
        mVoiceNowStop = view.findViewById<TextView>(R.id.voice_now_stop)!!
        mVoiceNowStop.setOnClickListener(this)
        mVoiceFifteenStop = view.findViewById<TextView>(R.id.voice_fifteen_stop)!!
        mVoiceFifteenStop.setOnClickListener(this)
        mVoiceThirtyStop = view.findViewById<TextView>(R.id.voice_thirty_stop)!!
        mVoiceThirtyStop.setOnClickListener(this)
        mVoiceSixtyStop = view.findViewById<TextView>(R.id.voice_sixty_stop)!!
        mVoiceSixtyStop.setOnClickListener(this)
        mVoice2SixtyStop = view.findViewById<TextView>(R.id.voice_2sixty_stop)!!
        mVoice2SixtyStop.setOnClickListener(this)
        mVoiceCurrentStop = view.findViewById<TextView>(R.id.voice_current_stop)!!
        mVoiceCurrentStop.setOnClickListener(this)
    }

    /**
     * Only stores the value and repaints nothing; it shows up at the next onCreateView, which is
     * why it must be called before the dialog builds its view.
     */
    fun setTimeRun(time: Int) {
        mCurrentSelectTime = time
    }

    /**
     * Paints exactly one row with color c9_1 and the check drawable at its end, and resets the
     * other five to c1 with no drawable. A null context returns before mCurrentSelectTime is
     * updated. Any value that is none of the six constants is stored, but no branch matches, so
     * the previous highlight stays on screen.
     */
    fun setSelectedState(time: Int) {
        if (context == null) {
            return
        }
        mCurrentSelectTime = time
        // One drawable instance is shared, which works because each branch attaches it to a single
        // row.
        val drawable = context.resources.getDrawable(R.drawable.listen_check_icon)
        // setCompoundDrawables draws with the drawable's own bounds, so without this call the icon
        // would have zero size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // Example: after the 30-minute click, time is 1800, which matches TIME_LEVEL_30, so only
        // mVoiceThirtyStop gets c9_1 and the check.
        when (time) {
            TIME_CURRENT_STOP -> {
                mVoiceFifteenStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceThirtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceSixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoice2SixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceCurrentStop.setTextColor(context.resources.getColor(R.color.c9_1))
                mVoiceNowStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceFifteenStop.setCompoundDrawables(null, null, null, null)
                mVoiceThirtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceSixtyStop.setCompoundDrawables(null, null, null, null)
                mVoice2SixtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceCurrentStop.setCompoundDrawables(null, null, drawable, null)
                mVoiceNowStop.setCompoundDrawables(null, null, null, null)

            }

            TIME_LEVEL_15 -> {
                mVoiceFifteenStop.setTextColor(context.resources.getColor(R.color.c9_1))
                mVoiceThirtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceSixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoice2SixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceCurrentStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceNowStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceFifteenStop.setCompoundDrawables(null, null, drawable, null)
                mVoiceThirtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceSixtyStop.setCompoundDrawables(null, null, null, null)
                mVoice2SixtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceCurrentStop.setCompoundDrawables(null, null, null, null)
                mVoiceNowStop.setCompoundDrawables(null, null, null, null)

            }

            TIME_LEVEL_30 -> {
                mVoiceFifteenStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceThirtyStop.setTextColor(context.resources.getColor(R.color.c9_1))
                mVoiceSixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoice2SixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceCurrentStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceNowStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceFifteenStop.setCompoundDrawables(null, null, null, null)
                mVoiceThirtyStop.setCompoundDrawables(null, null, drawable, null)
                mVoiceSixtyStop.setCompoundDrawables(null, null, null, null)
                mVoice2SixtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceCurrentStop.setCompoundDrawables(null, null, null, null)
                mVoiceNowStop.setCompoundDrawables(null, null, null, null)

            }

            TIME_LEVEL_60 -> {
                mVoiceFifteenStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceThirtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceSixtyStop.setTextColor(context.resources.getColor(R.color.c9_1))
                mVoice2SixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceCurrentStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceNowStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceFifteenStop.setCompoundDrawables(null, null, null, null)
                mVoiceThirtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceSixtyStop.setCompoundDrawables(null, null, drawable, null)
                mVoice2SixtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceCurrentStop.setCompoundDrawables(null, null, null, null)
                mVoiceNowStop.setCompoundDrawables(null, null, null, null)

            }

            TIME_LEVEL_90 -> {
                mVoiceFifteenStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceThirtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceSixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoice2SixtyStop.setTextColor(context.resources.getColor(R.color.c9_1))
                mVoiceCurrentStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceNowStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceFifteenStop.setCompoundDrawables(null, null, null, null)
                mVoiceThirtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceSixtyStop.setCompoundDrawables(null, null, null, null)
                mVoice2SixtyStop.setCompoundDrawables(null, null, drawable, null)
                mVoiceCurrentStop.setCompoundDrawables(null, null, null, null)
                mVoiceNowStop.setCompoundDrawables(null, null, null, null)

            }

            TIME_NOW_STOP -> {
                mVoiceFifteenStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceThirtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceSixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoice2SixtyStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceCurrentStop.setTextColor(context.resources.getColor(R.color.c1))
                mVoiceNowStop.setTextColor(context.resources.getColor(R.color.c9_1))
                mVoiceFifteenStop.setCompoundDrawables(null, null, null, null)
                mVoiceThirtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceSixtyStop.setCompoundDrawables(null, null, null, null)
                mVoice2SixtyStop.setCompoundDrawables(null, null, null, null)
                mVoiceCurrentStop.setCompoundDrawables(null, null, null, null)
                mVoiceNowStop.setCompoundDrawables(null, null, drawable, null)

            }
        }
    }

    /**
     * Durations are in seconds, so 15 * 60 gives 900 and 90 * 60 gives 5400; the two sentinels are
     * negative so they can never equal a duration.
     */
    companion object {
        // 15分钟
        const val TIME_LEVEL_15 = 15 * 60

        // 30分钟
        const val TIME_LEVEL_30 = 30 * 60

        // 60分钟
        const val TIME_LEVEL_60 = 60 * 60

        // 90分钟
        const val TIME_LEVEL_90 = 90 * 60

        /**
         * The stop-now choice, and the default selection of a new dialog.
         */
        const val TIME_NOW_STOP = -1

        /**
         * 设置为-2为播完本章停止计时
         */
        const val TIME_CURRENT_STOP = -2
    }
}
