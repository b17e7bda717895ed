/*
 * Wraps a ReadController and a ReadEngineFacade behind one API that opens books, lays out pages,
 * turns pages and forwards lifecycle events. The constructor connects the controller to the engine
 * and the page-turn notifier. When a ReadView is given, it also connects a fixed list of
 * extensions and the view itself. Without a view, calls that need one throw through assertNeedView
 * or return early. The engine must be set up before a book is opened: init throws once a book
 * handle exists, and openBook starts the engine itself when needed. Layout changes go through
 * changeRenderParams, which pushes the new ReaderParams to every registered ParamsUpdatable and
 * then repaginates or redraws. Switching the turn type into or out of 5 also swaps the PageDrawer
 * and tells its observers.
 */
package com.bravadex.android.readsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.a.book.BookLoader;
import com.bravadex.android.readsdk.a.book.DecoratingLoader;
import com.bravadex.android.readsdk.a.book.PageMapLoader;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.bean.PageData;
import com.bravadex.android.readsdk.bean.PageLocation;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.engine.EngineResult;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.engine.EngineHelper;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;
import com.bravadex.android.readsdk.extension.background.PageBackgroundPainter;
import com.bravadex.android.readsdk.extension.paginate.PagingExtensions;
import com.bravadex.android.readsdk.extension.touch.TouchClickExtension;
import com.bravadex.android.readsdk.extension.touch.TouchExtension;
import com.bravadex.android.readsdk.extension.highlight.Drawer;
import com.bravadex.android.readsdk.extension.loading.LoadingView;
import com.bravadex.android.readsdk.extension.mark.MarkExtension;
import com.bravadex.android.readsdk.extension.mark.PageChangeListener;
import com.bravadex.android.readsdk.extension.mark2.ReadMarkExtension;
import com.bravadex.android.readsdk.page.BitmapManager;
import com.bravadex.android.readsdk.page.PageViewFactory;
import com.bravadex.android.readsdk.page.drawer.ClearBackgroundDrawer;
import com.bravadex.android.readsdk.page.drawer.ColorBitmapDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.headerfooter.HeaderFooterFactory;
import com.bravadex.android.readsdk.view.resize.ResizeHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * <p/>
 * 阅读模块，阅读处理的主类。
 * <p>
 * 完成初始化和渲染引擎配置，打开书籍，根据跳转、设置、加载和翻页事件渲染显示页面。
 * <p/>
 */

public class Reader {

    /**
     * Tag passed to SdkUtils.log for the debug messages this class writes.
     */
    public static final String MODEL = "READER";
    private final Context mContext;
    private final ReadEngineFacade mEngineWrapper;
    private final ReadController mReadController;
    /**
     * Given to the controller in the constructor; it is the same notifier that registerCallback
     * and unregisterCallback add ReaderListener objects to and remove them from.
     */
    private final PageTurnNotifier callbackManager = new PageTurnNotifier(this);
    /**
     * Copy-on-write lists let the loops in onResume, onPause and onDestroy iterate a stable
     * snapshot even if items are added or replaced meanwhile.
     */
    private final List<Extension> mExtensionList = new CopyOnWriteArrayList<>();
    private final List<Drawer> mIDrawerList = new CopyOnWriteArrayList<>();
    /**
     * Maps a replaceable-extension key to its position in mExtensionList. Only keys 0 and 3 are
     * filled, both by addExtensions, and replaceExtension resolves its index argument here.
     */
    private final SparseIntArray sReplaceableExtensionIndexArray = new SparseIntArray();
    private final Set<ParamsUpdatable> paramObservers = new CopyOnWriteArraySet<>();
    /**
     * Each observer receives the new PageDrawer every time setPaginateStrategy runs.
     */
    private final Set<PageDrawerListener> paginateStrategyObservers = new HashSet<>();
    /**
     * Kept as fields so setPageClickStrategy, setContentClickStrategy and
     * setContentTextDecoratorExposure can reach these two extensions; both stay null when there is
     * no view.
     */
    private TouchExtension clickActionExtension;
    private ReadMarkExtension pageContentExtension;
    private PageDrawer paginateStrategy;
    /**
     * Values saved when entering paginate mode 3 and restored when leaving it. -1 means nothing is
     * saved, and a value is restored only if it is above zero.
     */
    private float bottomMargin = -1;
    private int pageHeight = -1;
    /**
     * Created only when a view exists; onResume posts its refresh through it, so the refresh is
     * skipped without a view.
     */
    private Handler handler;
    private final ReadView mReadView;

    public Reader(Context context) {
        // The cast picks the ReadView overload, giving a viewless Reader backed by a new
        // BookLoader.
        this(context, (ReadView) null);
    }

