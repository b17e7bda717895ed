/*
 * Holds process-wide voice state in a lazily created singleton: a voice-mode flag set by the
 * player controller, plus the id of the book being voiced with its playing and paused flags. The
 * first getInstance call constructs it and registers its listener with VoiceServiceManager under
 * the key "bookAll". Each callback asks ServiceManager for the ListenBookController service class
 * and acts only when that class matches the one VoiceServiceManager currently reports.
 * isPlayingFor and isPausedFor compare the stored book id with the caller's, so they return false
 * for any other book.
 */
package com.norveza.reader.speech;

import android.app.Service;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.audio.aidl.VoiceCallbackListener;
import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.api.listen.ListenBookController;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 统一管理朗读模式的状态
 */

public class VoiceStateManager {

    /**
     * Written by ListenPlayerController when the player shows or hides and when full screen
     * starts; this class only stores and returns it.
     */
    private boolean voiceModeEnabled;

    /**
     * Start sets both flags true, pause sets paused false, resume sets it true, close sets both
     * false, and error or cancel clear only playing.
     */
    private boolean playing = false;
    private boolean paused = false;

    /**
     * Starts empty. Start and close store the callback's book id, while pause and resume write the
     * current value back unchanged.
     */
    private String mBookId = "";

    /**
     * Registering here ties the listener to the singleton's lifetime, and nothing in this class
     * removes it.
     */
    private VoiceStateManager() {
        VoiceServiceManager.getInstance().addListener(voiceListener, "bookAll");
    }

    public void setVoiceModeEnabled(boolean enable) {
        this.voiceModeEnabled = enable;
    }

    public boolean isVoiceModeEnabled() {
        return voiceModeEnabled;
    }

    /**
     * Stores the book id, and the second argument, named paused, is stored in playing.
     */
    public void setPlayingBook(String bookId, boolean paused) {
        this.mBookId = bookId;
        this.playing = paused;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null argument matches only when the stored
     * id is also null.
     */
    public boolean isPausedFor(String bookId) {
        return TextUtils.equals(mBookId, bookId) && paused;
    }

    /**
     * Also overwrites the stored book id, so calling it for another book moves isPlayingFor to
     * that book too.
     */
    public void setPausedBook(String bookId, boolean paused) {
        this.mBookId = bookId;
        this.paused = paused;
    }

    public boolean isPlayingFor(String bookId) {
        return TextUtils.equals(mBookId, bookId) && playing;
    }

    private final VoiceCallbackListener voiceListener = new EmptyVoicePlaybackListener() {
        @Override
        public void onVoicePlayStart(final String bookId) throws RemoteException {
            // The service class is requested with argument 0 and delivered through a callback, so
            // the state changes when onServiceResolved runs.
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    // Classes are compared by reference, and a mismatch drops the event with no
                    // state change.
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        setPlayingBook(bookId, true);
                        setPausedBook(bookId, true);
                    }
                }
            });
        }

        @Override
        public void onVoicePlayPause() throws RemoteException {
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        // Keeps the stored book id and sets paused to false.
                        setPausedBook(mBookId, false);
                    }
                }
            });
        }

        @Override
        public void onVoicePlayResume() throws RemoteException {
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        setPausedBook(mBookId, true);
                    }
                }
            });
        }

        @Override
        public void onVoicePlayClose(final String bookId) throws RemoteException {
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        setPlayingBook(bookId, false);
                        setPausedBook(bookId, false);
                    }
                }
            });
        }

        // Marks voice as not playing and asks the service to close voice with false; the book id
        // and paused flag are left unchanged.
        @Override
        public void onVoiceSpeechError(int i, String error) throws RemoteException {
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        setPlaying(false);
                        VoiceServiceManager.getInstance().closeVoice(false);
                    }
                }
            });
        }

        // Handled the same way as a speech error.
        @Override
        public void onVoiceCancel() throws RemoteException {
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        setPlaying(false);
                        VoiceServiceManager.getInstance().closeVoice(false);
                    }
                }
            });
        }

        // Shows the no-network message as a toast and passes the same text to setVoiceSource.
        @Override
        public void onPlayNetErrorChapter() throws RemoteException {
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        String string = AppContextHolder.getApplication().getString(R.string.tts_content_loading_no_network);
                        ToastHelper.showShortToast(string);
                        VoiceServiceManager.getInstance().setVoiceSource(string);
                    }
                }
            });
        }

        // Passes the need-to-buy message to setVoiceTarget, with no toast.
        @Override
        public void onPlayPayChapter() throws RemoteException {
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> aClass) {
                    if (VoiceServiceManager.getInstance().getServiceClass() == aClass) {
                        VoiceServiceManager.getInstance().setVoiceTarget(AppContextHolder.getApplication().getString(R.string.tts_content_loading_need_buy));
                    }
                }
            });
        }
    };

    /**
     * Class initialization runs on the first getInstance call, so the constructor and its listener
     * registration run at that point and only once.
     */
    private static class InstanceHolder {
        private static final VoiceStateManager instance = new VoiceStateManager();
    }

    public static VoiceStateManager getInstance() {
        return VoiceStateManager.InstanceHolder.instance;
    }
}
