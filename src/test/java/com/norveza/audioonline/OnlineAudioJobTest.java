package com.norveza.audioonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import com.bravadex.android.audio.aidl.IVoiceListener;
import com.bravadex.android.audio.manager.VoiceNotificationManager;
import com.bravadex.android.audio.service.AudioService;
import com.norveza.account2.AccountUtil;
import com.norveza.controller.listen_book.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.BookOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Online audio from the start: a shelf book in listen mode opens the audio player page, which takes
 * the chapter's audio URL from the server, confirms mobile data, and plays it in the audio service;
 * the play button pauses it, the notification's play and pause buttons resume and pause it, and a
 * headset's play key plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineAudioJobTest {

    @Test
    public void audioBookPlaysItsChapterFromTheServer() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow");
        // the device's part: its media framework plays what it is given, its system binds the service
        List<Object> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        Application app = RuntimeEnvironment.getApplication();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);

        BookMarkInfo mark = new BookMarkInfo();
        mark.setUserId(AccountUtil.getCurrentUserId());
        mark.setBookId("b1001");
        mark.setBookName("雾港来信");
        mark.setChapterId("c1");
        mark.setReadType(1);
        mark.setBizType(1);
        mark.setBookType(9);
        mark.setConvertState(1);
        BookOpener.dispatchBookOpen(ActivityStack.getTopActivity(), mark);
        String screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[com.norveza.audioonline.view.AudioOnlineActivity]"));
        for (int i = 0; i < 250 && !screen.contains("当前处于非wifi网络条件下"); i++) {
            Thread.sleep(20);
            screen = launcher.step("wait:0");
        }
        assertTrue(screen, screen.contains("第一章 没有邮票的信"));
        assertTrue(screen, screen.contains("当前处于非wifi网络条件下"));

        // Android 14 refuses (SecurityException) an app's receiver that does not say whether other apps may send to it
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        launcher.step("click:确认");
        IVoiceListener player = IVoiceListener.VoiceListenerStub.asInterface(binder);
        for (int i = 0; i < 250 && !player.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player.isPlaying());
        assertEquals(1, played.size());

        ActivityStack.getTopActivity().findViewById(R.id.play_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());

        // the notification's media buttons: play resumes the chapter, pause pauses it again
        assertTrue(VoiceNotificationManager.getInstance().isShowing());
        notificationButton(app, "com.norveza.controller.intent.action.VOICE_PLAY");
        for (int i = 0; i < 250 && !player.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player.isPlaying());
        notificationButton(app, "com.norveza.controller.intent.action.VOICE_PAUSE");
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());

        // a headset's play key plays the paused chapter, and pressed again leaves it playing
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_PLAY);
        for (int i = 0; i < 250 && !player.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player.isPlaying());
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
    }

    /** What the system sends the app's media button receiver for a headset key, pressed and released. */
    private static void mediaKey(Application app, int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            app.sendBroadcast(intent);
        }
        // the player hears the last key of a burst, half a second on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** What a tap on the notification's button sends (VoiceNotificationManager's PendingIntent). */
    private static void notificationButton(Application app, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_KEY",
                "com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_VALUE");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
