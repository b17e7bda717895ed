/*
 * Runs one book's reading session on top of the reading SDK's Reader. openBook adapts the incoming
 * book info and picks an engine factory. initReader then builds the page loader, the Reader, the
 * settings presenter, the image cache, the data model and the view extensions. initData and
 * loadBookData ask the data model to load, and loadCallback routes its events back into methods
 * that record a per-chapter draw type in pageManager and jump to the saved progress. The presenter
 * also acts as the SDK's click, content-filter and parameter strategy, and it forwards Activity
 * lifecycle calls. The calls must come in the order openBook, initReader, initData, because later
 * steps dereference what earlier ones create. Many empty hooks near the end exist for subclasses
 * to override.
 */
package com.norveza.android.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.readsdk.api.ContentFilter;
import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.LayoutCalculator;
import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.ReadSettings;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageData;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.a.book.DecoratingLoader;
import com.bravadex.android.readsdk.a.book.MarkFilter;
import com.bravadex.android.readsdk.a.book.PageMapLoader;
import com.bravadex.android.readsdk.fetch.PageFetcher.FetchTask;
import com.bravadex.android.readsdk.fetch.ResourceCache;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.image.ImageLayer;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookDataModel;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.book.BookReaderFactory;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.android.reader.book.ReaderCallback;
import com.norveza.android.reader.book.ReaderModuleFactory;
import com.norveza.android.reader.content.PendingDownloadState;
import com.norveza.android.reader.local.LocalBookLoader;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.display.ClickZoneUtils;
import com.norveza.android.reader.display.SystemFontFinder;
import com.norveza.android.reader.image.ReaderImageLoader;
import com.norveza.android.reader.layout.ReaderSettingsHelper;
import com.norveza.android.reader.listener.OnReadViewEventListener;
import com.norveza.android.reader.listener.ReadViewListener;
import com.norveza.android.reader.log.LogUtil;
import com.norveza.android.reader.page.PageDrawHandler;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.android.reader.page.PageMetrics;
import com.norveza.android.reader.progress.ReadTimeTracker;
import com.norveza.android.reader.progress.ReadTrackerListener;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.android.reader.settings.ReaderSettings;

import java.io.File;
import java.util.List;

/**
 * reader中维护了一个书籍的基本信息。
 * 目录数据，阅读进度信息，以及最近一次阅读的书签。
 * 1. 初始化阅读器。
 * 2. 管理菜单栏。
 * 3. 响应page交互。
 * 4. AutoTurn等某些复杂交互。
 */
