package com.norveza.tts;

import android.os.RemoteException;
import android.text.TextUtils;

import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.aidl.IVoiceDataProvider;
import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener;
import com.bravadex.android.audio.aidl.VoiceCallbackListener;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.norveza.ListenBookActivity;
import com.norveza.ListenBookController;
import com.norveza.account2.AccountUtil;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.bean.ListenBookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.listen.ListenBookInfoBuilder;
import com.norveza.reader.ReadBookInfoCreator;
import com.norveza.reader.speech.SpeechSettings;
import com.norveza.reader.speech.TtsReaderDataProvider;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.BookOpener;

/**
 * 听书页 ("listenbook" 路由): 按 listenBookData 打开书, 交给 TtsVoiceService 朗读,
 * 播放器的按钮经 VoiceServiceManager 控制朗读.
 */
public class TtsListenBookActivity extends ListenBookActivity {

    private ReadBookInfo mBookInfo;
    private ListenBookInfo mListenBookInfo;

    @Override
    protected void initData() {
        if (listenBookData == null || TextUtils.isEmpty(listenBookData.optString("bookId"))) {
            finish();
            return;
        }
        BookMarkInfo info = new BookMarkInfo();
        info.setUserId(AccountUtil.getCurrentUserId());
        info.setBookId(listenBookData.optString("bookId"));
        info.setBookName(listenBookData.optString("bookName"));
        info.setChapterId(listenBookData.optString("cId"));
        info.setFormat(listenBookData.optString("formats"));
        info.setBookType(9);
        info.setBookClass(listenBookData.optString("topClass"));
        info.setBookCoverImgUrl(listenBookData.optString("imageUrl"));
        info.setOffsetType(String.valueOf(listenBookData.optInt("offsetType")));
        info.setBookReadByte(listenBookData.optInt("offset"));
        info.setPercent(listenBookData.optString("percent"));
        mBookInfo = ReadBookInfoCreator.create(info, null, false);
        // 服务已在读这本书 (bindVoiceService 不再绑定): 页面跟着服务里阅读器的书, 目录、当前章和播放状态随之
        IVoiceDataProvider reading = VoiceServiceManager.getInstance().getVoiceData();
        boolean held = reading instanceof TtsReaderDataProvider
                && VoiceServiceManager.getInstance().isSameService(mBookInfo.getBookId(), TtsVoiceService.class);
        if (held) {
            mBookInfo = ((TtsReaderDataProvider) reading).getBookInfo();
        }

        ListenBookInfo listenBookInfo = mListenBookInfo = ListenBookInfoBuilder.buildListenBookInfo(mBookInfo, 0,
                VoiceServiceManager.getInstance().getSpeakerList(), SpeechSettings.getVoiceSpeech());
        listenBookInfo.setSpeedList(SpeechSettings.SPEED_OPTIONS);
        listenBookInfo.setCurrentSpeed(SpeechSettings.getVoiceSpeed());
        playerView.setPlayerActionListener(mPlayerListener);
        playerView.setListenBookInfo(listenBookInfo);
        playerView.showLoading();
        if (held) {
            playerView.setPlayState(VoiceServiceManager.getInstance().isVoicePlaying() ? 0 : 1);
        }

        VoiceServiceManager.getInstance().addListener(mVoiceListener, mBookInfo.getBookId());
        TtsReaderDataProvider dataProvider = new TtsReaderDataProvider(mBookInfo,
                getResources().getDisplayMetrics().widthPixels, getContentHeight());
        VoiceServiceManager.getInstance().bindVoiceService(AppContextHolder.getApplication(),
                mBookInfo.getBookId(), TtsVoiceService.class, dataProvider);
    }

    @Override
    protected void onDestroy() {
        playerView.onDestroy();
        if (mBookInfo != null) {
            VoiceServiceManager.getInstance().removeListener(mVoiceListener, mBookInfo.getBookId());
        }
        super.onDestroy();
    }

