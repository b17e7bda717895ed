/*
 * Turns system audio interruptions and headset input into commands on an InterceptCallback.
 * register hooks up call-state listening, audio focus, the becoming-noisy broadcast, the media
 * button receiver and the event bus, and unregister undoes the same set and drops any queued
 * click, so the two are meant to be called as a pair. Focus changes, call states and noisy
 * broadcasts call the callback directly. Media button events from MediaButtonReceiver instead pass
 * through mHandler as a message delayed by 500 ms, so a burst of clicks yields only the last one.
 * The callback is null-checked at every use, so a null callback just disables the commands.
 */
package com.bravadex.android.audio.manager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.SafeHandler;

public class AudioInterceptManager implements SafeHandler.MessageListener {
    private static final String TAG = "InterceptManager";

    /**
     * Receives the derived commands; isPlaying is read only for the explicit play and pause keys,
     * so those two never invert the current state.
     */
    public interface InterceptCallback {
        void next();

        void pre();

        void stopPlayback();

        void pausePlayback();

        void resumePlayback();

        void togglePlayPause();

        boolean isPlaying();
    }

    /**
     * Application context, used for every system service lookup and for registering and
     * unregistering the noisy receiver.
     */
    private Context mContext;

    private AudioManager mAudioManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private TelephonyManager telephonyManager;

    /**
     * Constructed with this manager as its message listener; message what 1 carries a pending
     * media button command in arg1, and unregister removes it.
     */
    private Handler mHandler = new SafeHandler(this);

    private InterceptCallback callback;

    private PhoneStateListener phoneStateListener;

    /**
     * Only fetches the audio service and builds the focus listener; nothing is requested or
     * registered until register is called.
     */
    public AudioInterceptManager(InterceptCallback c) {
        mContext = AppContextHolder.getApplication();
        callback = c;

        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // A permanent loss stops playback, while both transient losses, including the
                // duckable one, pause it, and regained focus resumes it; any other value is
                // ignored.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        if (callback != null) {
                            callback.stopPlayback();
                        }
                    }
                    break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        if (callback != null) {
                            callback.pausePlayback();
                        }
                    }
                    break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                        if (callback != null) {
                            callback.pausePlayback();
                        }
                    }
                    break;

                    case AudioManager.AUDIOFOCUS_GAIN: {
                        if (callback != null) {
                            callback.resumePlayback();
                        }
                    }
                    break;

                    default:
                }
            }
        };

    }

    /**
     * The return value of the focus request is discarded, so the remaining steps run whether or
     * not focus is granted.
     */
    public void register() {
        registerPhoneListener();
        requestAudioFocus();
        registerNoisyReceiver();
        registerMediaButton();

        EventBus.register(this);
    }

    /**
     * Undoes each step of register; removeMessages(1) drops a click still waiting out its 500 ms
     * delay, so no media button command reaches the callback after unregistering.
     */
    public void unregister() {
        unregisterPhoneListener();
        abandonAudioFocus();
        unregisterNoisyReceiver();
        unregisterMediaButton();

        EventBus.unregister(this);
        mHandler.removeMessages(1);
    }

    private void registerPhoneListener() {
        // The TelephonyManager is fetched here rather than in the constructor, so
        // unregisterPhoneListener relies on this method having run whenever phoneStateListener is
        // set, since both are assigned together.
        telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and an active call both pause playback; returning to idle resumes it.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (AudioInterceptManager.this.callback != null) {
                            AudioInterceptManager.this.callback.pausePlayback();
                        }
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (AudioInterceptManager.this.callback != null) {
                            AudioInterceptManager.this.callback.pausePlayback();
                        }
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        if (AudioInterceptManager.this.callback != null) {
                            AudioInterceptManager.this.callback.resumePlayback();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        // Any exception from listen is logged and swallowed, so register continues without
        // call-state handling.
        try {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    private void unregisterPhoneListener() {
        try {
            // Null until registerPhoneListener runs, so checking it also guarantees
            // telephonyManager has been fetched.
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    public void requestAudioFocus() {
        try {
            // Public, unlike the other register steps, so it can be repeated without
            // re-registering the rest; it asks for lasting focus on the music stream, and any
            // Throwable is logged rather than propagated.
            mAudioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Throwable e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    private void abandonAudioFocus() {
        if (audioFocusListener != null) {
            mAudioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    // 耳机拔出等音频输出变更时暂停播放
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to this action; the check keeps any other
            // intent from pausing playback.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
                    .getAction())) {
                if (callback != null) {
                    callback.pausePlayback();
                }
            }
        }
    };

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        mContext.registerReceiver(noisyReceiver, filter);
    }

    /**
     * Must only run after registerNoisyReceiver, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered and nothing here catches it.
     */
    private void unregisterNoisyReceiver() {
        mContext.unregisterReceiver(noisyReceiver);
    }

    private void registerMediaButton() {
        try {
            // The component is rebuilt from the package name and receiver class on each call, so
            // register and unregister name the same receiver without storing it.
            ComponentName mediabuttonComponentName = new ComponentName(
                    mContext.getPackageName(), MediaButtonReceiver.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mediabuttonComponentName);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    private void unregisterMediaButton() {
        try {
            ComponentName mediaButtonComponentName = new ComponentName(
                    mContext.getPackageName(), MediaButtonReceiver.class.getName());
            mAudioManager.unregisterMediaButtonEventReceiver(mediaButtonComponentName);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    @Subscribe
    public void onEventMainThread(MediaButtonReceiver.ClickEvent evt) {
        if (evt != null) {
            // Each event replaces any message still pending, so only the last event of a burst
            // runs. For presses at 0, 200 and 400 ms the receiver posts ONE, DOUBLE and THREE; the
            // first two are removed before their delay ends, and only THREE runs, at 900 ms,
            // calling pre.
            mHandler.removeMessages(1);
            Message msg = mHandler.obtainMessage(1);
            // Codes 1 to 3 are click counts, 4 and 5 are next and previous, 6 and 7 are play and
            // pause; an unmatched event leaves arg1 at 0, which handleMessage ignores.
            switch (evt) {
                case ONE:
                    msg.arg1 = 1;
                    break;
                case DOUBLE:
                    msg.arg1 = 2;
                    break;
                case THREE:
                    msg.arg1 = 3;
                    break;
                case PLAY:
                    msg.arg1 = 6;
                    break;
                case PAUSE:
                    msg.arg1 = 7;
                    break;
                case NEXT:
                    msg.arg1 = 4;
                    break;
                case PRE:
                    msg.arg1 = 5;
                    break;
                default:
                    break;
            }
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback == null || msg == null) {
            return;
        }

        switch (msg.what) {
            case 1:
                // A single click toggles, a double click skips forward and a triple click goes
                // back; the dedicated next and previous keys call the same methods.
                switch (msg.arg1) {
                    case 1:
                        AppLog.d(TAG, "one click");
                        callback.togglePlayPause();
                        break;
                    case 2:
                        AppLog.d(TAG, "double click");
                        callback.next();
                        break;
                    case 3:
                        AppLog.d(TAG, "three click");
                        callback.pre();
                        break;
                    case 4:
                        callback.next();
                        break;
                    case 5:
                        callback.pre();
                        break;
                    case 6:
                        // The play key starts only what is not playing, and the pause key below
                        // pauses only what is playing.
                        if (!callback.isPlaying()) {
                            callback.togglePlayPause();
                        }
                        break;
                    case 7:
                        if (callback.isPlaying()) {
                            callback.togglePlayPause();
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

}
