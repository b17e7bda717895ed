/*
 * Runs the online listening screen. It builds a PlayerView and passes the launching intent to
 * OnlineVoicePresenter, then fills the view with a ListenBookInfo made from the book's feature
 * info. When the presenter cannot load a book, the activity refreshes it through BookInfoUpdater
 * and attaches the locally stored chapter catalog on a worker thread, fetching the catalog when
 * that is incomplete. A UI-thread task then loads the book again or shows the network error view.
 * Player callbacks and back presses become control-type tracker events tagged with the book id
 * from the shared bookInfo field and the current chapter id.
 */
package com.norveza.audioonline.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.PlayerStateListener;
import com.norveza.account2.AccountUtil;
import com.norveza.activity.ActionBarActivity;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.FeatureInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bean.ListenBookInfo;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.voiceonline.OnlineVoiceUtils;
import com.norveza.controller.voiceonline.R;
import com.norveza.controller.voiceonline.presenter.OnlineVoicePresenter;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.listen.ListenBookInfoBuilder;
import com.norveza.model.bean.CatalogData;
import com.norveza.model.bean.CatalogInfoData;
import com.norveza.model.download.BookCatalogManager;
import com.norveza.reader.update2.BookInfoUpdater;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.view.PlayerView;
import com.norveza.y4.ReaderDataConverter;
import com.norveza.y4.voice.VoiceFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 无声书听书页
 */
public class AudioOnlineActivity extends ActionBarActivity implements PlayerStateListener {

    /**
     * Created in onCreate and set as the content view; its listeners are wired only in initView.
     */
    private PlayerView playerView;
    /**
     * Created in onCreate before any book loading, because loadBookInfo and requestBookFromServer
     * both read the book through it.
     */
    private OnlineVoicePresenter presenter;
    /**
     * Set from presenter.getBookData() in loadBookInfo and requestBookFromServer and may stay
     * null, so each statistics call checks it and sends an empty book id instead.
     */
    private ReadBookInfo bookInfo;

