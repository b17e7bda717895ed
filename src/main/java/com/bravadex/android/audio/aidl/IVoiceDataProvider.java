package com.bravadex.android.audio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bravadex.android.audio.bean.Sentence;

import java.util.List;

/**
 * 播放内容提供者的 binder 接口 (aidl 生成代码的形式). 服务与客户端在同一进程: asInterface 交回本地对象.
 */
public interface IVoiceDataProvider extends IInterface {

    void init() throws RemoteException;

    void registerCallback(VoiceDataProviderListener cb) throws RemoteException;

    List<Sentence> getSentenceList() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isReadyToPlay() throws RemoteException;

    void destroy() throws RemoteException;

    String getChapterContent() throws RemoteException;

    float getSpeed() throws RemoteException;

    boolean isChapterLoadError() throws RemoteException;

    boolean isLastChapter() throws RemoteException;

    boolean isFirstChapter() throws RemoteException;

    boolean isLoadingChapterContent() throws RemoteException;

    void jumpSpecificChapter(int chapterIndex) throws RemoteException;

    void jumpSpecificCatalog(int chapterIndex) throws RemoteException;

    int getCurrentChapterIndex() throws RemoteException;

    int getCurrentCatalogIndex() throws RemoteException;

    void setTtsVoice(String voiceType) throws RemoteException;

    void setSpeed(float rate) throws RemoteException;

    String getBookId() throws RemoteException;

    String getBookName() throws RemoteException;

    String getCoverUrl() throws RemoteException;

    String getAuthor() throws RemoteException;

    String getChapterTitle() throws RemoteException;

    void reloadChapter() throws RemoteException;

    String getChapterName(int chapterIndex) throws RemoteException;

    void addBookMarkInfo() throws RemoteException;

    boolean setAutoNext(boolean isUserPaused) throws RemoteException;

    boolean setAutoPlayEnabled(boolean isUserPaused) throws RemoteException;

    void pause() throws RemoteException;

    void seekToPosition(int chapterIndex, int pageIndex) throws RemoteException;

    void resume() throws RemoteException;

    void play() throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements IVoiceDataProvider {

        private static final String DESCRIPTOR = "com.bravadex.android.audio.aidl.IVoiceDataProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoiceDataProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IVoiceDataProvider) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
