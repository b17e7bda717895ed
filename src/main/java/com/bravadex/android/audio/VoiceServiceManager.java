/*
 * Keeps one app-wide connection to a voice playback Service bound for a single book, sends
 * playback commands to it over the IVoiceListener binder interface, and passes the service's
 * callbacks on to registered listeners. bindVoiceService closes any earlier session, stores the
 * caller's IVoiceDataProvider in TempStore, records the book id and service class, then binds.
 * onServiceConnected reads the provider back, registers voiceListener and hands the provider to
 * the service. The recorded book id is shared state: it turns a repeat bind for the same book into
 * a no-op and decides which listeners receive each callback. Every command method does nothing, or
 * returns false, 0 or null, until the connection arrives and again after unbinding.
 */
package com.bravadex.android.audio;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.aidl.IVoiceDataProvider;
import com.bravadex.android.audio.aidl.IVoiceListener;
import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener;
import com.bravadex.android.audio.aidl.VoiceCallbackListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.bean.VoiceProgressBean;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.controller.api.ui.ShareUiHandler;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于张罗听书服务
 */
public class VoiceServiceManager {

    /**
     * Copy-on-write, so each callback loop in voiceListener walks a snapshot. A listener that adds
     * or removes listeners while being notified does not cause a ConcurrentModificationException,
     * and the change takes effect from the next callback.
     */
    private final List<VoiceCallbackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Book id each listener was registered with, read on every callback by isBookMatch. Entries
     * are written and removed together with the listeners list, so a listed listener always has an
     * entry, though that id may be null.
     */
    private final Map<VoiceCallbackListener, String> listenerBookIds = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set as soon as bindService is called, before onServiceConnected, and cleared only by
     * unbindVoiceService. It guards unbindService so each bind is unbound at most once.
     */
    private boolean isBindService = false;
    /**
     * Book the current binding belongs to, or "" when nothing is bound. isSameService compares it
     * to skip rebinding, and isBookMatch compares it to filter callbacks.
     */
    private String mBookId = "";
    private Class<? extends Service> serviceClass = null;
    /**
     * Binder proxy of the bound service. It is null before onServiceConnected and after
     * unbindVoiceService, and each forwarding method checks it first.
     */
    private IVoiceListener voiceService;

    private VoiceServiceManager() {
    }

    /**
     * The holder class is initialized on the first call, and JVM class initialization makes
     * creating the single instance thread-safe without locking.
     */
    public static VoiceServiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Both checks must pass: book ids compare null-safely with TextUtils.equals, and the class
     * compares by identity. Example: when bound to ("b1", A), the pair ("b1", A) gives true, while
     * ("b1", B) or ("b2", A) gives false.
     */
    public boolean isSameService(String bookId, Class<? extends Service> serviceClass) {
        return TextUtils.equals(bookId, mBookId) && this.serviceClass == serviceClass;
    }

    /**
     * 绑定服务
     */
    public void bindVoiceService(Context context, String bookId, Class<? extends Service> serviceClass, IVoiceDataProvider player) {
        // A repeat request for the same book and service class returns here, so the session
        // already playing is left untouched.
        if (context == null || serviceClass == null || isSameService(bookId, serviceClass)) {
            return;
        }
        // The message is shown through the ShareUiHandler that ServiceManager looks up, before the
        // old session is closed.
        ServiceManager.getService(ShareUiHandler.class).showMessage(context, "");
        // Must run before saveServiceInfo: closeVoice ends in unbindVoiceService, which calls
        // clearServiceInfo, so recording the new book first would get it wiped. On a first bind
        // nothing is connected, so the close on the null proxy is skipped.
        closeVoice(false);
        // The application context is used for both bind and unbind, because unbindService needs
        // the context the binding was made with. The binding therefore does not depend on the
        // lifetime of the calling screen.
        context = context.getApplicationContext();
        Intent intent = new Intent(context, serviceClass);
        // The provider object reaches onServiceConnected through TempStore under this key. Any
        // value left there by an earlier bind is overwritten.
        TempStore.put("dataHolderVoiceData", player);
        // Recorded before binding so that callbacks arriving once the connection is up are
        // filtered against the new book.
        saveServiceInfo(bookId, serviceClass);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Marked bound right away, so unbindVoiceService works even while the connection is still
        // pending.
        isBindService = true;
    }

    private void saveServiceInfo(String bookId, Class<? extends Service> serviceClass) {
        this.mBookId = bookId;
        this.serviceClass = serviceClass;
    }

