package com.bravadex.android.audio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.audio.bean.VoiceNotificationBean;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.bean.VoiceParamsBean;
import com.bravadex.android.audio.bean.VoiceProgressBean;

import java.util.List;

/**
 * 音频播放服务的 binder 接口 (aidl 生成代码的形式). 服务与客户端在同一进程: asInterface 交回本地对象.
 */
public interface IVoiceListener extends IInterface {

    void play(VoicePageContentData voicePageContentData, int statusCode, int offset, boolean samePage) throws RemoteException;

    void next() throws RemoteException;

    void pre() throws RemoteException;

    void pause() throws RemoteException;

    void close(boolean strongClose) throws RemoteException;

    void setNotificationBean(VoiceNotificationBean bean) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isCacheLoading() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isSpeaking() throws RemoteException;

    void setVoiceCallbackListener(VoiceCallbackListener callbackLister) throws RemoteException;

    VoiceProgressBean getProgress(String url) throws RemoteException;

    void bindPlayer(IVoiceDataProvider dataProvider, VoiceCallbackListener callbackListener) throws RemoteException;

    void setVoiceParams(VoiceParamsBean voiceParamsBean) throws RemoteException;

    void startCountDownRunnable(int second, int type) throws RemoteException;

    void stopTimeRunnable(int second, boolean forceClose) throws RemoteException;

    boolean isTimeRunning() throws RemoteException;

    boolean isAutoPlayNextChapter() throws RemoteException;

    VoicePageContentData getPageContent() throws RemoteException;

    boolean isCacheExist(String cloudUrl) throws RemoteException;

    boolean isMobileConfirm() throws RemoteException;

    void addBookMarkInfo() throws RemoteException;

    String getChapterTitle(int offset) throws RemoteException;

    void changeSpeed(float speed) throws RemoteException;

    void setChapterId(String id) throws RemoteException;

    void changeAudioSpeaker(String speakerId) throws RemoteException;

    int getCurrentCatalogIndex() throws RemoteException;

    void setBookId(String bookId) throws RemoteException;

    void switchPlayState() throws RemoteException;

    void startDownloadSpeaker(SpeakerInfo info, OnSpeakerDownloadListener listener) throws RemoteException;

    void setProgress(int progress, int indexPercent) throws RemoteException;

    void setVoiceId(String id) throws RemoteException;

    void stopPlayer() throws RemoteException;

    void releaseResources() throws RemoteException;

    void stopSpeaking() throws RemoteException;

    VoiceParamsBean getVoiceParams() throws RemoteException;

    void resetPlayer() throws RemoteException;

    IVoiceDataProvider getPlayer() throws RemoteException;

    int getCurrentChapterIndex() throws RemoteException;

    List<SpeakerInfo> getSpeakerList() throws RemoteException;

    int getSpeakerIndex() throws RemoteException;

    void clearBookmark() throws RemoteException;

    Sentence getCurrentSentence() throws RemoteException;

    void jumpSpecificChapter(int index) throws RemoteException;

    void jumpSpecificCatalog(int index) throws RemoteException;

    boolean isFirstChapter() throws RemoteException;

    boolean isLastChapter() throws RemoteException;

    boolean isLoadingChapterContent() throws RemoteException;

    abstract class VoiceListenerStub extends Binder implements IVoiceListener {

        private static final String DESCRIPTOR = "com.bravadex.android.audio.aidl.IVoiceListener";

        public VoiceListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IVoiceListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
