/*
 * Pairs a speaker with its download percentage, where -1 means no progress has been reported yet.
 */
package com.norveza.speaker

import com.bravadex.android.audio.bean.SpeakerInfo

data class SpeakerInfoWrapper(
    val speakerInfo: SpeakerInfo,
    var progress: Int
)
