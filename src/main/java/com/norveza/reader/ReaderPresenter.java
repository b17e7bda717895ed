/*
 * Wires the reading screen's collaborators around the base reader presenter and forwards its
 * lifecycle, page and chapter callbacks to them. The constructor always creates the book-info
 * updater, the turn-chapter controller and the VIP presenter. It creates the activity-bound
 * controllers only when a UI callback exists, so the rest of the class null-checks them. openBook
 * must run before the reader is used, because it builds the pay handler and hands mBookInfo to
 * each collaborator. Shared state is mBookInfo, mReader, the one-shot bookLoaded flag and
 * refreshPending; pay, purchase and book-info events arrive through the @Subscribe methods. On
 * exit, isAdBlockingReader may show at most one retention prompt.
 */
package com.norveza.reader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.TimeUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.MoreReadSettingData;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.content.NovelBookDataModel;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.android.reader.settings.ReaderSettings;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.base.readtime.BookReadTimeManager;
import com.norveza.base.readtime.ResultCallback;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.cache.CacheHelper;
import com.norveza.common.AppPrefs;
import com.norveza.common.bookmark.BookmarkCloudManager;
import com.norveza.common.utils.BookContentUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.event.RefreshBookInfoEvent;
import com.norveza.model.bean.gson.FreeReadAct;
import com.norveza.payment.event.AutoPayStateRefreshEvent;
import com.norveza.payment.event.BuyResultEvent;
import com.norveza.payment.event.PaySuccessEvent;
import com.norveza.reader.ad.ReadBannerAdPresenter;
import com.norveza.reader.update2.BookInfoUpdater;
import com.norveza.reader.buypay.BaseReadPayHandler;
import com.norveza.reader.buypay.PayActionHandler;
import com.norveza.reader.payment.ReaderVipPresenter;
import com.norveza.reader.readback.ReadBackRecommendBookPresenter;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.footer.countdown.FooterExtension;
import com.norveza.reader.extensions.pay.PayPageExtension;
import com.norveza.reader.extensions.titlepage.TitlePageExtension;
import com.norveza.reader.extensions.view.ad.layout.ReaderAdManager;
import com.norveza.reader.freereadact.FreeReadController;
import com.norveza.reader.freereadact.FreeReadHintInfo;
import com.norveza.reader.freereadact.toast.FreeReadToast;
import com.norveza.reader.metrics.VirtualLoadErrorReporter;
import com.norveza.reader.operate.ReaderOperateReachManager;
import com.norveza.reader.operate.ReaderPayPagePresenter;
import com.norveza.reader.turnchapter.TurnChapterController;
import com.norveza.reader.turnchapter.TurnChapterListener;
import com.norveza.reader.update.BookUpdateResult;
import com.norveza.reader.update.UpdateCallback;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.consumenode.ConsumeNodeStayDialog;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.pay.ReadPayListener;
import com.norveza.y4.pay.ReadPayListenerImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 阅读部分，UI管理器。统筹各个元素的展示回调处理
 */
public class ReaderPresenter extends NorvezaReaderPresenter {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * payListener exists only when a UI callback is given. The activity-bound managers exist only
     * when uiCallback is non-null. This is why those fields are null-checked everywhere else.
     */
    ReaderPresenter(Context context, ReaderUiCallback readerUiCallback) {
        super(context, readerUiCallback);

        if (readerUiCallback != null) {
            payListener = new ReadPayListenerImpl();
        }
        // The updater and the turn-chapter controller are built for every instance, so later
        // methods such as onResume, onDestroy and refreshFooter call them without null checks.
        operationManager = new BookInfoUpdater(mContext, this);
        operationManager.setReaderCallback(createOperationCallback());
        turnChapterManager = new TurnChapterController();
        turnChapterManager.setListener(createTurnChapterCallback());
        headerManager = new ReaderVipPresenter(context);
        // Checks the inherited uiCallback field rather than the constructor argument; each
        // controller built in this branch needs an Activity from it.
        if (uiCallback != null) {
            Activity activity = uiCallback.getActivity();
            freeReadActManager = new FreeReadController(activity);
            pageHintManager = new ReadBackRecommendBookPresenter(activity, this);
            operateManager = new ReaderOperateReachManager(activity);
            payPageHelper = new ReaderPayPagePresenter(activity);
        }
    }

    /**
     * 处理书籍信息的各项回调
     */
    private UpdateCallback createOperationCallback() {
        // Both callbacks reach the reader through mReader, which may still be null when an update
        // starts, so each path guards before touching it.
        return new UpdateCallback() {

            @Override
            public void onUpdateStart() {
                if (mReader == null) {
                    return;
                }

                // 刷新全部页信息
                if (!mReader.isPageTurning()) {
                    // Skipped while mReader reports a page turn in progress. Nothing queues the
                    // refresh for later, so the pages keep their old content until another refresh
                    // runs.
                    mReader.updateAllPageContent();
                }
            }

            @Override
            public void onUpdateResult(BookUpdateResult info) {
                initRightTopPresenter(info);
            }
        };
    }

    /**
     * Redraws only the current page, and only when the update result asks for it; a null result
     * skips the redraw but still refreshes the right-top area. The right-top area receives
     * mBookInfo, not the result object.
     */
    private void initRightTopPresenter(BookUpdateResult info) {
        if (mReader != null && info != null && info.isNeedRefreshCurrentPage()) {
            mReader.updatePageContent();
        }
        if (rightTopPresenter != null) {
            // The right-top area takes the updated book info.
            rightTopPresenter.setBookInfo(mBookInfo);
        }
    }

