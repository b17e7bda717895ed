/*
 * Turns media-button broadcasts into calls on one static MediaButtonListener. Play/pause and
 * headset-hook presses are counted on key-down; a press within 500 ms of the previous one adds to
 * the count. Each press cancels the pending report and schedules a new one 500 ms later on the
 * main-thread handler, which then passes the final count to onHeadsetClick. A third press reports
 * at once and resets the timer. Stop, next, previous, fast-forward and rewind keys go straight to
 * the listener. Click state is static, so it is shared by every receiver instance and survives
 * between broadcasts.
 */
package com.bravadex.android.readtts.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

/**
 * 耳机按钮事件的广播接收者
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";

    // 多击判断时间间隔
    private static final long CLICK_INTERVAL_MS = 500;

    private static final int MSG_MULTI_CLICK = 1;

    /**
     * Time of the last counted press. It is set to 0 after a triple press, so the next press falls
     * outside the window and starts a new count.
     */
    private static long lastClickTime;

    private static int clickCount;

    // 按键事件监听
    private static MediaButtonListener controller;

    /**
     * Runs on the main looper and reads clickCount when the message fires, not when it was sent.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MULTI_CLICK) {
                if (controller != null) {
                    controller.onHeadsetClick(clickCount);
                }
                return;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Static, so a single listener serves every receiver instance; while it is null, key events
     * are consumed without any callback.
     */
    public static void setController(MediaButtonListener c) {
        controller = c;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, as are media-button intents that carry no
        // KeyEvent.
        final String action = intent.getAction();

        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            int key = event.getKeyCode();

            switch (key) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Cancels the pending report so that a burst of presses yields a single
                        // callback with its final count.
                        handler.removeMessages(MSG_MULTI_CLICK);
                        // 判断是否在连击事件规定的时间间隔内
                        if (Math.abs(System.currentTimeMillis() - lastClickTime) < CLICK_INTERVAL_MS) {
                            // 是多击事件，次数自增
                            clickCount++;
                        } else {
                            clickCount = 1;
                        }

                        // Example: presses at 0, 300 and 600 ms give counts 1, 2 and 3, and 3 is
                        // reported immediately. Presses at 0 and 300 ms alone report 2 at 800 ms.
                        if (clickCount >= 3) {
                            lastClickTime = 0L;
                            handler.sendEmptyMessage(MSG_MULTI_CLICK);
                        } else {
                            lastClickTime = System.currentTimeMillis();
                            handler.sendEmptyMessageDelayed(MSG_MULTI_CLICK, CLICK_INTERVAL_MS);
                        }
                    }
                    break;

                // 停止
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (controller != null) {
                        controller.onStop();
                    }
                    break;
                // 下一首
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (controller != null) {
                        controller.onNext();
                    }
                    break;
                // 上一首
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (controller != null) {
                        controller.onPrevious();
                    }
                    break;
                // 快进
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (controller != null) {
                        controller.onFastForward();
                    }
                    break;
                // 倒退
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (controller != null) {
                        controller.onRewind();
                    }
                    break;
            }
        }
    }
}
