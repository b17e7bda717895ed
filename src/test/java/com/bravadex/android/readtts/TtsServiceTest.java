package com.bravadex.android.readtts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.bravadex.android.readtts.exception.TtsException;
import com.bravadex.android.readtts.service.TtsService;
import com.bravadex.android.readtts.service.aidl.TtsServiceCallback;
import com.bravadex.android.readtts.service.aidl.TtsServiceStub;
import com.bravadex.android.readtts.tts.TtsPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {

    @Test
    public void playerCreatedByNameSpeaksSentencesInOrderThroughTheBinder() throws Exception {
        TtsService service = Robolectric.buildService(TtsService.class).create().get();
        TtsServiceStub stub = TtsServiceStub.Stub.asInterface(service.onBind(new Intent()));
        List<String> events = new ArrayList<>();
        stub.setCallback(new TtsServiceCallback.Stub() {
            public void onStart() { events.add("start"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onError(TtsException e) { events.add("error"); }
            public void onException(TtsException e) { events.add("exception"); }
            public void onComplete() { events.add("complete"); }
        });
        stub.createPlayer(TtsPlayer.class.getName(), new String[0]);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        stub.speak("第一句。");
        stub.speak("第二句。");
        stub.speak("第三句。");
        assertTrue(stub.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("第一句。", "第二句。", "第三句。"), tts.getSpokenTextList());
        assertEquals(Arrays.asList("start", "complete"), events);
        assertFalse(stub.isPlaying());
        assertFalse(stub.setStyle(TtsPlayer.Style.EMOTIONAL.ordinal()));

        stub.speak("第四句。");
        stub.pause();
        assertTrue(tts.isStopped());
        assertFalse(stub.isPlaying());
        stub.resume();
        assertEquals("第四句。", tts.getLastSpokenText());
        assertEquals(Arrays.asList("start", "complete", "pause", "resume"), events);
    }

    @Test
    public void engineFailingToStartReachesTheCallbackAsError() throws Exception {
        TtsService service = Robolectric.buildService(TtsService.class).create().get();
        TtsServiceStub stub = TtsServiceStub.Stub.asInterface(service.onBind(new Intent()));
        List<Integer> codes = new ArrayList<>();
        stub.setCallback(new TtsServiceCallback.Stub() {
            public void onStart() { }
            public void onResume() { }
            public void onPause() { }
            public void onError(TtsException e) { codes.add(e.getErrorCode()); }
            public void onException(TtsException e) { }
            public void onComplete() { }
        });
        stub.createPlayer(TtsPlayer.class.getName(), null);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(Arrays.asList(TtsException.SERVICE_NOT_INSTALL), codes);
    }
}
