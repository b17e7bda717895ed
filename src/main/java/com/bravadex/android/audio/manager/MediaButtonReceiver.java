/*
 * Translates media button key events into ClickEvent values posted on the EventBus, where
 * AudioInterceptManager turns them into playback commands. Play-pause and headset hook presses are
 * timed against the last three presses to tell single, double and triple clicks apart.
 */
package com.bravadex.android.audio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.support.global.AppLog;

public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * Uptimes of the last three counted presses, oldest first, starting as zeros; static so the
     * count carries over between receiver instances.
     */
    private static long[] clickTimestamps = new long[3];

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

            KeyEvent event = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int keycode = event.getKeyCode();
            // Next, previous, play and pause are posted for every key event action, down and up
            // alike; the manager's 500 ms replacement collapses a pair arriving within that window
            // into one command.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    EventBus.post(ClickEvent.NEXT);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    EventBus.post(ClickEvent.PRE);
                    break;

                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Only key-down is counted, so a press and its release do not make two clicks.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 多击计数
                        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                        // With the shift above, the newest time is appended. Presses at 1000, 1200
                        // and 1400 leave [1000, 1200, 1400]; 1000 is at least 1400 − 500, giving
                        // THREE. Had the third come at 1600, 1000 falls outside but 1200 is at
                        // least 1100, giving DOUBLE.
                        clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                        if (clickTimestamps[0] >= SystemClock.uptimeMillis() - 500) {
                            AppLog.d("MediaButtonReceiver", "three click");
                            EventBus.post(ClickEvent.THREE);
                        } else if (clickTimestamps[1] >= SystemClock.uptimeMillis() - 500) {
                            AppLog.d("MediaButtonReceiver", "double click");
                            EventBus.post(ClickEvent.DOUBLE);
                        } else {
                            AppLog.d("MediaButtonReceiver", "one click");
                            EventBus.post(ClickEvent.ONE);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    EventBus.post(ClickEvent.PLAY);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    EventBus.post(ClickEvent.PAUSE);
                    break;

                default:
                    break;
            }
        }
    }

    public enum ClickEvent {
        ONE, DOUBLE, THREE, PLAY, PAUSE, NEXT, PRE
    }
}
