/*
 * Lets a text-to-speech player drive a book reader that has no screen of its own, through an AIDL
 * interface. The provider opens the book through a presenter, sizes pages to the given render
 * dimensions and hands out the current page's sentences with their screen rectangles. Player
 * requests for paging, chapter jumps and seeks become reader navigation calls, and status queries
 * read chapter flags and page draw types. Reader page callbacks and reader state events go back to
 * the player's registered listener, and reading progress is saved to history and, when the book
 * has a shelf entry, to the shelf. Calls should run as: constructor, registerCallback, init, then
 * queries, and finally destroy.
 */
package com.norveza.reader.speech;

import android.os.RemoteException;
import android.util.Log;

import com.bravadex.android.audio.aidl.IVoiceDataProvider;
import com.bravadex.android.audio.aidl.VoiceDataProviderListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderListener;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.common.utils.BookContentUtils;
import com.norveza.reader.ReaderDataPreLoader;
import com.norveza.reader.ReaderFactory;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.state.ReaderStateAdapter;
import com.norveza.reader.state.ReaderStateNotifier;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.router.PageUrls;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;
import com.norveza.y4.BookOpener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsReaderDataProvider extends IVoiceDataProvider.Stub {

    /**
     * Book to open; init also uses it for preloading, and other methods use it for chapter lookups
     * and file format, alongside the presenter's own book info.
     */
    private final ReadBookInfo mBookInfo;
    /**
     * Page size forced onto the reader's render params in init, so sentence rectangles match the
     * player's drawing area.
     */
    private final int mRenderWidth;
    private final int mRenderHeight;
    /**
     * Stays null until init succeeds in creating it; nearly every method checks it first and
     * returns a neutral value (null, false, 0, "" or nothing) when it is absent.
     */
    private NorvezaReaderPresenter mReaderPresenter;
    /**
     * Player listener set by registerCallback; every forward to it catches RemoteException and
     * only prints it.
     */
    private VoiceDataProviderListener mPlayerCallback;
    /**
     * Set once on the first successful first-frame event and never cleared, so onPlayStart reaches
     * the player at most once per provider, and not at all if no callback was registered by then.
     */
    private boolean mFirstFrameReported = false;

    public TtsReaderDataProvider(ReadBookInfo bookInfo, int renderWidth, int renderHeight) {
        mBookInfo = bookInfo;
        mRenderWidth = renderWidth;
        mRenderHeight = renderHeight;
        // The state listener is registered at construction rather than in init, so destroy must
        // run to remove it from the shared notifier.
        ReaderStateNotifier.addListener(mBookRenderListener);
    }

    @Override
    public void init() {
        // The second argument is null because there is no visible host here; creation can fail,
        // which the else branch at the end reports.
        mReaderPresenter = ReaderFactory.createPresenter(AppContextHolder.getApplication(), null, mBookInfo);
        if (mReaderPresenter != null) {
            // openBook must succeed before initReader; a false result skips all engine setup and
            // reports error code 100001 to the player.
            if (mReaderPresenter.openBook(mBookInfo)) {
                try {
                    mReaderPresenter.initReader();
                    Reader reader = mReaderPresenter.getReader();
                    if (reader != null) {
                        // Registering here routes page create and destroy events to
                        // mReaderCallback, which pauses the player and saves progress.
                        reader.registerCallback(mReaderCallback);
                        ReaderParams params = reader.getRenderParams();
                        params.setPageWidth(mRenderWidth);
                        params.setPageHeight(mRenderHeight);
                        // A rejected render size is only printed; loading still continues with the
                        // reader's previous page size.
                        try {
                            reader.changeRenderParams(params);
                        } catch (ReadSdkException e) {
                            e.printStackTrace();
                        }
                    }
                    // Book info is preloaded before initData, so data loading starts from the
                    // preloaded info.
                    ReaderDataPreLoader.loadBookInfo(mBookInfo);
                    mReaderPresenter.initData();
                } catch (InitEngineException | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    if (mPlayerCallback != null) {
                        try {
                            mPlayerCallback.onVoiceSpeechError(100001, "open reader error:ex=" + Log.getStackTraceString(e));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    mPlayerCallback.onVoiceSpeechError(100001, "open reader error set book info failed");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                mPlayerCallback.onVoiceSpeechError(100001, "init reader error");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void registerCallback(VoiceDataProviderListener cb) throws RemoteException {
        mPlayerCallback = cb;
    }

    /**
     * Chapter and content page that the last getSentenceList call read from; seekToPosition
     * compares against them to tell whether a seek leaves that page.
     */
    private int mChapterIndex;
    private int mPageIndex;

    @Override
    public List<Sentence> getSentenceList() {
        if (mReaderPresenter == null) {
            return null;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return null;
        }
        mChapterIndex = reader.getCurrentChapterIndex();
        ChapterCache currentPageLoader = reader.getReadController().getChapterCache();
        // Turns the chapter cache's current mark (chapter, page) into a content page index and
        // stores it for later seekToPosition comparisons.
        mPageIndex = currentPageLoader.getContentPageIndex(currentPageLoader.getMarkInfo().getChapterIndex(),
                currentPageLoader.getMarkInfo().getPageIndex());

        List<Sentence> sentenceList = new ArrayList<>();
        List<SentenceInfo> list = reader.getSentenceList();
        if (CommonUtils.isCollectionEmpty(list)) {
            return sentenceList;
        }
        for (SentenceInfo info : list) {
            if (CommonUtils.isCollectionEmpty(info.getRectList())) {
                continue;
            }
            sentenceList.add(new Sentence(info.getContent(), info.getRectList()));
        }
        return sentenceList;
    }

    @Override
    public boolean isPlaying() {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        int result = reader.turnNextPage();
        return result == 1 || result == 2;
    }

    @Override
    public boolean isPaused() {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        int result = reader.jumpNextChapter();
        return result == 2;
    }

    @Override
    public boolean isReadyToPlay() {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        int result = reader.jumpPreChapter();
        return result == 6;
    }

    @Override
    public void destroy() {
        ReaderStateNotifier.removeListener(mBookRenderListener);
        if (mReaderPresenter != null) {
            Reader reader = mReaderPresenter.getReader();
            if (reader != null) {
                reader.unregisterCallback(mReaderCallback);
            }
            mReaderPresenter.onDestroy();
        }
    }

    @Override
    public String getChapterContent() throws RemoteException {
        // Returns the stored voice setting from SpeechSettings, the value that setTtsVoice writes.
        return SpeechSettings.getVoiceSpeech();
    }

    @Override
    public float getSpeed() throws RemoteException {
        return SpeechSettings.getVoiceSpeed();
    }

    @Override
    public boolean isChapterLoadError() throws RemoteException {
        return isErrorChapter();
    }

    @Override
    public boolean isLastChapter() throws RemoteException {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        // True when the read controller's reading page index equals the current chapter index.
        return reader.getReadController().getReadingPageIndex() == reader.getCurrentChapterIndex();
    }

    @Override
    public boolean isFirstChapter() throws RemoteException {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        // True when the read controller's reading chapter index equals the current chapter index.
        return reader.getReadController().getReadingChapterIndex() == reader.getCurrentChapterIndex();
    }

    @Override
    public boolean isLoadingChapterContent() throws RemoteException {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        // Delegates to the presenter's chapter flag check for the current chapter.
        return mReaderPresenter.checkChapterFlag(reader.getCurrentChapterIndex());
    }

    @Override
    public void jumpSpecificChapter(int chapterIndex) throws RemoteException {
        if (mReaderPresenter == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        // Moves to the first page of the given chapter through a chapter-start mark.
        reader.jumpMarkInfo(MarkInfo.forChapterStart(reader.getReadController(), chapterIndex));
    }

    @Override
    public void jumpSpecificCatalog(int chapterIndex) throws RemoteException {
        if (mReaderPresenter == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        // 跳到正在读的这一页 (如本章首页) 时也要报新页, 朗读才从那里接着读
        reader.getCallbackManager().resetPageState();
        reader.jumpSpecifiedCatalog(chapterIndex);
    }

    @Override
    public int getCurrentChapterIndex() throws RemoteException {
        if (mReaderPresenter == null) {
            // Zero is also returned when no reader exists, so callers cannot tell that apart from
            // the first chapter.
            return 0;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return 0;
        }
        return reader.getCurrentChapterIndex();
    }

    @Override
    public int getCurrentCatalogIndex() throws RemoteException {
        if (mReaderPresenter == null) {
            return 0;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return 0;
        }
        return reader.getCurrentCatalogIndex();
    }

    @Override
    public void setTtsVoice(String voiceType) throws RemoteException {
        SpeechSettings.setVoiceSpeech(voiceType);
    }

    @Override
    public void setSpeed(float rate) throws RemoteException {
        SpeechSettings.setVoiceSpeed(rate);
    }

    @Override
    public String getBookId() throws RemoteException {
        // Book metadata getters return "" rather than null when the presenter or its book info is
        // missing.
        if (mReaderPresenter == null) {
            return "";
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return "";
        }
        return bookInfo.getBookId();
    }

    @Override
    public String getBookName() throws RemoteException {
        if (mReaderPresenter == null) {
            return "";
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return "";
        }
        return bookInfo.getBookName();
    }

    @Override
    public String getCoverUrl() throws RemoteException {
        if (mReaderPresenter == null) {
            return "";
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return "";
        }
        return bookInfo.getImageUrl();
    }

    @Override
    public String getAuthor() throws RemoteException {
        if (mReaderPresenter == null) {
            return "";
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return "";
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return "";
        }
        ChapterInfo chapterInfo = bookInfo.findChapterInfoByIndex(reader.getCurrentChapterIndex());
        if (chapterInfo != null) {
            return chapterInfo.getName();
        }
        return "";
    }

    @Override
    public String getChapterTitle() throws RemoteException {
        if (mReaderPresenter == null) {
            return "";
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return "";
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return "";
        }
        ChapterInfo chapterInfo = bookInfo.findChapterInfoByIndex(reader.getCurrentChapterIndex());
        if (chapterInfo != null) {
            return chapterInfo.getName();
        }
        return "";
    }

    @Override
    public void reloadChapter() throws RemoteException {
        if (mReaderPresenter == null) {
            return;
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        int chapterIndex = reader.getCurrentChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        String cid = "";
        if (chapterInfo != null) {
            cid = chapterInfo.getCid();
        }
        Bookmark bookmark = reader.getBookmark();
        if (bookmark == null) {
            return;
        }
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("bookId", bookInfo.getBookId());
            dataObject.put("bookName", bookInfo.getBookName());
            dataObject.put("cId", cid);
            dataObject.put("formats", mBookInfo.getFileFormat());
            dataObject.put("offsetType", bookmark.getType());
            dataObject.put("offset", bookmark.getOffset());
            dataObject.put("type", 0);
            // Percent follows calcPercent, so a progress of 0.25 is sent as 25.
            dataObject.put("percent", calcPercent(reader, bookmark));
            dataObject.put("imageUrl", bookInfo.getImageUrl());
            JSONObject object = new JSONObject();
            object.put("listenBookData", dataObject);
            SqRouter.create().openUrl(PageUrls.buildListenBookUrl(object));
        } catch (JSONException e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getChapterName(int chapterIndex) throws RemoteException {
        if (mReaderPresenter == null) {
            return "";
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return "";
        }
        ChapterInfo chapterInfo = bookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo == null) {
            return "";
        }

        return chapterInfo.getName();
    }

    @Override
    public void addBookMarkInfo() throws RemoteException {
        if (mReaderPresenter == null) {
            return;
        }
        BookInfo2 bookInfo2 = mReaderPresenter.getBookRecord();
        Reader reader = mReaderPresenter.getReader();
        if (bookInfo2 != null && reader != null) {
            BookContentUtils.saveBookmarkToShelf(bookInfo2, reader.getBookmark(), reader.getProgress(), 0);
        }
    }

    @Override
    public boolean setAutoNext(boolean isUserPaused) throws RemoteException {
        if (mReaderPresenter == null) {
            return true;
        }
        if (isPayChapter()) {
            if (mPlayerCallback != null) {
                mPlayerCallback.onPlayPayChapter();
            }
            return false;
        } else if (isErrorChapter()) {
            if (mPlayerCallback != null) {
                mPlayerCallback.onPlayNetErrorChapter();
            }
            return false;
        } else if (isLoadingChapter()) {
            if (mPlayerCallback != null) {
                mPlayerCallback.onPlayLoadingChapter();
            }
            return false;
        }
        return true;
    }

    private boolean isLoadingChapter() {
        // Loading means either the reader is still loading or the current chapter's page draw type
        // is a loading page.
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        BaseReaderPageInfoBuilder extension = mReaderPresenter.getReaderExtension();
        if (extension == null) {
            return false;
        }
        return reader.isLoading() || PageDrawTypeEnum.isLoadingPage(extension.getPageDrawType(reader.getCurrentChapterIndex()));
    }

    /**
     * Each chapter-state helper returns false when the presenter, reader or page info extension is
     * missing, so a missing extension never blocks playback.
     */
    private boolean isPayChapter() {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        BaseReaderPageInfoBuilder extension = mReaderPresenter.getReaderExtension();
        if (extension == null) {
            return false;
        }
        return PageDrawTypeEnum.isPayPage(extension.getPageDrawType(reader.getCurrentChapterIndex()));
    }

    private boolean isErrorChapter() {
        if (mReaderPresenter == null) {
            return false;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return false;
        }
        BaseReaderPageInfoBuilder extension = mReaderPresenter.getReaderExtension();
        if (extension == null) {
            return false;
        }
        return PageDrawTypeEnum.isErrorPage(extension.getPageDrawType(reader.getCurrentChapterIndex()));
    }

    @Override
    public boolean setAutoPlayEnabled(boolean isUserPaused) throws RemoteException {
        if (mReaderPresenter == null) {
            return true;
        }
        return !(isPayChapter() || isErrorChapter() || isLoadingChapter());
    }

    @Override
    public void pause() throws RemoteException {
        if (mReaderPresenter == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        // Re-jumps the presenter to the chapter cache's current mark, keeping the reader on the
        // page it is already showing.
        mReaderPresenter.jumpToMark(reader.getReadController().getChapterCache().getMarkInfo());
    }

    @Override
    public void seekToPosition(int chapterIndex, int pageIndex) throws RemoteException {
        if (mReaderPresenter == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        // Notify the player when the target differs from the page the sentences were taken from
        if (mChapterIndex != chapterIndex || mPageIndex != pageIndex) {
            if (mPlayerCallback != null) {
                mPlayerCallback.onJumpToOtherPage();
            }
        }
        // Moves to the given chapter and page whether or not the player was told the page changed.
        reader.jumpMarkInfo(MarkInfo.forPage(chapterIndex, pageIndex, 0));
    }

    @Override
    public void resume() throws RemoteException {
        if (mBookInfo == null || mReaderPresenter == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        if (AppConfig.DEBUG) {
            AppLog.debug("TtsReaderDataProvider", "saveProgress");
        }
        if (BookMarkInfoManager.getInstance().getBookMarkInfo2(mBookInfo.getBookId(), 1) != null) {
            BookContentUtils.saveBookmarkToShelf(mReaderPresenter.getBookRecord(), reader.getBookmark(), reader.getProgress(), 0);
            BookshelfEvent event = new BookshelfEvent();
            event.scrollEndBook = true;
            // The event carries scrollEndBook, letting bookshelf listeners react to the freshly
            // saved entry.
            EventBus.post(event);
        }
        BookContentUtils.saveBookmarkToHistory(mReaderPresenter.getBookRecord(), reader.getBookmark(), reader.getProgress(), 0);
    }

    @Override
    public void play() throws RemoteException {
        if (mReaderPresenter == null) {
            return;
        }
        Reader reader = mReaderPresenter.getReader();
        if (reader == null) {
            return;
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        ChapterInfo chapterInfo = bookInfo.findChapterInfoByIndex(reader.getCurrentChapterIndex());
        if (chapterInfo == null) {
            return;
        }
        Bookmark bookmark = reader.getBookmark();
        if (bookmark == null) {
            return;
        }
        final String bookId = bookInfo.getBookId();
        final String cid = chapterInfo.getCid();
        final int formats = bookInfo.getFileFormat();
        com.alibaba.fastjson.JSONObject dataObject = new com.alibaba.fastjson.JSONObject();
        dataObject.put("bookId", bookId);
        dataObject.put("bookName", bookInfo.getBookName());
        dataObject.put("cId", cid);
        dataObject.put("formats", String.valueOf(formats));
        dataObject.put("offsetType", bookmark.getType());
        dataObject.put("offset", bookmark.getOffset());
        dataObject.put("percent", calcPercent(reader, bookmark));
        BookOpener.openBookFromJson(ActivityStack.getTopActivity(), dataObject.toString());
    }

    @Override
    public void stop() throws RemoteException {
        // Stopping shares resume's progress saving.
        resume();
    }

    /**
     * Turns reader progress into a percent: 0.25 becomes 25. A zero progress becomes 0.01 when the
     * bookmark's chapter index is 0 or more, so the opened page receives a non-zero percent. A
     * null reader or bookmark gives 0.
     */
    private float calcPercent(Reader reader, Bookmark bookmark) {
        float percent = 0;
        if (reader != null && bookmark != null) {
            percent = reader.getProgress();
            if (percent == 0) {
                if (bookmark.getChapterIndex() >= 0) {
                    percent = 0.01f;
                }
            } else {
                percent *= 100;
            }
        }
        return percent;
    }

    /**
     * Forwards reader page callbacks to the player and saves the reading progress.
     */
    private final ReaderListener mReaderCallback = new EmptyReadListener() {

        // A newly created page pauses the player first, then saves progress through resume, so the
        // saved position reflects the new page.
        @Override
        public void onPageCreated() {
            if (mPlayerCallback != null) {
                try {
                    mPlayerCallback.onPlayPause();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            try {
                TtsReaderDataProvider.this.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Page teardown stops the player; no progress is saved here.
        @Override
        public void onPageDestroyed() {
            if (mPlayerCallback != null) {
                try {
                    mPlayerCallback.onPlayStop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Registered in the constructor and removed in destroy; turns reader state events into player
     * callbacks.
     */
    private final ReaderStateAdapter mBookRenderListener = new ReaderStateAdapter() {
        @Override
        public void onBookFirstFrameRenderFinished(boolean isSuccessed) {
            // Success is reported once through the flag, while every failure is reported with code
            // 100003.
            if (isSuccessed) {
                if (mFirstFrameReported) {
                    return;
                }
                mFirstFrameReported = true;
                if (mPlayerCallback != null) {
                    try {
                        mPlayerCallback.onPlayStart();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (mPlayerCallback != null) {
                    try {
                        mPlayerCallback.onVoiceSpeechError(100003, "chapter load error");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onChapterChanged(int sectionIndex, boolean fromUser) {
            // Chapter id and name fall back to "" when the index has no chapter info in mBookInfo,
            // so the player always receives non-null strings.
            String cid = "";
            String name = "";
            if (mBookInfo != null) {
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(sectionIndex);
                if (chapterInfo != null) {
                    cid = chapterInfo.getCid();
                    name = chapterInfo.getName();
                }
            }

            if (mPlayerCallback != null) {
                try {
                    mPlayerCallback.onChapterChanged(sectionIndex, cid, name, fromUser);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCatalogChanged(boolean isNoContentData) {
            if (mPlayerCallback != null) {
                try {
                    mPlayerCallback.onCatalogChanged(isNoContentData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns the book passed to the constructor, not the presenter's book info.
     */
    public ReadBookInfo getBookInfo() {
        return mBookInfo;
    }

}
