package com.norveza.tts;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.bravadex.android.audio.aidl.IVoiceDataProvider;
import com.bravadex.android.audio.aidl.IVoiceListener;
import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener;
import com.bravadex.android.audio.aidl.VoiceCallbackListener;
import com.bravadex.android.audio.aidl.VoiceDataProviderListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.audio.bean.VoiceNotificationBean;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.bean.VoiceParamsBean;
import com.bravadex.android.audio.bean.VoiceProgressBean;
import com.bravadex.android.audio.manager.TimerManager;
import com.bravadex.android.audio.service.BaseVoiceService;
import com.bravadex.android.audio.state.PlayerState;
import com.bravadex.android.audio.state.StateEnum;
import com.bravadex.android.readtts.bean.Speaker;
import com.bravadex.android.readtts.exception.TtsException;
import com.bravadex.android.readtts.tts.TtsPlayer;
import com.bravadex.android.readtts.tts.TtsPlayerFactory;
import com.bravadex.android.readtts.tts.TtsPlayerListener;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.reader.speech.SpeechSettings;
import com.norveza.service.down.DownloadFileState;
import com.norveza.service.down.DownloadListener2;
import com.norveza.service.down.DownloadTask;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 听书朗读服务: 从阅读器 (IVoiceDataProvider) 取当前页的句子, 由 readtts 的 TtsPlayer (系统
 * TextToSpeech) 逐句朗读并通知客户端高亮; 一页读完让阅读器翻页, 新页生成后接着读.
 * 播放、暂停、关闭经 BaseVoiceService 的状态对象, 通知栏按钮和音频焦点也走同一条路.
 * 发音人是引擎的声音, 加上离线音色包: 服务端列出, 下载到 files/tts_voices 后由 TtsPlayer 读取.
 */
public class TtsVoiceService extends BaseVoiceService {

    private static final String TAG = "TtsVoiceService";

    private Handler mHandler;
    private TtsPlayer mPlayer;
    private IVoiceDataProvider mProvider;
    private VoiceParamsBean mVoiceParams;

    private final List<Sentence> mSentences = new ArrayList<>();
    private int mIndex;
    // 翻页后等新页生成再读
    private boolean mWaitingPage;
    // "播完本章": 定时器以 remove=false 停下时, 本章读完即关闭 (同 AudioService)
    private boolean mAutoPlayNext = true;

