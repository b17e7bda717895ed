/*
 * Accepts a log level and a message and discards both, so calls to it have no effect.
 */
package com.bravadex.android.audio.log;

public class AudioRecordStub {

    public static void log(int level, String message) {
    }
}