    /**
     * 朗读状态同步到播放器: 0 播放中, 1 暂停
     */
    private final VoiceCallbackListener mVoiceListener = new EmptyVoicePlaybackListener() {
        @Override
        public void onVoicePlayStart(String bookId) throws RemoteException {
            // 发音人是服务里引擎的声音: 页面打开时服务还没连上, 读起来时才有
            mListenBookInfo.setSpeakerInfoList(VoiceServiceManager.getInstance().getSpeakerList());
            setPlayState(0);
        }

        @Override
        public void onVoicePlayPause() throws RemoteException {
            setPlayState(1);
        }

        @Override
        public void onVoicePlayResume() throws RemoteException {
            setPlayState(0);
        }

        @Override
        public void onVoicePlayClose(String bookId) throws RemoteException {
            setPlayState(1);
        }

        @Override
        public void onChapterChanged(final int chapterIndex, String chapterId, final String chapterName,
                                     boolean payStatus) throws RemoteException {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerView.setMiddleTitle(chapterName);
                    playerView.refreshChapterButtons();
                }
            });
        }

        // 阅读器取到目录: 播放器显示章数, 上一章/下一章可用与否随之变
        @Override
        public void onCatalogChanged(boolean status) throws RemoteException {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBookInfo.getCatalogInfoList() != null) {
                        mListenBookInfo.setTotalChapter(ListenBookInfoBuilder.fillChapterList(mListenBookInfo, mBookInfo));
                    }
                    playerView.updateCatalogText();
                    playerView.refreshChapterButtons();
                }
            });
        }

        @Override
        public void onTimeRun(int chapterTime, int minute) throws RemoteException {
            playerView.onTimeRun(chapterTime, minute);
        }
    };

    private void setPlayState(final int state) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerView.setPlayState(state);
            }
        });
    }

    private final ListenBookController mPlayerListener = new ListenBookController() {
        @Override
        public boolean isLastChapter() {
            return VoiceServiceManager.getInstance().isLastChapter();
        }

        @Override
        public boolean isFirstChapter() {
            return VoiceServiceManager.getInstance().isFirstChapter();
        }

        @Override
        public void onClickBack() {
            finish();
        }

        @Override
        public void onPreChapter() {
            VoiceServiceManager.getInstance().playPre();
        }

        @Override
        public void onNextChapter() {
            VoiceServiceManager.getInstance().playNext();
        }

        @Override
        public int getCurrentChapterIndex() {
            return VoiceServiceManager.getInstance().getCurrentCatalogIndex();
        }

        @Override
        public void jumpSpecificChapter(int index) {
            VoiceServiceManager.getInstance().jumpSpecificCatalog(index);
        }

        @Override
        public void switchPlayState() {
            VoiceServiceManager.getInstance().switchPlayState();
        }

        @Override
        public void onStartTrack() {
        }

        @Override
        public void addBookMarkInfo() {
            VoiceServiceManager.getInstance().addBookMarkInfo();
        }

        @Override
        public void onStopTrack() {
        }

        /**
         * 回到原文: 关掉朗读, 从朗读到的位置打开阅读页
         */
        @Override
        public void gotoReaderPage(ListenBookInfo listenBookInfo) {
            VoiceServiceManager.getInstance().closeVoice(false);
            BookOpener.openBookFromJson(TtsListenBookActivity.this, listenBookData.toString());
            finish();
        }

        @Override
        public void changeAudioSpeaker(String type) {
            VoiceServiceManager.getInstance().changeAudioSpeaker(type);
        }

        @Override
        public void changeAudioSpeed(float speed) {
            SpeechSettings.setVoiceSpeed(speed);
            VoiceServiceManager.getInstance().changeAudioSpeed(speed);
        }

        @Override
        public void trackProgress(int time) {
        }

        @Override
        public void startCountDownTime(int mode, int from) {
            VoiceServiceManager.getInstance().startCountDownTime(mode, from);
        }

        @Override
        public void stopCountDownTime(int stopCause, boolean showListener) {
            VoiceServiceManager.getInstance().stopCountDownTime(stopCause, showListener);
        }

        @Override
        public void startDownloadSpeaker(SpeakerInfo speakerInfo, OnSpeakerDownloadListener listener) {
            VoiceServiceManager.getInstance().startDownloadSpeaker(speakerInfo, listener);
        }
    };
}