public class ReaderPresenter implements LayoutCalculator, ContentFilter, ParamsUpdatable,
        ReadTrackerListener, ReadSettingsPresenter.SettingsListener {
    /**
     * Copied from ReaderConfig.DEBUG when the class loads; it gates every LogUtil call below.
     */
    private static final boolean DEBUG = ReaderConfig.DEBUG;

    protected final Context mContext;
    /**
     * Replaced by openBook. Most methods dereference it without a null check, so openBook must run
     * before them.
     */
    protected ReadBookInfo mBookInfo;

    /**
     * Created anew by createSettings in every initReader. Methods reached before that run see null
     * or the previous instance.
     */
    protected ReadSettingsPresenter settingsManager;
    protected Reader mReader;
    protected BookReaderFactory bookEngine;

    protected BookDataModel chapterLoader;
    protected ReaderSettingsHelper readerTracker;
    protected ReaderNavigator actionHandler;

    /**
     * Created in initReader from the Reader and a ReaderImageLoader. It is shared as the read
     * controller's position object and with the image layer extension.
     */
    private ResourceCache controllerListener;
    /**
     * Receives the book record in onDestroy when both it and a book are present.
     */
    private ReadViewListener exitListener;

    /**
     * Reading-time tracker bound to the Reader of the latest initReader; it reports back through
     * this object as ReadTrackerListener.
     */
    private ReadTimeTracker lifecycleHelper;
    protected PageDrawHandler pageManager;
    private PageMetrics pageViewManager;

    /**
     * Adapted from the book info in openBook. It is passed to the data model's init and handed to
     * the exit listener on destroy.
     */
    protected BookInfo2 bookRecord;

    /**
     * Page map loader wrapping the read controller. Its filter sends every match through
     * onPageRequest, and updateReaderParams pushes flow append infos into it.
     */
    private PageMapLoader requestManager;
    private ReadCallbackAdapter readCallback;

    /**
     * Screen host; null when the one-argument constructor is used. In that case the Reader gets no
     * view, no click strategies and no extensions, and every UI call below is skipped.
     */
    private ReaderScreen.ScreenHost viewCallback;
    /**
     * Starts true and is cleared by getSavedProgressPercent when the data model is disabled and
     * the catalog is not empty. Nothing here sets it back, so later calls return -1.
     */
    private boolean useSavedProgress = true;
    /**
     * Reset to true by initData. onBookLoaded calls onFirstOpenBook only while it is true and then
     * clears it, so the hook fires once per initData.
     */
    private boolean firstOpen = true;
    /**
     * Together with lastDrawType, this remembers what onPageContentChanged last reported.
     * Integer.MIN_VALUE makes the first real chapter index compare unequal, so the first page
     * always triggers onPageDrawTypeChanged.
     */
    private int lastChapterIndex = Integer.MIN_VALUE;
    private PageDrawTypeEnum lastDrawType = null;

    /**
     * Builds only the page metrics, which call back into this presenter, and the SDK callback
     * adapter. readerTracker stays null, so openBook and initReader skip it.
     */
    public ReaderPresenter(Context context) {
        mContext = context;
        pageViewManager = new PageMetrics(context, this);
        readCallback = new ReadCallbackAdapter();
    }

    /**
     * A settings helper is created only when a host is given, because its applied values matter
     * only for a visible reader.
     */
    public ReaderPresenter(Context context, ReaderScreen.ScreenHost callback) {
        this(context);
        viewCallback = callback;
        if (viewCallback != null) {
            readerTracker = new ReaderSettingsHelper();
        }
    }

    public void setExitListener(ReadViewListener listener) {
        exitListener = listener;
    }

    /**
     * True from initReader until onDestroy nulls the Reader.
     */
    public boolean isInit() {
        return mReader != null;
    }

    /**
     * 使用上一级传递过来的书籍信息，以及其他信息。
     */
    public boolean openBook(ReadBookInfo bookInfo) {
        // The record is adapted before any teardown, so getBookRecord already reflects the new
        // book even if the factory below returns null.
        bookRecord = BookInfoAdapter.adapt(bookInfo);
        // The previous Reader is destroyed but the field keeps it. The next initReader therefore
        // still reads its render and init params and calls closeBook on it before replacing it.
        if (mBookInfo != null && mReader != null) {
            mReader.onDestroy();
        }

        if (readerTracker != null) {
            readerTracker.updateFromBookInfo(bookInfo);
        }
        mBookInfo = bookInfo;
        // Returns false when no factory matches the book. initReader dereferences bookEngine
        // immediately, so callers must not proceed on false.
        bookEngine = ReaderModuleFactory.createFactory(mContext, bookInfo);
        return bookEngine != null;
    }

    /**
     * 完成读取sdk的创建和初始化，可以和其他如数据加载同时进行。
     * 支持从一个阅读切换到另一个阅读sdk。
     *
     * @throws InitEngineException 初始化引擎异常: 排版引擎初始化失败时，会抛出这个异常.
     */
    public void initReader() throws InitEngineException {
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】initReader start");
        }
        // The read controller from the factory underlies the page loader and the image cache set
        // up below.
        ReadController readController = bookEngine.createPageStyle();
        requestManager = new PageMapLoader(readController);
        // Every page match is delegated to onPageRequest, which returns false unless a subclass
        // overrides it.
        requestManager.setPageFilter(new MarkFilter() {
            @Override
            public boolean matches(MarkInfo markInfo, PageData pageData) {
                return onPageRequest(markInfo, pageData);
            }
        });
        // This runs before this initReader's settings presenter exists. On the first init that
        // gives the defaults footer on and scroll off; on a re-init it reads the previous
        // presenter's settings.
        updateReaderParams();

        // Process-wide SDK flags, set before the Reader is constructed so that the new instance
        // starts with them.
        SdkConfig2.sEnableVerbose = ReaderConfig.useCache;
        SdkConfig2.DEBUG = ReaderConfig.DEBUG;
        ReadSettings initParams = null; // 阅读设置
        ReaderParams renderParams = null; // 渲染设置
        // When switching engines, the old Reader's params are kept so that layout and rendering
        // carry over, and its book is closed before the new Reader replaces the field.
        if (mReader != null) { // 如果已经存在mReader.
            renderParams = mReader.getRenderParams();
            initParams = mReader.getInitParam();
            mReader.closeBook();
            if (DEBUG) {
                LogUtil.log("WxReaderPresenter", "【WxReader】initReader closeBook");
            }
        }

        ReadView wxReadView = null;
        if (viewCallback != null) {
            wxReadView = viewCallback.getReadView();
        }
        // 初始化阅读SDK
        mReader = new Reader(mContext, wxReadView, requestManager);

        // Param changes arrive in updateParams, which refreshes the title metrics.
        mReader.registerParamObserver(this);

        // The presenter supplies both click strategies, measure for page taps and the acceptX
        // methods for content taps, only when there is a view to tap.
        if (wxReadView != null) { // 初始化 点击区域 识别标准。
            mReader.setPageClickStrategy(this);
            mReader.setContentClickStrategy(this);
        }

        mReader.registerCallback(readCallback);

        lifecycleHelper = new ReadTimeTracker(mReader, this);

        // createSettings needs mReader already assigned, because the settings presenter is built
        // with it; subclasses may override it.
        createSettings(mContext);

        settingsManager.setCallback(this);

        // Book-derived values are applied once to the settings before settingsManager.init, so
        // init sees them.
        if (readerTracker != null) {
            readerTracker.applyOnce(settingsManager.getSettings());
        }
        settingsManager.init();
        // The runnable lets the settings presenter re-apply layout on a size change that it
        // defers.
        settingsManager.setPendingRunnable(
                new Runnable() {
                    @Override
                    public void run() { // 宽高变化带来的更新。
                        settingsManager.onSizeChanged();
                    }
                });

        ReaderImageLoader imageLoader = new ReaderImageLoader();
        //添加图片监听
        controllerListener = new ResourceCache(mReader, imageLoader);
        readController.setPosition(controllerListener);

        // The data model is built after the Reader exists and is given this presenter, so its
        // callbacks reach the methods below.
        chapterLoader = bookEngine.createDataModel(mReader, this);
        chapterLoader.init(mBookInfo, bookRecord);

        if (wxReadView != null) {
            addExtensions();
        }

        // 初始化系统设置、各自的阅读SDK
        if (initParams == null) {
            initParams = settingsManager.createReadConfig();
        }

        if (renderParams == null) {
            renderParams = settingsManager.createRenderParams();
        }

        // Init runs only after both param sets are non-null.
        mReader.init(initParams, renderParams);

        // The resize handler and the page turn mode are applied after init and only with a view.
        if (wxReadView != null) {
            mReader.setResizeScreenHandler(settingsManager.getLayoutListener());
        }
        if (wxReadView != null) {
            settingsManager.applyPageTurnMode();
        }
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】initReader end");
        }
    }

    /**
     * Resets firstOpen so the first-open hook fires again for this load, shows the loading view,
     * and starts a load without a chapter jump.
     */
    public void initData() {
        firstOpen = true;
        if (viewCallback != null) {
            viewCallback.showLoading();
        }

        loadBookData(false);
    }

    /**
     * Protected so a subclass can supply its own settings presenter; it runs inside initReader
     * after mReader is assigned.
     */
    protected void createSettings(Context context) {
        settingsManager = new ReadSettingsPresenter(context, bookEngine, mReader);
    }

    /**
     * The footer is enabled when the settings say full screen. Scroll mode holds when the stored
     * turn-mode int equals MODE_SCROLL's ordinal. Both flags build the drawer's page append infos
     * and the loader's flow append infos. bookEngine, mBookInfo and requestManager must already be
     * set.
     */
    public void updateReaderParams() {
        DecoratingLoader drawer = bookEngine.getBookDrawer();
        boolean enableFooter = true;
        boolean scrollMode = false;
        if (settingsManager != null) {
            ReaderSettings settings = settingsManager.getSettings();
            if (settings != null) {
                enableFooter = settings.isFullScreen();
                scrollMode = PageTurningMode.MODE_SCROLL.ordinal()
                        == settings.getPageTurnMode();
            }
        }
        drawer.setBookmarks(mBookInfo.buildPageAppendInfos(enableFooter, scrollMode));
        requestManager.updatePages(mBookInfo.buildFlowAppendInfos(enableFooter, scrollMode));
    }

    /**
     * The image layer asks the color provider for its filter each time it needs one, so the cover
     * filter follows the current settings presenter.
     */
    private void addPageExtension() {
        Extension extension = ImageLayer.create(mReader, controllerListener);
        ExtensionListener listener = extension.getListener();
        // The color provider is installed only when the extension's listener is an ImageLayer;
        // otherwise the extension is added without it.
        if (listener instanceof ImageLayer) {
            ImageLayer incrementImageLayerListener = (ImageLayer) listener;
            ImageLayer.ColorProvider colorProvider = new ImageLayer.ColorProvider() {
                @Override
                public ColorFilter getColorFilter() {
                    return settingsManager.getCoverColorFilter();
                }
            };
            incrementImageLayerListener.setColorProvider(colorProvider);
        }

        mReader.addExtension(extension);
    }

    protected void addExtensions() {
        addPageExtension();
    }

    /**
     * 请求书籍数据。
     *
     * @param isJump 是否跳转章节，如果是跳转章节先显示加载页。
     */
    public void loadBookData(boolean isJump) {
        // A null mark lets the data model choose the start position itself.
        requestBookData(isJump, null);
    }

    /**
     * With isJump, the current chapter is first marked as loading, and the screen is redrawn if it
     * is the one shown. onBeforeLoadBook then runs, and the data model gets loadCallback wrapped
     * by WeakProxyFactory.
     */
    public void requestBookData(boolean isJump, MarkInfo markInfo) {
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】requestBookData end,markInfo="
                    + (markInfo != null ? markInfo.getChapterIndex() + "," + markInfo.getPageIndex() : "null"));
        }
        if (isJump) {
            onChapterLoadStart(mBookInfo.getCurrentChapterIndex());
        }
        onBeforeLoadBook();
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】requestBookData startOpenBook,markInfo="
                    + (markInfo != null ? markInfo.getChapterIndex() + "," + markInfo.getPageIndex() : "null"));
        }
        chapterLoader.onPageRequest(markInfo, WeakProxyFactory.createWeakProxy(loadCallback));
    }

    /**
     * Triggered by loadCallback.onLoadStart. It releases the controller cache, resets the data
     * model and clears the per-chapter draw types when pageManager exists.
     */
    public void clearChapterCache() {
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】clearCacheChapterData");
        }
        clearReaderCache();
        chapterLoader.onReaderReset();
        if (pageManager != null) {
            pageManager.resetPageDraw();
        }
    }

    /**
     * Triggered by loadCallback.onProgressChanged; it drops one chapter's cached entry. It does
     * nothing before initReader or after onDestroy.
     */
    public void removeChapterCache(int chapterIndex) {
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】removeSpecifyChapterCache:chapterIndex=" + chapterIndex);
        }
        if (mReader == null) {
            return;
        }
        mReader.getReadController().getChapterCache().removeChapterCache(chapterIndex);
    }

    public void clearReaderCache() {
        if (mReader == null) {
            return;
        }
        mReader.getReadController().releaseCache();
    }

    /**
     * 获取到目录后的加载书籍回调
     */
    public void onBookInfoLoadStart() {
        BookProgressData bookProgressData = mBookInfo.getProgressData();
        int chapterIndex = 0;
        if (bookProgressData != null) {
            chapterIndex = bookProgressData.getChapterIndex();
            if (DEBUG) {
                LogUtil.log("WxReaderPresenter", "【WxReader】onBookInfoLoadStart==bookProgressData=bookProgressData=" + bookProgressData);
            }
        } else {
            if (DEBUG) {
                LogUtil.log("WxReaderPresenter", "【WxReader】onBookInfoLoadStart==bookProgressData=chapterIndex=" + chapterIndex);
            }
        }
        pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_LOADING_PAGE_TYPE);
    }

    /**
     * 加载书籍成功的回调
     */
    public void onBookLoadSuccess() {
        // Both load results funnel into onBookLoaded; only the boolean differs.
        onBookLoaded(true);
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】onBookLoadSuccess");
        }
    }

    /**
     * 加载书籍失败的回调
     */
    public void onBookLoadFail(ReadSdkException exception) {
        onBookLoaded(false);
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】onBookLoadFail");
        }
    }

    /**
     * 远程目录更新失败了，本地数据有效
     */
    public void onCatalogRequestFailed(boolean isFullScreen) {
        if (viewCallback != null) {
            viewCallback.notifyCatalogChanged(isFullScreen);
        }
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】onRequestOnlineCatalogListFailed");
        }
    }

    /**
     * 远程目录更新成功的调用
     */
    public void onCatalogRequestSuccess(boolean isFullScreen) {
        // Unlike the failure path, success also makes the title visible and hides the brightness
        // panel.
        if (viewCallback != null) {
            viewCallback.notifyCatalogChanged(isFullScreen);
        }
        settingsManager.setTitleVisible(true);
        if (viewCallback != null) {
            viewCallback.hideBrightness();
        }
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】onRequestOnlineCatalogListSuccess");
        }
    }

    public boolean checkChapter(ChapterInfo chapterInfo) {
        return chapterLoader.acceptElement(chapterInfo);
    }

    public int getChapterPageCount(ChapterInfo chapterInfo) {
        return chapterLoader.getChapterPageCount(chapterInfo);
    }

    /**
     * True when the data model reports the chapter as loaded and the book is not VIP. isVipBook is
     * false in this class, so here it equals isChapterLoaded.
     */
    public boolean needsPayment(ChapterInfo chapterInfo) {
        return chapterLoader.isChapterLoaded(chapterInfo) && !isVipBook();
    }

    /**
     * True for a non-null chapter whose isOnShelf is false. Callers below use a true result to
     * choose the off-shelf draw type.
     */
    public boolean isChapterAvailable(ChapterInfo chapterInfo) {
        return chapterInfo != null && !chapterInfo.isOnShelf();
    }

    /**
     * An index with no matching chapter yields null and therefore false.
     */
    public boolean isChapterIndexAvailable(int chapterIndex) {
        return isChapterAvailable(mBookInfo.findChapterInfoByIndex(chapterIndex));
    }

    /**
     * The target chapter is the saved chapter or 0. A failure marks it as book-fail. A success
     * marks it as content only for LocalBookLoader; other loaders leave the type their chapter
     * loading set. The success flag is stored as needsSync, which onChapterLoadEnd later reads,
     * and the jump to progress runs even after a failure.
     */
    private void onBookLoaded(boolean success) {
        if (viewCallback != null) {
            viewCallback.hideLoadingView();
        }
        // 获取到上次记录的进度
        BookProgressData bookProgressData = mBookInfo.getProgressData();
        int chapterIndex = 0;
        if (bookProgressData != null) {
            chapterIndex = bookProgressData.getChapterIndex();
        }
        if (!success) {
            pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_BOOK_FAIL_PAGE_TYPE);
        } else if (chapterLoader instanceof LocalBookLoader) {
            pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE);
        }
        mBookInfo.setNeedsSync(success);

        if (firstOpen) {
            onFirstOpenBook(success);
            firstOpen = false;
        }

        jumpToProgress(bookProgressData);

        onAfterLoadBook();
    }

    /**
     * Without progress data it jumps to a mark built from a new Bookmark. With an offset catalog
     * index above -1 it jumps to that catalog entry; for example, 3 opens catalog entry 3.
     * Otherwise the data model adjusts the progress and the Reader jumps to its bookmark.
     */
    public void jumpToProgress(BookProgressData bookProgressData) {
        if (mReader == null) {
            return;
        }
        ReadController controller = mReader.getReadController();
        if (bookProgressData == null) {
            Bookmark bookmark = new Bookmark();
            mReader.jumpMarkInfo(MarkInfo.forBookmark(controller, bookmark));
        } else {
            int offsetCatalogIndex = bookProgressData.getOffsetCatalogIndex();
            if (offsetCatalogIndex > -1) {
                mReader.jumpSpecifiedCatalog(offsetCatalogIndex);
                if (DEBUG) {
                    LogUtil.log("WxReaderPresenter", "【WxReader】openProgress=catalogIndex=" + offsetCatalogIndex);
                }
            } else {
                bookProgressData = chapterLoader.adjustProgress(bookProgressData);
                if (DEBUG) {
                    LogUtil.log("WxReaderPresenter", "【WxReader】openProgress=bookmark=" + bookProgressData.toBookmark());
                }
                mReader.jumpMarkInfo(MarkInfo.forBookmark(controller, bookProgressData.toBookmark()));
            }
        }
    }

    /**
     * Centered tap layout. measure uses it when the Reader reports turn mode 5; subclasses may
     * override it.
     */
    protected OnReadViewEventListener.ClickAction mapScrollClick(int clickX, int clickY, int width, int height) {
        return ClickZoneUtils.getTapActionCentered(clickX, clickY, height, width);
    }

    /**
     * Grid tap layout, used for every other turn mode.
     */
    protected OnReadViewEventListener.ClickAction mapPageClick(int clickX, int clickY, int width, int height) {
        return ClickZoneUtils.getTapActionGrid(clickX, clickY, width, height);
    }

    // 点击事件的区域识别。
    @Override
    public int measure(int clickX, int clickY, int width, int height) {
        OnReadViewEventListener.ClickAction action;
        if (mReader.getPageTurnMode() == 5) {
            action = mapScrollClick(clickX, clickY, width, height);
        } else {
            action = mapPageClick(clickX, clickY, width, height);
        }

        if (action == OnReadViewEventListener.ClickAction.MENU) {
            if (!mReader.isLoading()) {
                if (isMenuShowing()) {
                    if (viewCallback != null) {
                        viewCallback.showBrightness();
                    }
                } else {
                    onShowMenu();
                    if (viewCallback != null) {
                        viewCallback.hideSettings();
                    }
                }
            }
            return 3;
        } else if (action == OnReadViewEventListener.ClickAction.PREV_PAGE) {
            boolean isClick = settingsManager.getSettings().isPageClickEnabled();
            return isClick ? 1 : 2;
        } else if (action == OnReadViewEventListener.ClickAction.NEXT_PAGE) {
            return 1;
        } else {
            return 4;
        }
    }

    /**
     * 根据当前章节的绘制类型刷新菜单状态
     */
    public void refreshMenuState() {
        com.bravadex.android.readsdk.bean.ChapterInfo chapterInfo = mReader.getCurrentChapterInfo();
        int chapterIndex = chapterInfo == null ? 0 : chapterInfo.getChapterIndex();
        PageDrawTypeEnum pageDrawType = pageManager.getPageDrawType(chapterIndex);
        if (pageDrawType == PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE
                || pageDrawType == PageDrawTypeEnum.DRAW_TITLE_HEAD_PAGE_TYPE) {
            settingsManager.refreshStatus(true);
        } else {
            settingsManager.refreshStatus(false);
        }

        if (viewCallback != null) {
            viewCallback.hideBrightness();
        }
    }

    /**
     * 点击图片时弹出大图
     */
    @Override
    public boolean acceptElement(PageContent.ResourceInfo resourceInfo) {
        // Without a host there is nothing to show a popup in, so the tap is not consumed.
        if (viewCallback == null) {
            return false;
        }
        // Full-screen resources are never popped up. The image path falls back to the image
        // loader's disk cache file for the online URL, and a resource with no usable path returns
        // false.
        if (resourceInfo != null && !resourceInfo.isFullScreen()) {
            ReaderSettings readerSettings = settingsManager.getSettings();
            int systemInSetsTop = readerSettings.getStatusBarHeight();
            boolean fullScreen = readerSettings.isFullScreen();
            final boolean statusBarHidden = readerSettings.isStatusBarHidden();

            String imagePath = resourceInfo.getImagePath();
            if (TextUtils.isEmpty(imagePath)) {
                String onlineUrl = resourceInfo.getOnlineUrl();
                if (!TextUtils.isEmpty(onlineUrl)) {
                    ImageLoader instance = ImageLoader.getInstance();
                    File diskCacheFile = instance.getDiskCacheFile(onlineUrl);
                    if (diskCacheFile != null && diskCacheFile.exists()) {
                        imagePath = diskCacheFile.getAbsolutePath();
                    }
                }
                if (TextUtils.isEmpty(imagePath)) {
                    return false;
                }
            }

            Rect bounds = resourceInfo.getBounds();
            // Empty or null bounds and large images fall through to false. A smaller image returns
            // true even when isFastClick returns false and no popup opens. The Rect returned by
            // getBounds is shifted down by the status bar height in place before it is passed on.
            if (bounds != null && !bounds.isEmpty()) {
                int width = bounds.width();
                int height = bounds.height();
                if (!isLargeAreaSize(width, height)) {
                    if (ClickUtils.isFastClick()) {
                        bounds.top += systemInSetsTop;
                        bounds.bottom += systemInSetsTop;
                        if (actionHandler != null) {
                            actionHandler.openPopup(viewCallback.getActivity(), imagePath, bounds, statusBarHidden, fullScreen);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Left content padding plus horizontal padding, and right content padding, are converted from
     * dip to px and subtracted from the page height, and 80% of the rest is the height limit. For
     * example, with a 1000×2000 page and 40 and 20 px of padding, an image must exceed 800 wide
     * and 1552 tall to count as large.
     */
    private boolean isLargeAreaSize(float width, float height) {
        ReaderParams params = mReader.getRenderParams();
        int top = DisplayUtils.dip2px(mReader.getContext(),
                params.getContentPaddingLeft() + params.getHorizontalPadding());
        int bottom = DisplayUtils.dip2px(mReader.getContext(), params.getContentPaddingRight());
        float pageWidth = params.getPageWidth();
        float pageHeight = (params.getPageHeight() - top - bottom) * 0.8f;
        return width > pageWidth * 0.8f && height > pageHeight;
    }

    /**
     * 跳转到指定页面
     *
     * @param page 页面标识
     */
    @Override
    public boolean acceptFontFile(String page) {
        // The jump happens only when isFastClick returns true, but the tap is always reported as
        // consumed.
        if (ClickUtils.isFastClick()) {
            mReader.jumpSpecifiedPage(page);
        }
        return true;
    }

    @Override
    public boolean acceptResourcePath(String resourcePath) {

        // The URL opens only when both the action handler and the host exist; true is returned
        // either way.
        if (actionHandler != null) {
            if (viewCallback != null) {
                actionHandler.openUrl(viewCallback.getActivity(), resourcePath);
            }
        }
        return true;
    }

    @Override
    public boolean acceptElement(PageContent.TextHolder textHolder) {
        // Opens the catalog for the tapped text only when isFastClick passes and both the handler
        // and the host exist; the tap is always consumed.
        if (ClickUtils.isFastClick()) {
            if (actionHandler != null) {
                if (viewCallback != null) {
                    actionHandler.openCatalog(viewCallback.getActivity(), textHolder);
                }
            }
        }
        return true;
    }

    /**
     * 获得书籍信息
     *
     * @return 书籍信息
     */
    public ReadBookInfo getBookInfo() {
        return mBookInfo;
    }


    /**
     * 应用字体配置。
     */
    @Deprecated
    public boolean applyDisplayConfig(String fontFamily, String fontStyle, String fontWeight) {
        // Returns false when initReader has not yet created the settings presenter.
        if (settingsManager != null) {
            return settingsManager.applyCustomFont(fontFamily, fontStyle, fontWeight);
        }
        return false;
    }

    /**
     * 显示封面
     */
    public void setViewCover(View view, boolean isFullscreen, boolean isBackStartRead, boolean isRate) {
        if (settingsManager != null) {
            settingsManager.setShowCover(view, isFullscreen, isBackStartRead, isRate);
        }
    }

    /**
     * 重新加入reading计时
     */
    public void onResume() {
        // The Reader resumes first and the screen timeout is saved. Then, unless auto-turn is
        // running, the setting index is restored, and the tracker, the subclass hook and the
        // settings presenter resume in that order.
        if (mReader != null) {
            mReader.onResume();
        }

        flushSettings();
        if (!isAutoTurning()) {
            restoreSettingIndex();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume();
        }
        onResumeExtra();
        if (settingsManager != null) {
            settingsManager.onResume();
        }
    }

    public void onWindowFocusChanged() {
        if (settingsManager != null) {
            settingsManager.onWindowFocusChanged();
        }
    }

    /**
     * 移出record，停止计时。
     */
    public void onPause() {
        // persistSettingsOnPause restores the screen timeout. The tracker is paused only with a
        // host, and it is told whether the host Activity is finishing.
        if (mReader != null) {
            mReader.onPause();
        }

        persistSettingsOnPause();
        if (lifecycleHelper != null) {
            if (viewCallback != null) {
                lifecycleHelper.pauseRecord(viewCallback.getActivity().isFinishing());
            }
        }
    }

    public void flushSettings() {
        if (settingsManager != null) {
            ReaderSettings settings = settingsManager.getSettings();
            if (settings != null) {
                settings.saveScreenTimeout();
            }
        }
    }

    /**
     * Stores the index as the settings' screen timeout; it throws if the settings object is null.
     */
    public void updateSettingIndex(int index) {
        if (settingsManager != null) {
            settingsManager.getSettings().setScreenTimeout(index);
        }
    }

    /**
     * Passes the settings' theme index to updateSettingIndex after checking that the settings
     * exist.
     */
    public void restoreSettingIndex() {
        if (settingsManager != null && settingsManager.getSettings() != null) {
            updateSettingIndex(settingsManager.getSettings().getThemeIndex());
        }
    }

    public void persistSettingsOnPause() {
        if (settingsManager != null) {
            ReaderSettings settings = settingsManager.getSettings();
            if (settings != null) {
                settings.restoreScreenTimeout();
            }
        }
    }

    public void onStart() {
        if (mReader != null) {
            mReader.onStart();
        }
    }

    public void onStop() {
        if (mReader != null) {
            mReader.onStop();
        }
    }

    /**
     * The tracker stops first. The presenter unregisters from the Reader before the Reader is
     * destroyed and nulled, so isInit turns false. The exit listener gets the book record, and the
     * settings, the data model and the static system-font cache are torn down last.
     */
    public void onDestroy() {
        if (lifecycleHelper != null) {
            lifecycleHelper.onDestroy();
        }

        if (mReader != null) {
            mReader.unregisterParamObserver(this);
            mReader.unregisterCallback(readCallback);
            mReader.onDestroy();
            mReader = null;
        }

        if (exitListener != null && mBookInfo != null) {
            exitListener.onChapterStart(getBookRecord());
        }

        if (settingsManager != null) {
            settingsManager.onDestroy();
        }

        if (chapterLoader != null) {
            chapterLoader.onDestroy();
        }

        SystemFontFinder.clearCache();
    }

    /**
     * Requires initReader to have run, because settingsManager is used without a null check.
     */
    public void setSettingValue(int value) {
        settingsManager.changeFontSize(value);
        if (viewCallback != null) {
            viewCallback.hideBrightness();
        }
    }

    public boolean hasLocalContent() {
        return chapterLoader.isEnabled();
    }

    public void refreshPageView() {
        if (viewCallback != null) {
            viewCallback.hideBrightness();
        }
    }


    public List<CatalogInfo> getCatalogList() {
        return mBookInfo.getCatalogInfoList();
    }

    /**
     * Any chapter index is marked as loading, but the menu is disabled and the page redrawn only
     * when it is the chapter in the Reader's cache. For example, with chapter 4 cached, loading
     * chapter 7 only records the type.
     */
    public void onChapterLoadStart(int chapterIndex) {
        if (mReader == null) {
            return;
        }
        int curChapterIndex = mReader.getReadController().getChapterCache().getChapterIndex();
        pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_LOADING_PAGE_TYPE);

        if (curChapterIndex != chapterIndex) {
            return;
        }

        settingsManager.refreshStatus(false);
        if (viewCallback != null) {
            viewCallback.hideBrightness();
        }
        mReader.updatePageContent();// 更新页面内容,重新绘制当前页面
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】onChapterLoadStart=chapterIndex=" + chapterIndex);
        }
    }

    /**
     * The checks run in order: the isChapterAvailable case, then payment, then a generic failure.
     * The generic failure picks content-fail when the book itself loaded, since needsSync was set
     * true, and book-fail otherwise. On failure only the cached chapter is redrawn; the success
     * path records the type without redrawing.
     */
    public void onChapterLoadEnd(MarkInfo markInfo, boolean flag) {
        if (mReader == null) {
            return;
        }

        int curChapterIndex = mReader.getReadController().getChapterCache().getChapterIndex();
        int chapterIndex = markInfo.getChapterIndex();

        boolean shouldJump = curChapterIndex == chapterIndex;

        if (!flag) { // 加载资源失败。
            PageDrawTypeEnum pageDrawType;
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (isChapterAvailable(chapterInfo)) {
                // 书籍下架。不允许阅读
                pageDrawType = PageDrawTypeEnum.DRAW_CONTENT_OFF_SHELF_PAGE_TYPE;
                pageManager.setPageDrawType(chapterIndex, pageDrawType);
                if (DEBUG) {
                    LogUtil.log("WxReaderPresenter", "【WxReader】onChapterLoadEnd=DRAW_CONTENT_OFF_SHELF_PAGE_TYPE=chapterIndex=" + chapterIndex);
                }
            } else if (needsPayment(chapterInfo)) {
                // 付费。 需要购买才能阅读
                pageDrawType = PageDrawTypeEnum.DRAW_PAY_PAGE_TYPE;
                pageManager.setPageDrawType(chapterIndex, pageDrawType);
                if (DEBUG) {
                    LogUtil.log("WxReaderPresenter", "【WxReader】onChapterLoadEnd=DRAW_PAY_PAGE_TYPE=chapterIndex=" + chapterIndex);
                }
            } else { // 标记失败
                if (mBookInfo.isNeedsSync()) {
                    pageDrawType = PageDrawTypeEnum.DRAW_CONTENT_FAIL_PAGE_TYPE;
                } else {
                    pageDrawType = PageDrawTypeEnum.DRAW_BOOK_FAIL_PAGE_TYPE;
                }
                pageManager.setPageDrawType(chapterIndex, pageDrawType);
                if (DEBUG) {
                    LogUtil.log("WxReaderPresenter", "【WxReader】onChapterLoadEnd=pageDrawType=" + pageDrawType
                            + ",chapterIndex=" + chapterIndex);
                }
            }

            if (shouldJump) {
                mReader.updatePageContent(); // 这会重新绘制当前界面
            }
        } else {   // 加载资源成功
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (isChapterAvailable(chapterInfo)) {
                // 书籍下架。不允许阅读
                PageDrawTypeEnum pageDrawType = PageDrawTypeEnum.DRAW_CONTENT_OFF_SHELF_PAGE_TYPE;
                pageManager.setPageDrawType(chapterIndex, pageDrawType);
                if (DEBUG) {
                    LogUtil.log("WxReaderPresenter", "【WxReader】onChapterLoadEnd=DRAW_CONTENT_OFF_SHELF_PAGE_TYPE=chapterIndex=" + chapterIndex);
                }
            } else {
                pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE);
                if (DEBUG) {
                    LogUtil.log("WxReaderPresenter", "【WxReader】onChapterLoadEnd=DRAW_CONTENT_PAGE_TYPE=chapterIndex=" + chapterIndex);
                }
            }
        }
    }

    /**
     * Marks the chapter as loading, then asks the data model for it. The listener first completes
     * the fetch task, with success or partial, and then records the final draw type through
     * onChapterLoadEnd.
     */
    private void jumpToMarkChapter(final MarkInfo markInfo, final FetchTask fetchTask) {
        onChapterLoadStart(markInfo.getChapterIndex());
        ChapterLoadListener listener = new ChapterLoadListener() {
            @Override
            public void onChapterLoaded(ChapterInfo chapter, boolean isSuccess) {
                Log.e("jumpToMark", "onChapterLoaded isSuccess " + isSuccess);
                if (fetchTask != null) {
                    if (isSuccess) {
                        fetchTask.onFetchSuccess();
                    } else {
                        fetchTask.onFetchPartial();
                    }
                }
                onChapterLoadEnd(markInfo, isSuccess);
            }
        };

        chapterLoader.requestChapterData(markInfo.getChapterIndex(), listener);
    }

    /**
     * Delegates to reloadChapterData, which only moves the Reader and requests no data itself.
     */
    public void jumpToMark(MarkInfo markInfo) {
        reloadChapterData(markInfo);
    }

    public void reloadChapterData(MarkInfo markInfo) {
        if (mReader == null) {
            return;
        }
        mReader.jumpMarkInfo(markInfo);
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】reloadChapterData=chapterIndex=" + markInfo.getChapterIndex());
        }
    }

    /**
     * The branches are checked in order: title-head page, content ready, the
     * isChapterIndexAvailable case, and otherwise a preload. Only the content-ready and preload
     * branches pass fetchTask on, so in the other two it receives no result from this method. In
     * the preload branch the pay type is set right away when needsPayment holds.
     */
    public void requestChapterData(MarkInfo markInfo, FetchTask fetchTask) {
        int chapterIndex = markInfo.getChapterIndex();
        if (isTitleHeadPage(markInfo)) {
            pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_TITLE_HEAD_PAGE_TYPE);
            if (DEBUG) {
                LogUtil.log("WxReaderPresenter", "【WxReader】loadChapter=DRAW_TITLE_HEAD_PAGE_TYPE");
            }
        } else if (isChapterContentReady(chapterIndex)) {
            jumpToMarkChapter(markInfo, fetchTask);
            if (DEBUG) {
                LogUtil.log("WxReaderPresenter", "【WxReader】requestChapterData=content=chapterIndex=" + chapterIndex);
            }
        } else if (isChapterIndexAvailable(chapterIndex)) {
            // 书籍下架
            pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_CONTENT_OFF_SHELF_PAGE_TYPE);
        } else {
            loadChapterWithCallback(markInfo, fetchTask);
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
            if (needsPayment(chapterInfo)) {
                pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_PAY_PAGE_TYPE);
            }
            if (DEBUG) {
                LogUtil.log("WxReaderPresenter", "【WxReader】requestChapterData=pay=chapterIndex=" + chapterIndex);
            }
        }
    }

    /**
     * True when the data model calls the chapter free and the book is VIP or the chapter is paid.
     * With isVipBook false here, it reduces to free and paid.
     */
    protected boolean isChapterContentReady(int chapterIndex) {
        return chapterLoader.isChapterFree(chapterIndex)
                && (isVipBook() || chapterLoader.isChapterPaid(chapterIndex));
    }

    public boolean isTitleHeadPage(MarkInfo markInfo) {
        return chapterLoader.isUnassignedChapter(markInfo);
    }

    /**
     * The fetch task is completed only when the Reader is not mid page turn; otherwise this
     * listener drops the result. It never calls onChapterLoadEnd, so the draw type stays whatever
     * requestChapterData set.
     */
    private void loadChapterWithCallback(MarkInfo markInfo, final FetchTask fetchTask) {
        chapterLoader.preloadChapter(markInfo.getChapterIndex(), new ChapterLoadListener() {
            @Override
            public void onChapterLoaded(ChapterInfo chapter, boolean isSuccess) {
                if (!mReader.isPageTurning()) {
                    if (fetchTask != null) {
                        if (isSuccess) {
                            fetchTask.onFetchSuccess();
                        } else {
                            fetchTask.onFetchPartial();
                        }
                    }
                }
            }
        });
    }

    public boolean checkChapterFlag(int chapterIndex) {
        return chapterLoader.isChapterPending(chapterIndex);
    }

    public void notifyCatalogChanged(boolean onoff) {
        if (viewCallback != null) {
            viewCallback.notifyCatalogChanged(onoff);
        }
    }

    public BookInfo2 getBookRecord() {
        return bookRecord;
    }

    /**
     * 请求目录。
     */
    public void requestCatalogList() {
        if (DEBUG) {
            LogUtil.log("WxReaderPresenter", "【WxReader】requestCatalogList");
        }
        // Catalog events come back through the same loadCallback as book loading, reaching
        // onStateChanged and onChapterEvent.
        chapterLoader.bindReaderListener(WeakProxyFactory.createWeakProxy(loadCallback));
    }

    public ReadSettingsPresenter getSettingsManager() {
        return settingsManager;
    }

    public Reader getReader() {
        return mReader;
    }

    public ReadViewListener getExitListener() {
        return exitListener;
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
        pageViewManager.updateTitleMetrics();
    }

    public PageMetrics getPageViewManager() {
        return pageViewManager;
    }

    public BookDataModel getChapterLoader() {
        return chapterLoader;
    }

    @Override
    public boolean isWordCountEnabled() {
        if (mReader == null) {
            return false;
        }

        com.bravadex.android.readsdk.bean.ChapterInfo chapterInfo = mReader.getCurrentChapterInfo();
        int chapterIndex = chapterInfo == null ? 0 : chapterInfo.getChapterIndex();
        return pageManager.getPageDrawType(chapterIndex) == PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE;
    }

    /**
     * The saved percent string is converted to a fraction: "42.5" becomes 0.425. Empty text, null
     * progress or a cleared useSavedProgress give -1. An unparseable string also returns -1
     * immediately, before the division.
     */
    public float getSavedProgressPercent() {
        float percent = -1;
        BookProgressData progressData;
        if (!chapterLoader.isEnabled() && !mBookInfo.isCatalogEmpty()) {
            useSavedProgress = false;
        } else {
            if (useSavedProgress) {
                progressData = mBookInfo.getProgressData();
                if (progressData != null) {
                    String savedProgress = progressData.getLastProgress();
                    if (!TextUtils.isEmpty(savedProgress)) {
                        try {
                            percent = Float.parseFloat(savedProgress);
                        } catch (NumberFormatException e) {
                            if (ReaderConfig.DEBUG) {
                                e.printStackTrace();
                            }
                            return -1;
                        }
                        percent /= 100.f;
                    }
                }
            }
        }
        return percent;
    }


    public void resetChapterLoader() {
        if (chapterLoader != null) {
            chapterLoader.clearPendingRequests();
        }
    }

    /**
     * Runs on each page update. The data model is told about the mark only for a known chapter
     * that needsPayment reports true for.
     */
    private void preloadChapterContent(MarkInfo markInfo) {
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo != null && needsPayment(chapterInfo)) {
            chapterLoader.onMarkChapter(markInfo, chapterInfo);
        }
    }

    /**
     * 当前页内容变化时，同步当前章节并刷新菜单和绘制类型。
     **/
    public void onPageContentChanged() {
        if (mReader == null) {
            return;
        }
        MarkInfo markInfo = mReader.getReadController().getChapterCache().getMarkInfo();
        int chapterIndex = markInfo.getChapterIndex();

        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo != null) {
            mBookInfo.setCurrentChapterIndex(chapterIndex);
        }

        if (viewCallback != null) {
            viewCallback.showSettings();
        }

        refreshMenuState();

        int originType = markInfo.getOriginMarkType();
        int turnType = markInfo.getTurnType();
        if (originType == 2 && turnType == 2) {
            onScrollChapterChanged(chapterIndex);
        }

        if (pageManager != null) {
            PageDrawTypeEnum pageDrawType = pageManager.getPageDrawType(chapterIndex);
            if (lastChapterIndex != chapterIndex
                    || lastDrawType != pageDrawType) {
                onPageDrawTypeChanged(chapterIndex, pageDrawType);
                lastChapterIndex = chapterIndex;
                lastDrawType = pageDrawType;
            }
        } else {
            // Without a page manager only chapter changes are reported, with a null type, and
            // lastDrawType is left untouched.
            if (lastChapterIndex != chapterIndex) {
                onPageDrawTypeChanged(chapterIndex, null);
                lastChapterIndex = chapterIndex;
            }
        }
    }

    public void setChapterListener(PendingDownloadState state) {
        chapterLoader.setDownloadState(state);
    }

    public PageDrawHandler getPageManager() {
        return pageManager;
    }

    public boolean isAutoTurning() {
        return mReader != null && mReader.isAutoTurn();
    }

    /**
     * Unlike exitAutoTurn, these three auto-turn calls have no null guard and need an initialized
     * Reader.
     */
    public AutoTurnAnimation startAutoTurn() {
        return mReader.startAutoTurn();
    }

    public void setAutoTurnSpeed(float delta) {
        mReader.setAutoTurnSpeed(delta);
    }

    public void pauseAutoTurn() {
        mReader.pauseAutoTurn();
    }

    public void exitAutoTurn() {
        if (mReader == null) {
            return;
        }
        mReader.exitAutoTurn();
    }

    public void cacheChapterInfo(ChapterInfo chapterInfo) {
        chapterLoader.onChapterSelected(chapterInfo);
    }

    /**
     * Empty hooks from here down are called by the code above or by the SDK, and subclasses
     * override them; the return values give the default behavior.
     */
    public void onMarkPrepared(MarkInfo markInfo) {
    }

    public void onMarkRestored(MarkInfo markInfo) {
    }

    public void onMarkChangedPage(MarkInfo markInfo) {
    }

    protected void onPageDrawTypeChanged(int chapterIndex, PageDrawTypeEnum pageDrawType) {
    }

    /**
     * Default: no mark is intercepted.
     */
    public boolean shouldInterceptMark(MarkInfo markInfo, PageInfo pageInfo) {
        return false;
    }

    /**
     * Image areas are always accepted as consumed taps, with no action taken.
     */
    @Override
    public boolean acceptElement(PageContent.ImageArea imageArea) {
        return true;
    }

    public boolean isFullScreenMode() {
        return false;
    }

    @Override
    public void onOrientationChanged() {
    }

    @Override
    public void onRecord(int chapterIndex, int start, int end, long duration, long progress, boolean autoTurn) {
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onPaused() {
    }

    public void onPageChangeStart() {
    }

    public void onPageChangeEnd() {
    }

    public void onPageSettled() {
    }

    public void onScrollStart() {
    }

    public void onScrollEnd() {
    }

    public void onTouchStart() {
    }

    public void onTouchEnd() {
    }

    @Override
    public void onSimpleModeChanged() {
    }

    public boolean isSelectionEnabled() {
        return false;
    }

    /**
     * Always false here, so measure's MENU branch in this class always opens the menu rather than
     * showing brightness.
     */
    public boolean isMenuShowing() {
        return false;
    }

    /**
     * Feeds needsPayment and isChapterContentReady; returning true makes every chapter count as
     * not needing payment.
     */
    protected boolean isVipBook() {
        return false;
    }

    public boolean isPageTurnEnabled() {
        return true;
    }

    public void onBeforeLoadBook() {

    }

    public void onAfterLoadBook() {

    }

    protected void onShowMenu() {

    }

    protected void onResumeExtra() {
    }

    @Override
    public void afterSetSystemUi() {

    }

    /**
     * Called by the page loader's filter for every page match; false by default.
     */
    public boolean onPageRequest(MarkInfo markInfo, PageData pageData) {
        return false;
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {

    }

    @Override
    public int getSystemWindowInsetLeft() {
        return 0;
    }

    public void onChapterPreload(int chapterIndex) {
    }

    public void onScrollChapterChanged(int chapterIndex) {
    }

    public void onChapterFailed(int chapterIndex) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Called once per initData from onBookLoaded, with the load result.
     */
    protected void onFirstOpenBook(boolean success) {

    }

    @Override
    public void onPageChanged(int chapterIndex, int start, int end) {
    }

    // 书籍、目录加载过程的回调
    private ReaderCallback loadCallback = new ReaderCallback() {
        @Override
        public void onLoadSuccess() {
            // The data model's success signal only marks the loading page; onLoadFinish reports
            // the finished load.
            onBookInfoLoadStart();
        }

        @Override
        public void onLoadFinish() {
            onBookLoadSuccess();
        }

        @Override
        public void onLoadError(ReadSdkException readSdkException) {
            onBookLoadFail(readSdkException);
        }

        // A progress change drops only that chapter's cache, while onLoadStart clears every cache.
        @Override
        public void onProgressChanged(int index) {
            removeChapterCache(index);
        }

        @Override
        public void onLoadStart() {
            clearChapterCache();
        }

        @Override
        public void onStateChanged(boolean success, boolean isFullScreen) {
            if (success) {
                onCatalogRequestSuccess(isFullScreen);
            } else {
                onCatalogRequestFailed(isFullScreen);
            }
        }

        @Override
        public void onChapterEvent(CatalogBottomBarStatus status) {
            if (viewCallback != null) {
                viewCallback.onContentChanged(status);
            }
        }

        @Override
        public void onScrollProgress(int chapterIndex, float percent) {
            if (viewCallback != null) {
                viewCallback.onScrollProgress(chapterIndex, percent);
            }
        }
    };

    /**
     * Non-static so it can reach the presenter's hooks and tracker. It is registered in initReader
     * and unregistered in onDestroy. Each SDK event forwards to a hook, and the auto-turn and
     * loading changes flush the time record before onPageSettled runs.
     */
    public class ReadCallbackAdapter extends EmptyReadListener {

        @Override
        public void onAutoTurnChanged(boolean start) {
            if (lifecycleHelper != null) {
                lifecycleHelper.flushRecord();
            }
            onPageSettled();
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            if (lifecycleHelper != null) {
                lifecycleHelper.flushRecord();
            }
            onPageSettled();
        }

        @Override
        public void onLastPageShown() {
            onPageChangeEnd();
        }

        @Override
        public void onChapterStart() {
            onPageChangeStart();
        }

        @Override
        public void onBookOpened() {
            onScrollStart();
        }

        @Override
        public void onPageDestroyed() {
            onScrollEnd();
        }

        @Override
        public void onBookClosed() {
            onTouchStart();
        }

        @Override
        public void onFirstPageShown() {
            onTouchEnd();
        }

        @Override
        public void onPageSelected(MarkInfo markInfo) {
            onMarkChangedPage(markInfo);
        }

        /**
         * The content-change handling runs before the tracker records the current page.
         */
        @Override
        public void onPageCreated() {
            // 当前Reader引用的page已改变。
            onPageContentChanged(); // 更新视图内容页面。
            lifecycleHelper.recordCurrentPage();
        }

        @Override
        public void onPageUpdated(MarkInfo markInfo) {
            // Each page update may flag a chapter that needs payment to the data model through
            // preloadChapterContent.
            preloadChapterContent(markInfo);
        }
    }
}
