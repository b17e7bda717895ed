package com.bravadex.android.audio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.bean.VoiceProgressBean;

/**
 * 播放服务回调客户端的 binder 接口 (aidl 生成代码的形式). 服务与客户端在同一进程: asInterface 交回本地对象.
 */
public interface VoiceCallbackListener extends IInterface {

    void onTimeRun(int priState, int min) throws RemoteException;

    void openReadActivity() throws RemoteException;

    void onUrlNotArrived() throws RemoteException;

    void onInitFinished(long durition) throws RemoteException;

    void onAudioStart(boolean userStart) throws RemoteException;

    void onAudioStop(boolean userStart) throws RemoteException;

    void onServiceStop(boolean userStop) throws RemoteException;

    void onVoiceChapterLoadError() throws RemoteException;

    void onSeekLoadingStart() throws RemoteException;

    void onSeekLoadingComplete() throws RemoteException;

    void onPlayNetErrorChapter() throws RemoteException;

    void onPlayLoadingChapter() throws RemoteException;

    void onPlayPayChapter() throws RemoteException;

    void loadPrvChapter() throws RemoteException;

    void loadNextChapter() throws RemoteException;

    void onJumpSpecificChapter(int chapterIndex) throws RemoteException;

    void onTurnPrevChapter(boolean isUser) throws RemoteException;

    void onTurnNextChapter(boolean isUser) throws RemoteException;

    void onVoicePlayStart(String catalogId) throws RemoteException;

    void onVoicePlayPause() throws RemoteException;

    void onVoicePlayResume() throws RemoteException;

    void onVoicePlayClose(String from) throws RemoteException;

    void onVoiceRefreshPlayButtonState() throws RemoteException;

    void closeVoiceMode() throws RemoteException;

    void jumpSpecificCatalog(int first) throws RemoteException;

    void onPlaySentence(Sentence sentence) throws RemoteException;

    void loadNextPage() throws RemoteException;

    void onVoicePlayNextChapter() throws RemoteException;

    void onVoicePlayPreChapter() throws RemoteException;

    void dismissVoiceCloseDialog() throws RemoteException;

    boolean isChapterLoadError() throws RemoteException;

    void onSampleComplete() throws RemoteException;

    void onVoiceCancel() throws RemoteException;

    void onLocalFilePlayError() throws RemoteException;

    void onChapterChanged(int chapterIndex, String chapterId, String chapterTitle, boolean payStatus) throws RemoteException;

    void onCatalogChanged(boolean status) throws RemoteException;

    void clearPlaySentence() throws RemoteException;

    void initVoiceProgressInfo(VoiceProgressBean currentCatalogOffsetBean, boolean isOfflinePlay) throws RemoteException;

    void onVoicePlayCurrentPage(VoicePageContentData voicePageContentData) throws RemoteException;

    void drawSelectedVoiceArea(VoiceProgressBean currentPageOffsetBean) throws RemoteException;

    void onPlayEnd(long currentOffset) throws RemoteException;

    void onVoiceUnHandleError() throws RemoteException;

    void onMinuteClock() throws RemoteException;

    void onVoiceSpeechError(int result, String tag) throws RemoteException;

    void onTurnNextPage(boolean isAuto) throws RemoteException;

    void showNetWorkConfirmDialog() throws RemoteException;

    abstract class Stub extends Binder implements VoiceCallbackListener {

        private static final String DESCRIPTOR = "com.bravadex.android.audio.aidl.VoiceCallbackListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VoiceCallbackListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (VoiceCallbackListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