    /**
     * 处理免费看活动状态流转的回调
     */
    private TurnChapterListener createTurnChapterCallback() {
        // Callbacks from TurnChapterController that move the free-read activity state into
        // mBookInfo, the footer and the page hint dialogs.
        return new TurnChapterListener() {
            @Override
            public void onFreeReadHint(FreeReadHintInfo hintInfo) {
                FreeReadToast.show(mBookInfo.getBookId(), hintInfo);
            }

            @Override
            public void onFreeReadAct(FreeReadAct activity) {
                // A null activity leaves the stored countdown untouched.
                if (activity == null) {
                    return;
                }
                // 上次倒计时时间
                long lastLastOpenTime = mBookInfo.getLastOpenTime();
                // 本次倒计时时间
                long lastOpenTime = activity.getLeftTime();
                // Both values zero means nothing changed, so neither the footer nor the read state
                // is touched. Otherwise the new value replaces the stored one before refreshFooter
                // reads it.
                if (lastLastOpenTime != 0 || lastOpenTime != 0) {
                    // 更新倒计时时间，
                    mBookInfo.setLastOpenTime(lastOpenTime);
                    refreshFooter();
                    // A full refresh is needed only when the countdown crosses zero. Stored 120
                    // and new 0 gives true; stored 0 and new 300 gives true through the second
                    // test; stored 120 and new 90 leaves it false, so only the footer changes.
                    boolean needRefresh = lastLastOpenTime > 0 && lastOpenTime == 0;
                    if (!needRefresh) {
                        // 从没时间新获取到时间，需要更新页面显示
                        needRefresh = lastLastOpenTime == 0 && lastOpenTime > 0;
                    }
                    if (needRefresh) {
                        // 更新全部阅读元素
                        refreshReadState();
                    }
                }
            }

            @Override
            public void onActivityBookChanged(boolean isStart) {
                // The feature flag is written first, because refreshFooter and the free-read
                // checks branch on getFeatureInfo().isFreeReadActBook().
                mBookInfo.getFeatureInfo().setFreeReadAct(isStart ? 1 : 0);
                refreshFooter();
                if (uiCallback != null) {
                    uiCallback.showSettings();
                }
                refreshReadState();
            }
        };
    }

    /**
     * 刷新页脚位置状态
     */
    private void refreshFooter() {
        // The footer is either a free-read countdown or the operation info title. Nothing is drawn
        // before addExtensions has created footerExtension.
        if (mReader == null) {
            return;
        }
        if (footerExtension != null) {
            // A free-read book with a positive lastOpenTime shows the raw number as text; a value
            // of zero or below shows the string resource instead. Both cases use the clock icon.
            if (mBookInfo != null && mBookInfo.getFeatureInfo().isFreeReadActBook()) {
                String tip = null;
                if (mBookInfo.getLastOpenTime() > 0) {
                    tip = String.valueOf(mBookInfo.getLastOpenTime());
                } else {
                    Context norvezaApplication = mReader.getContext();
                    tip = norvezaApplication.getString(R.string.read_for_free_time);
                }
                footerExtension.setContent(tip, R.drawable.free_time_clock);
                // The long is narrowed to int for the countdown, so any value above
                // Integer.MAX_VALUE would wrap.
                footerExtension.updateCountdown((int) mBookInfo.getLastOpenTime(), mBookInfo.getFeatureInfo().isFreeReadActBook());

            } else {
                // Without operation info, only refresh() runs and the footer keeps whatever
                // content it had before.
                if (operationManager.getReadOperationInfo() != null) {
                    footerExtension.updateOperation(operationManager);
                    footerExtension.setContent(operationManager.getReadOperationInfo().getTitle(), -1);
                }
            }
            footerExtension.refresh();
        }
    }

    @Override
    public boolean openBook(ReadBookInfo readBookInfo) {
        // Runs the base openBook first, then hands the book to each collaborator; the base result
        // is returned unchanged.
        boolean flag = super.openBook(readBookInfo);
        headerManager.setBookInfo(readBookInfo);
        if (uiCallback != null) {
            // payController is assigned only with a uiCallback. It must be set before the bookmark
            // controller receives it as pay handler.
            payController = ReaderFactory.createPayPresenter(uiCallback, this, payListener);
        }
        // Without a UI callback, payController keeps its earlier value, which is null until a
        // UI-backed openBook has run.
        bookmarkController.setPayCallback(payController);
        operationManager.bindBook(readBookInfo, payListener);
        if (uiCallback != null) {
            // payListener is non-null here because the constructor creates it under the same
            // uiCallback condition.
            payListener.onInit(uiCallback.getActivity(), getBookRecord());
        }
        ((BaseReaderPageInfoBuilder) pageManager).setMonthlyCallback(headerManager);
        // 添加付费模块功能的数据回调
        ((BaseReaderPageInfoBuilder) pageManager).setPayCallback(operationManager);
        operationManager.setDrawHelper(getReaderExtension());
        turnChapterManager.setBookInfo(mBookInfo);
        if (freeReadActManager != null) {
            freeReadActManager.setBookInfo(mBookInfo);
        }
        if (adController != null) {
            adController.setBookInfo(mBookInfo);
        }
        if (pageHintManager != null) {
            pageHintManager.setBookInfo(mBookInfo);
        }
        return flag;
    }

    @Override
    public void initReader() throws InitEngineException {
        // After the base engine initialisation, registers the decorator that builds headers and
        // footers and the page view creator. sizeListener stays null if mReader is null, and the
        // resume, pause and destroy paths check for that.
        super.initReader();
        if (mReader != null) {
            sizeListener = new ReaderDecorator(this);
            mReader.registerHeaderAndFooterCreator(sizeListener);
            mReader.registerPageViewCreator(new PageViewCreator(this));
        }
        mReadAdFeedController = new ReaderAdManager(this);
        // Only a NovelBookDataModel loader keeps the operation reach manager and records
        // readStartTime. Any other loader unregisters the manager and nulls it, so
        // checkShowShelfPrompt and onDestroy skip it.
        if (chapterLoader instanceof NovelBookDataModel) {
            if (operateManager != null) {
                operateManager.setBookInfo(mBookInfo);
            }
            readStartTime = TimeUtils.getCurrentTime();
        } else {
            if (operateManager != null) {
                operateManager.unRegister();
                operateManager = null;
            }
        }
    }

