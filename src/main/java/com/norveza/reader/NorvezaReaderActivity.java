/*
 * Hosts the full-screen book reader: it takes a ReadBookInfo from CacheHelper or saved state,
 * builds a NorvezaReaderPresenter, starts the reading engine and places the page, loading, banner,
 * setting, catalog and guide views in one root layout. Lifecycle calls go to the presenter, which
 * calls back through the ReaderUiCallback methods. The setting panel and catalog are built lazily
 * and share one ReaderActionDelegate, which is dropped when a new intent switches book. Skin state
 * passes between onCreate, onResume and onStop via needSkinRefresh and ReaderSkinStore. An account
 * change is only recorded by its listener and replayed as a rebuilt book on the next onResume.
 */
package com.norveza.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.extension.animation.AnimationConfig;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.NorvezaReaderView;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.SkinLoadListener;
import com.bravadex.android.talent.Talent;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.talent.permission.PermissionTalent;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.android.reader.content.PendingDownloadState;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.base.report.error.ErrorInfo;
import com.norveza.base.toast.ToastHelper;
import com.norveza.cache.CacheHelper;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.database.model.DbUserInfo;
import com.norveza.dialog.StatefulDialogTalent;
import com.norveza.download.batch.SaveMarkEvent;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.file.DownloadCallback;
import com.norveza.download.file.DownloadManager2;
import com.norveza.event.ReaderSettingChangeEvent;
import com.norveza.reader.ad.FeedAdPageView;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.ad.ReadBannerAdContainerView;
import com.norveza.reader.unlock.ReadUnlockChapterManager;
import com.norveza.reader.monthly.MonthlyState;
import com.norveza.reader.monthly.MonthlyStateHolder;
import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.reader.state.ReaderStateNotifier;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.skin.intent.SkinIntentFactory;
import com.norveza.skin.intent.SkinResourceManager;
import com.norveza.support.appconfig.AppConfigManager;

import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.BookOpener;
import com.norveza.y4.MoreReadSettingActivity;
import com.norveza.y4.common.file.ReadSettings;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.download.FontDownloader;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.OperationAdHelper;
import com.norveza.y4.operation.data.BookOperationManager;
import com.norveza.y4.renderer.ReaderGuideView;
import com.norveza.y4.skin.ReaderSkinResources;

import com.norveza.y4.view.SettingView;
import com.norveza.y4.view.NorvezaCatalogView;
import com.norveza.y4.view.NorvezaSettingView;
import com.norveza.y4.view.ThemeAdapter.ThemeItem;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全屏阅读页面
 */
