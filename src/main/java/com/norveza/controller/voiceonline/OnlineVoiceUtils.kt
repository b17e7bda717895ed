/*
 * Stores the online audio settings, speaker, speed and timer id, in one shared-preferences file
 * named online_audio, each under its own key.
 */
package com.norveza.controller.voiceonline

import com.bravadex.android.utils.SharedPrefsUtils

class OnlineVoiceUtils {

    companion object {

        private const val SP_FILE_AUDIO = "online_audio"
        private const val SP_KEY_SPEAKER = "online_audio_speaker"
        private const val SP_KEY_SPEED = "online_audio_speed"
        private const val SP_KEY_TIME = "online_audio_time"

        /**
         * Fallback speed of 1f, passed to the read whenever a speed is requested.
         */
        private const val DEFAULT_SPEED = 1f

        /**
         * Fallback timer id of -1, passed to the read when no timer id was saved.
         */
        private const val DEFAULT_TIME_ID = -1

        /**
         * The caller supplies the speaker fallback, since no default speaker is defined here.
         */
        fun getSpeaker(defaultSpeaker: String): String {
            return SharedPrefsUtils.getString2(SP_FILE_AUDIO, SP_KEY_SPEAKER, defaultSpeaker)
        }

        fun setSpeaker(speaker: String) {
            SharedPrefsUtils.putString(SP_FILE_AUDIO, SP_KEY_SPEAKER, speaker)
        }

        fun getSpeed(): Float {
            return SharedPrefsUtils.getFloat2(SP_FILE_AUDIO, SP_KEY_SPEED, DEFAULT_SPEED)
        }

        fun setSpeed(speed: Float) {
            SharedPrefsUtils.putFloat(SP_FILE_AUDIO, SP_KEY_SPEED, speed)
        }

        fun getTimeId(): Int {
            return SharedPrefsUtils.getInt2(SP_FILE_AUDIO, SP_KEY_TIME, DEFAULT_TIME_ID)
        }

        fun setTimeId(timeId: Int) {
            SharedPrefsUtils.putInt(SP_FILE_AUDIO, SP_KEY_TIME, timeId)
        }
    }
}
