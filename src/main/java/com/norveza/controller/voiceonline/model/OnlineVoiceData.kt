/*
 * Holds one chapter's audio entry for a user, book and speaker; mType defaults to 0,
 * URL_TYPE_TEMP, so a new instance counts as temporary until setNormalType or an explicit type
 * assignment.
 */
package com.norveza.controller.voiceonline.model

class OnlineVoiceData {
    var mUid: String? = null
    var mBookId: String? = null
    var mChapterId: String? = null
    var mSpeaker: String? = null
    var mAudioUrl: String? = null
    var mBagSize: Long? = null
    var mDuration: Long? = null
    var mType = 0

    fun isTempUrl(): Boolean {
        return mType == URL_TYPE_TEMP
    }

    fun setNormalType() {
        mType = URL_TYPE_NORMAL
    }

    companion object {
        const val URL_TYPE_TEMP = 0
        const val URL_TYPE_NORMAL = 1
    }
}
