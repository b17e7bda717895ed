/*
 * A custom view that draws a horizontal line with mMax evenly spaced ticks, a drawable centred on
 * the tick at mProgress, and optional text labels under the ticks. XML attributes set sizes and
 * colours in init. onMeasure derives a height from the drawable or the line height, plus the label
 * text. onDraw recomputes the tick spacing on every frame and stores each tick's x in mMarksPos. A
 * touch snaps progress to the nearest tick and redraws at once, but the listener's user-driven
 * onProgressChanged goes through a main-looper handler 200 ms after the last change. setProgress
 * notifies right away with fromUser false.
 */
package com.norveza.speed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.bravadex.android.utils.DisplayUtils
import com.norveza.controller.listen_book.R

class PointedSeekBar : View {

    /**
     * Number of ticks. onDraw and onTouchEvent do nothing when it is 1 or less, because the
     * spacing divides by mMax - 1.
     */
    private var mMax: Int = 0

    /**
     * The x coordinate of each tick, sized to mMax by init and setMax and filled in by onDraw. It
     * stays null when the view is built without attributes and setMax is never called.
     */
    private var mMarksPos: FloatArray? = null

    /**
     * Index of the selected tick. It is stored without range checks; onDraw draws the drawable
     * only when the index is in 0 until mMax.
     */
    private var mProgress: Int = 0

    /**
     * Drawn centred on the selected tick. A positive intrinsic height also sets the measured
     * height.
     */
    private var mSelectedDrawable: Drawable? = null

    /* 分割线高度 */
    private var mLineHeight: Float = 0.toFloat()
    /* 分割线宽度 */
    private var mLineWidth: Float = 0.toFloat()
    /* 分割线颜色 */
    private var mLineColor: Int = 0

    /* 标记文字大小 */
    private var mMarkTextSize: Float? = 0f
    /* 标记文字离上方的滚动条的距离 */
    private var mMarkTextMarginTop: Float = 0.toFloat()
    /* 标记文字颜色 */
    private var mMarkTextColor: Int = 0xff999999.toInt()
    /* 标记文字选中状态颜色 */
    private var mMarkTextSelectedColor: Int = 0xff01c088.toInt()

    /**
     * Created in init whether or not attributes were given, so the non-null assertions in onDraw
     * hold.
     */
    private var mLinePaint: Paint? = null
    /**
     * Created only when mIsShowMarkText is true during init; label measuring and drawing depend on
     * it.
     */
    private var mMarkTextPaint: Paint? = null
    /**
     * Scratch rectangle that onMeasure reuses for text bounds.
     */
    private val mRectText = Rect()
    /**
     * One label per tick, accepted only when its length equals mMax. A missing or null entry is
     * drawn as an empty string.
     */
    private var mMarkTexts: Array<String?>? = null
    private var mIsShowMarkText = true
    private var mListener: OnPointedSeekBarChangeListener? = null

    private val MSG_SEND_PROGRESS_CHANGE = 1
    /**
     * Delay in milliseconds between the last touch-driven progress change and the listener
     * callback.
     */
    private val MSG_DELAY = 200

