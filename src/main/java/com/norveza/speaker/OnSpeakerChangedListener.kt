/*
 * Callbacks from the speaker dialog: either apply a chosen speaker, or download one while
 * reporting its progress.
 */
package com.norveza.speaker

import com.bravadex.android.audio.bean.SpeakerInfo

interface OnSpeakerChangedListener {
    fun onSpeakerChanged(speakerId: String, speakerName: String)
    fun downloadSpeaker(speakerInfo: SpeakerInfo, listener: OnSpeakerDownloadListener)
}
