/*
 * Static getters and setters for the speech voice and speed. Both are stored in the "booksettings"
 * preferences under "voiceSpeech" and "voiceSpeed", with the defaults "aiqi" and
 * DEFAULT_VOICE_SPEED.
 */
package com.norveza.reader.speech;

import com.bravadex.android.utils.SharedPrefsUtils;

public class SpeechSettings {

    public static String getVoiceSpeech() {
        return SharedPrefsUtils.getString2("booksettings", "voiceSpeech", "aiqi");
    }

    public static void setVoiceSpeech(String voiceSpeech) {
        SharedPrefsUtils.putString("booksettings", "voiceSpeech", voiceSpeech);
    }

    public static final Float DEFAULT_VOICE_SPEED = 0.5f;

    public static Float getVoiceSpeed() {
        return SharedPrefsUtils.getFloat2("booksettings", "voiceSpeed", DEFAULT_VOICE_SPEED);
    }

    public static void setVoiceSpeed(Float voiceSpeed) {
        SharedPrefsUtils.putFloat("booksettings", "voiceSpeed", voiceSpeed);
    }

    /**
     * Twelve ascending speeds from 0.375 to 1.0. The default sits at index 1, and the steps are
     * 0.05 from there.
     */
    public static final Float[] SPEED_OPTIONS = new Float[]{0.375f, DEFAULT_VOICE_SPEED, 0.550f, 0.600f, 0.650f, 0.700f, 0.750f, 0.800f, 0.850f, 0.900f, 0.950f, 1.000f};
}
