/*
 * Drives the reading screen on top of ReaderPresenter. It hands book data to helper presenters for
 * ads, operations, the right-top area, recommendations, listening and progress saving. It also
 * reacts to reader callbacks for page, chapter and lifecycle changes. For inserted pages, it picks
 * one of several PageFilter classes to decide whether that page is intercepted. Most helpers are
 * created in the constructor only when a UI callback exists, so nearly every method null-checks
 * them first. Fields such as pendingChapterIndex, chapterMark, progressSynced and progressSaved
 * carry state between handlers: a reload request can be parked until page content changes, and a
 * position captured before a reload later steers the filters.
 */
package com.norveza.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageData;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.PageLocation;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.a.book.DecoratingLoader;
import com.bravadex.android.readsdk.exception.BookEmptyException;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.LocalFileNotFoundException;
import com.bravadex.android.readsdk.exception.NotSupportedFormatException;
import com.bravadex.android.readsdk.exception.ReadParserException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.mark.MarkManager;
import com.bravadex.android.readsdk.extension.mark.PageChangeListener;
import com.bravadex.android.readsdk.page.BitmapManager;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.MoreReadSettingData;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.content.NovelBookDataModel;
import com.norveza.android.reader.book.epub.EpubBookLoader;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.listener.OnReadViewEventListener;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.android.reader.settings.ReaderSettings;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.app.crash2.CrashManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.base.report.error.ErrorInfo;
import com.norveza.base.log.model.ChapterRecord;
import com.norveza.base.readtime.BookReadTimeManager;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.common.utils.BookContentUtils;
import com.norveza.controller.api.listen.ListenBookController;
import com.norveza.controller.api.ui.ShareUiHandler;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.DbUserInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.ad.ReaderAdManager;
import com.norveza.reader.ad.ReloadChapterEvent;
import com.norveza.reader.ad.wordlink.WordLinkStatHelper;
import com.norveza.reader.lastpage.LastPageGuideView;
import com.norveza.reader.payment.ReaderMonthlyPayHandler;
import com.norveza.reader.recommend.ChapterEndRecommend;
import com.norveza.reader.recommend.MiddleRecommend;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.loading.PayLoadingView;
import com.norveza.reader.extensions.page.ErrorPageExtension;
import com.norveza.reader.extensions.page.OffShelfPageExtension;
import com.norveza.reader.extensions.recommend.RecommendExtension;
import com.norveza.reader.extensions.view.ad.layout.ReadAdView;
import com.norveza.reader.freead.FreeAdPresenter;
import com.norveza.reader.goldcoin.GoldCoinTaskStateResponse;
import com.norveza.reader.metrics.ChapterReadTracker;
import com.norveza.reader.metrics.ReadProgressManager;
import com.norveza.reader.metrics.VirtualLoadErrorReporter;
import com.norveza.reader.monthly.MonthlyState;
import com.norveza.reader.metrics.wordcount.ReadWordCountUploader;
import com.norveza.reader.righttop.RightTopPresenter;
import com.norveza.reader.settings.ReaderStyleSettings;
import com.norveza.reader.settings.WriteSettingGuard;
import com.norveza.reader.speech.ListenPlayerController;
import com.norveza.reader.speech.VoiceStateManager;
import com.norveza.reader.state.ReaderStateNotifier;
import com.norveza.reader.timelimit.TimeLimitInfo;
import com.norveza.reader.touch.ClickActionResolver;
import com.norveza.reader.touch.ViewHitTest;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.NorvezaReadDataListener;
import com.norveza.y4.NorvezaReadStatisticsListenerImpl;
import com.norveza.y4.common.NetChangeEvent;
import com.norveza.y4.common.contants.BookErrorType;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.listener.ChapterState;
import com.norveza.y4.listener.OnEventListener;
import com.norveza.y4.listener.ReadStatisticsListener;
import com.norveza.y4.listener.ReaderPageListener;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.ReadOperation;
import com.norveza.y4.operation.ReadOperationImpl;
import com.norveza.y4.pay.PayPrivilegeUtils;
import com.norveza.y4.statistics.ChapterChangeTracker;
import com.norveza.y4.view.SettingView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 阅读器基础 Presenter
 */
public class NorvezaReaderPresenter extends ReaderPresenter implements RightTopPresenter.RightTopPresenterListener {

    /**
     * Only gates the debug log written at the end of clearAndReloadPage.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * True between onResume and onPause. onPageContentChanged uses the false state to save the
     * bookmark when content changes while the screen is not resumed.
     */
    private boolean resumed = false;
    private ReaderPopupHelper popupHelper;
    protected ReaderUiCallback uiCallback;
    //章节状态监听器
    protected ReaderPageListener readListener;

    /**
     * Created unconditionally in the constructor, unlike the UI helpers, so openBook and onDestroy
     * can use it without a UI callback.
     */
    protected ReaderMonthlyPayHandler bookmarkController;
    /**
     * Also created unconditionally. Its changeState result in onScrollChapterChanged decides when
     * a chapter switch updates crash info and restarts the read timer.
     */
    protected ChapterChangeTracker chapterTurnHelper;

    //右上角presenter
    protected RightTopPresenter rightTopPresenter;

    /**
     * Exists only when a UI callback was given. onFirstOpenBook and onPause reach it only behind a
     * uiCallback check.
     */
    private ReadStatisticsListener statisticsListener;
    //操作区presenter
    private ReadOperation operationPresenter;
    //广告presenter
    protected ReaderAdManager adPresenter;
    private MonthlyState mMonthlyState;
    private ReadProgressManager accountSyncHelper;
    private WriteSettingGuard dialogActionHelper;
    protected MiddleRecommend payPresenter;
    protected ChapterEndRecommend autoBuyPresenter;
    private ChapterReadTracker chapterReadTracker;
    private ListenPlayerController audioPresenter;
    /**
     * Receives the new width from onSizeChanged, and only when the width actually changed.
     */
    protected ReaderDecorator sizeListener;
    protected TimeLimitInfo timeLimitInfo;
    private Extension extensionManager;
    protected boolean pageRefreshPending = false;
    protected boolean adRefreshPending = false;
    /**
     * Time in milliseconds of the last key-driven page turn that was accepted. Starting at 0 means
     * the first turn always passes the 500 ms check in checkTurnInterval.
     */
    private long lastTurnTime = 0;

    /**
     * 当前章节的信息
     */
    private ChapterRecord currentChapterInfo;

    /**
     * 重新加载页面时记录的章节位置信息
     */
    private ChapterMark chapterMark;

    /**
     * Position captured by clearAndReloadPage just before the chapter cache is cleared.
     * isPendingMarkChapter reads it so that MarkedChapterFilter can intercept type 1 and 2
     * inserted pages in that chapter. A null value means nothing was captured, because the chapter
     * had not finished composing.
     */
    private static class ChapterMark {
        /**
         * 记录的章节序号
         */
        int chapterIndex;

        /**
         * 记录时是否位于章节最后一页
         */
        boolean needsReload = false;

        ChapterMark(int chapterIndex, boolean needsReload) {
            this.chapterIndex = chapterIndex;
            this.needsReload = needsReload;
        }
    }

    /**
     * 首次进入书籍的弹窗状态
     */
    private boolean firstOpenPending = true;

    /**
     * 等待重新加载的章节，Integer.MIN_VALUE 表示没有
     */
    private int pendingChapterIndex = Integer.MIN_VALUE;

    protected boolean adSuppressed = false;

    /**
     * Set once reportPageEnter has sent its tracking event, so the event goes out at most once for
     * each presenter instance.
     */
    protected boolean virtualBindReported = false;

    // 进度同步标记
    private boolean progressSynced = false;

    /**
     * Created lazily by ensureFreeAdPresenter and set back to null in onDestroy. FreeTimeFilter
     * treats a null value the same as free-ad being disabled.
     */
    protected FreeAdPresenter freeAdPresenter;

    /**
     * Both callbacks end in clearAndReloadPage. This makes pages that were already composed get
     * redrawn under the new free-ad state instead of keeping the old inserted pages.
     */
    private FreeAdPresenter.FreeAdPresenterCallback freeAdCallback = new FreeAdPresenter.FreeAdPresenterCallback() {
        @Override
        public void onStartFreeAd() {
            // 开始免广告，刷新UI
            onFreeAdStarted();
            // The subclass hook runs before the reload, so any state the hook changes is already
            // in place when pages are recomposed.
            clearAndReloadPage();
        }

        @Override
        public void onFreeAdTimeUseUp() {
            // 免广告时长用完了
            ToastHelper.showShortToastAtOffset(AppContextHolder.getApplication().getResources().getString(R.string.reader_free_ad_time_usedup));
            // Here the toast and the reload come first, and onFreeAdExpired runs only after the
            // jump to the reloaded position has been issued.
            clearAndReloadPage();
            onFreeAdExpired();
        }
    };

    /**
     * 是否已保存过阅读进度
     */
    private boolean progressSaved = false;

    /**
     * Helpers that need an Activity are built only when readerUiCallback is non-null. Without it,
     * operationPresenter, adPresenter, payPresenter, autoBuyPresenter, audioPresenter and the
     * trackers stay null, and the rest of the class tolerates that.
     */
    NorvezaReaderPresenter(Context context, ReaderUiCallback readerUiCallback) {
        super(context, readerUiCallback);
        this.uiCallback = readerUiCallback;
        readListener = new NorvezaReadDataListener();
        // The same NorvezaReadDataListener also receives chapter-turn events through
        // chapterTurnHelper, so a single listener sees both exit and chapter changes.
        setExitListener(readListener);
        bookmarkController = new ReaderMonthlyPayHandler(this);
        chapterTurnHelper = new ChapterChangeTracker();
        chapterTurnHelper.setListener(readListener);

        if (uiCallback != null) {
            actionHandler = new ReadPageImpl();

            statisticsListener = new NorvezaReadStatisticsListenerImpl();
            chapterReadTracker = new ChapterReadTracker(this);
            Activity activity = uiCallback.getActivity();
            operationPresenter = new ReadOperationImpl(activity, this);
            adPresenter = new ReaderAdManager(activity, this);

            accountSyncHelper = new ReadProgressManager(activity);

            dialogActionHelper = new WriteSettingGuard(activity);

            payPresenter = new MiddleRecommend(this);

            autoBuyPresenter = new ChapterEndRecommend(this);

            audioPresenter = new ListenPlayerController(this);
        }

        // Registration lets the @Subscribe handlers receive ReloadChapterEvent and NetChangeEvent.
        // onDestroy unregisters, so the registration is tied to the presenter's lifetime.
        EventBus.register(this);
    }