    /**
     * 启动入口
     *
     * @param activity     activity
     * @param bookInfo     在线书籍信息
     * @param requestCode  请求码
     */
    public static void start(Context activity, ReadBookInfo bookInfo, int requestCode) {
        // The book is cached and also put in the intent, both under "ext_book_info". The UI task
        // in requestBookFromServer later overwrites this cache entry with the refreshed book.
        CacheHelper.putObject("ext_book_info", bookInfo);
        Intent intent = new Intent();
        intent.putExtra("ext_book_info", bookInfo);
        intent.setClass(activity, AudioOnlineActivity.class);

        // From an Activity, CLEAR_TOP is set so an existing instance of this screen comes forward
        // and receives onNewIntent. Any other context has no task to join, so NEW_TASK is added
        // instead.
        if (activity instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(intent);
        // The push-bottom transition is set after startActivity has been called.
        ActivityLauncher.setPushBottomTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new PlayerView(this);
        // The background colour depends on the skin setting: the solid voice colour when reader
        // operation is enabled, the transparent one otherwise.
        if (SkinConfigUtil.isReaderOperateEnabled()) {
            playerView.setBackgroundColor(getResources().getColor(R.color.voice_back_ground_color));
        } else {
            playerView.setBackgroundColor(getResources().getColor(R.color.voice_back_ground_transparent_color));
        }

        setContentView(playerView);
        // The presenter must exist before loadBookInfo, which calls presenter.init on it.
        presenter = new OnlineVoicePresenter(this);
        // On the first load the current intent is passed in. If that fails, the book is fetched,
        // and initView runs only when the asynchronous result arrives, so the view's listeners are
        // not wired until then.
        if (!loadBookInfo(true)) {
            requestBookFromServer();
        } else {
            initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The audio service is reinitialised at once. Loading the remote chapter audio is posted
        // 400 ms later on the main handler.
        if (null != presenter) {
            presenter.initAudioService();
            TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadRemoteChapterAudio(false, true);
                }
            }, 400);
        }
    }


    private void initView() {
        // The presenter handles player actions, and this activity receives the tracking callbacks
        // below.
        playerView.setPlayerActionListener(presenter);
        playerView.setUtActionListener(this);
        presenter.setPlayerView(playerView);
        // The timer index is restored from the value OnlineVoiceUtils keeps.
        playerView.setTimeRunIndex(OnlineVoiceUtils.Companion.getTimeId());
        ActionBar actionbar = getBdActionBar();

        // The action bar can be absent. When present, it gets the listen back icon and an empty
        // title.
        if (actionbar != null) {
            actionbar.setLeftZoneSkin(R.drawable.listen_back_icon, 0);
            setActionBarTitle("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bookmark is saved on every pause. checkPlayingWhenClose runs only when the activity
        // is really finishing, not when it merely goes to the background.
        presenter.saveBookMark(false);
        if (isFinishing()) {
            presenter.checkPlayingWhenClose(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is checked for null before its onDestroy is called.
        if (null != presenter) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        // Retry runs the same refresh path as a failed first load.
        requestBookFromServer();
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        // Returns the same page id and spm value that sendStatistics puts on every event.
        return new Pair<>("page_tts_listen", TrackerIds.TTS_LISTEN_PAGE);
    }

    @Override
    public void onActionBarBackPressed() {
        // The event is sent before super handles the back press.
        sendStatistics(2, "minimize_clk", bookInfo!= null ? bookInfo.getBookId() : "", null);
        super.onActionBarBackPressed();
    }

    @Override
    public void onPlayStart() {
        // Each player callback sends a fixed action id as a control event (type 2). This one sends
        // next_chapter_clk.
        sendStatistics(2, "next_chapter_clk", bookInfo!= null ? bookInfo.getBookId() : "", null);
    }

    @Override
    public void onPlayPause() {
        // This callback sends last_chapter_clk.
        sendStatistics(2, "last_chapter_clk", bookInfo!= null ? bookInfo.getBookId() : "", null);
    }

    @Override
    public void onPlayResume() {
        sendStatistics(2, "original_content_clk", bookInfo!= null ? bookInfo.getBookId() : "", null);
        // The event is tracked first, then finish closes the listening page.
        finish();
    }

    @Override
    public void onPlayStop() {
        // The action id follows the presenter state at the time of the callback: play_clk while
        // playing, pause_clk otherwise. Without a presenter it stays pause_clk.
        String actionId = "pause_clk";
        if (presenter != null) {
            if (presenter.isPlaying()) {
                actionId = "play_clk";
            } else {
                actionId = "pause_clk";
            }
        }

        sendStatistics(2, actionId, bookInfo!= null ? bookInfo.getBookId() : "", null);
    }

    @Override
    public void setSpeed(float speed) {
        Map<String, String> data = new HashMap<>();
        // The speed is sent as text, for example 1.5f becomes "1.5".
        data.put("speed", String.valueOf(speed));
        sendStatistics(2, "speed_clk", bookInfo!= null ? bookInfo.getBookId() : "", data);
    }

    @Override
    public void setSpeaker(String timer_type) {
        Map<String, String> data = new HashMap<>();
        // The argument is sent under the key timer_type with the action id timer_clk.
        data.put("timer_type", timer_type);
        sendStatistics(2, "timer_clk", bookInfo!= null ? bookInfo.getBookId() : "", data);
    }

    /**
     * 音色
     */
    @Override
    public void onBookChanged(String speakerId, String speakerName) {
        // The speaker id and name are both sent with the action id voice_clk.
        Map<String, String> data = new HashMap<>();
        data.put("speaker_id", speakerId);
        data.put("speaker_name", speakerName);
        sendStatistics(2, "voice_clk", bookInfo!= null ? bookInfo.getBookId() : "", data);
    }

    private boolean loadBookInfo(boolean isFromIntent) {
        // The intent is passed only on the first load. The refresh path passes null, after it has
        // stored the refreshed book in the cache.
        if (!presenter.init(isFromIntent ? getIntent() : null)) {
           return false;
        }

        bookInfo = presenter.getBookData();

        // A successful init that still yields no book also counts as a failure, so the caller
        // falls back to fetching or to the error view.
        if (bookInfo == null) {
            return false;
        }

        String userId = AccountUtil.getCurrentUserId();
        String bookId = bookInfo.getBookId();
        // The book is marked as bound only when both the user id and the book id are non-empty.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)) {
            BookSourceRecord.markBound(userId, bookId);
        }

        FeatureInfo featureInfo = bookInfo.getFeatureInfo();

        // When there is no feature info or speaker list, the method still returns true, and the
        // player view gets no ListenBookInfo.
        if (featureInfo != null) {
            List<Map<String, String>> speakerList = featureInfo.getRelateList();
            if (speakerList != null && speakerList.size() > 0) {
                // Only the first speaker map is passed to saveSpeakerFiles.
                VoiceFileUtil.saveSpeakerFiles(speakerList.get(0));
                playerView.setSupportProgress(false);
                playerView.setBackBtnVisible(false);
                // 进入页面时检查是否添加过书签
                playerView.setAddBookMarkInfoState(presenter.checkBookMarkAdded(bookId));
                List<SpeakerInfo> infoList = new ArrayList<>();
                for (Map<String, String> speaker : speakerList) {
                    // Only the first entry each map's iterator yields is used: its key becomes the
                    // speaker id and its value the name. An empty map adds no speaker, and the
                    // other entries of a map with several are ignored.
                    Iterator<Map.Entry<String, String>> iterator = speaker.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        SpeakerInfo speakerInfo = new SpeakerInfo();
                        speakerInfo.setSpeakerId(entry.getKey());
                        speakerInfo.setSpeakerName(entry.getValue());
                        speakerInfo.setShowDownloadState(false);
                        infoList.add(speakerInfo);
                    }
                }

                // 构造ListenBookInfo
                ListenBookInfo listenBookInfo = ListenBookInfoBuilder.buildListenBookInfo(bookInfo, 1,
                        infoList, OnlineVoiceUtils.Companion.getSpeaker(presenter.getFirstSpeaker()));
                // The speed comes from OnlineVoiceUtils, and download is disabled for online
                // listening.
                listenBookInfo.setSpeed(OnlineVoiceUtils.Companion.getSpeed());
                listenBookInfo.setSupportDownload(false);
                playerView.setListenBookInfo(listenBookInfo);
            }
        }

        return true;
    }


    private void requestBookFromServer() {
        // The book still comes from the presenter here. If there is none, the method returns
        // before either the loading view or the error view is shown.
        bookInfo = presenter.getBookData();
        if (bookInfo == null) {
            return;
        }
        // The loading view is dismissed only in the UI task, or never if the refreshed book is
        // null.
        showLoadingView();
        // update book info
        BookInfoUpdater bookInfoUpdater = new BookInfoUpdater(bookInfo);
        bookInfoUpdater.refreshBookInfo(new BookInfoUpdater.BookInfoUpdateCallback() {
            @Override
            public void onBookInfoUpdated(boolean needUpdateCatalog, final int status, final ReadBookInfo readBookInfo) {
                if (readBookInfo != null) {
                    // 更新章节目录
                    TaskManager taskManager = new TaskManager("THREAD_REQUEST_BOOK_INFO_CATALOG");
                    taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskResult onExecute(final TaskResult taskResult) {
                            ReadBookInfo newBookInfo = attachCatalog(readBookInfo);
                            // The local catalog is used directly only when the catalog list and
                            // the chapter map are both non-empty and the refresh status is 0.
                            if (newBookInfo != null && newBookInfo.getCatalogInfoList() != null && !newBookInfo.getCatalogInfoList().isEmpty()
                                    && newBookInfo.getChapterInfoMap() != null && !newBookInfo.getChapterInfoMap().isEmpty()) {
                                if (status == 0) {
                                    taskResult.setResult(newBookInfo);
                                    return taskResult;
                                }
                            }

                            // Otherwise the catalog is fetched with the refresh status. On success
                            // the callback attaches the local catalog again and stores the book in
                            // the same taskResult; on failure the result stays unset.
                            BookCatalogManager.fetchCatalog(readBookInfo.getBookId(), null, AccountUtil.getCurrentUserId(), status, "",
                                    new BookCatalogManager.CatalogCallback() {
                                        @Override
                                        public void onCatalogLoaded(CatalogInfoData catalogData) {
                                            if (catalogData != null) {
                                                ReadBookInfo newBookInfo = attachCatalog(readBookInfo);
                                                taskResult.setResult(newBookInfo);
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed() {

                                        }

                                        @Override
                                        public void onBookCatalogLoaded(CatalogData catalogDirPayInfo) {

                                        }
                                    });
                            // The taskResult is returned whether or not the fetch callback has
                            // stored a result yet.
                            return taskResult;
                        }
                    }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskResult onExecute(TaskResult taskResult) {
                            // The loading view is dismissed only when a result object arrives. A
                            // null book inside it shows the error view.
                            if (taskResult != null) {
                                dismissLoadingView();
                                // This local variable hides the bookInfo field; loadBookInfo below
                                // sets the field.
                                ReadBookInfo bookInfo = (ReadBookInfo) taskResult.getResult();
                                if (bookInfo != null) {
                                    // The refreshed book is cached under the launch key before
                                    // loadBookInfo(false) runs.
                                    CacheHelper.putObject("ext_book_info", bookInfo);
                                    // initView runs either way; only the network error view
                                    // differs between the two branches.
                                    if (!loadBookInfo(false)) {
                                        initView();
                                        showNetErrorView();
                                    } else {
                                        dismissNetErrorView();
                                        initView();
                                    }
                                } else {
                                    initView();
                                    showNetErrorView();
                                }
                            }
                            return taskResult;
                        }
                    }).execute();

                } else {
                    initView();
                    showNetErrorView();
                }
            }
        });
    }

    private ReadBookInfo attachCatalog(ReadBookInfo readBookInfo) {
        // A null book gives null, which the worker task treats as an incomplete catalog.
        if (readBookInfo == null) {
            return null;
        }
        // All chapters for the current user and book are read from the local catalog database.
        List<ChapterCatalogBean> allCatalogList = BookCatalogDataHelper.getInstance().getAllCatalog(AccountUtil.getCurrentUserId(),
                readBookInfo.getBookId(), "", true);
        if (allCatalogList != null && !allCatalogList.isEmpty()) {
            List<CatalogInfo> catalogInfos = new ArrayList<>();
            // The keys are the 0-based positions in the list, not chapter ids. For example, the
            // third catalog row gets key 2 and chapterIndex 2.
            Map<Integer, ChapterInfo> resultMap = new ConcurrentHashMap<>(allCatalogList.size());
            int size = allCatalogList.size();
            for (int index = 0;index < size;index++) {
                ChapterCatalogBean chapter = allCatalogList.get(index);
                String cid = chapter.getChapterId();
                String cName = chapter.getChapterName();
                CatalogInfo catalogInfo = ReaderDataConverter.toReaderChapter(chapter);
                catalogInfos.add(catalogInfo);
                OnlineChapterInfo chapterInfo = new OnlineChapterInfo();
                chapterInfo.setChapterIndex(index);
                chapterInfo.setName(cName);
                chapterInfo.setCid(cid);
                // The shelf value is copied from the converted CatalogInfo.
                chapterInfo.setShelf(catalogInfo.getShelf());
                resultMap.put(index, chapterInfo);
            }

            // The lists are replaced only when the database returned rows. Otherwise the same book
            // instance comes back with whatever catalog it already had.
            readBookInfo.setCatalogInfoList(catalogInfos);
            readBookInfo.setChapterInfoMap(resultMap);
        }

        return readBookInfo;
    }

    /**
     * 添加统计
     */
    private void sendStatistics(int type, String actionId, String bookId, Map<String, String> data) {
        // An empty action id drops the event.
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        TrackerManager.TrackerEvent trackerEvent;
        // Type 2 selects a CtrlEvent and 3 a ClickEvent; any other type becomes an ExposeEvent.
        // Every caller in this class passes 2.
        if (type == 2) {
            trackerEvent = new TrackerManager.CtrlEvent();
        } else if (type == 3) {
            trackerEvent = new TrackerManager.ClickEvent();
        } else {
            trackerEvent = new TrackerManager.ExposeEvent();
        }

        // Each event carries the network type and the current chapter id, which is empty when no
        // chapter is known.
        trackerEvent.setPageId("page_tts_listen")
                .setSpmCnt(TrackerIds.TTS_LISTEN_PAGE)
                .setActionId(actionId)
                .setBookId(bookId)
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("chapter_id", getChapterId());

        // Extra parameters are merged only when the map is non-empty.
        if (data != null && data.size() > 0) {
            trackerEvent.putAll(data);
        }

        TrackerManager.getInstance().track(trackerEvent);
    }

    private String getChapterId() {
        // Returns the cid of the book's current chapter, or "" when either the book or its current
        // chapter is missing.
        if (bookInfo != null) {
            ChapterInfo chapterInfo = bookInfo.getCurrentChapterInfo();
            if (chapterInfo != null) {
                return chapterInfo.getCid();
            }
        }

        return "";
    }
}
