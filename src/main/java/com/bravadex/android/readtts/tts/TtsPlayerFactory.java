package com.bravadex.android.readtts.tts;

import android.content.Context;

/**
 * 按类名创建播放器
 */
public class TtsPlayerFactory {

    public static TtsPlayer create(String cls, Context context, TtsPlayerListener listener,
                                   String[] params) throws Exception {
        return (TtsPlayer) Class.forName(cls)
                .getConstructor(Context.class, TtsPlayerListener.class, String[].class)
                .newInstance(context, listener, params);
    }
}