    @Override
    public boolean openBook(ReadBookInfo readBookInfo) {
        // super.openBook runs first, and its result is returned unchanged. Everything after it
        // spreads the opened book's information to the listener and to each helper that exists.
        boolean result = super.openBook(readBookInfo);
        BookInfo2 bookRecord = getBookRecord();
        // 将书籍信息传给Presenter
        readListener.attachView(mContext, bookRecord);
        // The listener's event simply finishes the hosting Activity when a UI is attached.
        readListener.setCallback(new OnEventListener() {
            @Override
            public void onEvent() {
                if (uiCallback != null) {
                    uiCallback.getActivity().finish();
                }
            }
        });

        if (adPresenter != null) {
            adPresenter.bindBookInfo(readBookInfo);
        }

        // A new page builder is created for each opened book. getReaderExtension later casts this
        // object to BaseReaderPageInfoBuilder, and initData binds it to the reader.
        pageManager = ReaderFactory.createPageBuilder(mContext, mBookInfo);
        bookmarkController.setBookInfo(readBookInfo);
        if (rightTopPresenter != null) {
            rightTopPresenter.setBookInfo(mBookInfo);
        }
        if (actionHandler != null) {
            actionHandler.setBookInfo(mBookInfo);
        }
        if (payPresenter != null) {
            payPresenter.setBookInfo(mBookInfo);
        }
        if (autoBuyPresenter != null) {
            autoBuyPresenter.setBookInfo(mBookInfo);
        }
        if (audioPresenter != null) {
            audioPresenter.setBookInfo(mBookInfo);
        }
        return result;
    }

    @Override
    protected void createSettings(Context context) {
        // The default text size comes from remote app config in density-independent units, and 0
        // means no override. For example, a value of 17 on a 2.625 density screen gives 44.625;
        // adding 0.5 and truncating yields 45 pixels.
        settingsManager = new ReaderStyleSettings(context, bookEngine, mReader);

        int fontSize = com.norveza.support.appconfig.AppConfig.getInt("reader_default_font_size", 0);
        if (fontSize != 0) {
            float scaledFontSize = DisplayUtils.getDensity(context) * fontSize;
            fontSize = (int) (scaledFontSize + 0.5f);
            settingsManager.getSettings().setBookTextSize(fontSize);
        }
    }


    @Override
    public void afterSetSystemUi() {
        super.afterSetSystemUi();
        if (uiCallback != null) {
            // Auto-turn is started only after the system UI has been applied, through the UI
            // callback.
            uiCallback.startAutoTurn();
        }
    }

    @Override
    public int getSystemWindowInsetLeft() {
        // Prefers the inset reported by the settings view and falls back to the base
        // implementation when there is no UI or no settings view.
        if (uiCallback != null) {
            SettingView settingView = uiCallback.getSettingView();
            if (settingView != null) {
                return settingView.getSystemWindowInsetLeft();
            }
        }
        return super.getSystemWindowInsetLeft();
    }

    /**
     * 获取右上角区域的宽度
     *
     * @return 右上角区域的宽度，没有时为0
     */
    public int getRightTopWidth() {
        // Returns 0 until initRightTopPresenter has run, and again after onDestroy has cleared the
        // presenter.
        if (rightTopPresenter != null) {
            return rightTopPresenter.getRightTopWidth();
        }
        return 0;
    }

    @Override
    protected void addExtensions() {
        super.addExtensions();
        // The error and off-shelf page extensions are added after the base set, and then extension
        // slot 3 is swapped for the paying loading view.
        mReader.addExtension(ErrorPageExtension.create(mReader, this));
        mReader.addExtension(OffShelfPageExtension.create(mReader, this));
        // 替换loading页面extension
        mReader.replaceExtension(3, PayLoadingView.create(mReader, this));

        // The recommend extension is created only when the book drawer and its annotation manager
        // both exist. Otherwise extensionManager stays null, and every recommend lookup in this
        // class returns early or falls back.
        DecoratingLoader decoratingLoader = bookEngine.getBookDrawer();
        if (decoratingLoader != null) {
            MarkManager annotationManager = decoratingLoader.getAnnotationManager();
            if (annotationManager != null) {
                extensionManager = RecommendExtension.create(uiCallback, mReader, annotationManager, this);
                mReader.addExtension(extensionManager);
            }
        }

        if (audioPresenter != null) {
            audioPresenter.addReaderExtension();
        }
    }

    @Override
    public void updateReaderParams() {
        // Without a UI, neither the end recommendation, the operations nor word-link exposure is
        // set up, and the base parameter update is skipped too.
        if(uiCallback == null){
            return;
        }
        // Only the first entry with subtype 4, in map iteration order, opens the end
        // recommendation view. The loop then breaks, so any later subtype-4 entries are ignored.
        Map<String, BookAppendExtInfo> bookStartAppendInfo = mBookInfo.getPageAppendInfos();
        if (bookStartAppendInfo != null) {
            for (Map.Entry<String, BookAppendExtInfo> m : bookStartAppendInfo.entrySet()) {
                if (m == null) continue;
                BookAppendExtInfo value = m.getValue();
                if (value.getAppendSubType() == 4) {
                    showEndRecommend(value);
                    break;
                }
            }
        }
        // The base update runs after the end recommendation has been shown, and the operation data
        // is loaded after that.
        super.updateReaderParams();
        // 在读书籍后，更新其他业务接口
        if (operationPresenter != null) {
            operationPresenter.loadOperations();
        }

        // Unlike the loop above, this loop does not stop early; any entry with subtype 3 turns
        // word-link exposure reporting on.
        boolean hasWordLink = false;
        if (bookStartAppendInfo != null) {
            for (Map.Entry<String, BookAppendExtInfo> m : bookStartAppendInfo.entrySet()) {
                if (m == null) continue;
                BookAppendExtInfo value = m.getValue();
                if (value.getAppendSubType() == 3) {
                    hasWordLink = true;
                }
            }
        }

        if (mReader != null) {
            if (hasWordLink) {
                // Each page change then reports a word-link exposure for the page index, keyed by
                // the current book record.
                mReader.setContentTextDecoratorExposure(new PageChangeListener() {
                    @Override
                    public void onPageChanged(int pageIndex) {
                        if (mBookInfo != null) {
                            final String bookKey = ReaderUtils.getBookKey(bookRecord);
                            WordLinkStatHelper.Companion.reportExposure(pageIndex, bookKey);
                        }
                    }
                });
            } else {
                // Passing null when no subtype-3 entry exists replaces any exposure listener set
                // earlier.
                mReader.setContentTextDecoratorExposure(null);
            }
        }
    }

    protected void showEndRecommend(BookAppendExtInfo item) {
        if (uiCallback != null) {
            autoBuyPresenter.showEndView(uiCallback.getActivity(), item);
        }
    }

    protected void triggerTurnChapterRequest(long time) {
        if (freeAdPresenter != null) {
            freeAdPresenter.triggerTurnChapterRequest(time);
        }
    }

    /**
     * Returns null when there is no operation presenter (no UI) or when the URL is empty.
     */
    public BookOperationInfo getOperationInfo(String url) {
        if (operationPresenter == null
                || TextUtils.isEmpty((url))) {
            return null;
        }
        return operationPresenter.getOperationInfo(url);
    }

    @Override
    public void onBookLoadSuccess() {
        super.onBookLoadSuccess();
        // Chapter-type checks run only after the base load has succeeded, so the current chapter
        // of the book record is available.
        checkChapterType();
    }

    @Override
    public boolean acceptElement(PageContent.ImageArea imageArea) {
        if (uiCallback == null) {
            return false;
        }
        // One popup helper is created on first use and reused for every image tap afterwards.
        // Returning true reports the image area as handled.
        if (popupHelper == null) {
            popupHelper = new ReaderPopupHelper();
        }
        popupHelper.show(mReader, uiCallback.getActivity(), imageArea.getLabel(), imageArea.getArea(), settingsManager.getSettings().getStatusBarHeight());
        return true;
    }

    /**
     * 根据当前章节类型处理无法阅读的情况
     */
    private void checkChapterType() {
        // Local books (type 3) are never checked here.
        if (mBookInfo.getType() == 3) {
            return;
        }

        BookInfo2.ChapterInfo currentChapter = bookRecord.getCurrentChapter();
        String chapterType = currentChapter.getChapterType();
        // Type 20301 is passed to the read listener with argument 2. Type 20303 shows the sold-out
        // message and closes the screen. An empty type is treated as a failed chapter fetch, which
        // also closes the screen. Any other value keeps reading.
        if (String.valueOf(20301).equals(chapterType)) {
            if (readListener != null) {
                readListener.onPageChanged(bookRecord, 2);
            }
        } else if (String.valueOf(20303).equals(chapterType)) {
            ToastHelper.showShortToast(mContext.getString(R.string.bookcontent_sold_out));
            if (uiCallback != null) {
                uiCallback.getActivity().finish();
            }
        } else if (TextUtils.isEmpty(chapterType)) {
            ToastHelper.showShortToast(mContext.getString(R.string.getchapter_fail));
            if (uiCallback != null) {
                uiCallback.getActivity().finish();
            }
        }
    }

    @Override
    public void onBookLoadFail(ReadSdkException e) {
        super.onBookLoadFail(e);
        handleReadError(e);
    }

    /**
     * Maps each known SDK exception to a BookErrorType and finishes with that error. Only
     * LocalFileNotFoundException skips the crash report. An unknown exception is reported and
     * closes the screen without a result intent. A null exception closes nothing and only reports
     * a missing EPUB file.
     */
    private void handleReadError(ReadSdkException e) {
        if (e instanceof LocalFileNotFoundException) {
            //文件不存在
            finishWithError(bookRecord, BookErrorType.TYPE_BOOK_NOTEXISTS);
        } else if (e instanceof NotSupportedFormatException) {
            //格式不支持
            reportError(e.getMessage());
            finishWithError(bookRecord, BookErrorType.TYPE_BOOKFORMAT_ERROR);
        } else if (e instanceof ReadParserException) {
            //格式支持，打开失败
            reportError(e.getMessage());
            finishWithError(bookRecord, BookErrorType.TYPE_BOOKOPEN_ERROR);
        } else if (e instanceof BookEmptyException) {
            //书籍为空
            reportError(e.getMessage());
            finishWithError(bookRecord, BookErrorType.TYPE_BOOKCONTENT_EMPTY);
        } else if (e instanceof InitEngineException) {
            //引擎初始化异常
            reportError(e.getMessage());
            // setCode changes the enum constant itself, so the engine message stays attached to
            // TYPE_SDKINIT_ERROR for every later user of that constant.
            BookErrorType.TYPE_SDKINIT_ERROR.setCode(e.getMessage());
            finishWithError(bookRecord, BookErrorType.TYPE_SDKINIT_ERROR);
        } else if (e != null) {
            String message = e.getMessage();
            VirtualLoadErrorReporter.reportLoadError(VirtualLoadErrorReporter.errorCodeThree,
                    message, mBookInfo, getCurrentChapterId());
            reportError(message);
            ToastHelper.showShortToast(mContext.getString(R.string.file_error));

            if (uiCallback != null) {
                uiCallback.getActivity().finish();
            }
        } else {
            // A null exception with an EPUB loader is reported with error code four when the path
            // is empty or the file does not exist.
            if (chapterLoader instanceof EpubBookLoader && mBookInfo != null) {
                String path = mBookInfo.getFilePath();
                boolean fileNotExist = TextUtils.isEmpty(path) || !new File(path).exists();
                if (fileNotExist) {
                    // epub文件不存在
                    VirtualLoadErrorReporter.reportLoadError(VirtualLoadErrorReporter.errorCodeFour,
                            "", mBookInfo, getCurrentChapterId());
                }
            }
        }
    }

