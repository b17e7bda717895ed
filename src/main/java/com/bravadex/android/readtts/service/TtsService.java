/*
 * Bound service that hosts a single TtsPlayer and exposes it to clients through the TtsServiceStub
 * binder. A client calls createPlayer with a player class name and parameters, which the factory
 * turns into an initialised player. Later speak, pause, resume, stop, speaker, speed and style
 * calls are forwarded to that player; while no player exists they do nothing or return a default.
 * Player events travel the other way, from playerListener to the one TtsServiceCallback registered
 * with setCallback, and are dropped when none is registered. The service can also enter and leave
 * the foreground, and it destroys the player when it is itself destroyed.
 */
package com.bravadex.android.readtts.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravadex.android.readtts.bean.Speaker;
import com.bravadex.android.readtts.exception.TtsException;
import com.bravadex.android.readtts.service.aidl.TtsServiceCallback;
import com.bravadex.android.readtts.service.aidl.TtsServiceStub;
import com.bravadex.android.readtts.tts.TtsPlayer;
import com.bravadex.android.readtts.tts.TtsPlayerFactory;
import com.bravadex.android.readtts.tts.TtsPlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音播放服务
 */
public class TtsService extends Service {

    /**
     * Null until createPlayer succeeds; every binder method checks it before use.
     */
    private TtsPlayer ttsPlayer;

    /**
     * Only one client callback is kept. setCallback replaces it, and passing null silences event
     * delivery.
     */
    private TtsServiceCallback callback;

    private IBinder binder = new TtsServiceStub.Stub() {

        @Override
        public void createPlayer(String playerCls, String[] param) throws RemoteException {
            // The old player is destroyed and cleared before the new one is built, so if creation
            // or init fails the service is left with no player rather than the old one. Any
            // failure reaches the client as a bare RemoteException without the original message.
            try {
                if (ttsPlayer != null) {
                    ttsPlayer.destroy();
                    ttsPlayer = null;
                }
                TtsPlayer player = TtsPlayerFactory.create(playerCls, TtsService.this.getApplicationContext(),
                        playerListener, param);
                player.init();
                // Assigned only after init returns, so the field never holds a player whose init
                // has not completed.
                ttsPlayer = player;
            } catch (Exception e) {
                e.printStackTrace();
                throw new RemoteException();
            }
        }

        @Override
        public List<Speaker> getSpeakers() {
            if (ttsPlayer != null) {
                return ttsPlayer.getSpeakers();
            }
            // Returns a fresh empty list instead of null when no player exists.
            return new ArrayList<>();
        }

        @Override
        public void setSpeaker(Speaker speaker) {
            if (ttsPlayer != null) {
                ttsPlayer.setSpeaker(speaker);
            }
        }

        @Override
        public void setForeground(int id) {
            // Below Android 8.0 a bare Notification is used. On newer versions the channel is
            // created on each call, which is harmless because creating a channel with an existing
            // id does not add a second one.
            Notification notification = new Notification();
            // From Android 8.0 a foreground service's notification must name an existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("tts_service", "语音播放", NotificationManager.IMPORTANCE_LOW));
                notification = new Notification.Builder(TtsService.this, "tts_service").build();
            }
            startForeground(id, notification);
        }

        @Override
        public void clearForeground() {
            // Passing true also removes the notification posted by setForeground.
            stopForeground(true);
        }

        @Override
        public Speaker getSpeaker() {
            if (ttsPlayer != null) {
                return ttsPlayer.getSpeaker();
            }
            return null;
        }

        @Override
        public void setSpeed(float speed) {
            if (ttsPlayer != null) {
                ttsPlayer.setSpeed(speed);
            }
        }

        @Override
        public boolean setStyle(int index) {
            // index is a Style ordinal, for example 0 for the first constant. It is looked up
            // before the null check, so an index outside the enum throws even when there is no
            // player.
            TtsPlayer.Style style = TtsPlayer.Style.values()[index];
            if (ttsPlayer != null) {
                return ttsPlayer.setStyle(style);
            }
            return false;
        }

        @Override
        public boolean isPlaying() {
            if (ttsPlayer != null) {
                return ttsPlayer.isPlaying();
            }
            return false;
        }

        @Override
        public void speak(String text) {
            if (ttsPlayer != null) {
                ttsPlayer.speak(text);
            }
        }

        @Override
        public void pause() {
            if (ttsPlayer != null) {
                ttsPlayer.pause();
            }
        }

        @Override
        public void resume() {
            if (ttsPlayer != null) {
                ttsPlayer.resume();
            }
        }

        @Override
        public void stop() {
            if (ttsPlayer != null) {
                ttsPlayer.stop();
            }
        }

        @Override
        public void setCallback(TtsServiceCallback cb) {
            callback = cb;
        }
    };

    /**
     * Each callback forwards to the client when one is registered and only logs a RemoteException,
     * so a client that has died does not make the exception propagate into the player.
     */
    private TtsPlayerListener playerListener = new TtsPlayerListener() {

        @Override
        public void onStart() {
            if (callback != null) {
                try {
                    callback.onStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResume() {
            if (callback != null) {
                try {
                    callback.onResume();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPause() {
            if (callback != null) {
                try {
                    callback.onPause();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(TtsException e) {
            if (callback != null) {
                try {
                    e.printStackTrace();
                    callback.onError(e);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onException(TtsException e) {
            if (callback != null) {
                try {
                    callback.onException(e);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onComplete() {
            if (callback != null) {
                try {
                    callback.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder, so all clients share one player and one callback
        // slot.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Destroys the current player, if any; the field itself is not cleared.
        super.onDestroy();
        if (ttsPlayer != null) {
            ttsPlayer.destroy();
        }
    }
}
