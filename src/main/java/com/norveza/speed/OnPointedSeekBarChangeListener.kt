/*
 * Declares the callbacks a PointedSeekBar sends for touch start, touch end and progress changes.
 */
package com.norveza.speed

interface OnPointedSeekBarChangeListener {
    fun onTouchStart(seekBar: PointedSeekBar)
    fun onTouchStop(seekBar: PointedSeekBar)
    fun onProgressChanged(seekBar: PointedSeekBar, newProgress: Int, fromUser: Boolean)
}