    @Override
    public boolean isVipBook() {
        // VIP status comes only from the VIP presenter's privilege data, which onBeforeLoadBook
        // starts loading.
        return headerManager.canReadWithVip();
    }

    @Override
    public void onBeforeLoadBook() {
        // Flushes any pending book-info refresh and starts loading VIP privilege info before the
        // book content loads.
        super.onBeforeLoadBook();
        operationManager.flushPendingRefresh();
        headerManager.loadPrivilegeInfo();
    }

    @Override
    public void onAfterLoadBook() {
        super.onAfterLoadBook();
        // The callback ignores its arguments and requests the catalog list even when hasException
        // is true.
        operationManager.refreshBookInfo(new BookInfoUpdater.BookInfoUpdateCallback() {
            @Override
            public void onBookInfoUpdated(boolean hasException, int hintType, ReadBookInfo bookInfo) {
                requestCatalogList();
            }
        });
    }

    public void setRefreshPending(boolean value) {
        // Stores a flag that the next onPageDrawTypeChanged consumes, and clears, with a single
        // refreshReadState call.
        refreshPending.set(value);
    }

    private void refreshReadState() {
        // Applies any deferred book-info refresh, then re-registers the ad listener when an ad
        // presenter exists.
        operationManager.flushPendingRefresh();
        // 刷新购买状态
        if (adPresenter != null) {
            adPresenter.registerAdListener();
        }
    }

    @Override
    protected void addExtensions() {
        // The pay page extension's listener is given to the updater as its extension callback
        // before the extension is added to the reader.
        super.addExtensions();
        Extension payExtension = PayPageExtension.create(mReader, this);
        PayPageExtension payPageExtension = (PayPageExtension) payExtension.getListener();
        operationManager.setExtensionCallback(payPageExtension);
        mReader.addExtension(payExtension);

        getChapterLoader().isVipBook();
        // refreshFooter runs before the footer is added, so the footer already holds its countdown
        // or operation content when it is attached.
        footerExtension = new FooterExtension(mReader, operationManager, this);
        refreshFooter();
        mReader.addExtension(footerExtension);
    }

    @Override
    protected void onPageDrawTypeChanged(int item, PageDrawTypeEnum pageDrawType) {
        super.onPageDrawTypeChanged(item, pageDrawType);
        // Read and clear are two separate steps, so a pending refresh set from another thread
        // between them is cleared without its own run.
        if (refreshPending.get()) {
            refreshPending.set(false);
            refreshReadState();
        }
        if (pageHintManager != null) {
            pageHintManager.onChapterChanged(item);
        }
        // Re-applies the full-screen state to the pay-page popup on every draw-type change, not
        // just on pay pages.
        applyPageSettings();

        // The pay page helper is notified only when the new draw type is a pay page.
        if (payPageHelper != null && PageDrawTypeEnum.isPayPage(pageDrawType)) {
            payPageHelper.onChapterChanged(item, mBookInfo.getBookId());
        }
        if (autoBuyPresenter != null) {
            autoBuyPresenter.onChapterChanged(mBookInfo.getBookId(), item);
        }
    }

    /**
     * Page turning is allowed only when the current page is not bookmarked and no monthly
     * membership is active. If isBookmarked() is true the result is false without checking
     * membership.
     */
    public boolean canTurnPage() {
        boolean canTurnPage = !isBookmarked();
        if (!canTurnPage) {
            return false;
        }

        return !ReaderVipPresenter.isAnyMonthlyMember();
    }