public class NorvezaReaderActivity extends BaseActivity implements BaseActivity.Callback2, DownloadCallback,
        TrackerManager.PropertyCallback, ReaderUiCallback, ReaderDataPreLoader.PreLoadCallback {

    /**
     * Gates every debug trace in this class; with it false, only the unconditional error logs,
     * toasts and crash reports remain.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = CommonUtils.addSqPrefix(NorvezaReaderActivity.class
            .getSimpleName());


    /**
     * ReadBookInfo数据
     */
    private ReadBookInfo mReadBookInfo;

    /**
     * 阅读器主控制器
     */
    private NorvezaReaderPresenter mReaderPresenter;

    /**
     * 根视图
     */
    private RelativeLayout rootContainer;

    /**
     * Page view from reader_layout, handed to the presenter through getReadView.
     */
    private NorvezaReaderView readerView;

    /**
     * 加载动画视图
     */
    private ImageView loadingView;

    /**
     * Setting panel, built on demand by ensureSettingView and added over the page; null until
     * initData's UI task or hideSettings builds it, and set back to null by removeSettingView when
     * the book is switched.
     */
    private NorvezaSettingView settingView;

    /**
     * Catalog panel, built on demand by ensureCatalogView; like the setting panel it is removed
     * and nulled on a book switch.
     */
    private NorvezaCatalogView catalogView;

    /**
     * Currently attached feed ad page; set by addFeedAdPage and cleared by onReadViewCreated, or
     * by clearFeedAdListener for the same instance. isAutoTurning and isAdSupportTurnPage both
     * read it.
     */
    private FeedAdPageView feedAdPageView;

    /**
     * 阅读引导浮层
     */
    private ReaderGuideView readerGuideView;

    /** 自动翻页进度条 */
    private ProgressBar autoTurnProgress;

    /**
     * Bottom banner container; made visible by checkBottomBanner and hidden again by resetViews.
     */
    private ReadBannerAdContainerView bannerAdContainer;

    /**
     * 设置控制器
     */
    private ReaderActionDelegate settingPresenter;
    /**
     * 是否自动添加书签
     */
    private boolean autoAddMark;
    /**
     * 用户账户变化
     */
    private DbUserInfo oldUserInfo;

    /**
     * Old and new accounts recorded by the account listener; handleAccountChanged needs both to be
     * non-null and builds the new book info for newUserInfo's user id.
     */
    private DbUserInfo newUserInfo;

    /**
     * 账户变更监听
     */
    private AccountChangeListener mOnAccountStatusChangedListener;
    /**
     * 是否需要刷新皮肤
     */
    private boolean needSkinRefresh = true;


    /**
     * 阅读设置是否发生变化
     */
    private boolean settingsChanged = false;

    // 收到广播时关闭阅读页
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        // Any local broadcast with this action finishes the reader; the receiver is registered in
        // onCreate only after presenter and engine have started.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 清理图片缓存的时间戳，用于限制 5 分钟内不再重复清理。
     */
    private static long lastCacheClearTime;
    /**
     * 账户变更标记
     */
    private boolean accountChanged = false;

    /**
     * Listeners told of the new book id after onNewIntent rebuilds the reader; the copy-on-write
     * list lets a listener add or remove itself during notifyBookIdChanged without a
     * ConcurrentModificationException.
     */
    private List<BookIdListener> bookIdListeners = new CopyOnWriteArrayList<>();


    /**
     * Callbacks raised by bringOverlaysToFront each time the setting panel closes;
     * setFrontCallback appends without checking for duplicates, so a callback added twice runs
     * twice.
     */
    private List<FrontCallback> bringToFrontListeners = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and is throttled to once per five minutes across all reader
        // instances by the static timestamp.
        clearImageCacheIfNeeded();
        // Window feature and theme are set before super.onCreate and before initViews calls
        // setContentView, because requestWindowFeature throws once content has been set.
        setupWindow();
        super.onCreate(savedInstanceState);
        // 应用皮肤
        boolean bNightMode = applySkinOnCreate(null);
        if (DEBUG) {
            AppLog.debug(TAG, "【Reader】onCreate");
        }

        startAutoTurn();

        // Turns on the SDK-wide AnimationConfig switch each time a reader is created.
        AnimationConfig.animationEnbaled = true;
        // Needed for the SaveMarkEvent and ReaderSettingChangeEvent handlers below; undone in
        // onDestroy.
        EventBus.register(this);
        // 初始化数据
        this.mReadBookInfo = loadBookInfo(savedInstanceState, true);
        // Read after the book info; see isAutoAddMark for how a missing value defaults to true.
        autoAddMark = isAutoAddMark(savedInstanceState);

        // A null book info means loadBookInfo has already called finish; the rest of setup is
        // skipped, but the preloader listener below is still added and is removed again in
        // onDestroy.
        if (mReadBookInfo != null) {
            // Registers this activity under its book id; onDestroy removes it from the same stack.
            ReaderActivityStack.getInstance().push(mReadBookInfo.getBookId(), this);
            // 初始化几个View
            initViews(bNightMode);
            // 初始化Presenter
            if (initPresenter()) {
                // 初始化阅读引擎
                if (initReader()) {
                    // 初始化设置面板数据
                    initData();
                    // The finish receiver and the unlock manager are hooked up only when presenter
                    // and engine both started; on any failure initReader has already called
                    // finish.
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
                    lbm.registerReceiver(finishReceiver, new IntentFilter("reader_boardcast_finish_activity"));
                    ReadUnlockChapterManager.getInstance().attach(this, mReaderPresenter);
                }
            }
        }
        if (mReaderPresenter != null) {
            mReaderPresenter.setAdSuppressed(autoAddMark);
        }

        // 注册预加载监听
        ReaderDataPreLoader.addListener(this);
    }

    /**
     * Opens the book through the presenter and starts the engine, returning true only when both
     * succeed. Every failure path calls finish and returns false, so callers continue setup only
     * on true.
     */
    private boolean initReader() {
        if (DEBUG) {
            AppLog.debug(TAG, "【Reader】initReader start");
        }
        prepareDataBeforeInitReader();
        if (DEBUG) {
            AppLog.debug(TAG, "【Reader】initReader prepareDataBeforeInitReader complete");
        }
        // 检测是否支持
        boolean bSupport = mReaderPresenter != null && mReaderPresenter.openBook(mReadBookInfo);
        // No presenter, or openBook returning false, means this book cannot be read here; the
        // debug log still reads the book id, which is non-null on this path from onCreate.
        if (!bSupport) {
            // 不支持
            finish();
            if (DEBUG) {
                AppLog.error(TAG, "【Reader】initReader book not support:bookId="
                        + mReadBookInfo.getBookId());
            }
            return false;
        }
        try {
            if (DEBUG) {
                AppLog.error(TAG, "【Reader】initReader inner start");
            }
            // 初始化阅读引擎
            mReaderPresenter.initReader();
            if (DEBUG) {
                AppLog.error(TAG, "【Reader】initReader inner complete");
            }
            return true;
        } catch (UnsatisfiedLinkError e) {
            AppLog.error(TAG, e.getMessage());
            ToastHelper.showShortToast(getString(R.string.file_error));
            if (DEBUG) {
                AppLog.error(TAG, "【Reader】initReader UnsatisfiedLinkError");
            }
            finish();
            return false;
        } catch (Throwable e) {
            String message = AppLog.getErrorSummary(e);
            if (DEBUG) {
                AppLog.error(TAG, "【Reader】initReader throw exception=" + message);
            }
            AppLog.error(TAG, message);
            // Engine error code -2 gets the font error toast and starts a font download; every
            // other failure gets the file error toast.
            if (e instanceof InitEngineException
                    && ((InitEngineException) e).getErrorCode() == -2) {
                ToastHelper.showShortToast(getString(R.string.font_error));
                FontDownloader.startFontDownload();
            } else {
                ToastHelper.showShortToast(getString(R.string.file_error));
            }

            String fileId;
            // Books of type 3 are identified in the crash report by their file path, all others by
            // book id; the report is sent for every Throwable that reaches this branch.
            if (mReadBookInfo.getType() == 3) {
                fileId = mReadBookInfo.getFilePath();
            } else {
                fileId = mReadBookInfo.getBookId();
            }
            ErrorInfo errorInfo = new ErrorInfo(fileId,
                    ErrorInfo.CODE_1001, message);
            Map<String, String> extraData = errorInfo.toMap();
            ExceptionReporter.reportCrash(extraData);
            finish();
            return false;
        }
    }

    /**
     * Returns an empty string rather than null when no book is loaded.
     */
    public String getBookId() {
        return mReadBookInfo != null ? mReadBookInfo.getBookId() : "";
    }

    /**
     * 初始化引擎前预处理一些数据
     */
    private void prepareDataBeforeInitReader() {
        if (mReadBookInfo == null) {
            return;
        }
        // When the preloader already ran, only the banner check is needed; otherwise operations
        // are loaded here first, and both paths end in checkBottomBanner.
        if (ReaderDataPreLoader.isLoaded()) {
            // 已经预加载过数据 检查是否需要显示底部横栏
            checkBottomBanner();
            return;
        }
        ReaderDataPreLoader.loadOperations(mReadBookInfo);
        checkBottomBanner();
    }


    /**
     * 检查并显示底部横幅
     */
    private void checkBottomBanner() {
        // getAndRemove consumes the flag, so each stored value shows the banner at most once; a
        // missing or false value leaves the banner's visibility unchanged, and the banner is only
        // turned on in portrait orientation.
        Boolean hasBottomBanner = (Boolean) CacheHelper.getAndRemove("key_data_holder_reader_bottom_banner_exist");
        // 如果阅读器布局中含有底部横幅
        if (hasBottomBanner != null && hasBottomBanner && com.norveza.android.reader.settings2.ReadSettings.isPortraitOrientation()) {
            // 显示底部横幅广告
            bannerAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs in the work-thread task of initData and is skipped when the preloader reports it has
     * already loaded; the parameter shadows the field of the same name.
     */
    private void preloadBookInfo(ReadBookInfo mReadBookInfo) {
        if (mReadBookInfo == null) {
            return;
        }
        if (ReaderDataPreLoader.isLoaded()) {
            return;
        }
        ReaderDataPreLoader.loadBookInfo(mReadBookInfo);
    }

    /**
     * The static timestamp starts at 0, so the first reader created in a process always clears the
     * image cache; later ones clear it only after more than 300000 ms, e.g. a reader opened four
     * minutes after the last clear skips it. Any failure is printed and ignored so creation
     * continues.
     */
    private void clearImageCacheIfNeeded() {
        try {
            long now = System.currentTimeMillis();
            if (now - lastCacheClearTime > 5 * 60 * 1000) {
                com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().clearCache(false);
                lastCacheClearTime = now;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the presenter from the factory; a null result finishes the activity and returns
     * false, so callers must stop setup on false.
     */
    private boolean initPresenter() {
        mReaderPresenter = ReaderFactory.createPresenter(this, this, mReadBookInfo);
        if (mReaderPresenter == null) {
            finish();
            return false;
        }
        if (DEBUG) {
            AppLog.debug(TAG, "【Reader】initActivityData completed");
        }
        return true;
    }

    /**
     * Book info comes from the CacheHelper entry, not from the intent; passing false keeps a
     * missing value from finishing the activity, and then nothing changes except autoAddMark.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ReadBookInfo readBookInfo = this.loadBookInfo(null, false);
        autoAddMark = isAutoAddMark(null);
        if (readBookInfo != null && mReaderPresenter != null) {
            boolean userChanged = intent.getBooleanExtra("user_changed", false);
            // Same book, engine ready and no account switch: the current position goes to history
            // and the reader jumps to the new progress without rebuilding. Anything else,
            // including the user_changed intent sent by handleAccountChanged, tears down and
            // rebuilds presenter, views and engine.
            if (readBookInfo.isSameBook(mReadBookInfo) && mReaderPresenter.isInit() && !userChanged) {
                // 将当前进度保存到历史记录
                mReaderPresenter.onBeforeLoadBook();
                mReaderPresenter.jumpToProgress(readBookInfo.getProgressData());
            } else {
                if (mReaderPresenter != null) {
                    mReaderPresenter.onNewIntent(intent);
                }
                // The old presenter is destroyed before the field is replaced, and
                // applyVipInfoCache has to follow initPresenter so the monthly state cached by
                // handleAccountChanged reaches the new presenter.
                releasePresenter();
                mReadBookInfo = readBookInfo;
                if (!initPresenter()) {
                    return;
                }
                applyVipInfoCache();
                // resetViews drops the setting and catalog views and the shared delegate so the
                // next ones bind to the new presenter; initData then rebuilds the setting view.
                resetViews();
                if (initReader()) {
                    initData();
                }
                // Listeners hear the new book id even when initReader failed and the activity is
                // finishing.
                notifyBookIdChanged(mReadBookInfo != null ? mReadBookInfo.getBookId() : "");
            }

            if (mReaderPresenter != null) {
                mReaderPresenter.setAdSuppressed(autoAddMark);
            }

            // Re-attached on both branches, so the unlock manager holds the presenter in use after
            // this call.
            ReadUnlockChapterManager.getInstance().attach(this, mReaderPresenter);
        }
    }

    /**
     * 应用会员缓存
     */
    private void applyVipInfoCache() {
        // Consumes the monthly state cached by handleAccountChanged; a missing value or one of
        // another type is discarded without effect.
        if (mReaderPresenter == null) {
            return;
        }
        Object object = CacheHelper.getAndRemove("temp_vip_info_cache_key");
        if (object instanceof MonthlyState) {
            MonthlyState monthlyState = (MonthlyState) object;
            mReaderPresenter.setMonthlyState(monthlyState);
        }
    }

    /**
     * 接收到新Intent的切书，重置几个核心View
     */
    private void resetViews() {
        removeSettingView();
        removeCatalogView();
        hideBookmarks();

        if (bannerAdContainer != null) {
            bannerAdContainer.setVisibility(View.GONE);
        }
        // Cleared so ensureSettingView and ensureCatalogView create a new ReaderActionDelegate
        // around the new presenter instead of reusing the old one.
        settingPresenter = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mReaderPresenter != null) {
            mReaderPresenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the reader skin only when needSkinRefresh is set, which restoreSkinOnStop does
        // after swapping in the default skin.
        applySkinOnResume(null);
        if (mReaderPresenter != null) {
            mReaderPresenter.onResume();
        }
        // release() shows the auto-turn menu, which pauses auto turning until it closes: only while
        // auto turning, so that otherwise the menu does not cover the page and take the volume keys.
        if (this.getSettingView() != null && mReaderPresenter != null && mReaderPresenter.isAutoTurning()) {
            this.getSettingView().release();
        }

        if (catalogView != null) {
            // The download listener is removed in onPause and added back just below, so the
            // catalog's download button is refreshed here to catch up on changes made while
            // paused.
            catalogView.refreshDownloadButton();
        }
        DownloadManager2.getInstance().addListener(this);
        refreshContentIfNeeded();
        // The flag is cleared before handling, so a second resume does not replay the same account
        // change.
        if (accountChanged) {
            accountChanged = false;
            handleAccountChanged();
        }
    }

    /**
     * 刷新正文内容
     */
    private void refreshContentIfNeeded() {
        // settingsChanged is assigned only by the ReaderSettingChangeEvent handler, which sets it
        // to true; from then on each resume calls updatePageContent on the engine's reader.
        if (settingsChanged) {
            if (mReaderPresenter != null && mReaderPresenter.getReader() != null) {
                mReaderPresenter.getReader().updatePageContent();
            }
        }

    }

    /**
     * 创建页面时应用皮肤
     *
     * @param skinLoadListener 加载监听器
     */
    private boolean applySkinOnCreate(SkinLoadListener skinLoadListener) {
        // Applies the stored skin type, notifies themed views and clears needSkinRefresh so the
        // first onResume skips a second apply. The returned flag, true for skin type 15, is passed
        // to initViews as nightMode.
        int skinType = ReaderSkinStore.getSkinType();
        applySkinAt(skinType, skinLoadListener);
        refreshSkin();
        needSkinRefresh = false;
        return skinType == 15;
    }

    /**
     * 返回阅读器的时候，调用此接口来刷新皮肤
     *
     * @param skinLoadListener 加载监听器
     */
    private void applySkinOnResume(SkinLoadListener skinLoadListener) {
        int skinType = ReaderSkinStore.getSkinType();
        // needSkinRefresh starts true, is cleared by applySkinOnCreate and set again only by the
        // success callback in restoreSkinOnStop.
        if (!needSkinRefresh) {
            return;
        }
        applySkinAt(skinType, new SkinLoadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                // Cleared only on a successful load, so a failed load is retried on the next
                // resume.
                needSkinRefresh = false;
                refreshSkin();
                if (settingPresenter != null) {
                    settingPresenter.reloadRenderParams();
                }
            }

            @Override
            public void onError() {

            }
        });
        // Themed views are also notified at once, independent of the listener.
        refreshSkin();
    }


    /**
     * 执行皮肤刷新
     */
    public void refreshSkin() {
        // Exceptions from notifyThemeChanged are printed and swallowed, so they do not propagate
        // into the lifecycle callback that asked for the refresh.
        try {
            SkinThemeManager.getInstance().notifyThemeChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复皮肤
     */
    private void restoreSkinOnStop() {
        // 获取阅读器当前管理的皮肤数据
        SkinUnit skinUnit = SkinConfigUtil.getReadSkinUnit();
        final int skinId = skinUnit.getSkinId();
        // 仅处理特殊阅读皮肤
        if (skinId != 15) {
            return;
        }
        // When finishing, the default skin is applied without a listener and the id is written
        // back to ReaderSkinStore, which applySkinOnCreate reads on the next open.
        if (isFinishing()) {
            // 页面关闭时直接恢复默认皮肤
            SkinChangeUtil.changeSkin(SkinIntentFactory.emptyIntent(), null);
            refreshSkin();
            ReaderSkinStore.setSkinType(skinId);
        } else {

            // When only backgrounded, the default skin is applied and its success sets
            // needSkinRefresh so onResume reapplies skin 15; the store and render parameters are
            // updated only if the activity is not finishing by then.
            SkinChangeUtil.changeSkin(SkinIntentFactory.emptyIntent(), new SkinLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    needSkinRefresh = true;
                    if (!isFinishing()) {
                        refreshSkin();
                        ReaderSkinStore.setSkinType(skinId);
                        if (settingPresenter != null) {
                            settingPresenter.reloadRenderParams();
                        }
                    }

                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * 设置指定皮肤
     *
     * @param skinType         皮肤类型
     * @param skinLoadListener 加载监听器
     */
    private void applySkinAt(int skinType, SkinLoadListener skinLoadListener) {
        // No skin resource for the type makes createSkinInfo return null and nothing changes.
        // Render parameters are reloaded immediately and again when the skin load succeeds, each
        // time only if a setting delegate exists.
        ThemeItem themeItem = createSkinInfo(skinType);
        if (themeItem == null) {
            return;
        }
        SkinChangeUtil.changeSkin(SkinIntentFactory.buildIntent(themeItem.skinUnit),
                new SkinLoadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                        if (settingPresenter != null) {
                            settingPresenter.reloadRenderParams();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
        if (settingPresenter != null) {
            settingPresenter.reloadRenderParams();
        }
    }

    /**
     * 根据皮肤类型，获得该类型皮肤的信息
     *
     * @param skinType 皮肤类型
     * @return 皮肤信息
     */
    public static ThemeItem createSkinInfo(int skinType) {

        // Returns null when SkinResourceManager has no resource for the type; otherwise the item
        // carries a SkinUnit with the build version, the skin name and a thumbnail that is null if
        // the asset fails to load.
        SkinResourceManager.SkinResourceInfo resourceInfo = SkinResourceManager.getInstance().
                getResource(skinType);
        if (resourceInfo == null) {
            return null;
        }
        ThemeItem themeItem = new ThemeItem();
        themeItem.skinUnit = new SkinUnit(skinType, resourceInfo.buildInfo.getVersion());
        themeItem.name = resourceInfo.buildInfo.getSkinName();
        themeItem.drawable = loadSkinDrawable(resourceInfo.iconPath);
        return themeItem;
    }

    /**
     * 加载皮肤的缩略图
     *
     * @param assetPath 皮肤缩略图的assets路径
     * @return 皮肤的缩略图
     */
    private static Drawable loadSkinDrawable(String assetPath) {
        // Opens the thumbnail from the application's assets; any failure is printed and yields
        // null, and the stream is closed in finally on both paths.
        InputStream is = null;
        try {
            is = AppContextHolder.getApplication().getResources().
                    getAssets().open(assetPath);
            return Drawable.createFromStream(is, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 阅读器Presenter优先处理Pause
        if (mReaderPresenter != null) {
            mReaderPresenter.onPause();
        }
        // With automatic bookmarking, each pause saves a bookmark and refreshes the panel's
        // bookmark indicator.
        if (autoAddMark) {
            if (mReaderPresenter != null) {
                mReaderPresenter.saveBookmark();
                if (settingView != null) {
                    settingView.updateBookmarkVisibility();
                }
            }
        }

        // Paired with addListener in onResume, so download callbacks only reach a resumed reader.
        DownloadManager2.getInstance().removeListener(this);
        // A finishing activity releases its presenter here, before onDestroy, whose second release
        // then does nothing because releasePresenter nulls the field; otherwise a background
        // tracking event is sent.
        if (isFinishing()) {
            releasePresenter();
        } else {
            reportEnterBackground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 当前顶部页面不是更多设置页时恢复皮肤
        if (!(ActivityStack.getTopActivity() instanceof MoreReadSettingActivity)) {
            restoreSkinOnStop();
        }
        ReadSettings.getInstance(this).markFirstOpenReadDone();
        if (mReaderPresenter != null) {
            mReaderPresenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown undoes onCreate's registrations: unlock manager, panels, presenter, account
        // listener, finish receiver, preloader listener, event bus and the reader activity stack.
        ReadUnlockChapterManager.getInstance().release();
        if (settingView != null) {
            settingView.onDestroy();
        }
        if (settingPresenter != null) {
            settingPresenter.onDestroy();
        }
        releasePresenter();
        unregisterAccountListener();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(finishReceiver);
        // 移除预加载监听
        ReaderDataPreLoader.removeListener(this);
        EventBus.unregister(this);
        ReaderActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Destroys and nulls the presenter; a second call does nothing, which lets onPause,
     * onNewIntent and onDestroy all call it.
     */
    private void releasePresenter() {
        if (mReaderPresenter != null) {
            mReaderPresenter.onDestroy();
            mReaderPresenter = null;
        }
    }

    /**
     * Results are forwarded only while a presenter exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReaderPresenter != null) {
            mReaderPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 保存阅读进度等数据
     *
     * @param outState 数据对象
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the book info with the presenter's current progress under read_book_info, the key
        // loadBookInfo reads from the bundle when CacheHelper holds no entry; without a presenter
        // or progress nothing is saved for the book.
        super.onSaveInstanceState(outState);
        BookProgressData bookProgressData = getProgressData();
        if (mReadBookInfo != null && bookProgressData != null) {
            Log.e("ReaderTrace", "progressData=" + bookProgressData);
            mReadBookInfo.setProgressData(bookProgressData);
            outState.putParcelable("read_book_info", mReadBookInfo);
        }
        // Only a true value is stored, and isAutoAddMark reads a missing key from the bundle as
        // false.
        if (autoAddMark) {
            outState.putBoolean("auto_add_mark", true);
        }
    }

    /**
     * 获取进度数据
     */
    private BookProgressData getProgressData() {
        // Null without a presenter, so onSaveInstanceState then skips saving the book.
        if (mReaderPresenter != null) {
            return mReaderPresenter.buildBookProgressData();
        }
        return null;
    }

    /**
     * FEATURE_NO_TITLE is requested only when AndroidVersion.isSdkAtLeast21() returns true, while
     * the Y4FastScrollTheme style is applied on every version.
     */
    private void setupWindow() {
        // 取消标题
        if (AndroidVersion.isSdkAtLeast21()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setTheme(R.style.Y4FastScrollTheme);
    }

    /**
     * 加载数据书籍数据
     *
     * @param savedInstanceState 恢复数据
     * @param readBookInfo       数据为空时是否关闭页面
     */
    private ReadBookInfo loadBookInfo(Bundle savedInstanceState, boolean readBookInfo) {
        // The CacheHelper entry is consumed first, so it is read once; the saved bundle is the
        // fallback. A value of any other type counts as missing. Only when the flag is true, as in
        // onCreate, does a missing value finish the activity; onNewIntent passes false and just
        // gets null.
        Object object = CacheHelper.getAndRemove("read_book_info");
        //兼容读取方式
        if (object == null && savedInstanceState != null) {
            object = savedInstanceState
                    .getParcelable("read_book_info");
        }
        ReadBookInfo mReadBookInfo = object instanceof ReadBookInfo ? (ReadBookInfo) object : null;
        //阅读器进入，如果mReadBookInfo为空，则关闭当前阅读器
        if (mReadBookInfo == null) {
            if (readBookInfo) {
                finish();
            }
            return null;
        }
        return mReadBookInfo;
    }


    /**
     * 是否自动添加标签
     *
     * @param savedInstanceState 保存的状态
     * @return true 自动 false 手动 在存在非法参数的时候默认自动添加
     */
    private boolean isAutoAddMark(Bundle savedInstanceState) {
        // A null cache value fails on unboxing and a non-Boolean on the cast; both land in the
        // catch, which uses the saved bundle if there is one, where a missing key gives false.
        // With no bundle the result is true, e.g. in onNewIntent, which passes null.
        try {
            return (Boolean) CacheHelper.getAndRemove("auto_add_mark");
        } catch (Exception e) {
            if (savedInstanceState != null) {
                return savedInstanceState.getBoolean("auto_add_mark", false);
            }
        }
        return true;
    }

    /**
     * 初始化各个View
     *
     * @param nightMode 皮肤层
     */
    private void initViews(boolean nightMode) {
        // Inflates the reader layout and looks up its fixed views; the setting panel, catalog and
        // guide are added to the root later in code, above these. The auto-turn bar's background
        // follows the nightMode flag from applySkinOnCreate.
        setContentView(R.layout.reader_layout);
        rootContainer = findViewById(R.id.root_container);
        readerView = findViewById(R.id.reader_view);
        loadingView = findViewById(R.id.iv_loading);
        bannerAdContainer = findViewById(R.id.bottom_container);
        autoTurnProgress = findViewById(R.id.auto_turn_progress);
        autoTurnProgress.setBackgroundColor(ReaderSkinResources.getBackgroundColor(nightMode));
        setBannerListener();
    }

    private void setBannerListener() {
        // A click on the banner dismisses the reader guide if it is showing.
        bannerAdContainer.setBannerAdViewListener(new ReadBannerAdContainerView.BannerClickListener() {
            @Override
            public void onClicked() {
                hideReaderGuide();
            }
        });
    }

    /**
     * Two tasks: on a work thread the preloader fetches book info unless already loaded, then on
     * the UI thread resetLoaded is called, the setting view is built, the presenter loads its data
     * and the account listener is registered. mReaderPresenter is read when the UI task runs, not
     * when initData is called.
     */
    private void initData() {
        final ReadBookInfo bookInfo = mReadBookInfo;
        // 开始额外初始化
        final TaskManager taskManager = new TaskManager(CommonUtils.addThreadPrefix
                ("initLocalData"))
                .a(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult previousResult) {
                        preloadBookInfo(bookInfo);
                        return null;
                    }
                })
                .a(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult preResult) {
                        ReaderDataPreLoader.resetLoaded();
                        ensureSettingView();
                        mReaderPresenter.initData();
                        registerAccountListener();
                        return null;
                    }
                });
        taskManager.execute();
    }

    /**
     * Does nothing when the panel exists. Otherwise it creates the panel, reuses or creates the
     * ReaderActionDelegate shared with the catalog, wires the listeners and adds the panel
     * full-size as the last root child, drawn above the views already there.
     */
    private void ensureSettingView() {
        if (settingView != null) {
            return;
        }
        settingView = new NorvezaSettingView(this);
        if (settingPresenter == null) {
            settingPresenter = new ReaderActionDelegate(mReaderPresenter, this);
        }
        settingView.setReaderPresenter(settingPresenter);
        settingView.setCloseListener(new SettingView.CloseListener() {
            @Override
            public void onClose() {
                // Closing the panel may show the first-run guide, then raises every registered
                // FrontCallback.
                showReaderGuide();
                bringOverlaysToFront();
            }
        });
        settingView.setShowListener(new SettingView.ShowListener() {
            @Override
            public void onShow() {
                // Delayed 10 ms on the UI thread; the panel is raised first and a visible guide
                // after it, so the guide ends up above the panel.
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (settingView != null) {
                            settingView.bringToFront();
                        }
                        if (readerGuideView != null && readerGuideView.isShown()) {
                            readerGuideView.bringToFront();
                        }
                        if (mReaderPresenter != null) {
                            mReaderPresenter.onBuyPageShown();
                        }
                    }
                }, 10L);
            }
        });
        settingView.setSettingTouchListener(new SettingView.ChangeListener() {
            @Override
            public void onSettingChanged() {
                // Any setting touched in the panel tells the presenter the book record changed.
                if (mReaderPresenter != null) {
                    mReaderPresenter.onBookRecordChanged();
                }
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(settingView, params);

    }

    /**
     * 初始化目录
     */
    private void ensureCatalogView() {
        // Same pattern as ensureSettingView: created once and sharing the delegate, so whichever
        // panel is built first creates the ReaderActionDelegate.
        if (catalogView != null) {
            return;
        }
        catalogView = new NorvezaCatalogView(this);
        if (settingPresenter == null) {
            settingPresenter = new ReaderActionDelegate(mReaderPresenter, this);
        }
        catalogView.setReaderPresenter(settingPresenter);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(catalogView, params);
    }

    /**
     * Nulling the field lets ensureSettingView build a fresh panel later.
     */
    private void removeSettingView() {
        if (settingView != null) {
            rootContainer.removeView(settingView);
            settingView = null;
        }
    }

    private void removeCatalogView() {
        if (catalogView != null) {
            rootContainer.removeView(catalogView);
            catalogView = null;
        }
    }

    @Override
    public ReadView getReadView() {
        return readerView;
    }

    /**
     * Refreshes the catalog only when it has already been built.
     */
    @Override
    public void notifyCatalogChanged(boolean fullScreen) {
        //更新目录UI
        if (catalogView != null) {
            catalogView.notifyCatalogChanged();
        }
    }

    /**
     * Only refreshes the panel's top view; it neither creates nor shows the panel.
     */
    @Override
    public void showSettings() {
        if (settingView != null) {
            settingView.updateTopView();
        }
    }

    /**
     * 显示阅读器loading
     */
    @Override
    public void showLoading() {
        // The background is cleared and the view looked up again before the animation drawable and
        // a day or night background are set. An OutOfMemoryError while loading these resources is
        // caught and only triggers System.gc, leaving the view visible with whatever was set so
        // far.
        ViewCompat.setBackground(loadingView, null);
        loadingView = findViewById(R.id.iv_loading);
        loadingView.setVisibility(View.VISIBLE);
        try {
            loadingView.setImageResource(R.drawable.open_bookcontent_loading);
            loadingView.setBackgroundResource(SkinSettingManager.getInstance().isNightMode() ?
                    R.drawable.y4_bg_loading_dark : R.drawable.y4_bg_loading_light);
            ((AnimationDrawable) loadingView.getDrawable()).start();
        } catch (OutOfMemoryError error) {
            System.gc();
        }
    }

    @Override
    public void hideLoadingView() {
        // Stops the frame animation when there is one, then drops the drawable and hides the view;
        // a drawable of any other type is simply cleared.
        if (loadingView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) loadingView.getDrawable()).stop();
        }
        loadingView.setImageDrawable(null);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds the panel if needed, refreshes the presenter's menu state, then shows the panel and
     * raises it. showBrightness, onCoverPageShown and hideReaderGuide all open the panel through
     * here.
     */
    @Override
    public void hideSettings() {
        if (settingView == null) {
            ensureSettingView();
        }
        if (mReaderPresenter != null) {
            mReaderPresenter.refreshMenuState();
        }
        if (settingView != null) {
            settingView.show();
            settingView.bringToFront();
        }
    }


    @Override
    public void hideBrightness() {
        // The presenter calls this when a chapter starts loading, also from the reader's paginate
        // thread; the menu and its shown settings layer are refreshed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (settingView != null) {
                    settingView.refreshTopMenu();
                    settingView.onSettingStatusChanged();
                }
            }
        });
    }

    /**
     * Only gaining focus is forwarded; losing it is ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mReaderPresenter != null) {
            mReaderPresenter.onWindowFocusChanged();
        }
    }

    /**
     * Every ACTION_DOWN counts as user activity, even one dropped next. While the catalog is shown
     * and animating, touches return false without reaching any view, e.g. a tap during the
     * catalog's slide does nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ReaderStateNotifier.notifyUserOperation();
        }

        // 目录view 显示状态，且正在动画中
        if (catalogView != null && catalogView.isShown() && catalogView.isAnimating()) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the panel exists, is shown and its bottom menu is up.
     */
    @Override
    public boolean isMenuShowing() {
        return settingView != null && settingView.isShown() && settingView.isBottomMenuShown();
    }

    /**
     * Opens the panel through hideSettings; handleMenuKey uses this when the presenter reports its
     * menu showing.
     */
    @Override
    public void showBrightness() {
        // 直接显示面板
        hideSettings();
    }


    /**
     * Back is consumed, in this order, by dismissing the guide, closing the panel or catalog, or
     * by full-screen mode; only otherwise does the default back handling run. The menu key is
     * always consumed, and unconsumed volume keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键触发，如果没有隐藏，点击返回键应当隐藏，而不是退出阅读器
            if (hideReaderGuide()) {
                notifyUserOperation();
                return true;
            }
            if (isMenuShowing2()) {
                notifyUserOperation();
                return true;
            }

            if (mReaderPresenter != null && mReaderPresenter.isFullScreenMode()) {
                notifyUserOperation();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (hideReaderGuide()) {
                notifyUserOperation();
                return true;
            }
            if (isMenuShowing2()) {
                notifyUserOperation();
                return true;
            }
            handleMenuKey();
            notifyUserOperation();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 上一页
            if (settingView == null || !settingView.isShown()) {
                // Volume up turns back a page only while the panel is hidden and the presenter
                // reports the turn; otherwise the key is offered to the panel to speed up
                // auto-scroll.
                if (mReaderPresenter != null && mReaderPresenter.turnPrevPageIfReady()) {
                    notifyUserOperation();
                    return true;
                }
            }
            // 滚屏调节速度
            if (settingView != null && settingView.tryAutoScrollFaster()) {
                notifyUserOperation();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume down mirrors volume up: the next page while the panel is hidden, otherwise
            // slower auto-scroll.
            if (settingView == null || !settingView.isShown()) {
                if (mReaderPresenter != null && mReaderPresenter.turnNextPageIfReady()) {
                    notifyUserOperation();
                    return true;
                }
            }
            if (settingView != null && settingView.tryAutoScrollSlower()) {
                notifyUserOperation();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 通知一次用户活动
     */
    private void notifyUserOperation() {
        ReaderStateNotifier.notifyUserOperation();
    }

    /**
     * Not a pure query: it closes what is open, first letting the panel handle back, then hiding a
     * visible catalog, and returns true only if one of them acted.
     */
    @Override
    public boolean isMenuShowing2() {
        // 看是否是设置的状态
        if (settingView != null && settingView.onBackPressed()) {
            return true;
        }
        if (catalogView != null && catalogView.isShown()) {
            catalogView.hideCatalog();
            return true;
        }
        return false;
    }

    /**
     * 处理菜单键
     */
    private void handleMenuKey() {
        // With the presenter's menu showing, the panel is opened via showBrightness; while
        // auto-turning the panel is hidden; otherwise the menu state is refreshed and an existing
        // panel shown. Without a presenter nothing happens, though onKeyDown still consumes the
        // key.
        if (mReaderPresenter == null) {
            return;
        }
        if (mReaderPresenter.isMenuShowing()) {
            showBrightness();
        } else if (mReaderPresenter.isAutoTurning()) {
            if (settingView != null) {
                settingView.hide();
            }
        } else {
            mReaderPresenter.refreshMenuState();
            if (settingView != null) {
                settingView.show();
            }
        }
    }

    /**
     * Builds the catalog on first use; the second null check only guards the show call.
     */
    public void showCatalog() {
        if (catalogView == null) {
            ensureCatalogView();
        }
        if (catalogView != null) {
            catalogView.show();
        }
    }


    /**
     * Any repeated key-up is consumed outright. Volume key-ups are consumed when isPageKeyConsumed
     * says the reader owns them, so the default handling does not also act on them.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() != 0) {
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && isPageKeyConsumed()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * 音量键抬起时是否由阅读器消费
     */
    private boolean isPageKeyConsumed() {
        // With no presenter or with its menu showing, the key goes to the default handling; while
        // auto-turning it is always kept; otherwise it follows isPageTurnEnabled.
        if (mReaderPresenter == null) {
            return false;
        }
        if (mReaderPresenter.isMenuShowing()) {
            return false;
        }
        if (mReaderPresenter.isAutoTurning()) {
            return true;
        }
        return mReaderPresenter.isPageTurnEnabled();
    }


    /**
     * Always returns a catalog, building it on the first call; onContentChanged depends on this.
     */
    @Override
    public NorvezaCatalogView getMenuView() {
        if (catalogView == null) {
            ensureCatalogView();
        }
        return catalogView;
    }

    @Override
    public SettingView getSettingView() {
        return settingView;
    }

    @Override
    public ReadBannerAdContainerView getBannerAdContainer() {
        return bannerAdContainer;
    }

    /**
     * Returns the real ad container of the feed ad page last passed to addFeedAdPage.
     */
    @Override
    public View getTitlePageView() {
        return feedAdPageView.getRealAdContainer();
    }

    @Override
    public View getRootView() {
        return rootContainer;
    }

    @Override
    public void addFeedAdPage(FeedAdPageView adPageView) {
        this.feedAdPageView = adPageView;
    }

    /**
     * A newly created read view drops the reference to any earlier feed ad page.
     */
    @Override
    public void onReadViewCreated() {
        feedAdPageView = null;
    }

    /**
     * Cleared only when the caller's view is the one held, so an older view cannot clear a newer
     * one.
     */
    @Override
    public void clearFeedAdListener(FeedAdPageView adPageView) {
        if (feedAdPageView == adPageView) {
            feedAdPageView = null;
        }
    }

    /**
     * Opens the panel first, then shows its title head guide.
     */
    @Override
    public void onCoverPageShown() {
        hideSettings();
        if (settingView != null) {
            settingView.showTitleHeadGuide();
        }
    }

    /**
     * progress is a fraction scaled to percent and truncated, e.g. 0.457 becomes 45; the bar is
     * made visible on the first call and hidden again by refreshAdState.
     */
    @Override
    public void setAutoTurnProgress(float progress) {
        if (autoTurnProgress != null && autoTurnProgress.getVisibility() != View.VISIBLE) {
            autoTurnProgress.setVisibility(View.VISIBLE);
        }
        if (autoTurnProgress != null) {
            autoTurnProgress.setProgress((int) (progress * 100));
        }
    }


    @Override
    public void refreshAdState() {
        if (autoTurnProgress != null && autoTurnProgress.getVisibility() == View.VISIBLE) {
            autoTurnProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether a feed ad page is attached and shown.
     */
    @Override
    public boolean isAutoTurning() {
        return feedAdPageView != null && feedAdPageView.isShown();
    }


    /**
     * Shows the first-run guide when ReadSettings says it has not been seen yet.
     */
    @Override
    public void onFinish() {
        showReaderGuide();
    }

    /**
     * getMenuView builds the catalog if needed, so the status is stored even before the catalog is
     * first opened; the panel receives the same status when it exists.
     */
    @Override
    public void onContentChanged(CatalogBottomBarStatus catalogBottomBarStatus) {
        getMenuView().setCatalogBottomBarStatus(catalogBottomBarStatus);
        if (settingView != null) {
            settingView.setDownloadStatus(catalogBottomBarStatus);
        }
    }

    /**
     * Updates the catalog's bottom-bar status in place: state 5 hides it, state 3 pins progress at
     * 99 and any other state truncates progress, e.g. state 2 with 57.8 stores 57. For a book of
     * type 1, state 5 also makes the presenter load book data.
     */
    @Override
    public void onScrollProgress(int state, float progress) {
        CatalogBottomBarStatus bottomBarStatus = catalogView != null ? catalogView.getCatalogBottomBarStatus() : null;
        if (bottomBarStatus != null) {
            bottomBarStatus.needShow = state != 5;
            bottomBarStatus.state = state;
            if (state == 3) {
                bottomBarStatus.progress = 99;
            } else {
                bottomBarStatus.progress = (int) progress;
            }
            bottomBarStatus.type = 0;
        }
        if (catalogView != null) {
            catalogView.onProgressUpdate(state, progress);
        }
        if (mReadBookInfo.getType() == 1 && state == 5) {
            if (mReaderPresenter != null) {
                mReaderPresenter.loadBookData(false);
            }
        }
    }


    /**
     * Acts only while the presenter is auto-turning and a delegate exists, which is once a panel
     * has been built.
     */
    @Override
    public void stopAutoTurn() {
        if (settingPresenter != null && mReaderPresenter != null && mReaderPresenter.isAutoTurning()) {
            settingPresenter.stopAutoTurning();
        }
    }

    /**
     * Only asks CutoutScreenManager to support the display cutout for this activity; onCreate
     * calls it after super.onCreate.
     */
    @Override
    public void startAutoTurn() {
        CutoutScreenManager.supportCutoutScreen(this);
    }

    /**
     * Detaches the view from any current parent first, because ViewGroup.addView throws when the
     * child already has one; a view already in the root is moved to the end of its children and
     * drawn on top.
     */
    public void addRootChildView(View childView) {
        if (childView == null) {
            return;
        }
        ViewParent parent = childView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(childView);
        }
        rootContainer.addView(childView);
    }

    /**
     * Same behavior as addRootChildView, reached through the UI callback interface.
     */
    @Override
    public void addChildView(View childView) {
        if (childView == null) {
            return;
        }
        ViewParent parent = childView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(childView);
        }
        rootContainer.addView(childView);
    }

    /**
     * Removes the view from whatever parent holds it, not only from the root container; a null or
     * detached view is ignored.
     */
    @Override
    public void removeRootChildView(View childView) {
        if (childView == null) {
            return;
        }
        ViewParent parent = childView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(childView);
        }
    }

    /**
     * 注册账户变更监听
     */
    private void registerAccountListener() {
        // Removes any earlier listener first, so repeated initData runs after onNewIntent keep a
        // single registration. The listener only records the two accounts and sets accountChanged;
        // the reload waits for the next onResume.
        if (mOnAccountStatusChangedListener != null) {
            unregisterAccountListener();
        }
        mOnAccountStatusChangedListener = new AccountChangeListener() {
            @Override
            public void onAccountChanged(DbUserInfo oldAccountInfo, DbUserInfo
                    newAccountInfo) {
                oldUserInfo = oldAccountInfo;
                newUserInfo = newAccountInfo;
                accountChanged = true;
            }

        };
        AccountManagerProvider.getInstance().addListener(mOnAccountStatusChangedListener);
    }

    /**
     * 账户变化时刷新正文
     */
    private void handleAccountChanged() {
        // Needs both accounts. The presenter is told first; a work-thread task then rebuilds the
        // book info for the new user at the current bookmark, appends that user's operations and
        // prefetches the monthly state into CacheHelper, and a UI-thread task caches the book info
        // and calls onNewIntent with user_changed, so the reader is rebuilt and applyVipInfoCache
        // picks up the prefetch.
        if (oldUserInfo == null || newUserInfo == null) {
            return;
        }

        Log.e("ReaderTrace", "invokeAccountChanged======");
        if (mReaderPresenter != null) {
            mReaderPresenter.onAccountChanged(oldUserInfo, newUserInfo);
        }

        TaskManager taskManager = new TaskManager("read_Activity_onAccountChanged")
                .a(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult tr) {
                        // Copied once so every read in this task uses the same presenter; with
                        // none, the task returns without setting a result.
                        final NorvezaReaderPresenter presenter = mReaderPresenter;
                        if (presenter != null) {
                            int offsetType = presenter.getReader().getBookmark().getType();
                            int offset = presenter.getReader().getBookmark().getOffset();
                            ReadBookInfo bookInfo = presenter.getBookInfo();
                            // Without book info the file format defaults to "1".
                            String fileFormat = bookInfo != null ? String.valueOf(bookInfo.getFileFormat()) : "1";
                            ReadBookInfo readBookInfo = BookOpener.buildReadBookInfo(NorvezaReaderActivity
                                            .this,
                                    presenter.getBookRecord(), newUserInfo.getUserId(),
                                    fileFormat, offsetType, offset);

                            if (readBookInfo != null) {
                                // Local books look up operations under the fixed id "666" instead
                                // of their own book id.
                                BookInfo2 bookInfo2 = BookInfoAdapter.adapt(readBookInfo);
                                //query operations
                                List<BookOperationInfo> operations = BookOperationManager.getInstance()
                                        .queryOperations(newUserInfo.getUserId(),
                                                readBookInfo.getSourceId(),
                                                ReaderUtils.isLocalBook(bookInfo2) ?
                                                        "666"
                                                        : readBookInfo.getBookId());
                                OperationAdHelper.appendOperationInfos(NorvezaReaderActivity.this,
                                        bookInfo2, operations);
                                // 会员信息预取
                                HttpResult<MonthlyStateHolder> httpResult =
                                        ((PostRequest) NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", UrlConstants.getReaderUserInfoPath())))
                                                .addHeader("bookId", readBookInfo.getBookId())
                                                .executeSync(MonthlyStateHolder.class);
                                // The monthly state is cached only on a successful response with
                                // data; applyVipInfoCache in onNewIntent consumes it.
                                if (httpResult.isSuccessStatus() && httpResult.getData() != null) {
                                    CacheHelper.putObject("temp_vip_info_cache_key",
                                            httpResult.getData().getMonthlyState());
                                }
                            }
                            tr.setResult(readBookInfo);
                        }
                        return tr;
                    }
                })
                .a(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult tr) {
                        // Reads the value the work-thread task stored with setResult; onNewIntent
                        // then loads it back from the read_book_info cache entry.
                        ReadBookInfo readBookInfo = (ReadBookInfo) tr.getResult();
                        Intent intent = new Intent();
                        CacheHelper.putObject("read_book_info", readBookInfo);
                        intent.putExtra("user_changed", true);
                        NorvezaReaderActivity.this.onNewIntent(intent);
                        return null;
                    }
                });
        taskManager.execute();
    }

    private void unregisterAccountListener() {
        AccountManagerProvider.getInstance().removeListener(mOnAccountStatusChangedListener);
    }

    /**
     * 显示阅读器功能浮层
     */
    private void showReaderGuide() {
        // Shows the first-run guide only while ReadSettings says help has not been shown, and only
        // with a presenter and its settings manager. The guide view is created once; afterwards it
        // is detached and re-added, so it always ends up as the last root child.
        if (mReaderPresenter == null) {
            return;
        }
        ReadSettingsPresenter settingsManager = mReaderPresenter.getSettingsManager();
        if (settingsManager == null) {
            return;
        }
        boolean guideShown = ReadSettings.getInstance(this).isHelpShown();
        final boolean isScrollMode = settingsManager.getSettings().getPageTurnMode()
                == PageTurningMode.MODE_SCROLL.ordinal();
        if (!guideShown) {
            if (readerGuideView == null) {
                readerGuideView = new ReaderGuideView(this);
                readerGuideView.setId(R.id.read_view_help);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                readerGuideView.setLayoutParams(params);
            } else {
                ViewParent parent = readerGuideView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(readerGuideView);
                }
            }

            rootContainer.addView(readerGuideView);
            readerGuideView.bringToFront();
            // When isFullScreenSetting is false the guide switches to a horizontal layout.
            boolean isPortraitOrientation = settingsManager.getSettings().isFullScreenSetting();
            if (!isPortraitOrientation) {
                readerGuideView.setOrientation(LinearLayout.HORIZONTAL);
            }
            readerGuideView.setIsScrollMode(isScrollMode);
            // Resets the offset that hideReaderGuide moves to the view's measured width.
            readerGuideView.setX(0);

            readerGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReaderGuide();
                }
            });

            if (settingPresenter != null) {
                settingPresenter.onWindowFocusChanged(true);
            }

        }
    }

    /**
     * 隐藏阅读器功能浮层，如果隐藏了则返回true
     */
    private boolean hideReaderGuide() {
        // Acts only when the guide is visible and a presenter exists: it moves the view out by its
        // width, removes it, records help as shown, and the scroll help too in scroll mode, so
        // showReaderGuide will not add it again, then opens the panel via hideSettings. Returning
        // true lets onKeyDown consume the key.
        if (readerGuideView != null && readerGuideView.isShown()) {
            if (mReaderPresenter != null) {
                readerGuideView.setX(readerGuideView.getMeasuredWidth());
                rootContainer.removeView(readerGuideView);

                // 显示Guide后，如果不修改标志位，则一直会显示该view
                ReadSettings readSettings = ReadSettings.getInstance(NorvezaReaderActivity.this);
                readSettings.setHelpShown(true);
                // 上下滚动模式下同时记录滚动帮助已显示
                if (mReaderPresenter.getSettingsManager().getSettings().
                        getPageTurnMode() == PageTurningMode.MODE_SCROLL.ordinal()) {
                    readSettings.setHelpScrollShown(true);
                }
                hideSettings();
                return true;
            }
        }
        return false;
    }


    /**
     * Tags every tracked page event with the current book id when a book is loaded.
     */
    @Override
    public void onUtWithProperty(TrackerManager.PageEvent event) {
        if (mReadBookInfo != null) {
            event.setBookId(mReadBookInfo.getBookId());
        }
    }

    /**
     * Adds the permission and stateful-dialog talents to the ones the base activity sets up.
     */
    @Override
    protected void appendCustomTalent(List<Class<? extends Talent>> target) {
        target.add(PermissionTalent.class);
        target.add(StatefulDialogTalent.class);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CutoutScreenManager.onAttachToWindow(this);
    }

    /**
     * Chapter load states for any other book are ignored.
     */
    @Override
    public void onChapterLoaded(PendingDownloadState state, String bookId) {
        if (mReaderPresenter != null && mReadBookInfo != null && TextUtils.equals(mReadBookInfo.getBookId(), bookId)) {
            mReaderPresenter.setChapterListener(state);
        }
    }

    /**
     * Acts only for the presenter's current book and the signed-in user. Progress is completeNum
     * over totalNum as a rounded percent, e.g. 3 of 8 gives 37.5, rounded to 38, and the state
     * travels in the retry-count field to updateDownloadUi. With totalNum 0 the float division
     * gives NaN for 0/0, which rounds to 0, or Infinity, which rounds to Integer.MAX_VALUE.
     */
    @Override
    public void enqueueTask(String userId, String bookId, int downloadType, String priority, int state, int completeNum, int totalNum, boolean isShortPlay) {
        if (mReaderPresenter != null && mReaderPresenter.getBookInfo() != null) {
            Log.e("download_progress", "updateDownState ~~   " + completeNum + " " + totalNum + " " + state);
            if (TextUtils.equals(mReaderPresenter.getBookInfo().getBookId(), bookId)
                    && TextUtils.equals(AccountUtil.getCurrentUserId(), userId)) {
                int progress = Math.round(completeNum / (float) totalNum * 100);
                ChapterDownloadInfo downloadInfo = new ChapterDownloadInfo();
                downloadInfo.setBookId(bookId);
                downloadInfo.setDownloadType("2");
                downloadInfo.setProgressRate(progress);
                downloadInfo.setRetryCount(state);
                updateDownloadUi(downloadInfo);
            }
        }

    }

    /**
     * Same book and user filter; progress is set to -1, so updateDownloadUi never remaps a -100
     * state from here, and book id and download type are left unset.
     */
    @Override
    public void enqueueTasks(String userId, String bookId, int downloadType, String priority, int state, List<GeneralDownloadObject> uniqueKeys, boolean isShortPlay) {
        if (mReaderPresenter != null && mReaderPresenter.getBookInfo() != null) {
            if (TextUtils.equals(mReaderPresenter.getBookInfo().getBookId(), bookId)
                    && TextUtils.equals(AccountUtil.getCurrentUserId(), userId)) {
                ChapterDownloadInfo downloadInfo = new ChapterDownloadInfo();
                downloadInfo.setProgressRate(-1.0F);
                downloadInfo.setRetryCount(state);
                updateDownloadUi(downloadInfo);
            }
        }
    }

    /**
     * Here percent is already a percentage and is only rounded, e.g. 42.5 becomes 43.
     */
    @Override
    public void updateDownState(String userId, String bookId, int downloadType, String priority, int state, float percent, boolean isShortPlay) {
        if (mReaderPresenter != null && mReaderPresenter.getBookInfo() != null) {
            if (TextUtils.equals(mReaderPresenter.getBookInfo().getBookId(), bookId)
                    && TextUtils.equals(AccountUtil.getCurrentUserId(), userId)) {
                int progress = Math.round(percent);
                ChapterDownloadInfo downloadInfo = new ChapterDownloadInfo();
                downloadInfo.setBookId(bookId);
                downloadInfo.setDownloadType("2");
                downloadInfo.setProgressRate(progress);
                downloadInfo.setRetryCount(state);
                updateDownloadUi(downloadInfo);
            }
        }
    }

    /**
     * UI线程更新下载的UI
     *
     * @param downloadInfo 下载信息
     */
    private void updateDownloadUi(final ChapterDownloadInfo downloadInfo) {
        // Posted to the UI thread and dropped when no panel exists. State -100 with progress above
        // 0 is shown as 1, and state 5 below 99 percent as 3, e.g. state 5 at 80 becomes 3 while
        // state 5 at 99 stays 5; other states pass through unchanged.
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != settingView) {
                    int progress = (int) downloadInfo.getProgressRate();
                    int retryCount = downloadInfo.getRetryCount();
                    if (retryCount == -100 && progress > 0) {
                        retryCount = 1;
                    } else if (retryCount == 5 && progress < 99) {
                        retryCount = 3;
                    }
                    settingView.onDownloadProgress(retryCount, progress);
                }
            }
        });
    }


    /**
     * 全本缓存或者批量缓存完成标签后更新目录
     *
     * @param event 事件对象
     */
    @Subscribe
    public void onEventMainThread(final SaveMarkEvent event) {
        // Refreshes the bookmark indicator only when the event's book is the one being read and
        // the panel exists.
        if (mReaderPresenter != null) {
            if (mReaderPresenter.getBookInfo() != null) {
                String bookId = event.getBookId();
                if (settingView != null && TextUtils.equals(mReaderPresenter.getBookInfo().getBookId(), bookId)) {
                    settingView.updateBookmarkVisibility();
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ReaderSettingChangeEvent event) {
        settingsChanged = true;
    }

    /**
     * 阅读器进入后台
     */
    private void reportEnterBackground() {
        // Sent from onPause when the activity is not finishing.
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("read_enter_background");
        TrackerManager.getInstance().track(event);
    }

    /**
     * Builds the panel if needed and switches between day and night through it.
     */
    @Override
    public void handleBackPressed() {
        ensureSettingView();
        if (settingView != null) {
            settingView.switchDayNight();
        }
    }

    /**
     * Called after onNewIntent rebuilds the reader; iteration runs over a snapshot of the
     * copy-on-write list.
     */
    private void notifyBookIdChanged(String bookId) {
        for (BookIdListener listener : bookIdListeners) {
            listener.onBookIdChanged(bookId);
        }
    }

    @Override
    public void setFrontCallback(FrontCallback frontCallback) {
        bringToFrontListeners.add(frontCallback);
    }

    private void bringOverlaysToFront() {
        for (FrontCallback callback : bringToFrontListeners) {
            callback.bringToFront();
        }
    }

    /**
     * Page name and SPM id used to track this page.
     */
    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_read", TrackerIds.SPM_PAGE_READ);
    }

    /**
     * False unless a feed ad page is shown and carries ad data. Otherwise the answer comes from
     * app config keyed by the ad type and defaults to true, e.g. ad type 2 reads
     * isAdSupportTurnPage_2.
     */
    public boolean isAdSupportTurnPage() {
        if (feedAdPageView != null && feedAdPageView.isShown()) {
            NativeAdDataWrapper nativeAdDataWrapper = feedAdPageView.getAppendShowInfo();
            if (nativeAdDataWrapper == null) {
                return false;
            }
            NativeAdData adData = nativeAdDataWrapper.getNativeAdData();
            if (adData == null) {
                return false;
            }
            return com.norveza.support.appconfig.AppConfig.getBoolean("isAdSupportTurnPage_" + adData.getAdType(), true);
        }
        return false;
    }

    /**
     * Receives the book id after the reader switches book in onNewIntent.
     */
    public interface BookIdListener {
        void onBookIdChanged(String bookId);
    }

    @Override
    public void showAdPage(MarkInfo markInfo, NativeAdDataWrapper nativeAdDataWrapper, ReaderLayoutParams pageInfo) {
    }

    @Override
    public void hideBookmarks() {
    }

    @Override
    public void showBookmarks() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
