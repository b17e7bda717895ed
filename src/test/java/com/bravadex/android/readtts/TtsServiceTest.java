package com.bravadex.android.readtts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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

    @Test
    public void foregroundNotificationNamesAChannelThatExists() throws Exception {
        TtsService service = Robolectric.buildService(TtsService.class).create().get();
        TtsServiceStub.Stub.asInterface(service.onBind(new Intent())).setForeground(7);
        // Android 8.0+ rejects a foreground service notification whose channel does not exist
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(channel);
        assertNotNull(manager.getNotificationChannel(channel));
    }
}