    /**
     * @param context  宿主上下文。
     * @param readView 调用阅读功能的宿主提供的阅读窗口。
     */
    public Reader(Context context, ReadView readView) {
        // A fresh BookLoader serves as the controller.
        this(context, readView, new BookLoader());
    }

    /**
     * 初始化宿主上下文和加载引擎
     *
     * @param context    上下文
     * @param controller 控制器
     */
    public Reader(Context context, ReadController controller) {
        this(context, null, controller);
    }

    /**
     * 初始化主要对象，宿主上下文[mContext]，阅读窗口[mReadView]，加载引擎[mReadController]。
     * <p>
     * 把阅读控制器[mReadController]和绘制渲染层提供的加载引擎适配器统一初始化；
     * 把模块组件的回调结果配置到阅读控制器相关回调接口。
     *
     * @param context     上下文
     * @param readView    阅读窗口
     * @param readControl 加载器
     */
    public Reader(Context context, ReadView readView, ReadController readControl) {
        // Stores the application context, not the given one, in the shared SdkConfig2.
        SdkConfig2.setAppContext(context.getApplicationContext());
        mContext = context;
        mReadView = readView;
        mReadController = readControl;
        mReadController.setPageTurnNotifier(callbackManager);

        mEngineWrapper = new ReadEngineFacade();
        // Passes the extension list by reference while it is still empty; extensions added below
        // are visible through the same list.
        mReadController.setupReader(this, mExtensionList, mEngineWrapper, mReadView);
        // The extension set, the paging strategy and parameter observation are only set up when a
        // view was supplied.
        if (mReadView != null) {
            handler = new Handler(Looper.getMainLooper());
            addExtensions();

            // Paginate mode is derived from the view's turn type before the strategy is chosen, so
            // a view opened with turn type 5 starts with ClearBackgroundDrawer.
            ReaderParams params = getRenderParams();
            params.setPaginateMode(getPaginateMode());
            setPaginateStrategy(params);

            // Bound only after the extensions and the strategy exist, so the view receives the
            // filled lists.
            mReadView.bindReader(this, mReadController, mExtensionList, mIDrawerList);
            // From here on the view receives every notifyParamChange call.
            registerParamObserver(mReadView);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取渲染引擎。
     *
     * @return 核心加载引擎
     */
    public ReadEngineFacade getEngineWrapper() {
        return mEngineWrapper;
    }

    public ReadController getReadController() {
        return mReadController;
    }

    public ReadView getReadView() {
        return mReadView;
    }

    private void addExtensions() {
        // pagination
        final PagingExtensions pageExt = new PagingExtensions(this);
        mExtensionList.add(pageExt);
        // Key 0 maps to position 0, the paging extension, because it is the first item added.
        sReplaceableExtensionIndexArray.append(0, mExtensionList.size() - 1);

        // touch tap
        clickActionExtension = new TouchExtension(this);
        mExtensionList.add(clickActionExtension);
        mExtensionList.add(new TouchClickExtension(this, mReadView));

        // background
        mExtensionList.add(PageBackgroundPainter.create(this));
        // text read extension
        pageContentExtension = new ReadMarkExtension(this);
        mExtensionList.add(pageContentExtension);

        // mark
        if (mReadController instanceof DecoratingLoader) {
            mExtensionList.add(MarkExtension.create(this, ((DecoratingLoader) mReadController).getAnnotationManager()));
        }

        mExtensionList.add(LoadingView.create(this));
        // Key 3 maps to the LoadingView slot. With a DecoratingLoader the list is paging, touch,
        // touch-click, background, read-mark, mark, loading, so key 3 maps to 6. Without one it
        // maps to 5.
        sReplaceableExtensionIndexArray.append(3, mExtensionList.size() - 1);
    }

    public PageTurnNotifier getCallbackManager() {
        return callbackManager;
    }

    /**
     * 注册阅读回调处理接口。
     */
    public void registerCallback(ReaderListener callback) {
        callbackManager.registerCallback(callback);
    }

    public void unregisterCallback(ReaderListener callback) {
        callbackManager.unregisterCallback(callback);
    }

    /**
     * init ReaderEngine use default {@link ReadSettings}.
     *
     * @throws InitEngineException e
     */
    public void init() throws InitEngineException {
        init(null, null);
    }

    /**
     * 初始化渲染引擎参数[InitParams]
     *
     * @param param 渲染引擎的初始化参数
     *              传入null则使用ReadSettings.createDefault(...)创建一个默认参数。
     */
    public void init(ReadSettings param) throws InitEngineException {
        init(param, null);
    }

    /**
     * 初始化渲染引擎
     * <p>
     * 书籍已打开时无法设置引擎参数；
     * 当View对象就绪，通知排版参数的观察者。
     *
     * @param param 渲染引擎的初始化参数
     *              传入null则使用ReadSettings.createDefault(...)创建一个默认参数。
     * @param renderParams 渲染引擎的排版参数
     *                     传入null则使用默认排版参数。
     */
    public void init(ReadSettings param, ReaderParams renderParams) throws InitEngineException {
        ChapterCache chapterCache = mReadController.getChapterCache();
        // A nonzero book handle means a book is open. Engine settings can only be applied before
        // opening, so this throws instead.
        if (chapterCache.getBookHandle() != 0) {
            throw new RuntimeException("书籍已经打开，无法设置引擎参数");
        }
        if (param == null) {
            param = ReadSettings.createDefault(mContext);
        }
        mEngineWrapper.initEngine(param);
        // Engine logging follows the SDK verbose flag on every init.
        mEngineWrapper.setLogEnabled(SdkConfig2.sEnableVerbose);
        if (null == renderParams) {
            renderParams = new ReaderParams();
        }
        // Any paginate mode the caller set is overwritten by the one derived from the view's turn
        // type.
        renderParams.setPaginateMode(getPaginateMode());
        mEngineWrapper.applyRenderParams(renderParams);
        setPaginateStrategy(renderParams);

        // Observers are only notified when a view exists.
        if (mReadView != null) {
            notifyParamChange(renderParams);
        }
    }

    private int getPaginateMode() {
        // Turn type 5 maps to paginate mode 3; any other turn type, or no view, gives mode 0.
        return mReadView != null && mReadView.getTurnType() == 5 ? 3 : 0;
    }

    /**
     * 设置分页策略
     */
    private void setPaginateStrategy(ReaderParams params) {
        // Mode 3 draws with ClearBackgroundDrawer and every other mode with ColorBitmapDrawer;
        // both are built on the controller's chapter cache.
        if (params.getPaginateMode() != 3) {
            paginateStrategy = new ColorBitmapDrawer(this, mReadController.getChapterCache());
        } else {
            paginateStrategy = new ClearBackgroundDrawer(this, mReadController.getChapterCache());
        }
        // Observers get the new drawer on every call, even when its type has not changed.
        notifyPaginateStrategyChange(paginateStrategy);
    }

    private void notifyPaginateStrategyChange(PageDrawer paginateStrategy) {
        for (PageDrawerListener observer : paginateStrategyObservers) {
            observer.setPosition(paginateStrategy);
        }
    }

    /**
     * 获取分页策略
     */
    public PageDrawer getPaginateStrategy() {
        // Created lazily from the engine's current params when none has been set. This happens,
        // for example, for a viewless Reader whose engine was started by checkParams instead of
        // init.
        if (paginateStrategy == null) {
            setPaginateStrategy(getRenderParams());
        }
        return paginateStrategy;
    }

    /**
     * 注册分页策略观察者
     */
    public void registerPaginateStrategyObserver(PageDrawerListener observer) {
        paginateStrategyObservers.add(observer);
    }

    public void unregisterPaginateStrategyObserver(PageDrawerListener observer) {
        paginateStrategyObservers.remove(observer);
    }

    /**
     * 打开书籍(或文件)，结果通过回调接口返回。
     *
     * @param file     书籍文件
     * @param bookmark 书籍的打开位置
     * @param callback 打开书籍(或文件)结果的回调接口。
     */
    public void openBook(final Object file, final Bookmark bookmark,
                         final OperationCallback callback) {
        openBook(file, bookmark, null, callback);
    }

    /**
     * 打开书籍(或文件)的接口，允许指定书籍的打开位置。
     * <p>
     * 允许直接传入密钥参数，或者打开书籍失败后设置密钥(如果文件需要解密)，
     * 再次调用打开接口，触发一次打开流程。
     *
     * @param file     书籍文件
     * @param bookmark 书籍的打开位置
     * @param params   如果书籍需要解密则传入对应的解密参数，如果不需要解密则传入null。
     * @param callback 打开书籍(或文件)结果的回调接口。
     */
    public void openBook(final Object file, final Bookmark bookmark,
                         final CipherParams params, final OperationCallback callback) {
        try {
            // A setup failure is reported through the callback instead of being thrown, and the
            // book is not opened.
            checkParams();
        } catch (InitEngineException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }

        mReadController.openBook(file, bookmark, params, new OperationCallback() {
            @Override
            public void onSuccess() {
                Log.e("demo_readerv_view", "openBook");
                // onBookOpen only runs when an opening position was supplied; opening with a null
                // bookmark skips it.
                if (bookmark != null) {
                    Reader.this.onBookOpen();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ReadSdkException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 打开书籍(或文件)的接口，允许指定书籍的打开位置。
     * <p>
     * 建议通过 {@link #openBook(Object, Bookmark, OperationCallback)} 直接传入回调接口，获取打开结果。
     *
     * @param file     书籍文件
     * @param location 书籍的打开位置
     */
    public void openBook(final Object file, final Bookmark location) throws ReadSdkException {
        // The cast selects the overload that throws and takes no callback.
        openBook(file, location, (CipherParams) null);
    }

    /**
     * 允许直接传入解密需要的参数，或者打开书籍失败后设置解密参数，再次调用[openBook]触发打开流程。
     *
     * @param file     书籍文件
     * @param bookmark 书籍的打开位置
     * @param params   加载引擎打开书籍的解密参数
     */
    public void openBook(final Object file, final Bookmark bookmark,
                         final CipherParams params) throws ReadSdkException {
        // Unlike the callback overload, setup failures here propagate to the caller as exceptions.
        checkParams();
        mReadController.openBook(file, bookmark, params);
    }

    private void checkParams() throws InitEngineException {
        // With a view, the full init runs, which also applies default render params and the paging
        // strategy. Without one, only the engine is started, with default settings.
        if (mReadView != null) {
            if (!mEngineWrapper.isInit()) {
                init(); // auto init engine
            }
        } else {
            if (!mEngineWrapper.isInit()) {
                mEngineWrapper.initEngine(ReadSettings.createDefault(mContext));
            }
        }
    }

    public void setBookDecryptKey(CipherParams param) {
        assertNeedView();
        // Ignored when no book is open.
        if (!isBookOpen()) {
            return;
        }
        mEngineWrapper.updateOptions(mReadController.getChapterCache(), param);
    }

    public boolean exportRawDataToLocal(String FONT_TARGET_PATH, String FONT_INFO_PATH) {
        assertNeedView();
        boolean isOpen = isBookOpen();
        // Returns false without calling the engine when no book is open.
        return isOpen && mEngineWrapper.setFontPaths(mReadController.getChapterCache(), FONT_TARGET_PATH, FONT_INFO_PATH);
    }

    /**
     * 保存缓存的在线文件
     *
     * @param chapter 在线章节信息
     */
    public void saveCachedOnlineFile(final OnlineInfo chapter) {
        assertNeedView();
        mReadController.saveCachedOnlineFile(chapter);
    }

    /**
     * 获取当前目录 index
     *
     * @return 当前目录 index
     */
    public int getCurrentCatalogIndex() {
        return mReadController.getCurrentCatalogIndex();
    }

    /**
     * 打开一个位置
     *
     * @param bookmark bookmark
     */
    public void jumpBookmark(final Bookmark bookmark) {
        assertNeedView();
        mReadController.jumpBookmark(bookmark);
    }

    /**
     * 根据给定位置显示
     *
     * @param markInfo 需要显示的位置
     */
    public void jumpMarkInfo(MarkInfo markInfo) {
        mReadController.jumpMarkInfo(markInfo);
    }

    /**
     * 跳转到指定页
     *
     * @param pageIndex 需要显示的页 index
     */
    public void jumpSpecifiedPage(String pageIndex) {
        assertNeedView();
        mReadController.jumpSpecifiedPage(pageIndex);
    }

    /**
     * 跳转到指定章节
     *
     * @param catalogIndex 章节index
     */
    public void jumpSpecifiedCatalog(final int catalogIndex) {
        mReadController.jumpSpecifiedCatalog(catalogIndex);
    }

    /**
     * 跳到下一章
     *
     * @return int
     */
    public int jumpNextChapter() {
        return mReadController.jumpNextChapter();
    }

    /**
     * 跳到上一章
     *
     * @return int
     */
    public int jumpPreChapter() {
        return mReadController.jumpPreChapter();
    }

    private void onBookOpen() {

        Log.e("demo_readerv_view", "onBookOpen mReadView == null " + (mReadView == null));

        // A viewless Reader never unlocks the page here.
        if (mReadView == null) {
            return;
        }
        ReaderParams params = getRenderParams();
        // Unlocking is skipped until the current render params report a positive page width and
        // height.
        if (params.getPageWidth() > 0 && params.getPageHeight() > 0) {
            if (SdkConfig2.DEBUG) {
                SdkUtils.log(MODEL, "repaginate on first open.");
            }
            Log.e("demo_readerv_view", "repaginate");
            mReadController.setPageLocked(false); // repaginate on first open.
        }
        Log.e("demo_readerv_view", "repaginate " + "2");
    }

    /**
     * 判断是否打开书籍
     */
    public boolean isBookOpen() {
        return mReadController.getChapterCache().isOpen();
    }

    /**
     * 获取当前的目录列表
     *
     * @return 目录列表
     */
    public List<CatalogInfo> getCatalogInfoList() {
        return mReadController.getCatalogInfoList();
    }

    public int getCurrentChapterIndex() {
        return mReadController.getChapterCache().getChapterIndex();
    }

    public ChapterInfo getCurrentChapterInfo() {
        ChapterCache chapterCache = mReadController.getChapterCache();
        int index = chapterCache.getChapterIndex();
        ChapterInfo chapterInfo = chapterCache.getChapterInfo(index);
        // When the cache has no entry for the current index, falls back to the controller's map
        // keyed by chapter index. Returns null if neither source has the entry.
        if (chapterInfo == null) {
            Map<Integer, ChapterInfo> chapterInfos = getChapterInfoList();
            if (chapterInfos != null && chapterInfos.size() > 0) {
                return chapterInfos.get(index);
            }
        }
        return chapterInfo;
    }

    public Map<Integer, ChapterInfo> getChapterInfoList() {
        return mReadController.getChapterInfoList();
    }

    public int getChapterCount() {
        return mReadController.getChapterCount();
    }

    /**
     * 获取渲染引擎的当前排版参数
     *
     * @return 当前渲染引擎的排版参数
     */
    public ReaderParams getRenderParams() {
        return mEngineWrapper.getRenderParams();
    }

    /**
     * 获取当前初始化参数。
     */
    public ReadSettings getInitParam() {
        return mEngineWrapper.getEngineConfig();
    }

    /**
     * 配置渲染引擎的排版参数，通知观察者，并按需重新分页或刷新页面。
     *
     * @param renderParams 需要设置的渲染参数
     */
    public void changeRenderParams(ReaderParams renderParams) throws ReadSdkException {

        // prepareRender's result decides the follow-up, and observers learn of the new params
        // before any repaginate or redraw starts.
        EngineResult result = mEngineWrapper.prepareRender(renderParams);
        notifyParamChange(renderParams);
        // If a book is open and the result is finished and enabled, the page lock is set to
        // isHandled. If it is finished but not enabled, nothing more happens. If it is unfinished,
        // all pages are redrawn, but only with a view. With no open book, the current page content
        // is redrawn.
        if (mReadController.getChapterCache().isOpen()) {
            if (result.isFinished()) {
                if (result.isEnabled()) {
                    mReadController.setPageLocked(result.isHandled());
                }
            } else {
                updateAllPageContent();
            }
        } else {
            updatePageContent();
        }
    }

    /**
     * 注册参数配置观察者
     */
    public void registerParamObserver(ParamsUpdatable observer) {
        paramObservers.add(observer);
    }

    /**
     * 解注册参数配置观察者
     *
     * @param observer 观察者
     */
    public void unregisterParamObserver(ParamsUpdatable observer) {
        paramObservers.remove(observer);
    }

    /**
     * 通知配置参数更新
     *
     * @param renderParams 用于通知的配置参数
     */
    private void notifyParamChange(ReaderParams renderParams) {
        for (ParamsUpdatable observer : paramObservers) {
            observer.updateParams(renderParams);
        }
    }

    /**
     * 切换阅读的翻页模式
     *
     * @param pageTurnMode 翻页模式标识
     */
    public void changePageTurnMode(int pageTurnMode) {
        // Paging is updated before the view's turn type, so the engine params and drawer already
        // match by the time the view switches mode.
        assertNeedView();
        updatePaginateMode(pageTurnMode);
        if (mReadView != null) {
            mReadView.setTurnType(pageTurnMode);
        }
    }

    /**
     * 更新分页模式
     *
     * @param pageTurnMode 翻页模式
     */
    private void updatePaginateMode(int pageTurnMode) {
        ReaderParams renderParams = mEngineWrapper.getRenderParams();
        boolean needChangeParams = false;
        // Only two transitions change anything: mode 0 with turn type 5 enters mode 3, and mode 3
        // with any other turn type returns to mode 0. All other combinations leave the params
        // untouched.
        if (renderParams.getPaginateMode() == 0
                && pageTurnMode == 5) {
            needChangeParams = true;
            renderParams.setPaginateMode(3);
            // The current bottom margin and page height are stored so that leaving mode 3 can
            // restore them.
            bottomMargin = renderParams.getBottomMargin();
            pageHeight = renderParams.getPageHeight();
            renderParams.setBottomMargin(bottomMargin);
            // Page height becomes screen height minus bottom margin, truncated to int. For
            // example, a screen height of 2000 with a margin of 80.5 gives 1919.
            renderParams.setPageHeight((int) (renderParams.getScreenHeight() - renderParams.getBottomMargin()));
        } else if (renderParams.getPaginateMode() == 3
                && pageTurnMode != 5) {
            needChangeParams = true;
            renderParams.setPaginateMode(0);
            // Each saved value is restored only if above zero, then reset to -1 so a later switch
            // does not reapply it.
            if (bottomMargin > 0) {
                renderParams.setBottomMargin(bottomMargin);
                bottomMargin = -1;
            }

            if (pageHeight > 0) {
                renderParams.setPageHeight(pageHeight);
                pageHeight = -1;
            }
        }
        if (needChangeParams) {
            try {
                mReadController.getChapterCache().getBookmark();
                // The drawer is replaced before changeRenderParams runs, so drawer observers
                // already hold the new strategy when the redraw happens.
                setPaginateStrategy(renderParams);
                changeRenderParams(renderParams);
            } catch (ReadSdkException e) {
                // Failures are only printed. The caller of changePageTurnMode gets no error, and
                // the view still switches turn type.
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置自动阅读动画
     *
     * @param autoTurn 自动动画
     */
    public void setAutoTurnCallback(PageAnimation autoTurn) {
        mReadView.setAutoTurnCallback(autoTurn);
    }

    /**
     * 设置自动阅读滚动速度
     *
     * @param autoTurnSpeed 滚动速度标识
     */
    public void setAutoTurnSpeed(float autoTurnSpeed) {
        mReadView.setAutoTurnSpeed(autoTurnSpeed);
    }

    /***
     * 恢复自动阅读
     */
    public void resumeAutoTurn() {
        // Both resuming and pausing do nothing unless the view reports that auto-turn is active.
        if (!mReadView.isAutoTurn()) {
            return;
        }
        mReadView.resumeAutoTurn();
    }

    /**
     * 暂停自动阅读
     */
    public void pauseAutoTurn() {
        if (!mReadView.isAutoTurn()) {
            return;
        }
        mReadView.pauseAutoTurn();
    }

    /**
     * 进入自动阅读模式
     *
     * @return AutoTurnAnimation
     */
    public AutoTurnAnimation startAutoTurn() {
        assertNeedView();
        return mReadView.startAutoTurn();
    }

    /**
     * 关闭自动阅读模式
     */
    public void exitAutoTurn() {
        // Does nothing without a view, whereas startAutoTurn throws in that case.
        if (mReadView != null) {
            mReadView.exitAutoTurn();
        }
    }

    /**
     * 是否处于自动阅读状态
     *
     * @return boolean
     */
    public boolean isAutoTurn() {
        return mReadView != null && mReadView.isAutoTurn();
    }

    /**
     * 获取翻页模式，无阅读窗口时返回 0
     *
     * @return int
     */
    public int getPageTurnMode() {
        return mReadView != null ? mReadView.getTurnType() : 0;
    }

    /**
     * 设置屏幕尺寸变化的处理器
     */
    public void setResizeScreenHandler(ResizeHandler resizeHandler) {
        assertNeedView();
        mReadView.setResizeScreenHandler(resizeHandler);
    }

    /**
     * 设置用户自定义的页面点击区域规则
     *
     * @param factory 自定义的页面点击区域规则
     */
    public void setPageClickStrategy(LayoutCalculator factory) {
        assertNeedView();
        // Applies the rule to the TouchExtension created in addExtensions.
        clickActionExtension.setTapZoneStrategy(factory);
    }

    /**
     * 设置内容点击策略
     *
     * @param listener 内容点击接口回调
     */
    public void setContentClickStrategy(ContentFilter listener) {
        assertNeedView();
        pageContentExtension.setTapListener(listener);
    }

    public void setContentTextDecoratorExposure(PageChangeListener listener) {
        assertNeedView();
        pageContentExtension.setMarkListener(listener);
    }

    /**
     * 翻至下一页。
     */
    public int turnNextPage() {
        return turnNextPage(null);
    }

    /**
     * 翻至上一页。
     */
    public int turnPrevPage() {
        return turnPrevPage(null);
    }

    /**
     * 翻至下一页；无阅读窗口时直接在控制器中完成翻页。
     *
     * @param touch 用户触摸事件
     */
    public int turnNextPage(MotionEvent touch) {
        // Without a view, the turn is handled in the controller. The start mark is flagged for
        // refresh only for a horizontal turn, and its turn type is returned either way.
        if (mReadView != null) {
            return mReadView.turnNextPage(touch);
        } else {
            MarkInfo markInfo = mReadController.getStartMarkInfo();
            if (markInfo.isHorizontalTurn()) {
                mReadController.setPageNeedsRefresh(markInfo, true);
            }
            return markInfo.getTurnType();
        }
    }

    /**
     * 翻至上一页。
     *
     * @param touch 用户触摸事件
     */
    public int turnPrevPage(MotionEvent touch) {
        // Unlike turnNextPage, turning back needs a view and throws without one.
        assertNeedView();
        return mReadView.turnPrevPage(touch);
    }

    public boolean isLoading() {
        return mReadController.isLoading();
    }

    /**
     * 添加特定的扩展项目，需要在 onResume 之前添加。
     *
     * @param ext 需要添加的扩展项目。
     */
    public void addExtension(Extension ext) {
        assertNeedView();
        // Once the view reports it is created, adding is refused with a RuntimeException.
        if (mReadView.isCreated()) {
            throw new RuntimeException("需要在 onResume 之前添加扩展项目。");
        }
        mExtensionList.add(ext);
    }

    /**
     * 添加特定的扩展，需要在 onResume 之前添加。
     *
     * @param ext 需要添加的扩展。
     */
    public void addExtension(Drawer ext) {
        assertNeedView();
        if (mReadView.isCreated()) {
            throw new RuntimeException("需要在 onResume 之前添加扩展项目。");
        }
        mIDrawerList.add(ext);
    }

    /**
     * 设置扩展是否可用。
     *
     * @param ext    扩展。
     * @param enable 是否可用。
     */
    public void setExtensionEnable(Extension ext, boolean enable) {
        assertNeedView();
        ext.setEnable(enable);
    }

    /**
     * 替换指定的扩展项目，需要在 onResume 之前替换，并且需要是支持的扩展项目索引值。
     * 目前支持的可[ReplaceableExtension]的值。
     *
     * @param index 替换的扩展项目的索引值。
     * @param ext   替换的扩展项目。
     */
    public void replaceExtension(int index, Extension ext) {
        assertNeedView();
        if (mReadView.isCreated()) {
            throw new RuntimeException("需要在 onResume 之前替换扩展项目。");
        }
        // index is a replaceable key, not a list position. Unknown keys give -1 and are rejected,
        // as are positions past the end, such as after onDestroy has cleared the list.
        int position = sReplaceableExtensionIndexArray.get(index, -1);
        if (position < 0 || position >= mExtensionList.size()) {
            throw new IndexOutOfBoundsException("无效的扩展键值，请使用 ReplaceableExtension 中的值。");
        }

        Extension oldExt = mExtensionList.get(position);

        // The old extension is disabled, and its renderer and listener are removed from both
        // observer sets so they stop receiving drawer and parameter updates.
        oldExt.setEnable(false);
        if (oldExt.getRenderer() instanceof PageDrawerListener) {
            unregisterPaginateStrategyObserver((PageDrawerListener) oldExt.getRenderer());
        }
        if (oldExt.getListener() instanceof PageDrawerListener) {
            unregisterPaginateStrategyObserver((PageDrawerListener) oldExt.getListener());
        }
        if (oldExt.getRenderer() instanceof ParamsUpdatable) {
            unregisterParamObserver((ParamsUpdatable) oldExt.getRenderer());
        }
        if (oldExt.getListener() instanceof ParamsUpdatable) {
            unregisterParamObserver((ParamsUpdatable) oldExt.getListener());
        }

        // The new extension takes the same slot and is enabled, but it is not registered as an
        // observer here.
        mExtensionList.set(position, ext);
        ext.setEnable(true);
    }


    /**
     * 获取当前阅读位置的详情
     */
    public Bookmark getBookmark() {
        return mReadController.getBookmark();
    }

    /**
     * 是否正在翻页
     *
     * @return 无阅读窗口时返回 false
     */
    public boolean isPageTurning() {
        return mReadView != null && mReadView.isPageTurning();
    }

    /**
     * 获取内容文本
     *
     * @return 字符串文本内容
     */
    public String getContentText(int pageOffset) {
        assertNeedView();
        return mReadController.getContentText(pageOffset);
    }

    /**
     * 获取当前句子的列表
     *
     * @return List<SentenceInfo> 句子 list
     */
    public List<SentenceInfo> getSentenceList() {
        return mReadController.getSentenceList();
    }

    /**
     * 获取字数
     *
     * @return 字数
     */
    public int getWordCount() {
        return mReadController.getWordCount();
    }

    /**
     * 获取当前阅读位置的阅读进度
     *
     * @return float
     */
    public float getProgress() {
        return mReadController.getProgress();
    }

    /**
     * 更新当前显示的内容。
     */
    public void updateAllPageContent() {
        if (mReadView == null) {
            return;
        }
        mReadController.updateAllPageContent();
    }

    /**
     * 重新显示当前内容。
     */
    public void updatePageContent() {
        mReadController.updatePageContent();
    }

    /**
     * 重新显示特定位置的内容。
     */
    public void updatePageContent(MarkInfo markInfo) {
        if (mReadView == null) {
            return;
        }
        mReadController.updatePageContent(markInfo);
    }

    /**
     * 更新特定位置上特定层的内容
     */
    public void updateSingleLayer(ExtensionListener listener, MarkInfo markInfo) {
        if (mReadView == null) {
            return;
        }
        mReadController.updateSingleLayer(listener, markInfo);
    }

    /**
     * 更新特定层的内容
     */
    public void updateSingleLayer(ExtensionListener listener) {
        if (mReadView == null) {
            return;
        }
        mReadController.updateSingleLayer(listener);
    }

    public void onStart() {
        if (mReadView != null) {
            mReadView.onStart();
        }
    }

    public void onResume() {
        if (mReadView != null) {
            mReadView.onResume();
        }
        // The controller resumes after the view and before the extensions.
        mReadController.onResume();

        // Extension callbacks only run with a view, because extensions are only created or added
        // when one exists.
        if (mReadView != null) {
            for (Extension item : mExtensionList) {
                item.onResume();
            }
        }

        // The full redraw is posted to the main looper, so it runs after the current resume call
        // returns. It needs the handler, which only exists with a view, and an open book.
        if (handler != null && isBookOpen()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateAllPageContent();
                }
            });
        }
    }

    public void onPause() {
        // Order here is bitmaps, then extensions, then view, then controller.
        BitmapManager.getInstance().onPause();
        if (mReadView != null) {
            for (Extension item : mExtensionList) {
                item.onPause();
            }
            mReadView.onPause();
        }
        mReadController.onPause();
    }

    public void onStop() {
        if (mReadView != null) {
            mReadView.onStop();
        }
    }

    /**
     * release: ReadSdkEngine and other resource.
     */
    public void onDestroy() {
        // Each extension is destroyed and the list cleared. After this, onResume has no extensions
        // to resume and replaceExtension rejects every key.
        for (Extension ext : mExtensionList) {
            ext.onDestroy();
        }
        mExtensionList.clear();
        mReadController.onDestroy();
        BitmapManager.getInstance().onDestroy();
        if (mReadView != null) {
            mReadView.onDestroy();
        }
        // The notifier's page state is reset last, after the controller and view are destroyed.
        callbackManager.resetPageState();
    }

    /**
     * 关闭书籍
     */
    public void closeBook() {
        mReadController.closeBook();
    }

    private void assertNeedView() {
        if (mReadView == null) {
            // Methods that need a page throw a NullPointerException with this message when the
            // Reader was built without a view.
            throw new NullPointerException("无页面情况不提供该功能，请在初始化时传入IReaderView。");
        }
    }

    public static String getVersion() {
        // A fixed SDK version string followed by the engine's version.
        return "ReaderSdk V1.0.0.0; Engine V" + EngineHelper.getVersion();
    }

    /**
     * 设置 so 加载适配器
     */
    public static void setSoLoaderAdapter(FontValidator fontValidator) {
        // Registered statically on EngineHelper, so it is not tied to any Reader instance.
        EngineHelper.registerPathFilter(fontValidator);
    }

    public boolean checkDecryptKey(CipherParams param) {
        // Validates the key against the chapter cache. Unlike setBookDecryptKey, it needs no view
        // and does not first check whether a book is open.
        return mEngineWrapper.validateOptions(mReadController.getChapterCache(), param);
    }

    public List<Extension> getExtensionList() {
        return mExtensionList;
    }

    public List<Drawer> getIDrawerList() {
        return mIDrawerList;
    }

    public void insertExtensionPage(PageData pageData) {
        // Inserted pages and chapters are supported only by a PageMapLoader controller; for any
        // other controller both calls do nothing.
        if (mReadController instanceof PageMapLoader) {
            ((PageMapLoader) mReadController).getPageManager().addMark(pageData);
        }
    }

    public void insertExtensionChapter(PageLocation location) {
        if (mReadController instanceof PageMapLoader) {
            ((PageMapLoader) mReadController).getPageManager().addChapterMarker(location);
        }
    }

    public void registerPageViewCreator(PageViewFactory creator) {
        mReadController.registerPageViewCreator(creator);
    }

    public void registerHeaderAndFooterCreator(HeaderFooterFactory factory) {
        mReadController.registerHeaderAndFooterCreator(factory);
    }
}