    /**
     * After clearing, isSameService is false for every request, so the next bindVoiceService
     * always rebinds. isBookMatch then passes only listeners registered with "bookAll" or with "".
     * Example: a listener registered with "b1" stops receiving callbacks.
     */
    public void clearServiceInfo() {
        mBookId = "";
        serviceClass = null;
    }

    public Class<?> getServiceClass() {
        return this.serviceClass;
    }

    /**
     * 解绑服务
     */
    public void unbindVoiceService(Context context) {
        // Does nothing without a context or when no bind is outstanding, so repeated calls, such
        // as closeVoice on an idle manager, change nothing.
        if (context != null && isBindService) {
            Context application = context.getApplicationContext();
            application.unbindService(mServiceConnection);
            // Explicit unbinding does not trigger onServiceDisconnected, so the proxy and the
            // state are reset here. From then on every forwarding method is a no-op.
            voiceService = null;
            isBindService = false;
            clearServiceInfo();
        }
    }

    /**
     * A listener already present is ignored and keeps its first book id. Example: addListener(l,
     * "b1") followed by addListener(l, "b2") leaves l receiving "b1" events only.
     */
    public void addListener(VoiceCallbackListener listener, String bookId) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenerBookIds.put(listener, bookId);
        }
    }

    /**
     * Removes the listener from both the list and the id map. A listener that was never added
     * changes nothing.
     */
    public void removeListener(VoiceCallbackListener listener, String bookId) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
        listenerBookIds.remove(listener);
    }

    /**
     * Passes for the current book or for the "bookAll" wildcard. Example: with mBookId "b1",
     * listener ids "b1" and "bookAll" match, but "b2" does not.
     */
    private boolean isBookMatch(String bookId) {
        return TextUtils.equals(bookId, mBookId) || TextUtils.equals(bookId, "bookAll");
    }

    public void switchPlayState() {
        // Like every forwarding method below, this is skipped when no service is connected. A
        // RemoteException is printed and swallowed, so the caller gets no sign that the command
        // was lost.
        if (voiceService != null) {
            try {
                voiceService.switchPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playNext() {
        if (voiceService != null) {
            try {
                voiceService.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playPre() {
        if (voiceService != null) {
            try {
                voiceService.pre();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLastChapter() {
        if (voiceService != null) {
            try {
                return voiceService.isLastChapter();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached when not connected or when the remote call failed; both cases read as "not the
        // last chapter".
        return false;
    }

    public boolean isFirstChapter() {
        if (voiceService != null) {
            try {
                return voiceService.isFirstChapter();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Same fallback: with no connection or a failed call the answer is false.
        return false;
    }

    public void changeAudioSpeed(float speed) {
        if (voiceService != null) {
            try {
                voiceService.changeSpeed(speed);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeAudioSpeaker(String speakerName) {
        if (voiceService != null) {
            try {
                voiceService.changeAudioSpeaker(speakerName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * currentSecond and remainTime are passed to the service unchanged; no countdown runs here.
     */
    public void startCountDownTime(int currentSecond, int remainTime) {
        if (voiceService != null) {
            try {
                voiceService.startCountDownRunnable(currentSecond, remainTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopCountDownTime(int currentSecond, boolean shouldSendTimeRunnable) {
        if (voiceService != null) {
            try {
                voiceService.stopTimeRunnable(currentSecond, shouldSendTimeRunnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void jumpSpecificCatalog(int catalogIndex) {
        if (voiceService != null) {
            try {
                voiceService.jumpSpecificCatalog(catalogIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int getCurrentCatalogIndex() {
        if (voiceService != null) {
            try {
                return voiceService.getCurrentCatalogIndex();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 0 is also returned when not connected or after a failure, and the caller cannot tell
        // that apart from the first catalog entry.
        return 0;
    }

    public void closeVoice(boolean isServiceStop) {
        // Asks the service to close, passing isServiceStop through, before unbinding. If no
        // service is connected the close is skipped, but unbinding still runs.
        if (voiceService != null) {
            try {
                voiceService.close(isServiceStop);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Uses the application from AppContextHolder because this method takes no context.
        unbindVoiceService(AppContextHolder.getApplication());
    }

    public void refreshVoiceState() {
        if (voiceService != null) {
            try {
                voiceService.resetPlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public IVoiceDataProvider getVoiceData() {
        if (voiceService != null) {
            try {
                return voiceService.getPlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // null means no service or a failed call, so callers must check it before use.
        return null;
    }

    public boolean isVoicePlaying() {
        if (voiceService != null) {
            try {
                return voiceService.isPlaying();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void addBookMarkInfo() {
        if (voiceService != null) {
            try {
                voiceService.addBookMarkInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The download listener goes to the service directly, so download events never pass through
     * voiceListener or its book filter.
     */
    public void startDownloadSpeaker(SpeakerInfo speakerInfo, OnSpeakerDownloadListener listener) {
        if (voiceService != null) {
            try {
                voiceService.startDownloadSpeaker(speakerInfo, listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public List<SpeakerInfo> getSpeakerList() {
        if (voiceService != null) {
            try {
                return voiceService.getSpeakerList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns null, not an empty list, when not connected or on failure.
        return null;
    }

    public int getCurrentSpeakerIndex() {
        if (voiceService != null) {
            try {
                return voiceService.getSpeakerIndex();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The default index 0 is the same as the first speaker's index.
        return 0;
    }

    // 更新进度
    public void updateProgress(int progress, int duration) {
        // Passes the playback position and total length to the service unchanged.
        if (voiceService != null) {
            try {
                voiceService.setProgress(progress, duration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This forwards to pause on the service and sends no other call.
     */
    public void pauseVoice() {
        if (voiceService != null) {
            try {
                voiceService.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public Sentence getCurrentSentence() {
        if (voiceService != null) {
            try {
                return voiceService.getCurrentSentence();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setVoiceSource(String source) {
        if (voiceService != null) {
            // Only forwards to the service's setBookId. mBookId is not changed, so callback
            // filtering still uses the book given to bindVoiceService.
            try {
                voiceService.setBookId(source);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVoiceTarget(String target) {
        if (voiceService != null) {
            try {
                voiceService.setChapterId(target);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void stopVoice() {
        if (voiceService != null) {
            try {
                voiceService.stopPlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void startVoice() {
        if (voiceService != null) {
            try {
                voiceService.releaseResources();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //服务连接
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Called when the service's process stops or crashes, not after unbindService. Only the
        // book id and class are cleared, so the next bindVoiceService for any book goes ahead, and
        // its closeVoice step unbinds this connection because isBindService is still set.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.debug("VoiceServiceManager", "建立服务断开....");
            clearServiceInfo();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns a proxy for a remote binder, or the service's own object when it
            // runs in this process.
            voiceService = IVoiceListener.VoiceListenerStub.asInterface(service);
            if (voiceService != null) {
                AppLog.debug("VoiceServiceManager", "建立服务成功....");
                try {
                    // The callback is registered before the player is bound, so events the service
                    // sends while binding already reach voiceListener.
                    voiceService.setVoiceCallbackListener(voiceListener);
                    Object obj = TempStore.get("dataHolderVoiceData");
                    // Anything else in the slot, including nothing, clears the recorded book so
                    // that a retry for the same book is not skipped by isSameService.
                    if (obj instanceof IVoiceDataProvider) {
                        voiceService.bindPlayer((IVoiceDataProvider) obj, voiceListener);
                    } else {
                        clearServiceInfo();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A failure during setup also clears the recorded book for the same reason.
                    // The binding itself stays in place until unbindVoiceService.
                    clearServiceInfo();
                }
            }
        }
    };

    /**
     * 听书监听处理
     */
    private final VoiceCallbackListener voiceListener = new EmptyVoicePlaybackListener() {


        // Every callback below follows one pattern: walk a snapshot of listeners and forward to
        // those whose registered book passes isBookMatch, so events for other books are dropped. A
        // RemoteException thrown by one listener propagates out, and the remaining listeners miss
        // that event.
        @Override
        public void onVoicePlayCurrentPage(VoicePageContentData data) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoicePlayCurrentPage(data);
                }
            }
        }

        @Override
        public void drawSelectedVoiceArea(VoiceProgressBean data) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.drawSelectedVoiceArea(data);
                }
            }
        }

        @Override
        public void loadNextPage() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.loadNextPage();
                }
            }
        }

        @Override
        public void loadNextChapter() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.loadNextChapter();
                }
            }
        }

        @Override
        public void loadPrvChapter() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.loadPrvChapter();
                }
            }
        }

        @Override
        public void closeVoiceMode() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.closeVoiceMode();
                }
            }
        }

        @Override
        public void onVoicePlayNextChapter() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoicePlayNextChapter();
                }
            }
        }

        @Override
        public void onVoicePlayPreChapter() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoicePlayPreChapter();
                }
            }
        }

        // errorCode and errorMessage are forwarded as received; nothing here interprets them.
        @Override
        public void onVoiceSpeechError(int errorCode, String errorMessage) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoiceSpeechError(errorCode, errorMessage);
                }
            }
        }

        @Override
        public void onVoiceUnHandleError() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoiceUnHandleError();
                }
            }
        }

        @Override
        public void dismissVoiceCloseDialog() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.dismissVoiceCloseDialog();
                }
            }
        }

        @Override
        public void onVoiceRefreshPlayButtonState() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoiceRefreshPlayButtonState();
                }
            }
        }

        @Override
        public void initVoiceProgressInfo(VoiceProgressBean bean, boolean state) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.initVoiceProgressInfo(bean, state);
                }
            }
        }

        @Override
        public void onTimeRun(int remainTime, int percent) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onTimeRun(remainTime, percent);
                }
            }
        }

        @Override
        public void onAudioStart(boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onAudioStart(justLoad);
                }
            }
        }

        @Override
        public void onAudioStop(boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onAudioStop(justLoad);
                }
            }
        }

        @Override
        public void onServiceStop(boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onServiceStop(justLoad);
                }
            }
        }

        @Override
        public void openReadActivity() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.openReadActivity();
                }
            }
        }

        @Override
        public void showNetWorkConfirmDialog() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.showNetWorkConfirmDialog();
                }
            }
        }

        @Override
        public void onUrlNotArrived() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onUrlNotArrived();
                }
            }
        }

        @Override
        public void onLocalFilePlayError() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onLocalFilePlayError();
                }
            }
        }

        @Override
        public void onSeekLoadingStart() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onSeekLoadingStart();
                }
            }
        }

        @Override
        public void onSeekLoadingComplete() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onSeekLoadingComplete();
                }
            }
        }

        @Override
        public void onMinuteClock() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onMinuteClock();
                }
            }
        }

        @Override
        public void onInitFinished(long duration) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onInitFinished(duration);
                }
            }
        }

        @Override
        public void onPlayEnd(long position) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onPlayEnd(position);
                }
            }
        }

        // The bookId argument is forwarded as it came from the service. Matching uses the recorded
        // mBookId, not this argument.
        @Override
        public void onVoicePlayStart(String bookId) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoicePlayStart(bookId);
                }
            }
        }

        @Override
        public void onVoicePlayPause() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoicePlayPause();
                }
            }
        }

        @Override
        public void jumpSpecificCatalog(int index) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.jumpSpecificCatalog(index);
                }
            }
        }

        @Override
        public void onVoicePlayResume() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoicePlayResume();
                }
            }
        }

        // Answered here with false; no listener is asked.
        @Override
        public boolean isChapterLoadError() throws RemoteException {
            return false;
        }

        @Override
        public void onVoicePlayClose(String bookId) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoicePlayClose(bookId);
                }
            }
        }

        @Override
        public void onSampleComplete() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onSampleComplete();
                }
            }
        }

        @Override
        public void onPlaySentence(Sentence sentence) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onPlaySentence(sentence);
                }
            }
        }

        @Override
        public void onTurnNextPage(boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onTurnNextPage(justLoad);
                }
            }
        }

        @Override
        public void onTurnNextChapter(boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onTurnNextChapter(justLoad);
                }
            }
        }

        @Override
        public void onTurnPrevChapter(boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onTurnPrevChapter(justLoad);
                }
            }
        }

        // As elsewhere, matching uses the recorded mBookId, and the bookId sent with the event is
        // only forwarded.
        @Override
        public void onChapterChanged(int catalogIndex, String bookId, String chapterId, boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onChapterChanged(catalogIndex, bookId, chapterId, justLoad);
                }
            }
        }

        @Override
        public void onCatalogChanged(boolean justLoad) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onCatalogChanged(justLoad);
                }
            }
        }

        @Override
        public void onVoiceChapterLoadError() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoiceChapterLoadError();
                }
            }
        }

        @Override
        public void clearPlaySentence() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.clearPlaySentence();
                }
            }
        }

        @Override
        public void onPlayPayChapter() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onPlayPayChapter();
                }
            }
        }

        @Override
        public void onPlayNetErrorChapter() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onPlayNetErrorChapter();
                }
            }
        }

        @Override
        public void onPlayLoadingChapter() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onPlayLoadingChapter();
                }
            }
        }

        @Override
        public void onJumpSpecificChapter(int index) throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onJumpSpecificChapter(index);
                }
            }
        }

        // Same filtering as every callback, so a cancel for the bound book reaches that book's
        // listeners and the "bookAll" ones.
        @Override
        public void onVoiceCancel() throws RemoteException {
            for (VoiceCallbackListener listener : listeners) {
                if (isBookMatch(listenerBookIds.get(listener))) {
                    listener.onVoiceCancel();
                }
            }
        }
    };

    /**
     * Its static field is created only when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final VoiceServiceManager INSTANCE = new VoiceServiceManager();
    }
}