    /**
     * Reads mProgress when the message fires, not when it is sent. A fast drag that is rescheduled
     * on each step ends in one callback carrying the final tick.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SEND_PROGRESS_CHANGE) {
                if (mListener != null) {
                    mListener!!.onProgressChanged(this@PointedSeekBar, mProgress, true)
                }
            }
        }
    }

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Reads the attributes only when attrs and the context are non-null. Without them, mMax stays
     * 0 and nothing is drawn until setMax. Attribute defaults are 9 ticks, progress 4, no labels,
     * a 1dp line width and a 7dp tick height.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context?.obtainStyledAttributes(attrs, R.styleable.PointedSeekBar)
            if (a != null) {
                mMax = a.getInt(
                        R.styleable.PointedSeekBar_pointedSeekBar_max, 9)
                // Sized from the attribute value, so with the default of 9 there are nine
                // positions.
                mMarksPos = FloatArray(mMax)

                mProgress = a.getInt(R.styleable.PointedSeekBar_pointedSeekBar_progress,
                        4)

                mSelectedDrawable = a.getDrawable(R.styleable.PointedSeekBar_pointedSeekBar_selectedDrawable)

                mLineColor = a.getColor(R.styleable.PointedSeekBar_pointedSeekBar_lineColor, 0)

                mLineWidth = a.getDimension(R.styleable.PointedSeekBar_pointedSeekBar_lineWidth, DisplayUtils.dip2px(getContext(),1f).toFloat())

                mLineHeight = a.getDimension(R.styleable.PointedSeekBar_pointedSeekBar_lineHeight, DisplayUtils.dip2px(getContext(),7f).toFloat())

                mIsShowMarkText = a.getBoolean(R.styleable.PointedSeekBar_pointedSeekBar_showMarkText, false)

                mMarkTextSize = a.getDimension(R.styleable.PointedSeekBar_pointedSeekBar_markText_size, DisplayUtils.dip2px(getContext(),11f).toFloat())

                mMarkTextMarginTop = a.getDimension(
                        R.styleable.PointedSeekBar_pointedSeekBar_markText_margin_top,
                        DisplayUtils.dip2px(getContext(),4f).toFloat())

                mMarkTextColor = a.getColor(R.styleable.PointedSeekBar_pointedSeekBar_markText_color,
                        0xff999999.toInt())
                setMMarkTextSelectedColor(a.getColor(
                        R.styleable.PointedSeekBar_pointedSeekBar_markText_selected_color,
                        0xff01c088.toInt()))
                // The TypedArray must be recycled once every attribute has been read.
                a.recycle()
            }
        }
        mLinePaint = Paint()
        mLinePaint?.apply {
            this.isAntiAlias = true
            this.color = mLineColor
            this.strokeWidth = mLineWidth
        }

        // Labels can only be shown if this flag was set in XML, since no setter creates the paint
        // later.
        if (mIsShowMarkText) {
            mMarkTextPaint = Paint()
            mMarkTextPaint?.apply {
                this.color = mMarkTextColor
                mMarkTextSize?.let {
                    this.textSize = it
                }
            }
        }
    }

    /**
     * Any non-exact width becomes an exact width of the offered size, so the bar fills what the
     * parent allows. A non-exact height is computed from the content.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var tempWidthMeasureSpec = widthMeasureSpec
        var tempHeightMeasureSpec = heightMeasureSpec

        val widthMode = MeasureSpec.getMode(tempWidthMeasureSpec)
        val widthSize = MeasureSpec.getSize(tempWidthMeasureSpec)

        if (widthMode != MeasureSpec.EXACTLY) {
            tempWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
        }

        val heightMode = MeasureSpec.getMode(tempHeightMeasureSpec)
        var height = 0

        if (heightMode != MeasureSpec.EXACTLY) {

            // With no usable drawable, the height is twice the tick height. For example, a 21 px
            // mLineHeight gives 42 px before padding.
            if (mSelectedDrawable != null && mSelectedDrawable!!.intrinsicHeight > 0) {
                height = mSelectedDrawable!!.intrinsicHeight
            } else {
                height = mLineHeight.toInt() * 2
            }
            height += paddingTop + paddingBottom
            if (mIsShowMarkText) {
                mMarkTextSize?.let {
                    mMarkTextPaint?.textSize = it
                }
                // Measures the glyph "j" so the reserved label height includes a descender.
                mMarkTextPaint?.getTextBounds("j", 0, 1, mRectText)
                height += (mRectText.height() + mMarkTextMarginTop).toInt()
            }
            tempHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY)
        }
        super.onMeasure(tempWidthMeasureSpec, tempHeightMeasureSpec)
    }

    /**
     * 设置当前位置
     *
     * @param progress
     */
    fun setProgress(progress: Int) {
        // Returns early for an unchanged value, so listeners get no duplicate callback.
        if (mProgress == progress) {
            return
        }
        mProgress = progress
        invalidate()
        // Notifies right away with fromUser false, unlike touch changes, which arrive later
        // through the handler with true.
        mListener?.onProgressChanged(this, progress, false)
    }

    fun getProgress(): Int {
        return mProgress
    }