    // 离线音色包: 服务端列出的 (及已下载的) 发音人, 下载到 mPackDir/<speakerId>.json
    private File mPackDir;
    private final List<SpeakerInfo> mPackSpeakers = new CopyOnWriteArrayList<>();
    private final Map<String, String> mPackUrls = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        timerManager = new TimerManager();
        try {
            mPlayer = TtsPlayerFactory.create(TtsPlayer.class.getName(), getApplicationContext(), mPlayerListener, null);
            mPlayer.init();
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage());
        }
        mPackDir = new File(getFilesDir(), "tts_voices");
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                loadVoicePacks();
            }
        }, true);
    }

    /**
     * 已下载的音色包 (离线也能选), 再加服务端列出的其余音色包
     */
    private void loadVoicePacks() {
        File[] packs = mPackDir.listFiles();
        for (int i = 0; packs != null && i < packs.length; i++) {
            String name = packs[i].getName();
            try {
                addPackSpeaker(name.substring(0, name.lastIndexOf('.')), TtsPlayer.readVoicePack(packs[i]).getString("speakerName"));
            } catch (IOException | JSONException e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
        HttpRequestSender.create().execute(AppConfigManager.getServerUrls("aggregate",
                "/jsan/sqliteapi/bff/api/v1/audio/tts/voices"), new RequestParams(), new StringCallback() {
            @Override
            public void onSucceed(int code, String json) {
                try {
                    JSONArray voices = new JSONObject(json).getJSONArray("data");
                    for (int i = 0; i < voices.length(); i++) {
                        JSONObject voice = voices.getJSONObject(i);
                        addPackSpeaker(voice.getString("speakerId"), voice.getString("speakerName"));
                        mPackUrls.put(voice.getString("speakerId"), voice.getString("url"));
                    }
                } catch (JSONException e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable t) {
                AppLog.error(TAG, String.valueOf(t));
            }
        });
    }

    private void addPackSpeaker(String speakerId, String speakerName) {
        for (SpeakerInfo info : mPackSpeakers) {
            if (info.getSpeakerId().equals(speakerId)) {
                return;
            }
        }
        SpeakerInfo info = new SpeakerInfo();
        info.setSpeakerId(speakerId);
        info.setSpeakerName(speakerName);
        info.setShowDownloadState(true);
        mPackSpeakers.add(info);
    }

    private File packFile(String speakerId) {
        return new File(mPackDir, speakerId + ".json");
    }

    /**
     * 下载音色包, 进度 (百分比) 和完成经 listener 告知发音人列表; 失败时进度回到 -1 (列表重新显示"下载")
     */
    private void downloadPack(final String speakerId, final OnSpeakerDownloadListener listener) {
        String url = mPackUrls.get(speakerId);
        if (url == null || !(mPackDir.isDirectory() || mPackDir.mkdirs())) {
            return;
        }
        final DownloadTask task = new DownloadTask(speakerId, url, mPackDir.getPath() + File.separator,
                packFile(speakerId).getName());
        task.setListener(new DownloadListener2() {
            @Override
            public void onStateChanged(String uniqueKey, DownloadFileState state) {
                try {
                    if (state.state == 5) {
                        listener.onDownload(100, true);
                    } else if (state.state == 2) {
                        listener.onDownload(-1, false);
                    } else if (state.state == 1) {
                        listener.onDownload((int) (state.percent * 100), false);
                    }
                } catch (RemoteException e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }
        });
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        }, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.destroy();
        }
        destroyProvider();
    }

    private void destroyProvider() {
        if (mProvider != null) {
            try {
                mProvider.destroy();
            } catch (RemoteException e) {
                AppLog.error(TAG, e.getMessage());
            }
            mProvider = null;
        }
    }

    /**
     * 从头读当前页的句子; 空页直接翻页, 章节还在加载则等它
     */
    private void startPage() {
        mWaitingPage = false;
        mSentences.clear();
        mIndex = 0;
        if (mPlayer != null) {
            mPlayer.stop();
        }
        try {
            List<Sentence> list = mProvider == null ? null : mProvider.getSentenceList();
            if (list != null) {
                mSentences.addAll(list);
            }
            // 章节还在加载 (或为付费、出错页): 阅读器已告知客户端, 等新页生成再读
            if (mSentences.isEmpty() && mProvider != null && !mProvider.setAutoNext(false)) {
                mWaitingPage = true;
                return;
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
        speakCurrent();
    }

    private void speakCurrent() {
        if (mIndex < mSentences.size()) {
            Sentence sentence = mSentences.get(mIndex);
            try {
                if (callbackListener != null) {
                    callbackListener.onPlaySentence(sentence);
                }
            } catch (RemoteException e) {
                AppLog.error(TAG, e.getMessage());
            }
            if (mPlayer != null) {
                mPlayer.speak(sentence.getContent());
            }
        } else {
            turnPage();
        }
    }

    /**
     * 阅读器翻到下一页 (1、2 为翻页成功), 阅读页跟着翻; 翻不动即读完了, 选了播完本章则翻进下一章时停
     */
    private void turnPage() {
        boolean turned = false;
        try {
            if (mProvider != null) {
                mWaitingPage = true;
                int chapterIndex = mProvider.getCurrentChapterIndex();
                turned = mProvider.isPlaying();
                if (turned && !mAutoPlayNext && mProvider.getCurrentChapterIndex() != chapterIndex) {
                    mAutoPlayNext = true;
                    turned = false;
                }
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
        if (!turned) {
            mWaitingPage = false;
            closeVoice();
            return;
        }
        // 阅读页跟着翻
        try {
            if (callbackListener != null) {
                callbackListener.onTurnNextPage(true);
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    private final TtsPlayerListener mPlayerListener = new TtsPlayerListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onError(TtsException e) {
            onSpeechError(e);
        }

        @Override
        public void onException(TtsException e) {
            onSpeechError(e);
        }

        // 一句读完, 接着读下一句
        @Override
        public void onComplete() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isVoicePlaying() && !mWaitingPage) {
                        mIndex++;
                        speakCurrent();
                    }
                }
            });
        }
    };

    private void onSpeechError(final TtsException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callbackListener != null) {
                        callbackListener.onVoiceSpeechError(e.getErrorCode(), e.getMessage());
                    }
                } catch (RemoteException re) {
                    AppLog.error(TAG, re.getMessage());
                }
            }
        });
    }

    /**
     * 阅读器的页面事件: 首帧渲染完开始读; 页销毁停读, 新页生成后从新页读起
     */
    private final VoiceDataProviderListener mProviderListener = new VoiceDataProviderListener.Stub() {
        @Override
        public void onPlayStart() {
            playContent(null);
        }

        @Override
        public void onVoiceSpeechError(int result, String tag) throws RemoteException {
            if (callbackListener != null) {
                callbackListener.onVoiceSpeechError(result, tag);
            }
        }

        @Override
        public void onChapterChanged(int chapterIndex, String chapterId, String chapterTitle, boolean payStatus)
                throws RemoteException {
            if (callbackListener != null) {
                callbackListener.onChapterChanged(chapterIndex, chapterId, chapterTitle, payStatus);
            }
        }

        @Override
        public void onCatalogChanged(boolean status) throws RemoteException {
            if (callbackListener != null) {
                callbackListener.onCatalogChanged(status);
            }
        }

        // 新页生成: 阅读页翻过去之后再读新页
        @Override
        public void onPlayPause() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWaitingPage && isVoicePlaying()) {
                        startPage();
                    }
                }
            });
        }

        @Override
        public void onPlayResume() {
        }

        @Override
        public void onPlayPayChapter() throws RemoteException {
            if (callbackListener != null) {
                callbackListener.onPlayPayChapter();
            }
        }

        @Override
        public void onPlayLoadingChapter() throws RemoteException {
            if (callbackListener != null) {
                callbackListener.onPlayLoadingChapter();
            }
        }

        @Override
        public void onPlayNetErrorChapter() throws RemoteException {
            if (callbackListener != null) {
                callbackListener.onPlayNetErrorChapter();
            }
        }

        @Override
        public void onPlayStop() {
            if (isVoicePlaying()) {
                mWaitingPage = true;
                if (mPlayer != null) {
                    mPlayer.stop();
                }
            }
        }

        @Override
        public void onJumpToOtherPage() {
            mWaitingPage = true;
        }
    };

    @Override
    public void onPlayStart(VoicePageContentData contentData) {
        super.onPlayStart(contentData);
        startPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        mWaitingPage = false;
        mSentences.clear();
        if (mPlayer != null) {
            mPlayer.stop();
        }
        try {
            if (callbackListener != null) {
                callbackListener.clearPlaySentence();
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    @Override
    public void setPlayState(PlayerState state) {
        playerState = state;
    }

    @Override
    public boolean isPaused() {
        return playerState.getState() == StateEnum.PAUSE;
    }

    @Override
    public void onPlayCompleted() {
    }

    @Override
    public void setNotificationEnabled(boolean enabled) {
    }

    @Override
    protected void pauseForInterruption() {
        if (isVoicePlaying()) {
            interrupted = true;
            pause();
        }
    }

    @Override
    protected void resumeFromInterruption() {
        if (interrupted) {
            interrupted = false;
            playContent(null);
        }
    }

    @Override
    public void onTimerFinished() {
        super.onTimerFinished();
        closeVoice();
    }

    @Override
    public void onTimerStopped(boolean remove) {
        super.onTimerStopped(remove);
        mAutoPlayNext = remove;
    }

    private Sentence currentSentence() {
        return mIndex < mSentences.size() ? mSentences.get(mIndex) : null;
    }

    private void jumpChapter(int chapterIndex) throws RemoteException {
        if (mProvider != null) {
            mWaitingPage = true;
            if (mPlayer != null) {
                mPlayer.stop();
            }
            mProvider.jumpSpecificChapter(chapterIndex);
            // 阅读页跟着跳, 之后的翻页才同步
            if (callbackListener != null) {
                callbackListener.onJumpSpecificChapter(chapterIndex);
            }
        }
    }

    private final IBinder mBinder = new IVoiceListener.VoiceListenerStub() {

        @Override
        public void play(VoicePageContentData voicePageContentData, int statusCode, int offset, boolean samePage) {
            playContent(voicePageContentData);
        }

        @Override
        public void next() throws RemoteException {
            if (mProvider != null) {
                jumpChapter(mProvider.getCurrentChapterIndex() + 1);
            }
        }

        @Override
        public void pre() throws RemoteException {
            if (mProvider != null) {
                jumpChapter(mProvider.getCurrentChapterIndex() - 1);
            }
        }

        @Override
        public void pause() {
            TtsVoiceService.this.pause();
        }

        @Override
        public void close(boolean strongClose) {
            TtsVoiceService.this.close();
            destroyProvider();
        }

        @Override
        public void setNotificationBean(VoiceNotificationBean bean) {
            notificationBean = bean;
        }

        @Override
        public boolean isPlaying() {
            return isVoicePlaying();
        }

        @Override
        public boolean isCacheLoading() {
            return false;
        }

        @Override
        public boolean isPaused() {
            return TtsVoiceService.this.isPaused();
        }

        @Override
        public boolean isSpeaking() {
            return mPlayer != null && mPlayer.isPlaying();
        }

        @Override
        public void setVoiceCallbackListener(VoiceCallbackListener callbackLister) {
            callbackListener = callbackLister;
        }

        @Override
        public VoiceProgressBean getProgress(String url) {
            return null;
        }

        /**
         * 阅读器在服务里另开一份书, 首帧渲染完 (onPlayStart) 开始朗读
         */
        @Override
        public void bindPlayer(IVoiceDataProvider dataProvider, VoiceCallbackListener listener) throws RemoteException {
            destroyProvider();
            mProvider = dataProvider;
            callbackListener = listener;
            currentContent = new VoicePageContentData(dataProvider.getBookId(), new ArrayList<String>(), "",
                    0, 0, 0, 0, 0, 0, 0);
            dataProvider.registerCallback(mProviderListener);
            // 上次选的语速和发音人
            changeSpeed(dataProvider.getSpeed());
            changeAudioSpeaker(SpeechSettings.getVoiceSpeech());
            dataProvider.init();
        }

        @Override
        public void setVoiceParams(VoiceParamsBean voiceParamsBean) {
            mVoiceParams = voiceParamsBean;
        }

        @Override
        public void startCountDownRunnable(int second, int type) {
            mAutoPlayNext = true;
            timerManager.start(second, type, mHandler, TtsVoiceService.this);
        }

        @Override
        public void stopTimeRunnable(int second, boolean forceClose) {
            timerManager.stop(second, forceClose, TtsVoiceService.this);
        }

        @Override
        public boolean isTimeRunning() {
            return timerManager.isTimeRunning();
        }

        @Override
        public boolean isAutoPlayNextChapter() {
            return mAutoPlayNext;
        }

        @Override
        public VoicePageContentData getPageContent() {
            return currentContent;
        }

        @Override
        public boolean isCacheExist(String cloudUrl) {
            return false;
        }

        @Override
        public boolean isMobileConfirm() {
            return false;
        }

        @Override
        public void addBookMarkInfo() throws RemoteException {
            if (mProvider != null) {
                mProvider.addBookMarkInfo();
            }
        }

        @Override
        public String getChapterTitle(int offset) throws RemoteException {
            return mProvider == null ? "" : mProvider.getChapterTitle();
        }

        @Override
        public void changeSpeed(float speed) throws RemoteException {
            if (mPlayer != null) {
                mPlayer.setSpeed(speed);
            }
            if (mProvider != null) {
                mProvider.setSpeed(speed);
            }
        }

        @Override
        public void setChapterId(String id) {
        }

        @Override
        public void changeAudioSpeaker(String speakerId) throws RemoteException {
            if (mPlayer != null) {
                for (Speaker speaker : mPlayer.getSpeakers()) {
                    if (speaker.getName().equals(speakerId)) {
                        mPlayer.setSpeaker(speaker);
                    }
                }
                // 已下载的离线发音人: 播放器读它的音色包
                File pack = packFile(speakerId);
                for (SpeakerInfo info : mPackSpeakers) {
                    if (info.getSpeakerId().equals(speakerId) && pack.exists()) {
                        try {
                            mPlayer.setSpeaker(new Speaker(speakerId, info.getSpeakerName()), pack);
                        } catch (IOException | JSONException e) {
                            AppLog.error(TAG, e.getMessage());
                        }
                    }
                }
            }
            if (mProvider != null) {
                mProvider.setTtsVoice(speakerId);
            }
        }

        @Override
        public int getCurrentCatalogIndex() throws RemoteException {
            return mProvider == null ? 0 : mProvider.getCurrentCatalogIndex();
        }

        @Override
        public void setBookId(String bookId) {
        }

        @Override
        public void switchPlayState() {
            if (isVoicePlaying()) {
                TtsVoiceService.this.pause();
            } else {
                playContent(null);
            }
        }

        @Override
        public void startDownloadSpeaker(SpeakerInfo info, OnSpeakerDownloadListener listener) {
            downloadPack(info.getSpeakerId(), listener);
        }

        @Override
        public void setProgress(int progress, int indexPercent) {
        }

        @Override
        public void setVoiceId(String id) {
        }

        @Override
        public void stopPlayer() throws RemoteException {
            TtsVoiceService.this.close();
            if (callbackListener != null) {
                callbackListener.onVoiceCancel();
            }
        }

        @Override
        public void releaseResources() {
            // VoiceServiceManager.startVoice: the reader's player calls it as it shows, which it does
            // on playContent's own dismissVoiceCloseDialog, so the content already plays
        }

        @Override
        public void stopSpeaking() {
            TtsVoiceService.this.pause();
        }

        @Override
        public VoiceParamsBean getVoiceParams() {
            return mVoiceParams;
        }

        @Override
        public void resetPlayer() {
        }

        @Override
        public IVoiceDataProvider getPlayer() {
            return mProvider;
        }

        @Override
        public int getCurrentChapterIndex() throws RemoteException {
            return mProvider == null ? 0 : mProvider.getCurrentChapterIndex();
        }

        /**
         * 发音人即系统引擎的声音, 再加离线音色包 (已下载的标为已下载)
         */
        @Override
        public List<SpeakerInfo> getSpeakerList() {
            List<SpeakerInfo> list = new ArrayList<>();
            if (mPlayer != null) {
                for (Speaker speaker : mPlayer.getSpeakers()) {
                    SpeakerInfo info = new SpeakerInfo();
                    info.setSpeakerId(speaker.getName());
                    info.setSpeakerName(speaker.getNickname());
                    info.setDownloaded(true);
                    list.add(info);
                }
            }
            for (SpeakerInfo pack : mPackSpeakers) {
                pack.setDownloaded(packFile(pack.getSpeakerId()).exists());
                list.add(pack);
            }
            return list;
        }

        @Override
        public int getSpeakerIndex() {
            if (mPlayer != null && mPlayer.getSpeaker() != null) {
                List<Speaker> speakers = mPlayer.getSpeakers();
                for (int i = 0; i < speakers.size(); i++) {
                    if (speakers.get(i).getName().equals(mPlayer.getSpeaker().getName())) {
                        return i;
                    }
                }
            }
            return 0;
        }

        @Override
        public void clearBookmark() {
            TtsVoiceService.this.pause();
        }

        @Override
        public Sentence getCurrentSentence() {
            return currentSentence();
        }

        @Override
        public void jumpSpecificChapter(int index) throws RemoteException {
            jumpChapter(index);
        }

        @Override
        public void jumpSpecificCatalog(int index) throws RemoteException {
            if (mProvider != null) {
                mWaitingPage = true;
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                mProvider.jumpSpecificCatalog(index);
                // 阅读页跟着跳, 之后的翻页才同步
                if (callbackListener != null) {
                    callbackListener.jumpSpecificCatalog(index);
                }
            }
        }

        @Override
        public boolean isFirstChapter() throws RemoteException {
            return mProvider != null && mProvider.isFirstChapter();
        }

        @Override
        public boolean isLastChapter() throws RemoteException {
            return mProvider != null && mProvider.isLastChapter();
        }

        @Override
        public boolean isLoadingChapterContent() throws RemoteException {
            return mProvider != null && mProvider.isLoadingChapterContent();
        }
    };
}
