/*
 * Declares a single-method callback that receives the old and new voice speed.
 */
package com.norveza.speed

fun interface OnVoiceSpeedChangedListener {
    fun onSpeedChanged(oldSpeed: Float, newSpeed: Float)
}
