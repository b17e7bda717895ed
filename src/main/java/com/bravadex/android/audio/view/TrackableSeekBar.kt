/*
 * A SeekBar that checks the thumb drawable's left bound after every draw and reports it to one
 * optional listener, but only when it differs from the last value reported.
 */
package com.bravadex.android.audio.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.SeekBar

class TrackableSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SeekBar(context, attrs) {
    interface ThumbBoundChangedListener {
        /**
         * thumb的bound变化时回调，参数为bound的left值
         */
        fun onChanged(x: Int)
    }

    private var thumbBoundChangedListener: ThumbBoundChangedListener? = null

    /**
     * Only one listener is kept, so each call replaces the previous one.
     */
    fun setThumbBoundChangeListener(thumbBoundChangedListener: ThumbBoundChangedListener) {
        this.thumbBoundChangedListener = thumbBoundChangedListener
    }

    /**
     * Last reported left bound. It starts at 0, so a first draw with the thumb at left 0 fires no
     * callback.
     */
    private var thumbX = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        checkThumbBound()
    }

    private fun checkThumbBound() {
        val left = thumb.bounds.left
        if (left != thumbX) {
            thumbX = left
            thumbBoundChangedListener?.onChanged(left)
        }
    }

}