    /**
     * The result is set before finish so the caller receives it. The reported message is the enum
     * ordinal rather than the error name.
     */
    private void finishWithError(BookInfo2 bookInfo, BookErrorType type) {
        if (uiCallback != null) {
            uiCallback.getActivity().setResult(Activity.RESULT_OK, buildResultIntent(bookInfo, type));
        }
        VirtualLoadErrorReporter.reportLoadError(VirtualLoadErrorReporter.errorCodeThree,
                String.valueOf(type.ordinal()), mBookInfo, getCurrentChapterId());
        ToastHelper.showShortToast(mContext.getString(R.string.file_error));
        if (uiCallback != null) {
            uiCallback.getActivity().finish();
        }
    }

    /**
     * Local books (type 3) are identified by file path, and all other books by book id, in the
     * reported crash info.
     */
    private void reportError(String msg) {
        String id;
        if (mBookInfo.getType() == 3) {
            // 阅读本地书籍
            id = mBookInfo.getFilePath();
        } else {
            id = mBookInfo.getBookId();
        }
        ErrorInfo errorInfo = new ErrorInfo(
                id, ErrorInfo.CODE_1003, msg);
        ExceptionReporter.reportCrash(errorInfo.toMap());
    }

    /**
     * bookErrorType is written as an ordinal, so the receiver depends on the order of the
     * BookErrorType constants; reordering them changes the meaning of stored results.
     */
    private Intent buildResultIntent(BookInfo2 bookInfo, BookErrorType bookErrorType) {
        Intent intent = new Intent();
        intent.putExtra("booktype", bookInfo.getBookType());
        intent.putExtra("bookname", bookInfo.getBookName());
        intent.putExtra("filepath", bookInfo.getCurrency());
        intent.putExtra("bookid", bookInfo.getBookCover());
        intent.putExtra("bookErrorType", bookErrorType.ordinal());
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is set before the crash-info and popup-ad refresh, so content-change handlers
        // running afterwards see the screen as resumed.
        resumed = true;
        putBookIdToStat();
        putChapterIdToStat();
        refreshPopupAd();

        if (rightTopPresenter != null) {
            rightTopPresenter.onResume();
        }
        if (accountSyncHelper != null) {
            accountSyncHelper.bindBook(getBookRecord(), getSettingsManager());
        }
    }

    @Override
    protected void onResumeExtra() {
        // 检查当前页的附加视图
        checkPageExtension();
    }

    /**
     * 将当前书籍标识记录到崩溃信息中
     */
    private void putBookIdToStat() {
        // An empty book id falls back to the file path, stored under the same "bookId" key. If
        // both are empty, nothing is written.
        if (mBookInfo != null) {
            String id = mBookInfo.getBookId();
            if (!TextUtils.isEmpty(id)) {
                CrashManager.getInstance().putCustomInfo("bookId", id);
            } else {
                id = mBookInfo.getFilePath();
                if (!TextUtils.isEmpty(id)) {
                    CrashManager.getInstance().putCustomInfo("bookId", id);
                }
            }
        }
    }

    /**
     * Writes nothing when there is no book, no current chapter info or an empty cid, so the last
     * recorded chapter id stays in crash info.
     */
    void putChapterIdToStat() {
        if (mBookInfo == null) {
            return;
        }
        ChapterInfo info = mBookInfo.getCurrentChapterInfo();
        if (info == null) {
            return;
        }
        String cid = info.getCid();
        if (!TextUtils.isEmpty(cid)) {
            CrashManager.getInstance().putCustomInfo("chapterId", cid);
        }
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so content changes that happen during pausing take the
        // bookmark-save branch in onPageContentChanged.
        resumed = false;
        super.onPause();
        // 当前页面退出时保存阅读进度
        saveBookmarkIfNeeded();

        // Saves the bookmark to the shelf only if a shelf record already exists, then writes
        // history at most once for each presenter.
        saveProgressOnce();

        if (adPresenter != null) {
            adPresenter.onPause();
        }
        //上报逻辑
        ChapterState state = new ChapterState();
        // The pending flag comes from shouldReportPause, which returns false here and can be
        // overridden.
        state.setPending(shouldReportPause());
        state.setChapterId(getCurrentChapterId());
        if (uiCallback != null) {
            Activity activity = uiCallback.getActivity();
            if (statisticsListener != null && chapterReadTracker != null) {
                statisticsListener.onPause(activity, bookRecord,
                        chapterReadTracker.getReadChapterIds(), settingsManager, state);
            }
            // When the Activity is finishing, the shared ad view is released and the audio
            // presenter is told true. Otherwise it is told false.
            if (activity != null && activity.isFinishing()) {
                // 页面关闭时释放广告视图
                ReadAdView.release();
                //音频播放
                if (audioPresenter != null) {
                    audioPresenter.onFullScreenChanged(true);
                }
            } else {
                //音频播放
                if (audioPresenter != null) {
                    audioPresenter.onFullScreenChanged(false);
                }
            }
        }

        if (rightTopPresenter != null) {
            rightTopPresenter.onPause();
        }
    }

    /**
     * Returns "0" when no reader or book is present. If no chapter info exists for the cached
     * chapter index, it returns the index as text, for example "12". Otherwise it returns the
     * chapter's cid.
     */
    protected String getCurrentChapterId() {
        if (mReader == null || mBookInfo == null) {
            return "0";
        }
        ChapterCache cache = mReader.getReadController().getChapterCache();
        int chapterIndex = cache.getChapterIndex();
        ChapterInfo info = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (info == null) {
            return String.valueOf(chapterIndex);
        } else {
            return info.getCid();
        }
    }

    // 首次加载
    @Override
    protected void onFirstOpenBook(boolean needAutoBackScroll) {
        super.onFirstOpenBook(needAutoBackScroll);
        if (uiCallback != null) {
            // statisticsListener is created together with uiCallback in the constructor, so the
            // uiCallback check is enough here.
            statisticsListener.onEnterBook(uiCallback.getActivity(), bookRecord, "");
        }
        if (uiCallback != null) {
            // The right-top presenter is created lazily on first open. onGoldCoinTaskChanged does
            // the same, whichever runs first.
            if (rightTopPresenter == null) {
                initRightTopPresenter(uiCallback);
            }

            if (mReader != null) {
                rightTopPresenter.onFirstOpenBook(needAutoBackScroll);
            }
        }
    }

    private void initRightTopPresenter(ReaderUiCallback readerUiCallback) {
        rightTopPresenter = new RightTopPresenter(readerUiCallback.getActivity(), readerUiCallback, this);
        rightTopPresenter.setRightTopPresenterListener(this);
        rightTopPresenter.setBookInfo(mBookInfo);
    }

    /**
     * Saves only when the shelf already holds a record for this book, and returns true in that
     * case. A book never added to the shelf is not saved here.
     */
    public boolean saveBookmarkIfNeeded() {
        boolean result = false;
        if (uiCallback == null) {
            return result;
        }
        if (mReader == null || bookRecord == null) {
            return result;
        }
        boolean init = isBookmarked();// 判断是否有书签记录

        if (init) {
            saveBookmark();
            result = true;
        }
        return result;
    }

    /**
     * 保存阅读进度
     */
    public void saveBookmark() {
        if (mReader == null) {
            return;
        }
        Bookmark bookmark = mReader.getBookmark();
        BookContentUtils.saveBookmarkToShelf(bookRecord, bookmark, mReader.getProgress());
        // While the Activity is finishing, a BookshelfEvent with scrollEndBook set is posted after
        // the shelf save.
        if (uiCallback != null && uiCallback.getActivity().isFinishing()) {
            BookshelfEvent bookshelfEvent = new BookshelfEvent();
            bookshelfEvent.scrollEndBook = true;
            EventBus.post(bookshelfEvent);
        }

    }

    /**
     * 保存一次阅读进度
     */
    public void saveProgressOnce() {
        if (uiCallback == null) {
            return;
        }
        // progressSaved is never reset in this class, so reading history is written at most once
        // per presenter no matter how many pauses occur.
        if (!progressSaved) {
            BookContentUtils.saveBookmarkToHistory(bookRecord, mReader.getBookmark(), mReader.getProgress());
            progressSaved = true;
        }
    }

    @Override
    protected OnReadViewEventListener.ClickAction mapScrollClick(int scrollType, int rawX, int rawY, int threshold) {
        return super.mapScrollClick(scrollType, rawX, rawY, threshold);
    }

    @Override
    protected OnReadViewEventListener.ClickAction mapPageClick(int clickType, int x, int y, int rawY) {
        // Page taps are resolved by ClickActionResolver instead of the base mapping. Scroll taps
        // still use the base mapping.
        return ClickActionResolver.resolveClickAction(clickType, x, y, rawY);
    }

    /**
     * 请求系统权限
     *
     * @param runnable 权限申请之后执行的方法
     * @return 是否有权限
     */
    boolean postDeferredAction(Runnable runnable) {
        // Returns false without running the action when there is no UI helper. Otherwise the
        // helper decides whether permission is already granted.
        if (dialogActionHelper == null) {
            return false;
        }
        return dialogActionHelper.requestPermission(runnable);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 4098, 4097 and 1001 are always reported as consumed, even when the result code
        // is not RESULT_OK. Only other codes reach super.
        if (requestCode == 4098) {
            if (dialogActionHelper != null) {
                dialogActionHelper.resumePendingAction();
            }
            return true;

        } else if (requestCode == 4097) {
            if (resultCode == Activity.RESULT_OK) {
                applyReadSettings(data);
            }
            return true;

        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (uiCallback != null) {
                    uiCallback.getActivity().finish();
                }
            }
            return true;
        }

        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCatalogRequestSuccess(boolean fromCataLogMenu) {
        super.onCatalogRequestSuccess(fromCataLogMenu);
        ReaderStateNotifier.notifyCatalogChanged(fromCataLogMenu);
    }

    @Override
    public void onScrollStart() {
        // Shows the menu-disabled message while the chapter loader is enabled, and the
        // no-previous-chapter message otherwise. onTouchStart uses the same rule.
        if (chapterLoader.isEnabled()) {
            ToastHelper.showShortToast(mContext.getString(R.string.bookContentMenuOptionDisable));
        } else {
            ToastHelper.showShortToast(mContext.getString(R.string.unfind_pre_chapter));
        }
    }

    @Override
    public void onScrollEnd() {
        // Once the loader is ready, the last-page guide opens only when ClickUtils.isFastClick
        // returns true and a book record exists.
        if (!chapterLoader.isReady()) {
            ToastHelper.showShortToast(mContext.getString(R.string.bookContentMenuOptionDisable));
        } else if (bookRecord != null && ClickUtils.isFastClick()) {
            if (uiCallback != null) {
                LastPageGuideView.openLastPage(
                        uiCallback.getActivity(),
                        ReaderUtils.isLocalBook(bookRecord),
                        bookRecord.getBookCover(),
                        bookRecord.getBookName()
                );
            }
        }
    }

