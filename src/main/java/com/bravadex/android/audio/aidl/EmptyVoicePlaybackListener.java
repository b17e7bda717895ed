/*
 * Implements every callback of the voice playback listener with an empty body, so an instance can
 * be passed wherever a VoiceCallbackListener is expected without reacting to any event. A subclass
 * can override only the events it needs and inherit silence for the rest. The only method with a
 * result, isChapterLoadError, always reports false.
 */
package com.bravadex.android.audio.aidl;

import android.os.RemoteException;

import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.bean.VoiceProgressBean;

/**
 * None of the overrides reads its arguments or throws, even though each one declares
 * RemoteException.
 */
public class EmptyVoicePlaybackListener extends VoiceCallbackListener.Stub {
    @Override
    public void onTimeRun(int priState, int min) throws RemoteException {

    }

    @Override
    public void openReadActivity() throws RemoteException {

    }

    @Override
    public void onUrlNotArrived() throws RemoteException {

    }

    @Override
    public void onInitFinished(long durition) throws RemoteException {

    }

    @Override
    public void onAudioStart(boolean userStart) throws RemoteException {

    }

    @Override
    public void onAudioStop(boolean userStart) throws RemoteException {

    }

    @Override
    public void onServiceStop(boolean userStop) throws RemoteException {

    }

    @Override
    public void onVoiceChapterLoadError() throws RemoteException {

    }

    @Override
    public void onSeekLoadingStart() throws RemoteException {

    }

    @Override
    public void onSeekLoadingComplete() throws RemoteException {

    }

    @Override
    public void onPlayNetErrorChapter() throws RemoteException {

    }

    @Override
    public void onPlayLoadingChapter() throws RemoteException {

    }

    @Override
    public void onPlayPayChapter() throws RemoteException {

    }

    @Override
    public void loadPrvChapter() throws RemoteException {

    }

    @Override
    public void loadNextChapter() throws RemoteException {

    }

    @Override
    public void onJumpSpecificChapter(int chapterIndex) throws RemoteException {

    }

    @Override
    public void onTurnPrevChapter(boolean isUser) throws RemoteException {

    }

    @Override
    public void onTurnNextChapter(boolean isUser) throws RemoteException {

    }

    @Override
    public void onVoicePlayStart(String catalogId) throws RemoteException {

    }

    @Override
    public void onVoicePlayPause() throws RemoteException {

    }

    @Override
    public void onVoicePlayResume() throws RemoteException {

    }

    @Override
    public void onVoicePlayClose(String from) throws RemoteException {

    }

    @Override
    public void onVoiceRefreshPlayButtonState() throws RemoteException {

    }

    @Override
    public void closeVoiceMode() throws RemoteException {

    }

    @Override
    public void jumpSpecificCatalog(int first) throws RemoteException {

    }

    @Override
    public void onPlaySentence(Sentence sentence) throws RemoteException {

    }

    @Override
    public void loadNextPage() throws RemoteException {

    }

    @Override
    public void onVoicePlayNextChapter() throws RemoteException {

    }

    @Override
    public void onVoicePlayPreChapter() throws RemoteException {

    }

    @Override
    public void dismissVoiceCloseDialog() throws RemoteException {

    }

    @Override
    public boolean isChapterLoadError() throws RemoteException {
        // Constant false: any caller that checks this before acting on a chapter always sees no
        // load error from this listener, whatever has happened.
        return false;
    }

    @Override
    public void onSampleComplete() throws RemoteException {

    }

    @Override
    public void onVoiceCancel() throws RemoteException {

    }

    @Override
    public void onLocalFilePlayError() throws RemoteException {

    }

    @Override
    public void onChapterChanged(int chapterIndex, String chapterId, String chapterTitle, boolean payStatus) throws RemoteException {

    }

    @Override
    public void onCatalogChanged(boolean status) throws RemoteException {

    }

    @Override
    public void clearPlaySentence() throws RemoteException {

    }

    @Override
    public void initVoiceProgressInfo(VoiceProgressBean currentCatalogOffsetBean, boolean isOfflinePlay) throws RemoteException {

    }

    @Override
    public void onVoicePlayCurrentPage(VoicePageContentData voicePageContentData) throws RemoteException {

    }

    @Override
    public void drawSelectedVoiceArea(VoiceProgressBean currentPageOffsetBean) throws RemoteException {

    }

    @Override
    public void onPlayEnd(long currentOffset) throws RemoteException {

    }

    @Override
    public void onVoiceUnHandleError() throws RemoteException {

    }

    @Override
    public void onMinuteClock() throws RemoteException {

    }

    @Override
    public void onVoiceSpeechError(int result, String tag) throws RemoteException {

    }

    @Override
    public void onTurnNextPage(boolean isAuto) throws RemoteException {

    }

    @Override
    public void showNetWorkConfirmDialog() throws RemoteException {

    }
}
