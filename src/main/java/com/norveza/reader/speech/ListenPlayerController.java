/*
 * Connects the reader screen for one book to the shared voice playback service. setBookInfo
 * registers voiceListener under the book id. Service callbacks then move the reader to chapters or
 * pages, update sentence highlights through the speech extension, and keep the lazily built
 * PlayerView's title, buttons and play state current. User actions on the player arrive through
 * playerListener, which forwards them to VoiceServiceManager and logs many of them through
 * ListenTracker with the book id and the chapter id last reported by onChapterChanged. showPlayer
 * and hidePlayer start and stop voice and switch the shared voice-mode flag in VoiceStateManager,
 * and showPlayer does nothing until setBookInfo has stored a book.
 */
package com.norveza.reader.speech;

import android.content.Context;
import android.graphics.Rect;
import android.os.RemoteException;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener;
import com.bravadex.android.audio.aidl.VoiceCallbackListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.ListenBookController;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bean.ListenBookInfo;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.listen.ListenBookInfoBuilder;
import com.norveza.controller.main.R;
import com.norveza.reader.ReaderUiCallback;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.view.PlayerView;
import com.norveza.y4.view.SettingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenPlayerController {

    /**
     * Source of the Reader, the settings presenter and the reader view. The Reader it returns may
     * be null, and every use in this class checks for that before touching it.
     */
    private final NorvezaReaderPresenter mReaderPresenter;
    /**
     * Reader view taken once at construction and never refreshed. It supplies the activity used as
     * the player's context, the setting view, and the parent the player is added to.
     */
    private final ReaderUiCallback readerHost;

    /**
     * Built on the first showPlayer call and reused afterwards. While it is null, the callbacks
     * below skip their player updates.
     */
    private PlayerView playerView;

    private ReadBookInfo mBookInfo;
    /**
     * Set only by addReaderExtension when a Reader exists; until then highlight updates are
     * dropped.
     */
    private ReadSpeechExtension readerExtension;

    /**
     * Id of the chapter last reported by onChapterChanged, attached to every tracking event; null
     * before the first report.
     */
    private String chapterId;

    public ListenPlayerController(NorvezaReaderPresenter presenter) {
        mReaderPresenter = presenter;
        readerHost = presenter.getReaderView();
    }

    /**
     * Registers voiceListener keyed by this book's id so the service's callbacks for it reach this
     * controller. A null bookInfo throws here, and onDestroy removes only the registration for the
     * book set last.
     */
    public void setBookInfo(ReadBookInfo bookInfo) {
        this.mBookInfo = bookInfo;
        VoiceServiceManager.getInstance().addListener(voiceListener, mBookInfo.getBookId());
    }

    /**
     * Installs the speech extension on the current Reader so spoken sentences can be highlighted.
     * Without a Reader it returns early and leaves readerExtension null, so later highlight calls
     * do nothing.
     */
    public void addReaderExtension() {
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        readerExtension = new ReadSpeechExtension(reader);
        reader.addExtension(readerExtension);
        readerExtension.setFontSize(0x300033FF);
        readerExtension.onViewSizeChanged(0x44000000, 0);
        // The speaking index is given 10 dp converted to pixels for this reader's display density.
        readerExtension.setSpeakingIndex(DisplayUtils.dip2px(reader.getContext(), 10.0F));
    }

    /**
     * Null is passed straight through; clearPlaySentence and onVoicePlayClose send null here.
     */
    public void setHighlightRects(List<Rect> rects) {
        if (readerExtension != null) {
            readerExtension.setHighlightRects(rects);
        }
    }

    /**
     * Service callbacks for this book. The start, pause, resume and chapter handlers touch the
     * presenter and player on whichever thread delivers the callback, while close, error and
     * cancel post their work to the UI thread.
     */
    private final VoiceCallbackListener voiceListener = new EmptyVoicePlaybackListener() {

        @Override
        public void onJumpSpecificChapter(int catalogIndex) throws RemoteException {
            Reader reader = mReaderPresenter.getReader();
            if (reader != null) {
                // Builds a mark at the start of the given catalog index and jumps the reader to
                // it.
                reader.jumpMarkInfo(MarkInfo.forChapterStart(reader.getReadController(), catalogIndex));
            }
        }

        // Reopens the setting view if there is one, then shows the player again, which through
        // showPlayer also calls startVoice.
        @Override
        public void dismissVoiceCloseDialog() throws RemoteException {
            SettingView settingView = readerHost.getSettingView();
            if (settingView != null) {
                settingView.show();
            }
            showPlayer();
        }

        // Start, pause and resume each return the reader to its bookmark page first. Start and
        // resume then show play state 0 and pause shows 1, matching the 0-while-playing mapping
        // used in refreshPlayerState.
        @Override
        public void onVoicePlayStart(String bookId) throws RemoteException {
            mReaderPresenter.jumpToBookmarkPage();
            if (playerView != null) {
                playerView.setPlayState(0);
            }
        }

        @Override
        public void onVoicePlayPause() throws RemoteException {
            mReaderPresenter.jumpToBookmarkPage();
            if (playerView != null) {
                playerView.setPlayState(1);
            }
        }

        @Override
        public void onVoicePlayResume() throws RemoteException {
            mReaderPresenter.jumpToBookmarkPage();
            if (playerView != null) {
                playerView.setPlayState(0);
            }
        }

        @Override
        public void clearPlaySentence() throws RemoteException {
            setHighlightRects(null);
        }

        // On the UI thread this returns a voice book to its bookmark page, clears the highlight,
        // restores the page-turning mode and hides the player. Because hidePlayer calls stopVoice,
        // a close reported by the service is followed by a stop request back to it.
        @Override
        public void onVoicePlayClose(String s) throws RemoteException {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mReaderPresenter.isVoiceBook()) {
                        mReaderPresenter.jumpToBookmarkPage();
                    }
                    setHighlightRects(null);
                    ReadSettingsPresenter settingsPresenter = mReaderPresenter.getSettingsManager();
                    if (settingsPresenter != null) {
                        // Close, error and cancel use this same block: the mode saved in
                        // ReadSettings is mapped and applied again with the second argument true.
                        final int pageTurningMode = ReadSettings.getPageTurnMode();
                        settingsPresenter.setPageTurningMode(PageTurningMode.getPageTurningMode(pageTurningMode), true);
                    }
                    hidePlayer();
                }
            });
        }

        // Shows the start-error toast and restores the page-turning mode, but leaves the player
        // visible and voice mode unchanged. VoiceStateManager's own listener calls closeVoice for
        // this event when the service class matches.
        @Override
        public void onVoiceSpeechError(int error, String msg) throws RemoteException {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getResources().getString(R.string.start_voice_error));
                    ReadSettingsPresenter settingsPresenter = mReaderPresenter.getSettingsManager();
                    if (settingsPresenter != null) {
                        final int pageTurningMode = ReadSettings.getPageTurnMode();
                        settingsPresenter.setPageTurningMode(PageTurningMode.getPageTurningMode(pageTurningMode), true);
                    }
                }
            });
        }

        // Only restores the page-turning mode; the player's visibility and voice mode stay as they
        // are.
        @Override
        public void onVoiceCancel() throws RemoteException {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReadSettingsPresenter settingsPresenter = mReaderPresenter.getSettingsManager();
                    if (settingsPresenter != null) {
                        final int pageTurningMode = ReadSettings.getPageTurnMode();
                        settingsPresenter.setPageTurningMode(PageTurningMode.getPageTurningMode(pageTurningMode), true);
                    }
                }
            });
        }

        @Override
        public void closeVoiceMode() throws RemoteException {
        }

        // Highlights the regions of the sentence being spoken. A null sentence returns early, so
        // the previous highlight stays in place.
        @Override
        public void onPlaySentence(Sentence sentence) throws RemoteException {
            if (sentence == null) {
                return;
            }
            setHighlightRects(sentence.getRegions());
        }

        // The page turns only when the flag is true, and a false flag returns at once. The two
        // chapter handlers below follow the same rule.
        @Override
        public void onTurnNextPage(boolean error) throws RemoteException {
            if (!error) {
                return;
            }
            Reader reader = mReaderPresenter.getReader();
            if (reader != null) {
                reader.turnNextPage();
            }
        }

        @Override
        public void onTurnNextChapter(boolean error) throws RemoteException {
            if (!error) {
                return;
            }
            Reader reader = mReaderPresenter.getReader();
            if (reader != null) {
                reader.jumpNextChapter();
            }
        }

        @Override
        public void onTurnPrevChapter(boolean error) throws RemoteException {
            if (!error) {
                return;
            }
            Reader reader = mReaderPresenter.getReader();
            if (reader != null) {
                reader.jumpPreChapter();
            }
        }

        // Stores the chapter id for later tracking events and shows the chapter name as the player
        // title. chapterIndex and hasPrev are not read here.
        @Override
        public void onChapterChanged(int chapterIndex, String chapterId, String chapterName, boolean hasPrev) throws RemoteException {
            // Qualified with the outer class because the parameter has the same name as the field.
            ListenPlayerController.this.chapterId = chapterId;
            if (playerView != null) {
                playerView.setMiddleTitle(chapterName);
                playerView.refreshChapterButtons();
            }
        }

        @Override
        public void onCatalogChanged(boolean isFirstLoad) throws RemoteException {
            if (playerView != null) {
                playerView.refreshChapterButtons();
            }
        }

        // Shows play state 1, the value refreshPlayerState uses when voice is not playing.
        @Override
        public void onVoiceChapterLoadError() throws RemoteException {
            if (playerView != null) {
                playerView.setPlayState(1);
            }
        }

        @Override
        public void jumpSpecificCatalog(int catalogIndex) throws RemoteException {
            Reader reader = mReaderPresenter.getReader();
            if (reader != null) {
                reader.jumpSpecifiedCatalog(catalogIndex);
            }
        }

        @Override
        public void onTimeRun(int chapterTime, int minute) throws RemoteException {
            if (playerView != null) {
                playerView.onTimeRun(chapterTime, minute);
            }
        }
    };

    /**
     * Receives actions from the PlayerView, which gets this listener in showPlayer, and forwards
     * each one to VoiceServiceManager. Playback, chapter, speed, speaker, timer and exit actions
     * are also logged.
     */
    private final ListenBookController playerListener = new ListenBookController() {
        @Override
        public void switchPlayState() {
            String bid = getBookId();
            String cid = chapterId;
            if (VoiceStateManager.getInstance().isPausedFor(bid)) {
                ListenTracker.trackEvent("pause_clk", bid, cid);
            } else {
                ListenTracker.trackEvent("play_clk", bid, cid);
            }
            VoiceServiceManager.getInstance().switchPlayState();
        }

        // chapterId changes only in onChapterChanged, so this event carries whatever chapter id is
        // held when it is logged.
        @Override
        public void onNextChapter() {
            VoiceServiceManager.getInstance().playNext();
            ListenTracker.trackEvent("next_chapter_clk", getBookId(), chapterId);
        }

        @Override
        public void onPreChapter() {
            VoiceServiceManager.getInstance().playPre();
            ListenTracker.trackEvent("last_chapter_clk", getBookId(), chapterId);
        }

        @Override
        public boolean isLastChapter() {
            return VoiceServiceManager.getInstance().isLastChapter();
        }

        @Override
        public boolean isFirstChapter() {
            return VoiceServiceManager.getInstance().isFirstChapter();
        }

        @Override
        public void changeAudioSpeed(float speed) {
            VoiceServiceManager.getInstance().changeAudioSpeed(speed);

            // The speed is logged in its String.valueOf form, so 1.5f is recorded as "1.5".
            Map<String, String> params = new HashMap<>(4);
            params.put("speed", String.valueOf(speed));
            ListenTracker.trackEventWithExtras("speed_clk", getBookId(), chapterId, params);
        }

        @Override
        public void changeAudioSpeaker(String speakerId) {
            VoiceServiceManager.getInstance().changeAudioSpeaker(speakerId);

            Map<String, String> params = new HashMap<>(4);
            params.put("speakerId", speakerId);
            ListenTracker.trackEventWithExtras("voice_clk", getBookId(), chapterId, params);
        }

        @Override
        public void startDownloadSpeaker(SpeakerInfo speaker, OnSpeakerDownloadListener listener) {
            VoiceServiceManager.getInstance().startDownloadSpeaker(speaker, listener);
        }

        @Override
        public void startCountDownTime(int type, int countTime) {
            VoiceServiceManager.getInstance().startCountDownTime(type, countTime);

            Map<String, String> params = new HashMap<>(4);
            // countTime / 60 uses integer division, so 1800 is logged as "30分钟" and 90 truncates
            // to "1分钟".
            params.put("timer_type", countTime / 60 + "分钟");
            ListenTracker.trackEventWithExtras("timer_clk", getBookId(), chapterId, params);
        }

        @Override
        public void stopCountDownTime(int type, boolean timerFull) {
            VoiceServiceManager.getInstance().stopCountDownTime(type, timerFull);

            Map<String, String> params = new HashMap<>(4);
            // Type -1 is logged as "定时" and any other type as "听完本章"; timerFull does not affect
            // the label.
            params.put("timer_type", type == -1 ? "定时" : "听完本章");
            ListenTracker.trackEventWithExtras("timer_clk", getBookId(), chapterId, params);
        }

        @Override
        public void jumpSpecificChapter(int chapterIndex) {
            VoiceServiceManager.getInstance().jumpSpecificCatalog(chapterIndex);
        }

        @Override
        public int getCurrentChapterIndex() {
            return VoiceServiceManager.getInstance().getCurrentCatalogIndex();
        }

        @Override
        public void addBookMarkInfo() {
            VoiceServiceManager.getInstance().addBookMarkInfo();
        }

        // Returning to the text only hides the player, which also stops voice; the bookInfo
        // argument is not read.
        @Override
        public void gotoReaderPage(ListenBookInfo bookInfo) {
            hidePlayer();
            ListenTracker.trackEvent("original_content_clk", getBookId(), chapterId);
        }

        // Minimizing also goes through hidePlayer, so it stops voice and turns voice mode off as
        // well.
        @Override
        public void onClickBack() {
            ListenTracker.trackEvent("minimize_clk", getBookId(), chapterId);
            hidePlayer();
        }

        @Override
        public void trackProgress(int percent) {
        }

        @Override
        public void onStartTrack() {
        }

        @Override
        public void onStopTrack() {
        }
    };

    /**
     * Returns null until setBookInfo runs, and tracking events then carry a null book id.
     */
    private String getBookId() {
        if (mBookInfo != null) {
            return mBookInfo.getBookId();
        }
        return null;
    }

    /**
     * With no book set this does nothing. On the first call it builds the player from the book
     * info, the service's speaker list and the saved speech settings, then adds it full-size to
     * the reader view. On every call with a book it refreshes the player's state, makes it visible
     * and brings it to the front, starts voice and turns voice mode on.
     */
    public void showPlayer() {
        if (mBookInfo == null) {
            return;
        }
        // Fetched on each call, but read only when the player is first built.
        List<SpeakerInfo> speakList = VoiceServiceManager.getInstance().getSpeakerList();
        if (playerView == null) {
            Context context = readerHost.getActivity();
            playerView = new PlayerView(context);
            playerView.setPlayerActionListener(playerListener);
            ListenBookInfo listenBookInfo = ListenBookInfoBuilder.buildListenBookInfo(mBookInfo, 0, speakList, SpeechSettings.getVoiceSpeech());
            listenBookInfo.setSpeedList(SpeechSettings.SPEED_OPTIONS);
            listenBookInfo.setCurrentSpeed(SpeechSettings.getVoiceSpeed());
            listenBookInfo.setChapterNum(2);
            playerView.setBackBtnVisible(true);
            playerView.setListenBookInfo(listenBookInfo);
            playerView.setTimeRunIndex(VoiceServiceManager.getInstance().getCurrentSpeakerIndex());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            playerView.setLayoutParams(params);
            playerView.setBackgroundColor(context.getResources().getColor(R.color.common_white));
            // Added to the reader view only once; later calls change only its visibility and
            // stacking order.
            readerHost.addChildView(playerView);
        }
        // Runs before the view is made visible, so play state, bookmark state and margin are
        // already set when it appears.
        refreshPlayerState();
        playerView.setVisibility(View.VISIBLE);
        VoiceServiceManager.getInstance().startVoice();
        VoiceStateManager.getInstance().setVoiceModeEnabled(true);
        playerView.setOnClickListener(null);
        playerView.bringToFront();
        NorvezaReaderPresenter.finishVoiceAndCatalogPages();
    }

    /**
     * Entering full screen with a built player turns the voice-mode flag off, but leaves the
     * player visible and voice running. Leaving full screen changes nothing.
     */
    public void onFullScreenChanged(boolean isFullScreen) {
        if (isFullScreen && playerView != null) {
            VoiceStateManager.getInstance().setVoiceModeEnabled(false);
        }
    }

    /**
     * Releases the player and the extension and removes the listener added in setBookInfo. It does
     * not call hidePlayer, so stopVoice is not requested here.
     */
    public void onDestroy() {
        if (playerView != null) {
            playerView.onDestroy();
        }
        if (readerExtension != null) {
            readerExtension.onDestroy();
        }
        if (mBookInfo != null) {
            VoiceServiceManager.getInstance().removeListener(voiceListener, mBookInfo.getBookId());
        }
    }

    /**
     * When the host becomes hidden while the player is showing, the player is passed to
     * setViewCover with all three flags true. hidePlayer later passes it with all three false.
     */
    public void onVisibilityChanged(boolean isVisible) {
        if (!isVisible && playerView != null && playerView.getVisibility() == View.VISIBLE) {
            mReaderPresenter.setViewCover(playerView, true, true, true);
        }
    }

    /**
     * Needs a book, a built player and a Reader; if any is missing, the player is left unchanged.
     */
    private void refreshPlayerState() {
        if (mBookInfo == null || playerView == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        // The reader's top margin is treated as dp and converted with the application's density,
        // so 20 dp at density 2.0 gives 40 px. The player's top margin is set to this value only
        // in full-screen mode and to 0 otherwise.
        int topBottomHeight = DisplayUtils.dip2px(AppContextHolder.getApplication(), reader.getRenderParams().getTopMargin());

        playerView.refreshChapterButtons();
        // 0 while the service reports playing and 1 otherwise, the same values the callbacks above
        // use.
        playerView.setPlayState(VoiceServiceManager.getInstance().isVoicePlaying() ? 0 : 1);

        // The bookmark button state is true when the bookmark lookup for this book returns
        // non-null.
        playerView.setAddBookMarkInfoState(BookMarkInfoManager.getInstance().getBookMarkInfo2(mBookInfo.getBookId(), 1) != null);

        ((RelativeLayout.LayoutParams) playerView.getLayoutParams()).topMargin = ReadSettings.isFullscreen() ? topBottomHeight : 0;

    }

    /**
     * Does nothing before the player is built. Otherwise it hides the player, clears its view
     * cover, turns voice mode off and asks the service to stop voice. Close, back and
     * return-to-text all pass through here.
     */
    private void hidePlayer() {
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
            mReaderPresenter.setViewCover(playerView, false, false, false);
            VoiceStateManager.getInstance().setVoiceModeEnabled(false);
            VoiceServiceManager.getInstance().stopVoice();
        }
    }
}
