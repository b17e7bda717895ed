package com.bravadex.android.readtts.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.bravadex.android.readtts.bean.Speaker;
import com.bravadex.android.readtts.exception.TtsException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * 语音播放器: 由系统的 TextToSpeech 朗读, 按加入顺序逐句播放
 */
public class TtsPlayer {

    public enum Style {
        NORMAL,
        EMOTIONAL
    }

    private final Context context;

    private final TtsPlayerListener listener;

    private final String[] params;

    private TextToSpeech tts;

    private final List<String> sentences = new ArrayList<>();

    // 正在朗读的句子
    private int current;

    private boolean paused;

    private Speaker speaker;

    public TtsPlayer(Context context, TtsPlayerListener listener, String[] params) {
        this.context = context;
        this.listener = listener;
        this.params = params;
    }

    /**
     * params[0], 若有, 是引擎的包名
     */
    public void init() {
        TextToSpeech.OnInitListener onInit = status -> {
            if (status != TextToSpeech.SUCCESS) {
                listener.onError(new TtsException("tts init failed", TtsException.SERVICE_NOT_INSTALL));
            }
        };
        String engine = params != null && params.length > 0 ? params[0] : null;
        tts = engine == null || engine.isEmpty() ? new TextToSpeech(context, onInit)
                : new TextToSpeech(context, onInit, engine);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (Integer.parseInt(utteranceId) == 0) {
                    listener.onStart();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                boolean done;
                synchronized (TtsPlayer.this) {
                    current = Integer.parseInt(utteranceId) + 1;
                    done = current == sentences.size() && !paused;
                }
                if (done) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(String utteranceId) {
                listener.onException(new TtsException("speak failed: " + utteranceId));
            }
        });
    }

    public List<Speaker> getSpeakers() {
        List<Speaker> speakers = new ArrayList<>();
        if (tts != null && tts.getVoices() != null) {
            for (Voice voice : tts.getVoices()) {
                speakers.add(new Speaker(voice.getName(), voice.getLocale().getDisplayName(),
                        voice.getQuality() >= Voice.QUALITY_HIGH ? Speaker.TYPE_PREMIUM : Speaker.TYPE_STANDARD));
            }
        }
        return speakers;
    }

    public void setSpeaker(Speaker speaker) {
        this.speaker = speaker;
        if (tts != null) {
            tts.setPitch(1f);
        }
        if (tts != null && tts.getVoices() != null) {
            for (Voice voice : tts.getVoices()) {
                if (voice.getName().equals(speaker.getName())) {
                    tts.setVoice(voice);
                }
            }
        }
    }

    /**
     * 离线发音人: 读下载的音色包 (JSON: locale 语言, pitch 音调), 系统引擎按它的语言和音调朗读
     */
    public void setSpeaker(Speaker speaker, File pack) throws IOException, JSONException {
        JSONObject voice = readVoicePack(pack);
        this.speaker = speaker;
        if (tts != null) {
            tts.setLanguage(Locale.forLanguageTag(voice.getString("locale")));
            tts.setPitch((float) voice.optDouble("pitch", 1));
        }
    }

    /**
     * 音色包的内容: speakerName 发音人名称, locale, pitch
     */
    public static JSONObject readVoicePack(File pack) throws IOException, JSONException {
        try (Scanner scanner = new Scanner(pack, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    public Speaker getSpeaker() {
        return speaker;
    }

    /**
     * 语速以 0.5 为正常语速 (听书的默认语速, 显示 1.0x), 系统 TextToSpeech 以 1.0 为正常
     */
    public void setSpeed(float speed) {
        if (tts != null) {
            tts.setSpeechRate(speed * 2);
        }
    }

    /**
     * 系统引擎只有一种风格
     */
    public boolean setStyle(Style style) {
        return style == Style.NORMAL;
    }

    public synchronized boolean isPlaying() {
        return !paused && current < sentences.size();
    }

    public synchronized void speak(String text) {
        sentences.add(text);
        if (!paused) {
            say(sentences.size() - 1);
        }
    }

    private void say(int index) {
        if (tts != null) {
            tts.speak(sentences.get(index), TextToSpeech.QUEUE_ADD, null, String.valueOf(index));
        }
    }

    public synchronized void pause() {
        if (!paused) {
            paused = true;
            if (tts != null) {
                tts.stop();
            }
            listener.onPause();
        }
    }

    /**
     * 从暂停时正在读的句子重新读起
     */
    public synchronized void resume() {
        if (paused) {
            paused = false;
            listener.onResume();
            for (int i = current; i < sentences.size(); i++) {
                say(i);
            }
        }
    }

    public synchronized void stop() {
        paused = false;
        sentences.clear();
        current = 0;
        if (tts != null) {
            tts.stop();
        }
    }

    public void destroy() {
        stop();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }
}