    @Override
    public void onTouchStart() {
        if (chapterLoader.isEnabled()) {
            ToastHelper.showShortToast(mContext.getString(R.string.bookContentMenuOptionDisable));
        } else {
            ToastHelper.showShortToast(mContext.getString(R.string.unfind_pre_chapter));
        }
    }

    @Override
    public void onTouchEnd() {
        // Same rule as the start handlers, except the fallback message says there is no next
        // chapter.
        if (chapterLoader.isEnabled()) {
            ToastHelper.showShortToast(mContext.getString(R.string.bookContentMenuOptionDisable));
        } else {
            ToastHelper.showShortToast(mContext.getString(R.string.unfind_next_chapter));
        }
    }

    /**
     * 应用高级阅读设置的参数</br>
     */
    protected void applyReadSettings(Intent data) {
        // Each value is copied into the current settings only when it differs. The whole
        // MoreReadSettingData is then passed on to the settings presenter together with the
        // chapter loader.
        MoreReadSettingData settingData = (MoreReadSettingData) data
                .getParcelableExtra("more_setting_param");
        if (settingData == null) {
            return;
        }
        ReadSettingsPresenter pc = getSettingsManager();
        ReaderSettings formerSettings = pc.getSettings();
        if (settingData.isTapTurnEnabled() != formerSettings.isPageClickEnabled()) {
            formerSettings.setPageClickEnabled(settingData.isTapTurnEnabled());
        }
        int colorIndex = settingData.getPageAnimMode();
        if (colorIndex != formerSettings.getThemeIndex()) {
            formerSettings.setColorIndex(colorIndex);
        }
        if (settingData.isVolumeKeyEnabled() != formerSettings.isPageAnimationEnabled()) {
            formerSettings.setPageAnimationEnabled(settingData.isVolumeKeyEnabled());
        }

        pc.applyReadSettings(chapterLoader, settingData);
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        super.onFullScreenChanged(isFullScreen);
        if (uiCallback == null) {
            return;
        }
        // Leaving full screen re-lays out the root view 300 ms later on the UI thread, giving the
        // system bars time to change first.
        if (!isFullScreen) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View rootView = uiCallback.getRootView();
                    if (rootView != null) {
                        rootView.requestLayout();
                    }
                }
            }, 300);
        }
        ReaderStateNotifier.notifyFullScreenChanged();
        if (rightTopPresenter != null) {
            rightTopPresenter.onFullScreenChanged();
        }
    }

    @Override
    public void onDestroy() {
        if (adPresenter != null) {
            adPresenter.onDestroy();
        }
        if (bookmarkController != null) {
            bookmarkController.onDestroy();
        }
        // Unregistering here balances the constructor's registration, so no events reach a
        // destroyed presenter.
        EventBus.unregister(this);

        if (accountSyncHelper != null) {
            accountSyncHelper.onDestroy();
        }

        // freeAdPresenter and rightTopPresenter are set to null, so later lazy calls such as
        // setHasFreeAd or onGoldCoinTaskChanged would build new instances.
        if(freeAdPresenter != null){
            freeAdPresenter.onDestroy();
            freeAdPresenter = null;
        }

        if (rightTopPresenter != null) {
            rightTopPresenter.onDestroy();
            rightTopPresenter = null;
        }

        if (audioPresenter != null) {
            audioPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFullScreenMode() {
        // Because isAdBlockingReader returns false here, this matches the base result unless a
        // subclass overrides it.
        return super.isFullScreenMode() || isAdBlockingReader();
    }

    void finishUnlessAdBlocking() {
        // The Activity is finished only when not in ad-blocking mode and a UI is attached.
        if (isAdBlockingReader()) {
            return;
        }
        if (uiCallback != null) {
            uiCallback.getActivity().finish();
        }
    }

    /**
     * 是否处于阻断广告阅读模式
     */
    public boolean isAdBlockingReader() {
        return false;
    }

    public BaseReaderPageInfoBuilder getReaderExtension() {
        // The cast only holds while pageManager is the builder created by ReaderFactory in
        // openBook.
        return (BaseReaderPageInfoBuilder) pageManager;
    }

    /**
     * 章节需要重新加载时，刷新当前位置
     */
    @Subscribe
    public void onEventMainThread(ReloadChapterEvent event) {
        // Ignores events for any chapter other than the one the cache is currently positioned on.
        if (mReader == null || event == null) {
            return;
        }
        int chapterIndex = event.getChapterIndex();
        ReadController readController = mReader.getReadController();
        ChapterCache chapterCache = readController.getChapterCache();
        MarkInfo markInfo = chapterCache.getMarkInfo();
        if (markInfo.getChapterIndex() != chapterIndex) {
            return;
        }

        // A composed chapter reloads at once and clears any parked request. Otherwise the index is
        // parked in pendingChapterIndex, and reloadPendingMark consumes it on the next page
        // content change.
        if (markInfo.isComposed()) {
            pendingChapterIndex = Integer.MIN_VALUE;
            reloadMarkedPage(readController, markInfo, chapterCache.getBookmark());

        } else {
            //暂时记录值,等待页面内容变化时刷新
            pendingChapterIndex = chapterIndex;
        }
    }

    /**
     * 清除章节缓存并跳转到对应位置重新加载
     */
    private void reloadMarkedPage(ReadController readController, MarkInfo markInfo, Bookmark bookmark) {
        // A mark on page 0 is rebuilt as the chapter start. Any other page is rebuilt from the
        // bookmark, so reading resumes at the same text offset rather than the same page number.
        if (markInfo == null) {
            return;
        }
        int chapterIndex = markInfo.getChapterIndex();
        if (markInfo.getPageIndex() == 0) {
            markInfo = MarkInfo.forChapterStart(readController, chapterIndex);
        } else {
            markInfo = MarkInfo.forBookmark(readController, bookmark);
        }
        // Only the rebuilt mark's chapter is dropped from the cache before jumping, unlike
        // clearAndReloadPage, which clears every chapter.
        removeChapterCache(markInfo.getChapterIndex());
        mReader.jumpMarkInfo(markInfo);
    }

    /**
     * 移除附加类型为1的附加信息，并刷新
     */
    public void filterChapterInfos() {
        // Rebuilds the append map without entries of append type 1 and without null values, then
        // swaps the new map in. A null or empty map is left untouched.
        Map<String, BookAppendExtInfo> oldChapterInfoHashMap = mBookInfo.getPageAppendInfos();
        if (oldChapterInfoHashMap != null && !oldChapterInfoHashMap.isEmpty()) {
            Map<String, BookAppendExtInfo> pageAppendInfos = new ConcurrentHashMap<>();
            for (Map.Entry<String, BookAppendExtInfo> item : oldChapterInfoHashMap.entrySet()) {
                BookAppendExtInfo value = item.getValue();
                if (value != null) {
                    switch (value.getAppendType()) {
                        case 1:
                            break;
                        default:
                            pageAppendInfos.put(item.getKey(), value);
                            break;
                    }
                }
            }
            mBookInfo.setPageAppendInfos(pageAppendInfos);
        }

        // The operation ad refresh and the recommend layout reset run even when the map was empty.
        if (operationPresenter != null) {
            operationPresenter.refreshAd();
        }
        refreshBookExtension();
    }

    /**
     * 检测首次进入阅读器直接渲染进度页的渲染完成回调
     */
    @Override
    public void onChapterLoadEnd(MarkInfo markInfo, boolean isFailure) {
        super.onChapterLoadEnd(markInfo, isFailure);

        // Stops once markProgressSynced has matched the saved progress, and also on a failed load.
        if (progressSynced || isFailure) {
            return;
        }

        int index = markInfo.getChapterIndex();
        BookProgressData progressData = mBookInfo.getProgressData();
        if (progressData == null) {
            return;
        }

        int chapterIndex = progressData.getChapterIndex();
        // The loaded chapter counts as matching when its index equals the saved index. When the
        // indexes differ, it still counts as matching if the chapter found at the saved index
        // carries the saved cid. For example, with saved index 7 and cid "c7", loading index 8
        // matches when chapter 7's cid is "c7".
        if (index != chapterIndex) {
            // 匹配index失败
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (chapterInfo == null) {
                return;
            }

            if (!TextUtils.equals(chapterInfo.getCid(), progressData.getCid())) {
                return;
            }
        }

        // Notifies with false here; markProgressSynced sends true once page content matches, and
        // that also sets progressSynced.
        ReaderStateNotifier.notifyBookFirstFrameRendered(false);
    }

    @Override
    protected void onPageDrawTypeChanged(int chapterIndex, PageDrawTypeEnum pageDrawType) {
        super.onPageDrawTypeChanged(chapterIndex, pageDrawType);
        // The right-top presenter hears about chapter changes only while the book is open.
        if (rightTopPresenter != null && mReader != null && mReader.isBookOpen()) {
            rightTopPresenter.onChapterChanged(chapterIndex);
        }

        if (mReader != null) {
            MarkInfo markInfo = mReader.getReadController().getChapterCache().getMarkInfo();
            ReaderStateNotifier.notifyChapterChanged(markInfo.getChapterIndex(), markInfo.isComposed());
        }
    }

    @Subscribe
    public void onEventMainThread(NetChangeEvent event) {
        //网络重连会调用
        if (NetworkUtils.isNetworkConnected()) {
            // When connected, the read timer restarts with the current chapter cid, or with an
            // empty string when there is no chapter info.
            String chapterId = "";
            if (mBookInfo != null) {
                ChapterInfo chapterInfo = mBookInfo.getCurrentChapterInfo();
                if (chapterInfo != null) {
                    chapterId = chapterInfo.getCid();
                }
            }
            BookReadTimeManager.getInstance().restartCurrentRead(1, chapterId);
            if (operationPresenter != null) {
                operationPresenter.onEventMainThread(event);
            }
        }
    }

    public void onAccountChanged(DbUserInfo oldUserInfo, DbUserInfo newUserInfo) {
        if (accountSyncHelper != null) {
            accountSyncHelper.onAccountChanged(oldUserInfo, newUserInfo);
        }
    }

    public void clearAndReloadPage() {
        if (mReader == null || mBookInfo == null) {
            return;
        }
        ReadController readController = mReader.getReadController();
        ChapterCache chapterCache = readController.getChapterCache();
        // Returns without reloading when the cached chapter index has no chapter info.
        MarkInfo markInfo = chapterCache.getMarkInfo();
        //标记页面无效
        if (mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex()) == null) {
            return;
        }
        // For a composed chapter, the position is rebuilt from the bookmark, and chapterMark
        // records whether the current page is the chapter's last. For example, 12 pages with page
        // index 11 gives true. An uncomposed chapter clears chapterMark and jumps back to the raw
        // cached mark.
        if (markInfo.isComposed()) {
            //记录当前的定位信息
            markInfo = MarkInfo.forBookmark(readController, readController.getBookmark());
            boolean isEndOfChapter = chapterCache.getChapterPageCount() - 1 == chapterCache.getPageIndex();
            chapterMark = new ChapterMark(markInfo.getChapterIndex(), isEndOfChapter);
        } else {
            //本章还没有成功加载
            chapterMark = null;
        }
        // The whole chapter cache is cleared first, then the operation page is released, and only
        // then does the jump run, so the target is composed again from scratch.
        clearChapterCache();
        if (operationPresenter != null) {
            operationPresenter.releasePage(markInfo);//释放页面
        }
        mReader.jumpMarkInfo(markInfo);
        if (DEBUG) {
            LogUtils.d("BaseNorvezaReaderPresenter", "【入口刷新】clearAndReloadPage");
        }
    }

    /**
     * 跳转购买书籍
     */
    void openBuyPage() {
        if (uiCallback == null) {
            return;
        }
        // Voice playback is closed and the listen and share screens are told to finish before the
        // share dialog opens for this book.
        VoiceServiceManager manager = VoiceServiceManager.getInstance();
        manager.closeVoice(false);
        finishVoiceAndCatalogPages();
        ServiceManager.getService(ShareUiHandler.class).showShareDialog(uiCallback.getActivity(), mBookInfo, -1);
    }

    public void setUserFreeAdTime(long time) {
        // Both free-ad setters build the presenter on demand, so they can be called before
        // anything else has created it.
        ensureFreeAdPresenter();
        freeAdPresenter.setUserFreeAdTime(time);
    }

    /**
     * Membership state fetched after an account change.
     */
    public void setMonthlyState(MonthlyState monthlyState) {
        mMonthlyState = monthlyState;
    }

    public void setHasFreeAd(boolean hasFreeAd) {
        ensureFreeAdPresenter();
        freeAdPresenter.setHasAd(hasFreeAd);
    }

    private void ensureFreeAdPresenter() {
        if (freeAdPresenter == null) {
            freeAdPresenter = new FreeAdPresenter();
            freeAdPresenter.setFreeAdPresenterCallback(freeAdCallback);
        }
    }

    public void onGoldCoinTaskChanged(GoldCoinTaskStateResponse.GoldCoinTaskData data) {
        if (uiCallback == null) {
            return;
        }
        // Builds the right-top presenter when a gold-coin update arrives before the first book
        // open has done so.
        if (rightTopPresenter == null) {
            initRightTopPresenter(uiCallback);
        }
        rightTopPresenter.onGoldCoinTaskChanged(data);
    }

    /**
     * 阅读器回到当前阅读位置所在的页（听书播放、暂停、继续时让正文跟上朗读位置）
     */
    public void jumpToBookmarkPage() {
        // Jumps to the reader's own current bookmark, which makes the view re-settle on the page
        // holding that position.
        Bookmark bookmark = getReader() != null ? getReader().getBookmark() : null;
        if (bookmark != null) {
            getReader().jumpBookmark(bookmark);
        }
    }

    /**
     * 当前书籍是否有书签记录
     */
    public boolean isBookmarked() {
        // A local book (type 3) has no book id: its shelf record is keyed by the file path.
        if (getBookInfo().getType() == 3) {
            return BookMarkInfoManager.getInstance().getBookMarkByPath(getBookInfo().getFilePath()) != null;
        }
        return BookMarkInfoManager.getInstance().getBookMarkInfo2(getBookInfo().getBookId(),
                getBookInfo().getReadType()) != null;
    }

    // 是否全部缓存章节
    public boolean isAllChaptersDownloaded() {
        // Adds up chapter counts from every download row of the current user whose book id matches
        // this book. For example, rows of 50 and 70 against a catalog of 120 entries return true.
        // An empty download list or an empty catalog returns false.
        List<DownloadInfo> downloadInfos = DownloadInfoDao.getInstance()
                .getAllDownloadInfo(AccountUtil.getCurrentUserId());

        if (downloadInfos == null || downloadInfos.isEmpty()) {
            return false;
        }

        int cachedAllChapterSize = 0;// download database的章节数
        for (int i = 0; i < downloadInfos.size(); i++) {
            DownloadInfo downloadInfo = downloadInfos.get(i);
            if (downloadInfo == null || !TextUtils.equals(downloadInfo.getBookId(), mBookInfo.getBookId())) {
                continue;
            }

            cachedAllChapterSize += downloadInfo.getChapterCount();
        }

        List<CatalogInfo> catalogInfoList = mBookInfo.getCatalogInfoList();
        if (catalogInfoList != null && !catalogInfoList.isEmpty()) {
            return catalogInfoList.size() <= cachedAllChapterSize;
        }

        return false;
    }

    public MiddleRecommend getPayPresenter() {
        return payPresenter;
    }

    public ChapterEndRecommend getAutoBuyPresenter() {
        return autoBuyPresenter;
    }

    public ReaderUiCallback getReaderView() {
        return uiCallback;
    }

    boolean turnPrevPageIfReady() {
        // Returns false when voice is playing for this book, when auto-turn is on, or when page
        // turning is disabled. A true result means the request was consumed, even if the interval
        // check then drops the turn.
        if (isMenuShowing() || isAutoTurning() || !isPageTurnEnabled()) {
            return false;
        }
        if (checkTurnInterval()) {
            mReader.turnPrevPage();
        }
        return true;
    }

    @Override
    public boolean isMenuShowing() {
        if (mBookInfo == null) {
            return false;
        }
        // True while VoiceStateManager reports playback for this book id, and false when no book
        // is loaded.
        return VoiceStateManager.getInstance().isPlayingFor(mBookInfo.getBookId());
    }

    boolean turnNextPageIfReady() {
        if (isMenuShowing() || isAutoTurning() || !isPageTurnEnabled()) {
            return false;
        }
        if (checkTurnInterval()) {
            mReader.turnNextPage();
        }
        return true;
    }

    /**
     * 检测翻页时间间隔
     *
     * @return true 可以翻页，否则抖动
     */
    private boolean checkTurnInterval() {
        // Returns false when less than 500 ms has passed since the last accepted turn. A rejected
        // call does not move lastTurnTime. For example, accepting at 1000, rejecting at 1300 and
        // then accepting at 1600 is possible because 1600 minus 1000 is 600.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastTurnTime) < 500) {
            return false;
        }
        lastTurnTime = now;
        return true;
    }

    public boolean isPageTurnEnabled() {
        // Reads the page-animation flag from the current settings. applyReadSettings writes this
        // same flag from the volume-key value.
        return getSettingsManager().getSettings().isPageAnimationEnabled();
    }

    public ReadOperation getOperationPresenter() {
        return operationPresenter;
    }

    @Override
    public void onPageChangeEnd() {
        super.onPageChangeEnd();
        if (mReader != null) {
            ReadController readController = mReader.getReadController();
            // On turn end the next page's mark is checked, while onPageChangeStart checks the
            // previous page's mark. In both cases UI callback hideBookmarks runs afterwards.
            PageViewHolder pageViewHolder = readController.getNextPageCanvas();
            if (pageViewHolder != null) {
                MarkInfo markInfo = pageViewHolder.getMarkInfo();
                if (markInfo != null) {
                    handleMarkChanged(markInfo);
                }
            }
        }
        showAppendView();
    }

    @Override
    public void onPageChangeStart() {
        super.onPageChangeStart();
        if (mReader != null) {
            ReadController readController = mReader.getReadController();
            PageViewHolder pageViewHolder = readController.getPrevPageCanvas();
            if (pageViewHolder != null) {
                MarkInfo markInfo = pageViewHolder.getMarkInfo();
                if (markInfo != null) {
                    handleMarkChanged(markInfo);
                }
            }
        }
        showAppendView();
    }

    @Override
    public void onPageSettled() {
        super.onPageSettled();
        showAppendView();
    }

    @Override
    public void onMarkChangedPage(MarkInfo markInfo) {
        super.onMarkChangedPage(markInfo);
        // Posts a check of the current mark to the UI thread rather than checking inline.
        refreshPageUi();
    }

    @Override
    public void onPageContentChanged() {
        super.onPageContentChanged();
        // Order matters here. The UI refresh and read-progress sync run first; then a parked
        // chapter reload is consumed. The bookmark is saved when the screen is not resumed, and
        // first-frame and audio sync run last.
        refreshPageUi();
        syncReadProgress();
        reloadPendingMark();
        if (!resumed && uiCallback != null) {
            saveBookmarkIfNeeded();
        }

        if (rightTopPresenter != null) {
            rightTopPresenter.onPageContentChanged();
        }

        // A content change during auto-turn is reported as a user operation.
        if (isAutoTurning()) {
            ReaderStateNotifier.notifyUserOperation();
        }

        reportPageEnter();
        markProgressSynced();
        syncAudioPosition();
    }

    /**
     * 将播放位置同步到当前阅读页面
     */
    private void syncAudioPosition() {
        if (mReader == null || mBookInfo == null) {
            return;
        }
        // Audio position is pushed only while voice playback is active for this book and the
        // current chapter is composed. The page index is converted to a content page index first.
        if (!isMenuShowing()) {
            return;
        }
        ChapterCache chapterCache = mReader.getReadController().getChapterCache();
        MarkInfo markInfo = chapterCache.getMarkInfo();
        if (!markInfo.isComposed()) {
            return;
        }
        int chapterIndex = markInfo.getChapterIndex();
        int pageIndex = chapterCache.getContentPageIndex(
                markInfo.getChapterIndex(), markInfo.getPageIndex());
        VoiceServiceManager.getInstance().updateProgress(chapterIndex, pageIndex);
    }

    private void markProgressSynced() {
        // Runs its matching at most until it succeeds once; after that progressSynced
        // short-circuits every later call, and onChapterLoadEnd also stops notifying.
        if (progressSynced) {
            return;
        }
        if (mReader == null || mBookInfo == null) {
            return;
        }
        ChapterCache chapterCache = mReader.getReadController().getChapterCache();
        MarkInfo markInfo = chapterCache.getMarkInfo();
        if (!markInfo.isComposed()) {
            return;
        }
        int index = markInfo.getChapterIndex();
        BookProgressData progressData = mBookInfo.getProgressData();
        if (progressData == null) {
            return;
        }
        int chapterIndex = progressData.getChapterIndex();
        // Uses the same index-or-cid match as onChapterLoadEnd, but it requires the current
        // chapter to be composed.
        boolean matched = index == chapterIndex;
        if (!matched) {
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (chapterInfo == null) {
                return;
            } else {
                matched = TextUtils.equals(chapterInfo.getCid(), progressData.getCid());
            }
        }

        if (matched) {
            progressSynced = true;
            ReaderStateNotifier.notifyBookFirstFrameRendered(true);

            // When voice is paused for this book, the current sentence's regions are handed to the
            // audio presenter for highlighting.
            if (isVoiceBook()) {
                Sentence currentSentence = VoiceServiceManager.getInstance().getCurrentSentence();
                if (currentSentence != null) {
                    if (audioPresenter != null) {
                        audioPresenter.setHighlightRects(currentSentence.getRegions());
                    }
                }
            }
        }
    }

    protected void reportPageEnter() {
        // Does nothing without a UI or book, or after the first report.
        if (uiCallback == null || virtualBindReported || mBookInfo == null) {
            return;
        }
        String bookId = mBookInfo.getBookId();
        // The book is marked as bound for the current user before its source info is read back,
        // and that info is attached to the tracking event.
        BookSourceRecord.markBound(AccountUtil.getCurrentUserId(), bookId);
        Map<String, String> sourceInfo = BookSourceRecord.getSourceInfo(
                AccountUtil.getCurrentUserId(), bookId);
        TrackerManager.TrackerEvent event = new TrackerManager.ClickEvent();
        event.setPageId("page_virtual_bind")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("page_read_enter")
                .setBookId(bookId)
                .putParam("book_type", "norveza_book")
                .putAll(sourceInfo);

        TrackerManager.getInstance().track(event);
        virtualBindReported = true;
    }

    /**
     * 重新加载等待刷新的章节
     */
    private void reloadPendingMark() {
        if (mReader == null) {
            return;
        }
        ReadController controller = mReader.getReadController();
        ChapterCache chapterCache = controller.getChapterCache();
        MarkInfo markInfo = chapterCache.getMarkInfo();
        if (markInfo.isComposed()) {
            // Returns unless a reload is parked and it targets exactly the composed chapter. The
            // sentinel is reset before reloading, so the same request cannot run twice.
            if (pendingChapterIndex != markInfo.getChapterIndex() || pendingChapterIndex == Integer.MIN_VALUE) {
                return;
            }
            //重置并且重新加载
            pendingChapterIndex = Integer.MIN_VALUE;
            reloadMarkedPage(controller, markInfo, chapterCache.getBookmark());
        }
    }

    @Override
    public void onScrollChapterChanged(int chapterIndex) {
        super.onScrollChapterChanged(chapterIndex);
        // The read timer is restarted only when chapterTurnHelper.changeState reports a change,
        // which keeps repeated callbacks for the same chapter from cutting the timer.
        if (ReaderConfig.DEBUG) {
            LogUtils.d("BaseNorvezaReaderPresenter", "onNormalTurnNextChapter:chapterIndex=" + chapterIndex);
        }
        //阅读时长统计章节回调
        if (chapterTurnHelper.changeState(chapterIndex)) {
            putChapterIdToStat();
            if (uiCallback != null) {
                BookReadTimeManager.getInstance().finishReadAndRestart(1, mBookInfo.getBookId(), mBookInfo.getCurrentChapterInfo() != null ? mBookInfo.getCurrentChapterInfo().getCid() : "", null);
            }
        }
    }

    /**
     * 同步章节变化并统计阅读的章节
     */
    private void syncReadProgress() {
        if (mReader == null) {
            return;
        }
        // The chapter-change notice goes to chapterTurnHelper only while the read listener reports
        // an ad showing and the chapter is composed.
        if (readListener != null && readListener.isAdShowing()) {
            ReadController readController = mReader.getReadController();
            ChapterCache chapterCache = readController.getChapterCache();
            MarkInfo markInfo = chapterCache.getMarkInfo();
            if (markInfo.isComposed()) {
                ChapterInfo chapterInfo = mBookInfo.getCurrentChapterInfo();
                if (chapterInfo != null) {
                    chapterTurnHelper.notifyChapterChanged(bookRecord, chapterInfo.getCid());
                }
            }
        }
        //统计阅读的章节列表
        if (chapterReadTracker != null) {
            // Every content change records the current mark with the tracker, composed or not.
            ReadController controller = mReader.getReadController();
            ChapterCache cache = controller.getChapterCache();
            MarkInfo markInfo = cache.getMarkInfo();
            chapterReadTracker.recordChapterRead(markInfo);
        }
    }


    void setAutoTurnProgress(float progress) {
        if (uiCallback != null) {
            uiCallback.setAutoTurnProgress(progress);
        }
    }

    @Override
    public void onChapterFailed(int chapterIndex) {
        super.onChapterFailed(chapterIndex);
        // Failed chapters also reset the recommend layout, as cache clears do.
        refreshBookExtension();
    }

    /**
     * 重置推荐扩展的布局
     */
    public void refreshBookExtension() {
        // Does nothing unless the extension's listener is a RecommendExtension.
        if (extensionManager != null) {
            ExtensionListener listener = extensionManager.getListener();
            if (listener instanceof RecommendExtension) {
                RecommendExtension recommendExtension = (RecommendExtension) listener;
                recommendExtension.resetLayout();
            }
        }
    }

    private void refreshPopupAd() {
        if (mReader == null || extensionManager == null) {
            return;
        }
        ReadController controller = mReader.getReadController();
        ChapterCache chapterCache = controller.getChapterCache();
        MarkInfo markInfo = chapterCache.getMarkInfo();
        // The popup ad is looked up only for a composed page when voice is not paused, and it is
        // handed to the operation presenter only when an ad exists at that mark.
        if (markInfo.isComposed() && !isVoiceBook()) {
            ExtensionListener listener = extensionManager.getListener();
            if (listener instanceof RecommendExtension) {
                RecommendExtension recommendExtension = (RecommendExtension) listener;
                NativeAdDataWrapper dataWrapper = recommendExtension.getAdAt(markInfo);
                if (dataWrapper != null) {
                    if (operationPresenter != null) {
                        operationPresenter.setAdListener(dataWrapper);
                    }
                }
            }
        }
    }

    /**
     * @param markInfo 指定的位置信息，为 null 时使用当前页面
     */
    private void handleMarkChanged(MarkInfo markInfo) {
        if (mReader == null) {
            return;
        }
        boolean needCheck = false;
        // A null mark means the current page: the bookmarks are then shown whenever no price is
        // found there. An explicit mark from a page turn only acts when a price exists while the
        // page is still turning.
        if (markInfo == null) {
            needCheck = true;
            ReadController controller = mReader.getReadController();
            ChapterCache chapterCache = controller.getChapterCache();
            markInfo = chapterCache.getMarkInfo();
        }

        boolean hasAd = false;
        if (extensionManager != null) {
            ExtensionListener listener = extensionManager.getListener();
            if (listener instanceof RecommendExtension) {
                RecommendExtension recommendExtension = (RecommendExtension) listener;
                recommendExtension.onPageChanged(markInfo);
                if (markInfo.isComposed() && !isVoiceBook()) {
                    hasAd = recommendExtension.hasPriceAt(markInfo);
                }
            }
        }

        if (needCheck && !hasAd) {
            hideAppendView();
        } else if (hasAd && mReader.isPageTurning()) {
            showAppendView();
        }
    }

    public void refreshPageUi() {
        // handleMarkChanged(null) always runs on the UI thread, whichever thread called this
        // method.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleMarkChanged(null);
            }
        });
    }

    private void checkPageExtension() {
        if (mReader == null) {
            return;
        }
        ReadController controller = mReader.getReadController();
        ChapterCache chapterCache = controller.getChapterCache();
        MarkInfo markInfo = chapterCache.getMarkInfo();
        // An uncomposed page or paused voice always shows the bookmarks. Otherwise they are shown
        // only when the recommend extension finds no ad at the mark.
        if (!markInfo.isComposed() || isVoiceBook()) {
            hideAppendView();
            return;
        }
        if (extensionManager != null) {
            ExtensionListener listener = extensionManager.getListener();
            if (listener instanceof RecommendExtension) {
                RecommendExtension recommendExtension = (RecommendExtension) listener;
                boolean hasAd = recommendExtension.hasAdAt(markInfo);
                if (!hasAd) {
                    hideAppendView();
                }
            }
        }
    }


    @Override
    public boolean isSelectionEnabled() {
        // Returns false when there is no recommend extension or no reader. Otherwise selection is
        // allowed only when no recommendation sits at the current mark.
        if (extensionManager != null) {
            ExtensionListener listener = extensionManager.getListener();
            if (listener instanceof RecommendExtension) {
                RecommendExtension recommendExtension = (RecommendExtension) listener;
                if (mReader != null) {
                    ReadController controller = mReader.getReadController();
                    ChapterCache chapterCache = controller.getChapterCache();
                    MarkInfo markInfo = chapterCache.getMarkInfo();
                    return !recommendExtension.hasRecommendAt(markInfo);
                }
            }
        }
        return false;
    }

    public void hideAppendView() {
        if (uiCallback != null) {
            // The UI callback's showBookmarks and hideBookmarks are paired with this method and
            // showAppendView respectively.
            uiCallback.showBookmarks();
        }
    }

    private void showAppendView() {
        if (uiCallback != null) {
            uiCallback.hideBookmarks();
        }
    }

    @Override
    public void onBeforeLoadBook() {
        if (adPresenter != null) {
            // Registers and then immediately unregisters the ad listener, in that order.
            adPresenter.registerAdListener();
            adPresenter.unregisterAdListener();
        }

        String bookId;
        if (mBookInfo != null) {
            // Local books send the fixed id "666", and remote books send their own id. With no
            // book, both the id and the top class are empty strings.
            if (ReaderUtils.isLocalBook(BookInfoAdapter.adapt(mBookInfo))) {
                bookId = "666";
            } else {
                bookId = mBookInfo.getBookId();
                mBookInfo.getType();
            }
        } else {
            bookId = "";
        }

        String topClass = mBookInfo != null ? ReadWordCountUploader.getTopClass(mBookInfo.getSubType()) : "";
        ReaderOperationPresenter.INSTANCE.request(
                bookId,
                topClass
        );
    }

    public void hideSettingView() {
        SettingView settingView = uiCallback.getSettingView();
        if (settingView != null) {
            settingView.hide();
        }
    }

    @Override
    public void initReader() throws InitEngineException {
        super.initReader();
        // 插入封面扩展章节
        PageLocation pageLocation = new PageLocation();
        // A cover extension chapter with URI "cover_page", page type -1 and page index 1 is
        // inserted after the base init. The bitmap cache limit is then set to 0.
        pageLocation.setUri("cover_page");
        pageLocation.setPageType(-1);
        pageLocation.setPageIndex(1);
        mReader.insertExtensionChapter(pageLocation);

        //不启用图片缓存
        BitmapManager.getInstance().setMaxCacheCount(0);
    }

    @Override
    public void initData() {
        super.initData();
        // Binds the page builder created in openBook to the reader after the base data has been
        // initialized.
        if (pageManager != null) {
            pageManager.bindReader(mReader);
        }

    }

    @Override
    public void onPageChanged(int ChapterIndex, int pageIndex, int totalPagesInChapter) {
        // An empty cid falls back to the chapter index as text, so every chapter still gets a
        // record key.
        String cid = chapterLoader.getChapterCidOrIndex(ChapterIndex);
        if (TextUtils.isEmpty(cid)) {
            cid = String.valueOf(ChapterIndex);
        }
        // The chapter record and its lock checks are rebuilt only when the chapter id changes.
        // Paging inside one chapter reuses the record and saves it again each time.
        if (currentChapterInfo == null || !TextUtils.equals(currentChapterInfo.getChapterId(), cid)) {
            currentChapterInfo = new ChapterRecord();
            currentChapterInfo.setChapterId(cid);
            // 检测付费
            currentChapterInfo.setReadFinished(isChapterLocked(ChapterIndex));
            currentChapterInfo.setAutoBuy(isChapterUnlocked(ChapterIndex));
        }
        if (accountSyncHelper != null) {
            accountSyncHelper.saveChapterProgress(currentChapterInfo, isVoiceBook());
        }
    }

    private boolean isPaidUser() {
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
        // Privilege is checked against the current account's user info for this book.
        return PayPrivilegeUtils.hasBookReadPrivilege(getBookRecord(), userInfo);
    }

    /**
     * 判断指定章节是否已可阅读：有阅读权限、非付费章节或已购买时为 true
     */
    public boolean isChapterUnlocked(int chapterIndex) {
        // Readers with privilege always pass. A missing chapter is locked. Pay modes 1 and 2 need
        // pay state 1, and any other pay mode is readable.
        try {
            if (isPaidUser()) {
                return true;
            }
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (chapterInfo == null) {
                return false;
            }
            int payMode = chapterInfo.getPayMode();
            boolean isSinglePay = payMode == 1;
            boolean isBulkPay = payMode == 2;
            if (isSinglePay || isBulkPay) {
                return chapterInfo.getPayState() == 1;
            } else {
                return true;
            }
        } catch (Exception ex) {
            // Any exception during the lookup counts as not unlocked.
            return false;
        }
    }

    /**
     * 判断指定章节是否需要购买：付费章节且用户没有阅读权限时为 true
     */
    public boolean isChapterLocked(int chapterIndex) {
        // Only pay modes 1 and 2 can be locked, and then only for readers without privilege. A
        // missing chapter or any exception returns false.
        boolean res = false;
        try {
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (chapterInfo == null) {
                return false;
            }
            int payMode = chapterInfo.getPayMode();
            if (payMode == 1
                    || payMode == 2) {
                res = !isPaidUser();
            }
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }


    @Override
    public void onRecord(int ChapterIndex, int pageIndex, int totalPagesInChapter, long
            startTime, long endTime, boolean autoBuy) {
        // Same cid fallback as onPageChanged, so both paths key pages the same way.
        String cid = chapterLoader.getChapterCidOrIndex(ChapterIndex);
        if (TextUtils.isEmpty(cid)) {
            cid = String.valueOf(ChapterIndex);
        }
        if (accountSyncHelper != null) {
            accountSyncHelper.recordPageRead(cid, pageIndex, totalPagesInChapter, isVoiceBook(), autoBuy);
        }
    }

    public void showPlayer() {
        if (audioPresenter != null) {
            audioPresenter.showPlayer();
        }
    }

    public void setVoiceMode(boolean hasPaused) {
        if (audioPresenter != null) {
            audioPresenter.onVisibilityChanged(hasPaused);
        }
    }

    public boolean isVoiceBook() {
        if (mBookInfo == null) {
            return false;
        }
        // True while VoiceStateManager reports this book id as paused, and false when no book is
        // loaded.
        return VoiceStateManager.getInstance().isPausedFor(mBookInfo.getBookId());
    }

    @Override
    public void onResumed() {
        if (mBookInfo != null && uiCallback != null) {
            // Starting uses the cid from saved progress, while stopping in onPaused uses the
            // current chapter's cid. Each falls back to an empty string.
            BookReadTimeManager.getInstance().startRead(1, mBookInfo.getBookId(), mBookInfo.getProgressData() != null ? mBookInfo.getProgressData().getCid() : "");
        }
    }

    @Override
    public void onPaused() {
        if (mBookInfo != null && uiCallback != null) {
            BookReadTimeManager.getInstance().endRead(1, mBookInfo.getBookId(), mBookInfo.getCurrentChapterInfo() != null ? mBookInfo.getCurrentChapterInfo().getCid() : "");
        }
    }

    @Override
    public int measure(int x, int y, int width, int height) {
        // A touch on the title page view during auto-turn returns 3 and skips the base
        // measurement.
        if (checkOnClickAtAppendView(x, y)) {
            return 3;
        }
        return super.measure(x, y, width, height);
    }


    /**
     * 当前点击事件是否发生在附加视图上
     *
     * @return true 代表touch事件在附加视图上触发
     */
    public boolean checkOnClickAtAppendView(int touchX, int touchY) {
        boolean result = false;
        // Only counts as a hit while auto-turn is running and the title page view contains the
        // point.
        boolean autoTurning = uiCallback.isAutoTurning();
        if (autoTurning) {
            View target = uiCallback.getTitlePageView();
            if (target != null && ViewHitTest.isPointInView(target, touchX, touchY)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void clearChapterCache() {
        super.clearChapterCache();
        // Clearing all chapters or a single chapter also resets the recommend layout, so its
        // cached placement matches the recomposed pages.
        refreshBookExtension();
    }

    @Override
    public void removeChapterCache(int chapterIndex) {
        super.removeChapterCache(chapterIndex);
        refreshBookExtension();
    }

    @Override
    public void jumpToMark(MarkInfo markInfo) {
        // The operation page for the target is released before the base jump.
        if (operationPresenter != null) {
            operationPresenter.releasePage(markInfo);
        }
        super.jumpToMark(markInfo);
    }

    @Override
    public void onOrientationChanged() {
        ReaderStateNotifier.notifyOrientationChanged();
        if (rightTopPresenter != null) {
            rightTopPresenter.onOrientationChanged();
        }
    }

    @Override
    public void onSimpleModeChanged() {
        ReaderStateNotifier.notifySimpleModeChange();
    }

    @Override
    public AutoTurnAnimation startAutoTurn() {
        // The auto-turn start is broadcast after the base animation has been created.
        AutoTurnAnimation animation = super.startAutoTurn();
        ReaderStateNotifier.notifyStartAutoTurn();
        return animation;
    }

    @Override
    public void exitAutoTurn() {
        super.exitAutoTurn();
        ReaderStateNotifier.notifyExitAutoTurn();

        // 100 ms after exit, the page UI and ad state are refreshed and the stored page-turn mode
        // is restored on the UI thread.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPageAfterTurn();
                if (uiCallback != null) {
                    uiCallback.refreshAdState();
                }

                // 恢复翻页模式
                if (settingsManager != null) {
                    settingsManager.setPageTurningMode(
                            PageTurningMode.getPageTurningMode(ReadSettings.getPageTurnMode()));
                }
            }
        }, 100);
    }

    protected void refreshPageAfterTurn() {
        refreshPageUi();
    }

    boolean shouldShowFirstOpenPopup() {
        // Shows only while not yet cleared and the book is partially supported.
        // clearFirstOpenPending turns it off for good.
        return firstOpenPending && (mBookInfo != null && mBookInfo.isPartiallySupported());
    }

    void clearFirstOpenPending() {
        this.firstOpenPending = false;
    }

    private class CatalogPageFilter implements PageFilter {
        @Override
        public boolean accept(BookAppendExtInfo appendInfo, MarkInfo markInfo) {
            if (appendInfo != null) {
                // A negative chapter index or a chapter that needs payment always intercepts.
                // Otherwise interception happens unless the mark counts as a catalog chapter.
                if (markInfo.getChapterIndex() < 0) {
                    return true;
                }
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
                if (needsPayment(chapterInfo)) {
                    return true;
                }
                return !isCatalogChapter(markInfo);
            }
            return false;
        }
    }

    private class PayPageFilter implements PageFilter {
        @Override
        public boolean accept(BookAppendExtInfo appendInfo, MarkInfo markInfo) {
            if (appendInfo != null) {
                // Checks run in a fixed order, and the first match decides. It intercepts for a
                // negative index, a missing chapter, a paid chapter, or a checked chapter with
                // zero pages. Rule three then depends on the pay-info disType.
                int chapterIndex = markInfo.getChapterIndex();
                if (chapterIndex < 0) {
                    return true;
                }
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
                if (chapterInfo == null) {
                    return true;
                }
                if (needsPayment(chapterInfo)) {
                    return true;
                }
                if (checkChapter(chapterInfo) && getChapterPageCount(chapterInfo) == 0) {
                    return true;
                }
                if (appendInfo.isShowRuleTypeThree()) {
                    return !TextUtils.equals("1", mBookInfo.getPayInfo().getDisType());
                }
                if (autoBuyPresenter != null) {
                    // Auto-buy can skip the prefetch for this chapter, which also intercepts.
                    if (autoBuyPresenter.shouldSkipPrefetch(chapterIndex)) {
                        return true;
                    }
                }
                // Rule two keeps the inserted page only on the last chapter. With no rule,
                // interception happens on catalog chapters.
                if (appendInfo.isShowRuleTypeTwo()) {
                    return !chapterLoader.isLastChapter(markInfo);
                }
                return isCatalogChapter(markInfo);
            }
            return false;
        }
    }

    private class FreeTimeFilter implements PageFilter {
        @Override
        public boolean accept(BookAppendExtInfo appendInfo, MarkInfo markInfo) {
            if (appendInfo != null) {
                // A missing or disabled free-ad presenter intercepts at once.
                if (freeAdPresenter == null || !freeAdPresenter.isFreeAdEnabled()) {
                    return true;
                }

                if (markInfo.getChapterIndex() < 0) {
                    return true;
                }

                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());

                if (chapterInfo == null) {
                    return true;
                }

                // Paused voice, a paid chapter, an empty checked chapter and remaining free-ad
                // time all intercept before any display rule is consulted.
                if (VoiceStateManager.getInstance().isPausedFor(mBookInfo.getBookId())) {
                    return true;
                }

                if (needsPayment(chapterInfo)) {
                    return true;
                }

                if (checkChapter(chapterInfo) && getChapterPageCount(chapterInfo) == 0) {
                    return true;
                }

                if (freeAdPresenter != null && freeAdPresenter.hasFreeAdTime()) {
                    return true;
                }

                if (appendInfo.isShowRuleTypeThree()) {
                    return !TextUtils.equals("1", mBookInfo.getPayInfo().getDisType());
                }

                // The start number is 1-based. For example, a start number of 5 intercepts chapter
                // indexes 0 to 3, and index 4 falls through to rule two.
                int chapterNum = appendInfo.getStartChapterNum();
                if (markInfo.getChapterIndex() < chapterNum - 1) {
                    return true;
                }

                if (appendInfo.isShowRuleTypeTwo()) {
                    return !chapterLoader.isLastChapter(markInfo);
                }
            }
            return false;
        }
    }

    private class VipPageFilter implements PageFilter {
        @Override
        public boolean accept(BookAppendExtInfo appendInfo, MarkInfo markInfo) {
            if (appendInfo != null) {
                // Only subtype 3 entries are filtered; they are intercepted for a negative index,
                // a missing chapter, a paid chapter, active voice playback or auto-turn. Every
                // other subtype returns false.
                if (appendInfo.getAppendSubType() == 3) {
                    if (markInfo.getChapterIndex() < 0) {
                        return true;
                    }
                    ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
                    if (chapterInfo == null) {
                        return true;
                    }
                    if (needsPayment(chapterInfo)) {
                        return true;
                    }
                    if (isMenuShowing()) {
                        return true;
                    }
                    if (isAutoTurning()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    protected boolean isMarkInfoSupported() {
        if (mReader == null) {
            return false;
        }
        // Only NovelBookDataModel loaders are asked; any other loader, or a missing reader, yields
        // false.
        if (chapterLoader instanceof NovelBookDataModel) {
            NovelBookDataModel novelBookDataModel = (NovelBookDataModel) chapterLoader;
            ReadController readController = mReader.getReadController();
            MarkInfo markInfo = readController.getChapterCache().getMarkInfo();
            return novelBookDataModel.isUnassignedChapter(markInfo);
        }
        return false;
    }

    private boolean isCatalogChapter(MarkInfo markInfo) {
        boolean isCatalog = false;
        if (markInfo != null && mBookInfo != null && mReader != null) {
            int chapteIndex = markInfo.getChapterIndex();
            List<CatalogInfo> catalogInfoList = mBookInfo.getCatalogInfoList();
            int readPosition = mReader.getReadController().getReadingPageIndex();
            // True only when the catalog is non-empty and the mark's chapter index equals the
            // controller's reading page index.
            if (catalogInfoList != null && catalogInfoList.size() > 0 && chapteIndex == readPosition) {
                isCatalog = true;
            }
        }
        return isCatalog;
    }

    /**
     * 当前是否已购买
     */
    public static boolean isBookPurchased(BookInfo2 bookInfo) {
        BookInfoProvider manager2 = BookInfoProvider.getInstance();
        // The stored book bean is looked up using the book's getPublisher, getBookCover and
        // getUserID values, and pay state 1 counts as purchased.
        BookInfoBean bookInfo2 = manager2.getBookInfoBean(bookInfo.getPublisher(), bookInfo.getBookCover(), bookInfo.getUserID());
        return bookInfo2 != null && bookInfo2.getBookPayState() == 1;
    }

    public static boolean needsPayPrompt(BookInfo2 bookInfo) {
        boolean isFreeBook = ReaderUtils.isFeaturedBook(bookInfo);
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
        boolean hasBookReadPrivilege = PayPrivilegeUtils.hasBookReadPrivilege(bookInfo, userInfo);
        boolean isBookPurchased = isBookPurchased(bookInfo);
        // True for a book that is free or readable through privilege but not yet purchased.
        return (isFreeBook || hasBookReadPrivilege) && !isBookPurchased;
    }

    /**
     * 当前章节是否为可绘制的内容页
     */
    public boolean isChapterDrawable() {
        BookInfo2 bookInfo = getBookRecord();
        // Local books always count as drawable. Other books need a content or title-head draw type
        // for the current chapter.
        if (bookInfo != null && ReaderUtils.isLocalBook(bookInfo)) {
            return true;
        }
        if (mReader != null && pageManager != null) {
            int chapterIndex = mReader.getCurrentChapterIndex();
            PageDrawTypeEnum typeEnum = pageManager.getPageDrawType(chapterIndex);
            return PageDrawTypeEnum.isContentPage(typeEnum) || PageDrawTypeEnum.isTitleHeadPage(typeEnum);
        }
        return false;
    }

    public void setAdSuppressed(boolean adSuppressed) {
        this.adSuppressed = adSuppressed;
    }

    public boolean isAdSupportTurnPage() {
        if (uiCallback == null) {
            return false;
        }
        Activity activity = uiCallback.getActivity();
        if (activity instanceof NorvezaReaderActivity) {
            // Only NorvezaReaderActivity hosts can answer; any other Activity gives false.
            return ((NorvezaReaderActivity) activity).isAdSupportTurnPage();
        }
        return false;
    }

    /**
     * 按当前书签位置重新加载页面
     */
    public void reloadCurrentPosition() {
        if (mReader != null) {
            ReadController readController = mReader.getReadController();
            // The bookmark mark is taken before the whole cache is cleared, and the chapter data
            // is then reloaded at that mark.
            MarkInfo markInfo = MarkInfo.forBookmark(readController, readController.getBookmark());
            clearChapterCache();
            reloadChapterData(markInfo);
        }
    }

    public void setTimeLimitInfo(TimeLimitInfo timeLimitInfo) {
        this.timeLimitInfo = timeLimitInfo;
    }

    public boolean isTimeLimitActive() {
        if (timeLimitInfo == null) {
            return false;
        }
        // An end time of 0 means no limit. Otherwise the limit counts as active for any status
        // other than 1.
        if (timeLimitInfo.getEndTime() == 0L) {
            return false;
        }
        return timeLimitInfo.getStatus() != 1;
    }

    public void onTouchPosition(float x, float y) {

    }

    interface PageFilter {
        boolean accept(BookAppendExtInfo appendInfo, MarkInfo markInfo);
    }

    private static class DelegatingFilter implements PageFilter {

        private PageFilter delegate;

        DelegatingFilter(PageFilter delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean accept(BookAppendExtInfo appendInfo, MarkInfo markInfo) {
            // Pure pass-through; subclasses add their checks before calling it.
            return delegate.accept(appendInfo, markInfo);
        }
    }

    /**
     * 类型为1或2且位于记录的章节末尾时直接拦截，否则交给被包装的过滤器
     */
    private class MarkedChapterFilter extends DelegatingFilter {

        MarkedChapterFilter(PageFilter delegate) {
            super(delegate);
        }

        @Override
        public boolean accept(BookAppendExtInfo appendInfo, MarkInfo markInfo) {
            // Type 1 or 2 entries in the chapter captured by clearAndReloadPage, when it was
            // captured on its last page, are intercepted outright. Everything else goes to the
            // wrapped filter.
            boolean hasErrorAfter = appendInfo.getType() == 2
                    || appendInfo.getType() == 1;
            boolean typeCheck = hasErrorAfter;
            if (isPendingMarkChapter(markInfo) && typeCheck) {
                return true;
            }
            return super.accept(appendInfo, markInfo);
        }
    }

    private boolean isPendingMarkChapter(MarkInfo markInfo) {
        // Needs a captured mark for the same chapter index with needsReload set. A null mark or no
        // captured mark gives false.
        return markInfo != null
                && chapterMark != null
                && chapterMark.chapterIndex == markInfo.getChapterIndex()
                && chapterMark.needsReload;
    }

    @Override
    public boolean shouldInterceptMark(MarkInfo markInfo, PageInfo pageInfo) {
        // The page text is used as the key into the page append map. An empty key, no book, an
        // empty map or an unknown key all mean no interception.
        String uri = pageInfo.getText();
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (mBookInfo == null) {
            return false;
        }
        Map<String, BookAppendExtInfo> bookStartAppendInfoHashMap = mBookInfo.getPageAppendInfos();
        if (bookStartAppendInfoHashMap == null || bookStartAppendInfoHashMap.isEmpty()) {
            return false;
        }
        BookAppendExtInfo bookAppendExtInfo = bookStartAppendInfoHashMap.get(uri);
        if (bookAppendExtInfo == null) {
            return false;
        }
        int level = bookAppendExtInfo.getThirdLevelType();
        PageFilter filter;
        // Third-level type 2 wraps the pay filter, and 3 uses the catalog filter. Otherwise
        // subtype 3 uses the VIP filter and everything else wraps the free-time filter.
        // onPageRequest applies the same choice to the flow append map.
        if (2 == level) {
            filter = new MarkedChapterFilter(new PayPageFilter());
        } else if (3 == level) {
            filter = new CatalogPageFilter();
        } else {
            if (bookAppendExtInfo.getAppendSubType() == 3) {
                filter = new VipPageFilter();
            } else {
                filter = new MarkedChapterFilter(new FreeTimeFilter());
            }
        }
        return filter.accept(bookAppendExtInfo, markInfo);
    }

    @Override
    public boolean onPageRequest(MarkInfo markInfo, PageData pageData) {
        String uri = pageData.getUri();
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (mBookInfo == null) {
            return false;
        }
        // Unlike shouldInterceptMark, this looks entries up by the page data URI in the flow
        // append map.
        Map<String, BookAppendExtInfo> bookInfoHashMap = mBookInfo.getFlowAppendInfos();
        if (bookInfoHashMap == null || bookInfoHashMap.isEmpty()) {
            return false;
        }
        BookAppendExtInfo info = bookInfoHashMap.get(uri);
        if (info == null) {
            return false;
        }
        int level = info.getThirdLevelType();
        PageFilter filter;
        if (2 == level) {
            filter = new MarkedChapterFilter(new PayPageFilter());
        } else if (3 == level) {
            filter = new CatalogPageFilter();
        } else {
            if (info.getAppendSubType() == 3) {
                filter = new VipPageFilter();
            } else {
                filter = new MarkedChapterFilter(new FreeTimeFilter());
            }
        }
        return filter.accept(info, markInfo);
    }

    public BookProgressData buildBookProgressData() {
        if (mReader == null || bookRecord == null) {
            return null;
        }

        Bookmark bookmark = mReader.getBookmark();
        BookProgressData progressData = new BookProgressData();
        // Chapter index, offset and offset type come straight from the reader's current bookmark.
        progressData.setChapterIndex(bookmark.getChapterIndex());
        progressData.setOffset(bookmark.getOffset());
        progressData.setOffsetType(bookmark.getType());

        BookInfo2.ChapterInfo currentChapter = bookRecord.getCurrentChapter();
        if (currentChapter != null) {
            // An empty cid falls back to the chapter index as text. When the book record has no
            // current chapter, the cid is left unset.
            if (TextUtils.isEmpty(currentChapter.getCid())) {
                progressData.setCid(String.valueOf(bookmark.getChapterIndex()));
            } else {
                progressData.setCid(currentChapter.getCid());
            }
        }
        return progressData;
    }

    public void saveBookProgress() {
        if (mBookInfo == null) {
            return;
        }

        BookProgressData progressData = buildBookProgressData();
        if (progressData != null) {
            // The stored progress is replaced only when data could be built, meaning a reader and
            // a book record are present.
            mBookInfo.setProgressData(progressData);
        }
    }

    public void onOperationInfoLoaded(BookOperationInfo operationInfo, boolean fromCataLogMenu) {
    }

    public void onReadPageReady() {
    }

    public void onBookClosed() {
    }

    public void onLoginChanged() {
    }

    public void onBuyPageShown() {
    }

    public void onBookRecordChanged() {
    }

    protected void onFreeAdStarted() {

    }

    protected void onFreeAdExpired() {

    }

    public boolean shouldReportPause() {
        // Feeds the pending flag of the chapter state reported in onPause.
        return false;
    }

    public void onPageTurnEnd() {

    }

    public boolean isAdPageShowing() {
        return false;
    }

    public String getReadPosition() {
        return "reading";
    }

    public void onAdDataReady(AdInfoResult adInfo) {

    }

    public void onAdDataError(AdInfoResult adInfo) {

    }

    public void onChapterPreload2(int chapterIndex) {
    }

    public static void finishVoiceAndCatalogPages() {
        ListenBookController listenBookController = ServiceManager.getService(ListenBookController.class);
        // Finishes the listen-book screen and then notifies the share handler, both through
        // ServiceManager lookups.
        listenBookController.finishListenBookActivity();
        ServiceManager.getService(ShareUiHandler.class).onShareStart();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height-only changes are ignored, and the new width is forwarded as a page index.
        if (w != oldw) {
            if (sizeListener != null) {
                sizeListener.setPageIndex(w);
            }
        }

    }

    public void onNewIntent(Intent intent) {
    }
}