    @Override
    protected void onFirstOpenBook(boolean isFirst) {
        // The decorator resumes on the first open as well as in onResume, so footer updates start
        // before any resume callback.
        super.onFirstOpenBook(isFirst);
        if (sizeListener != null) {
            sizeListener.onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        operationManager.onResume();
        if (adController != null) {
            adController.onResume();
        }
        if (sizeListener != null) {
            sizeListener.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Collaborators are released before super.onDestroy; the bookmark listener and the
        // decorator are released after it.
        if (operationManager != null) {
            operationManager.onDestroy();
        }
        if (payListener != null) {
            payListener.onDestroy();
        }
        headerManager.onDestroy();
        if (payController != null) {
            payController.onDestroy();
        }
        if (adController != null) {
            adController.onDestroy();
            // Nulling the field makes UI-thread runnables that are already posted, from
            // onOperationInfoLoaded or onPageTurnEnd, skip their banner calls after destroy.
            adController = null;
        }
        turnChapterManager.onDestroy();
        if (freeReadActManager != null) {
            freeReadActManager.onDestroy();
        }
        if (payPageHelper != null) {
            payPageHelper.onDestroy();
        }
        if (operateManager != null) {
            operateManager.onDestroy();
        }
        super.onDestroy();
        // Drops the presenter's reference to the update-check listener; checkBookUpdate creates a
        // new one if it runs again.
        bookmarkListener = null;
        if (sizeListener != null) {
            sizeListener.onDestroy();
        }
    }

    @Override
    protected void triggerTurnChapterRequest(long delay) {
        // Free-read books also start a turn-chapter fetch on the same delay, and the base request
        // runs in every case. For example, a delay of 5000 posts the fetch to the UI thread for
        // 5000 ms later and passes 5000 to the base method; a delay of 0 fetches at once.
        if (isFreeReadAct()) {
            if (delay > 0) {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        turnChapterManager.startFetch();
                    }
                }, delay);
            } else {
                turnChapterManager.startFetch();
            }
        }
        super.triggerTurnChapterRequest(delay);
    }

    @Override
    public void onScrollChapterChanged(int chapterIndex) {
        if (ReaderConfig.DEBUG) {
            LogUtils.d("NorvezaReaderPresenter", "onNormalTurnNextChapter:chapterIndex=" + chapterIndex);
        }
        // Acts only when changeState reports a new chapter, so scrolling inside the same chapter
        // records nothing.
        if (chapterTurnHelper.changeState(chapterIndex)) {
            putChapterIdToStat();
            if (uiCallback != null) {
                // Closes the current reading-time session and starts a new one for the current
                // chapter id, or an empty string when no current chapter is set. The result
                // reaches readTimeCallback, which issues the turn-chapter request.
                BookReadTimeManager.getInstance().finishReadAndRestart(1, mBookInfo.getBookId(),
                        mBookInfo.getCurrentChapterInfo() != null ? mBookInfo.getCurrentChapterInfo().getCid() : "",
                        WeakProxyFactory.createWeakProxy(readTimeCallback));
            }
        }
    }

    private boolean isFreeReadAct() {
        return mBookInfo.getFeatureInfo().isFreeReadActBook();
    }

    /**
     * Assigned in openBook only when a UI callback exists; openBook hands it to the bookmark
     * controller and PaySuccessEvent uses it.
     */
    private PayActionHandler payController;
    private ReadPayListener payListener;
    /**
     * Created in the constructor and used for book-info refreshes, footer operation content and
     * pay-page data.
     */
    private BookInfoUpdater operationManager;
    /**
     * 广告banner控制器
     */
    private ReadBannerAdPresenter adController;
    private ReaderAdManager mReadAdFeedController;
    /**
     * Starts the free-read fetches from triggerTurnChapterRequest and reports back through
     * createTurnChapterCallback.
     */
    private TurnChapterController turnChapterManager;
    /**
     * 免费看活动弹窗控制器
     */
    private FreeReadController freeReadActManager;
    /**
     * 阅读返回推荐书籍弹窗控制器
     */
    private ReadBackRecommendBookPresenter pageHintManager;

    /**
     * 加书架提示弹窗
     */
    private SqAlertDialog addMarkDialog;
    /**
     * 检查书籍更新的回调
     */
    private BookmarkCheckListener bookmarkListener;
    /**
     * 开始阅读时间
     */
    private long readStartTime;
    /**
     * 运营弹窗控制器
     */
    private ReaderOperateReachManager operateManager;

    private Extension titlePageExtension;

    private FooterExtension footerExtension;

    /**
     * One-shot guard: checkShowShelfPrompt sets it whenever it shows any prompt, and later calls
     * then return false at once.
     */
    private boolean bookLoaded;

    /**
     * 返回结果后触发翻章请求，结果为true时延迟5秒
     */
    private ResultCallback readTimeCallback = new ResultCallback() {
        @Override
        public void onSaveResult(boolean success) {
            // A failed save issues the turn-chapter request immediately (delay 0).
            if (!success) {
                triggerTurnChapterRequest(0L);
            } else {
                triggerTurnChapterRequest(5000L);
            }
        }
    };

    @Override
    public boolean isAdBlockingReader() {
        // checkShowShelfPrompt runs first and may show a dialog as a side effect. When it returns
        // true, the base check is not consulted.
        return checkShowShelfPrompt() || super.isAdBlockingReader();
    }

    /**
     * 检测是否满足加书架弹窗
     *
     * @return true when satisfied
     */
    private boolean checkShowShelfPrompt() {
        // Tries three prompts in a fixed order and shows at most one per presenter: the
        // consume-node stay dialog, a pending operation pop-up, then the add-to-shelf dialog.
        if (bookLoaded || mReader == null) {
            return false;
        }
        if (AppPrefs.isStayUserQualified(AccountUtil.getCurrentUserId(), "2")) {
            CatalogInfo info = null;
            int catalogIndex = mReader.getCurrentCatalogIndex();
            List<CatalogInfo> list = mBookInfo.getCatalogInfoList();
            // The bounds check covers both a negative index and a null list, since
            // CollectionUtils.sizeOf is used rather than list.size(). For example, index 3 with 3
            // entries leaves info null and skips the stay dialog.
            if (catalogIndex >= 0 && catalogIndex < CollectionUtils.sizeOf(list)) {
                info = list.get(catalogIndex);
            }
            // 判断当前阅读章节是否是收费章节且还未订阅
            if (uiCallback != null
                    && bookRecord != null && !bookRecord.isPayFree()
                    && info != null && info.getDownloadState() == 0 && info.getPayState() == 0
                    && (1 == info.getPayMode() || 2 == info.getPayMode())) {
                // Only the stay-info request is started here; the returned true is what marks the
                // reader as blocked.
                ConsumeNodeStayDialog consumeStayNodeDialog = new ConsumeNodeStayDialog(uiCallback.getActivity());
                consumeStayNodeDialog.requestStayInfo();
                bookLoaded = true;
                return true;
            }
        }
        // operateManager exists only with a NovelBookDataModel loader, which is also the only case
        // that sets readStartTime, so the elapsed time is measured from initReader. The narrowing
        // int cast wraps if the difference exceeds Integer.MAX_VALUE.
        if (operateManager != null && operateManager.showPendingProc((int) (TimeUtils.getCurrentTime() - readStartTime))) {
            bookLoaded = true;
            return true;
        }
        // Reached when the book has no bookmark info for its read type, mark-info mode is off and
        // ads are not suppressed. The flag is set before the dialog is shown.
        if (BookMarkInfoManager.getInstance()
                .getBookMarkInfo2(getBookInfo().getBookId(), getBookInfo().getReadType()) == null
                && !isMarkInfoSupported() && !bookLoaded && !adSuppressed) {
            bookLoaded = true;
            showAddBookmarkDialog();
            return true;
        }
        return false;
    }

    /**
     * 显示加入书架的Dialog
     */
    private void showAddBookmarkDialog() {
        // The dialog is built once and reused, and each call records one exposure event. Tracking
        // calls sit in try blocks that discard every exception, so a tracking failure cannot stop
        // a click handler from reaching finishUnlessAdBlocking.
        if (uiCallback == null) {
            return;
        }
        Activity activity = uiCallback.getActivity();
        if (addMarkDialog == null) {
            addMarkDialog = new SqAlertDialog.Builder(activity)
                    .setCanceledOnTouchOutside(false)
                    .setDialogHeight(420)
                    .setTitleViewVisible(false)
                    .setMessage(activity.getResources().getString(R.string.read_setting_add_mark_tip))
                    .setCloseButtonVisible(true)
                    .setCloseClickListener(new View.OnClickListener() {
                        // Deletes the book's data and tracks the click. Because both sit in one
                        // try block, a deletion failure also skips the tracking event. This
                        // handler does not save progress or call finishUnlessAdBlocking.
                        @Override
                        public void onClick(View view) {
                            try {
                                BookContentUtils.deleteBookData(mBookInfo.getSourceId(),
                                        mBookInfo.getUserId(), mBookInfo.getBookId());
                                TrackerManager.CtrlEvent clickEvent = new TrackerManager.CtrlEvent();
                                clickEvent.setPageId("page_read")
                                        .setActionId("exit_the_bookshelf_popup_window_clk")
                                        .putParam("add_2_shelf", "N");
                                TrackerManager.getInstance().track(clickEvent);

                            } catch (Exception e) {
                            }
                        }
                    }).setPositiveButton(activity.getResources().getString(R.string.read_setting_add_mark), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the bookmark and progress first. The toast appears only if the
                            // bookmark lookup finds an entry after the save.
                            saveBookmark();
                            saveProgressOnce();
                            if (BookMarkInfoManager.getInstance()
                                    .getBookMarkInfo2(getBookInfo().getBookId(), getBookInfo().getReadType()) != null) {
                                ToastHelper.showShortToast("已添加到书架");
                            }

                            try {
                                TrackerManager.CtrlEvent clickEvent = new TrackerManager.CtrlEvent();
                                clickEvent.setPageId("page_read")
                                        .setActionId("exit_the_bookshelf_popup_window_clk")
                                        .putParam("add_2_shelf", "Y");
                                TrackerManager.getInstance().track(clickEvent);

                            } catch (Exception e) {
                            }

                            try {
                                // The virtual-bind event carries the book's recorded source info
                                // for the current user.
                                Map<String, String> sourceId = BookSourceRecord.getSourceInfo(AccountUtil.getCurrentUserId(), getBookInfo().getBookId());
                                TrackerManager.TrackerEvent event = new TrackerManager.ClickEvent();
                                event.setPageId("page_virtual_bind")
                                        .setSpmCnt(TrackerIds.SPM_VIRTUAL_BIND)
                                        .setActionId("add_shelf_success")
                                        .prepare().putAll(sourceId);
                                TrackerManager.getInstance().track(event);
                            } catch (Exception e) {
                            }
                            finishUnlessAdBlocking();
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.read_setting_cancel_add_mark), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Progress is saved before the book data is deleted, and
                            // finishUnlessAdBlocking runs last whatever the deletion outcome.
                            saveProgressOnce();
                            if (addMarkDialog != null) {
                                addMarkDialog.dismiss();
                            }

                            try {
                                BookContentUtils.deleteBookData(mBookInfo.getSourceId(),
                                        mBookInfo.getUserId(), mBookInfo.getBookId());
                                TrackerManager.CtrlEvent clickEvent = new TrackerManager.CtrlEvent();
                                clickEvent.setPageId("page_read")
                                        .setActionId("exit_the_bookshelf_popup_window_clk")
                                        .putParam("add_2_shelf", "N");
                                TrackerManager.getInstance().track(clickEvent);

                            } catch (Exception e) {
                            }

                            finishUnlessAdBlocking();
                        }
                    }).show2();

            try {
                TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
                event.setPageId("page_read")
                        .setActionId("page_read_exit_the_bookshelf_popup_window_expose");
                TrackerManager.getInstance().track(event);
            } catch (Exception e) {
            }
        } else {
            // A reused dialog is shown only when it is hidden, but the exposure event below is
            // tracked on every call either way.
            if (!addMarkDialog.isShowing()) {
                addMarkDialog.show();
            }
            try {
                TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
                event.setPageId("page_read")
                        .setActionId("page_read_exit_the_bookshelf_popup_window_expose");
                TrackerManager.getInstance().track(event);
            } catch (Exception e) {
            }
        }
    }

    public PayActionHandler getPayController() {
        return payController;
    }

    public ReaderVipPresenter getHeaderManager() {
        return headerManager;
    }

    /**
     * Vip管理器
     */
    private ReaderVipPresenter headerManager;

    /**
     * Copied from isMarkInfoSupported() on book load success; updateTitlePage uses it as the title
     * visibility on title-head pages.
     */
    private boolean flyleafShown = false;

    @Override
    public void onPageChangeEnd() {
        // Hides the title page after each page change; mark-info mode also reports a slide event.
        super.onPageChangeEnd();

        refreshTitlePage();

        if (isMarkInfoSupported() && mBookInfo != null) {
            reportFlyleafSlide(mBookInfo.getBookId());
        }
    }

    /**
     * Static so other classes can report the slide. The network type is read from the application
     * context, so no activity is needed.
     */
    public static void reportFlyleafSlide(String bookId) {
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("flyleaf_slide")
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .setBookId(bookId);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Only hides the title page, and only when the extension's listener is a TitlePageExtension.
     */
    private void refreshTitlePage() {
        if (titlePageExtension != null) {
            ExtensionListener listener = titlePageExtension.getListener();
            if (listener instanceof TitlePageExtension) {
                TitlePageExtension titlePageExt = (TitlePageExtension) listener;
                titlePageExt.hideTitlePage();
            }
        }
    }

    @Override
    public void onPageChangeStart() {
        super.onPageChangeStart();

        refreshTitlePage();
    }

    @Override
    public void onPageContentChanged() {
        // The VIP prompt is shown before the mReader check, so it runs even when no reader exists
        // yet.
        super.onPageContentChanged();

        if (uiCallback != null) {
            headerManager.showVipPrompt(uiCallback.getActivity());
        }

        if (mReader == null) {
            return;
        }

        ChapterCache chapterCache = mReader.getReadController().getChapterCache();
        // All collaborators below receive the same mark of the chapter cache, in a fixed order
        // that ends with the title page state.
        MarkInfo markInfo = mReader.getReadController().getChapterCache().getMarkInfo();

        operationManager.onChapterShown(markInfo);
        handleFreeReadAct(markInfo);
        if (adController != null) {
            adController.onChapterPageChanged(markInfo);
        }
        // Passes the cache's page count so checkBookUpdate can tell whether the mark is on the
        // chapter's last page.
        checkBookUpdate(markInfo, chapterCache.getChapterPageCount());

        updateTitlePageState(markInfo);
    }

    @Override
    public void onMarkChangedPage(MarkInfo markInfo) {
        super.onMarkChangedPage(markInfo);

        updateTitlePageState(markInfo);
    }

    @Override
    public void onBookLoadSuccess() {
        super.onBookLoadSuccess();
        // Sets the title visibility used on later title-head pages.
        flyleafShown = isMarkInfoSupported();
    }

    public void updateTitlePageState(MarkInfo markInfo) {
        updateTitlePage(markInfo, false);
    }

    /**
     * Returns early when no reader exists, a turn is in progress, the mark is null, the book is
     * not VIP, or pageManager is null. force bypasses only the auto-turning check.
     */
    public void updateTitlePage(MarkInfo markInfo, boolean force) {
        if (mReader == null || mReader.isPageTurning()) {
            return;
        }
        if (markInfo == null) {
            return;
        }

        if (!getChapterLoader().isVipBook()) {
            return;
        }

        if (pageManager == null) {
            return;
        }

        if (!force && isAutoTurning()) {
            return;
        }

        // The draw type of the mark's chapter decides the action: a title-head page applies
        // flyleafShown, and any other page hides the title page.
        boolean isTitleHeadPage = PageDrawTypeEnum.isTitleHeadPage(pageManager.getPageDrawType(markInfo.getChapterIndex()));
        if (isTitleHeadPage) {
            if (titlePageExtension != null) {
                ExtensionListener listener = titlePageExtension.getListener();
                if (listener instanceof TitlePageExtension) {
                    TitlePageExtension titlePageExt = (TitlePageExtension) listener;
                    titlePageExt.setTitleVisible(flyleafShown);
                }
            }
        } else {
            if (titlePageExtension != null) {
                ExtensionListener listener = titlePageExtension.getListener();
                if (listener instanceof TitlePageExtension) {
                    TitlePageExtension titlePageExt = (TitlePageExtension) listener;
                    titlePageExt.hideTitlePage();
                }
            }
        }
    }

    @Override
    protected void refreshPageAfterTurn() {
        super.refreshPageAfterTurn();

        if (mReader != null) {
            // Passes force as true, so after a turn the title page updates even while
            // auto-turning.
            updateTitlePage(mReader.getReadController().getChapterCache().getMarkInfo(), true);
        }
    }

    /**
     * Asks for a cloud update check only when a networked, non-local, novel-loaded book has its
     * mark on the last page of the last catalog chapter.
     */
    private void checkBookUpdate(final MarkInfo markInfo, int chapterPageCount) {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        if (markInfo == null || !markInfo.isComposed() || mBookInfo == null) {
            return;
        }

        if (bookRecord == null || ReaderUtils.isLocalBook(bookRecord)) {
            return;
        }

        // The value from getBookCover is what the cloud check receives as its id; an empty value
        // ends the check here.
        final String bookId = bookRecord.getBookCover();

        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (!(chapterLoader instanceof NovelBookDataModel)) {
            return;
        }

        List<CatalogInfo> catalogInfoList = mBookInfo.getCatalogInfoList();
        if (catalogInfoList == null || catalogInfoList.isEmpty()) {
            return;
        }
        // For example, with 50 catalog entries and a chapter page count of 12, only chapter index
        // 49 with page index 11 passes both checks; page index 10 returns early. A page count of 0
        // makes the limit -1, so any page index passes.
        if (markInfo.getChapterIndex() < catalogInfoList.size() - 1) {
            return;
        }
        if (markInfo.getPageIndex() < chapterPageCount - 1) {
            return;
        }
        if (bookmarkListener == null) {
            bookmarkListener = new BookmarkCheckListener();
        }

        // The check runs on a worker thread through a new TaskManager. The listener posts its
        // result back to the main thread itself.
        TaskManager manager = new TaskManager("read_check_book_update");
        manager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult task) {
                BookmarkCloudManager.getInstance().checkBookUpdate(bookId, WeakProxyFactory.createWeakProxy(bookmarkListener));
                return null;
            }
        }).execute();
    }

    /**
     * Static like reportFlyleafSlide; records a menu exposure with the book id passed as a
     * parameter.
     */
    public static void reportFlyleafMenuExpose(String bookId) {
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("page_read_flyleaf_menu_expo")
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("book_id", bookId);
        TrackerManager.getInstance().track(event);
    }

    @Override
    public boolean shouldReportPause() {
        // A pause is reported only while a banner ad is showing; without a banner controller the
        // result is false.
        return adController != null && adController.isBannerShowing();
    }

    @Override
    public void onOrientationChanged() {
        // The decorator redraws its footer so the layout follows the new orientation.
        super.onOrientationChanged();
        if (sizeListener != null) {
            sizeListener.refreshFooter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 只在退出的时候调用
        if (uiCallback != null && uiCallback.getActivity().isFinishing()) {
            if (pageHintManager != null) {
                pageHintManager.onExit();
            }
        }
        if (adController != null) {
            adController.onPause();
        }
        if (sizeListener != null) {
            sizeListener.onPause();
        }
    }

    /**
     * Receives the result of the cloud update check started by checkBookUpdate.
     */
    private class BookmarkCheckListener implements BookmarkCloudManager.StatusCallback {

        @Override
        public void onStatus(String status) {
            // Only status "1" triggers a catalog reload, posted to the main handler because the
            // check was started on a worker thread. Any other status is ignored.
            if (TextUtils.equals(status, "1")) {
                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        requestCatalogList();
                    }
                });
            }
        }
    }

    /**
     * Set through setRefreshPending and consumed once by onPageDrawTypeChanged.
     */
    private AtomicBoolean refreshPending = new AtomicBoolean(false);

    private void handleFreeReadAct(MarkInfo markInfo) {
        // The chapter comes from the mark's index; needsPayment receives the lookup result
        // unchanged, which may be null.
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        // The delayed dialog is shown only for a free-read book on a chapter that needs payment;
        // every other page hides it, so it never stays up after the reader leaves such a chapter.
        if (mBookInfo.getFeatureInfo().isFreeReadActBook() && needsPayment(chapterInfo)) {
            if (freeReadActManager != null) {
                freeReadActManager.showDialogDelayed();
            }
        } else {
            if (freeReadActManager != null) {
                freeReadActManager.hideDialog();
            }
        }
    }

    /**
     * Full screen defaults to true when no settings manager or settings object exists.
     */
    private void applyPageSettings() {
        if (payPageHelper != null) {
            boolean isFullScreen = true;
            ReadSettingsPresenter manager = getSettingsManager();
            if (manager != null) {
                ReaderSettings settings = manager.getSettings();
                if (settings != null) {
                    isFullScreen = settings.isFullScreen();
                }
            }
            payPageHelper.showActivityPopup(isFullScreen);
        }
    }

    @Override
    protected void applyReadSettings(Intent data) {
        super.applyReadSettings(data);
        // Without result data or the more-settings parcel, only the base handling applies.
        if (data == null) {
            return;
        }
        MoreReadSettingData moreSetting = data.getParcelableExtra("more_setting_param");
        if (moreSetting == null) {
            return;
        }
        // Batch-buy state changes only when the result carries isAutoBuyChanged as true and the
        // pay info is a NovelPayInfo.
        if (data.getBooleanExtra("isAutoBuyChanged", false)) {
            PayInfo payInfo = mBookInfo.getPayInfo();
            if (payInfo instanceof NovelPayInfo) {
                ((NovelPayInfo) payInfo).setBatchBuy(!moreSetting.isVolumeKeyTurnEnabled());
            }
        }
    }

    private ReaderPayPagePresenter payPageHelper;

    @Subscribe
    public void onEventMainThread(BuyResultEvent event) {
        int resultType = event.getResultType();
        // Only result types 15 and 16 refresh the right-top area; every other result type is
        // ignored.
        if (resultType == 15 || resultType == 16) {
            if (rightTopPresenter != null) {
                rightTopPresenter.setBookInfo(mBookInfo);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshBookInfoEvent event) {
        if (mBookInfo != null) {
            // Reloads the stored book bean and copies its intro into the pay params and its read
            // feature option into the feature info.
            BookInfoBean infoBean = BookInfoProvider.getInstance().getBookInfoBean(mBookInfo.getSourceId(), mBookInfo.getBookId(), mBookInfo.getUserId());
            mBookInfo.setPayParams(infoBean.getBookIntro());
            mBookInfo.getFeatureInfo().setReadFeatureOpt(infoBean.getReadFeatureOpt());
        }
    }

    @Subscribe
    public void onEventMainThread(PaySuccessEvent event) {
        // Events for another book are ignored.
        if (mBookInfo == null || !TextUtils.equals(mBookInfo.getBookId(), event.bookId)) {
            return;
        }
        MarkInfo markInfo = getReader().getReadController().getChapterCache().getMarkInfo();
        // The current mark's chapter only gates the call; the handler receives the event's own
        // chapter id and auto-renew flag.
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        if (chapterInfo != null) {
            if (payController instanceof BaseReadPayHandler) {
                ((BaseReadPayHandler) payController).handlePayResult(event.autoRenew, event.chapterId);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(AutoPayStateRefreshEvent event) {
        if (mBookInfo == null || !TextUtils.equals(mBookInfo.getBookId(), event.bookId)) {
            return;
        }
        // 刷新连续购买状态
        if (payListener != null) {
            PayInfo payInfo = mBookInfo.getPayInfo();
            if (payInfo instanceof NovelPayInfo) {
                ((NovelPayInfo) payInfo).setBatchBuy(payListener.isManualBuy(mBookInfo.getBookId(), mBookInfo.getUserId()));
            }
        }
    }

    @Override
    public void initData() {
        // getAndRemove consumes the cached banner info, so it is applied once, before the base
        // initData runs.
        BookOperationInfo operationInfo = (BookOperationInfo) CacheHelper.getAndRemove("key_data_holder_reader_bottom_banner");
        if (operationInfo != null) {
            onOperationInfoLoaded(operationInfo, true);
        }
        super.initData();
    }

    @Override
    public void onOperationInfoLoaded(final BookOperationInfo operationInfo, final boolean visible) {
        if (operationInfo == null) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adController != null) {
                        adController.showBannerAd(null, visible);
                    }
                }
            });
            return;
        }
        ReadSettingsPresenter manager = getSettingsManager();
        if (manager != null) {
            ReaderSettings settings = manager.getSettings();
            // In non-full-screen mode the method returns before clearFirstOpenPending and before
            // any banner controller is created.
            if (settings != null && !settings.isFullScreen()) {
                return;
            }
        }
        clearFirstOpenPending();
        if (uiCallback == null || uiCallback.getRootView() == null) {
            return;
        }
        if (adController == null) {
            adController = new ReadBannerAdPresenter(uiCallback.getActivity(), uiCallback.getBannerAdContainer(), this);
        }
        // Active free-ad time suspends the banner at creation; onFreeAdExpired resumes it.
        if (freeAdPresenter != null && freeAdPresenter.hasFreeAdTime()) {
            adController.suspendBanner();
        }
        if (adController != null && mBookInfo != null) {
            adController.setBookInfo(mBookInfo);
        }
        // The null check runs again inside the runnable, because onDestroy may null adController
        // before the posted work runs.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adController != null) {
                    adController.showBannerAd(operationInfo, visible);
                }
            }
        });
    }

    @Override
    public void onPageTurnEnd() {
        // Posted to the UI thread and guarded inside the runnable for the same reason as in
        // onOperationInfoLoaded.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adController != null) {
                    adController.onBottomAdRequestFailed();
                }
            }
        });
    }

    @Override
    protected void onFreeAdExpired() {
        if (adController != null) {
            adController.resumeBanner();
        }
    }

    @Override
    protected void onFreeAdStarted() {
        if (adController != null) {
            adController.suspendBanner();
        }
    }

    @Override
    public void onChapterLoadEnd(MarkInfo markInfo, boolean isSuccess) {
        // Only failed loads of a known book are reported. An empty or null catalog uses error code
        // one with a message; a non-empty catalog uses error code two with an empty message.
        super.onChapterLoadEnd(markInfo, isSuccess);

        if (isSuccess || mBookInfo == null) {
            return;
        }

        List<CatalogInfo> catalogInfoList = mBookInfo.getCatalogInfoList();
        if (catalogInfoList == null || catalogInfoList.isEmpty()) {
            VirtualLoadErrorReporter.reportLoadError(VirtualLoadErrorReporter.errorCodeOne, "book catalog is empty", mBookInfo, getCurrentChapterId());
        } else {
            VirtualLoadErrorReporter.reportLoadError(VirtualLoadErrorReporter.errorCodeTwo, "", mBookInfo, getCurrentChapterId());
        }
    }

    @Override
    public void onTouchPosition(float tx, float ty) {
        super.onTouchPosition(tx, ty);

        if (mReader == null) {
            return;
        }

        // Touch-driven turning applies only in mark-info mode.
        if (!isMarkInfoSupported()) {
            return;
        }
        // The horizontal component must dominate. For example, tx 30 and ty -10 turns to the next
        // page, tx -30 and ty 5 turns back, and tx 5 with ty 20 turns nothing. The menu is hidden
        // in every case once this point is reached.
        if (Math.abs(tx) > Math.abs(ty)) {
            if (tx > 0) {
                mReader.turnNextPage();
            } else {
                mReader.turnPrevPage();
            }
        }

        if (uiCallback != null && uiCallback.isMenuShowing()) {
            // 滑动时关闭菜单
            uiCallback.hideSettings();
        }
    }

    @Override
    public void onBuyPageShown() {
        super.onBuyPageShown();

        // The flyleaf menu exposure is reported only in mark-info mode with a loaded book.
        if (isMarkInfoSupported() && mBookInfo != null) {
            reportFlyleafMenuExpose(mBookInfo.getBookId());
        }
    }

    @Override
    public void onBookRecordChanged() {
        super.onBookRecordChanged();

        // In mark-info mode a changed book record shows the title page again.
        if (isMarkInfoSupported() && titlePageExtension != null) {
            ExtensionListener listener = titlePageExtension.getListener();
            if (listener instanceof TitlePageExtension) {
                TitlePageExtension titlePageExt = (TitlePageExtension) listener;
                titlePageExt.onShowTitle();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent asks the title page extension to rebuild its content.
        if (titlePageExtension != null) {
            ExtensionListener listener = titlePageExtension.getListener();
            if (listener instanceof TitlePageExtension) {
                TitlePageExtension titlePageExt = (TitlePageExtension) listener;
                titlePageExt.updateTitlePage();
            }
        }
    }

    @Override
    protected void reportPageEnter() {
        // The base page-enter report is sent only when no virtual-bind report was made, a book is
        // loaded and mark-info mode is off.
        if (!virtualBindReported && mBookInfo != null) {
            if (!isMarkInfoSupported()) {
                super.reportPageEnter();
            }
        }
    }

    @Override
    public String getReadPosition() {
        // Returns an empty string without a reader, "flyleaf" in mark-info mode, and "reading"
        // otherwise.
        if (mReader == null) {
            return "";
        }
        if (isMarkInfoSupported()) {
            return "flyleaf";
        }
        return "reading";
    }

    @Override
    public void onChapterFailed(int chapterIndex) {
        super.onChapterFailed(chapterIndex);
    }

    @Override
    public void onMarkPrepared(MarkInfo markInfo) {
        super.onMarkPrepared(markInfo);
    }

    @Override
    public void onAdDataReady(AdInfoResult infoResult) {
        super.onAdDataReady(infoResult);
        // Successful ad data goes to the pay presenter; failed ad data goes to the auto-buy
        // presenter instead.
        if (payPresenter != null) {
            payPresenter.setDeliveryInfo(infoResult);
        }
    }

    @Override
    public void onAdDataError(AdInfoResult infoResult) {
        super.onAdDataError(infoResult);
        if (autoBuyPresenter != null) {
            autoBuyPresenter.setDeliveryInfo(infoResult);
        }
    }

    @Override
    public void onMarkRestored(MarkInfo markInfo) {
        super.onMarkRestored(markInfo);
        // A restored mark is forwarded to the pay presenter as a page switch.
        if (payPresenter != null) {
            payPresenter.onPageSwitched(markInfo);
        }
    }

    @Override
    public void onChapterPreload(int chapterIndex) {
        super.onChapterPreload(chapterIndex);
        // A preloaded chapter index is forwarded to the pay presenter as a chapter start.
        if (payPresenter != null) {
            payPresenter.onChapterStart(chapterIndex);
        }
    }

    /**
     * Created in initReader, so this returns null before the engine has been initialised.
     */
    public ReaderAdManager getReadAdFeedController() {
        return mReadAdFeedController;
    }
}