    /**
     * 设置总共节数
     *
     * @param total
     */
    fun setMax(total: Int) {
        // Reallocates the tick positions, which stay zero until the next draw. mProgress is left
        // as is, so it may now fall outside the range and hide the drawable.
        mMax = total
        mMarksPos = FloatArray(total)
        invalidate()
    }

    /**
     * 设置线的颜色
     *
     */
    fun setLineColor(lineColor: Int) {
        this.mLineColor = lineColor
        mLinePaint?.color = lineColor
        invalidate()
    }

    /**
     * 设置线的高度
     *
     */
    fun setLineHeight(lineHeight: Float) {
        // Takes effect at the next draw. The measured height changes only on a later layout pass.
        this.mLineHeight = lineHeight
        invalidate()
    }

    /**
     * 设置线的宽度
     *
     */
    fun setLineWidth(lineWidth: Float) {
        this.mLineWidth = lineWidth
        mLinePaint?.strokeWidth = lineWidth
        invalidate()
    }

    /**
     * 设置滚动条移动的图
     *
     */
    fun setSelectedDrawable(selectedDrawable: Drawable) {
        this.mSelectedDrawable = selectedDrawable
        invalidate()
    }

    /**
     * 设置 SeekBar 点击、移动的对外回调处理
     */
    fun setOnPointedSeekBarChangeListener(listener: OnPointedSeekBarChangeListener) {
        this.mListener = listener
    }

    /**
     * 设置分度显示的文字
     *
     */
    fun setMarkText(textMarks: Array<String?>?) {

        // Ignores null. An array whose length differs from mMax is also dropped, so call this
        // after setMax.
        if (textMarks == null) {
            return
        }

        // 需要保证设置的数组个数和分度值个数一致
        if (mMax == textMarks.size) {
            this.mMarkTexts = textMarks
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fewer than two ticks leaves no spacing to compute.
        if (mMax <= 1) {
            return
        }
        val paddingLeft = getPaddingLeft()
        // Here "width" is the right content edge, not the view width.
        val width = width - getPaddingRight()

        val height = height - paddingTop - paddingBottom
        val centerY = height / 2f + paddingTop
        // Each tick rises mLineHeight above the centre line and ends on it.
        val top = centerY - mLineHeight

        var startX = paddingLeft.toFloat()
        var stopX = width.toFloat()

        canvas.drawLine(startX, centerY, stopX, centerY, mLinePaint!!)

        // For example, with paddingLeft 20, right edge 520 and mMax 5, diffX is 125 and the ticks
        // sit at 20, 145, 270, 395 and 520.
        val diffX = (width - paddingLeft) / (mMax - 1f)// 每两个mark点x轴的距离

        for (i in 0 until mMax) {
            stopX = startX
            canvas.drawLine(startX, top, stopX, centerY, mLinePaint!!)
            val marksPos = mMarksPos
            if (marksPos != null) {
                // Records the tick x for drawMark and getMarkPositons.
                marksPos[i] = stopX
            }
            startX += diffX
        }

        var drawableHeight = 0
        var drawableWidth = 0
        val position = mProgress

        val drawable = mSelectedDrawable
        val max = mMax

        // With no drawable to draw, drawableHeight stays 0, so the labels start right below the
        // centre line.
        if (position < 0 || max <= position || drawable == null) {
            drawableHeight = 0
        } else {

            // Falls back to the content height, and then to a square, when the drawable reports no
            // size.
            drawableHeight = if (drawable.intrinsicHeight > 0) {
                drawable.intrinsicHeight
            } else {
                height
            }
            drawableWidth = if (drawable.intrinsicWidth > 0) {
                drawable.intrinsicWidth
            } else {
                drawableHeight
            }
            val halfWidth = (drawableWidth / 2).toFloat()
            val halfHeight = drawableHeight / 2f
            // Centres the drawable on the tick. With position 2, diffX 125, paddingLeft 20 and
            // width 40, the bounds run from x 250 to x 290.
            drawable.setBounds((paddingLeft + position * diffX - halfWidth).toInt(),
                    (centerY - halfHeight).toInt(),
                    (paddingLeft + position * diffX + halfWidth).toInt(),
                    (centerY + halfHeight).toInt())
            drawable.draw(canvas)
        }

        val marksPos = mMarksPos
        if (marksPos != null) {
            if (marksPos.isNotEmpty() && mIsShowMarkText) {
                // The labels begin below the drawable's bottom edge.
                drawMark(canvas, marksPos, (centerY + drawableHeight / 2f).toInt())
            }
        }
    }

    /**
     * Draws each tick's label with top plus mMarkTextMarginTop as the baseline. Each label is
     * centred on its tick x, and the label at mProgress uses the selected colour.
     */
    private fun drawMark(canvas: Canvas, markPos: FloatArray?,
                         top: Int) {
        val len = markPos?.size ?: 0
        for (i in 0..len) {
            val y = top + mMarkTextMarginTop
            val rect = Rect()
            for (j in markPos!!.indices) {
                val key = mMarkTexts?.getOrNull(j) ?: ""
                mMarkTextSize?.let {
                    mMarkTextPaint?.textSize = it
                }
                mMarkTextPaint?.getTextBounds(key, 0, key.length, rect)
                // Half the measured text width, used to centre the label on its tick.
                val centerX = (rect.right - rect.left) / 2
                if (mProgress == j) {
                    mMarkTextPaint?.color = mMarkTextSelectedColor
                } else {
                    mMarkTextPaint?.color = mMarkTextColor
                }
                val x = markPos[j] - centerX
                canvas.drawText(key, x, y, mMarkTextPaint!!)
            }
        }
    }

    /**
     * Returns false when the view is disabled or has too few ticks, so the touch passes on.
     * Otherwise it consumes every event. A down event reports start and then snaps; a move event
     * snaps; up or cancel reports stop.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (!isEnabled || mMax <= 1) {
            return false
        }

        val eventAction = event.action
        when (eventAction) {
            MotionEvent.ACTION_DOWN -> {
                mListener?.onTouchStart(this)
                checkTouchedPosition(event.x)
            }
            MotionEvent.ACTION_MOVE -> {
                checkTouchedPosition(event.x)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Called immediately, so a pending progress callback can arrive up to 200 ms after
                // onTouchStop.
                mListener?.onTouchStop(this)
            }
            else -> {}
        }
        return true
    }

    /**
     * 获取分度X轴的坐标
     */
    fun getMarkPositons(): FloatArray? {
        // Returns the same array the view writes to. The values are valid only after a draw.
        return mMarksPos
    }

    /**
     * Clamps x to the content area, so the snapped index stays within 0 to mMax - 1. At the right
     * edge, (mMax - 1 + 0.5) truncates to mMax - 1.
     */
    private fun checkTouchedPosition(eventX: Float) {
        var tempEventX = eventX
        val paddingLeft = paddingLeft
        val width = width - paddingRight
        // Spacing here is a float, matching the spacing used in onDraw.
        val diffX = (width - paddingLeft) / (mMax - 1f)

        if (tempEventX < paddingLeft) {
            tempEventX = paddingLeft.toFloat()
        } else if (tempEventX > width) {
            tempEventX = width.toFloat()
        }

        // Adding half a spacing rounds to the nearest tick. Example: with diffX 125, x 180 past
        // paddingLeft gives (180 + 62.5) / 125 = 1.9, tick 1; x 190 gives tick 2.
        val newProgress = ((tempEventX - paddingLeft + diffX / 2) / diffX).toInt()
        if (newProgress != mProgress) {
            mProgress = newProgress
            invalidate()
            // Removing the pending message restarts the 200 ms wait on each new tick.
            handler.removeMessages(MSG_SEND_PROGRESS_CHANGE)
            handler.sendEmptyMessageDelayed(MSG_SEND_PROGRESS_CHANGE, MSG_DELAY.toLong())
        }
    }

    /**
     * Stores the colour that drawMark uses for the label of the selected tick.
     */
    private fun setMMarkTextSelectedColor(textSelectedColor: Int) {
        this.mMarkTextSelectedColor = textSelectedColor
    }
}
