/*
 * Shows the current user's book downloads in an expandable list with a pinned group header, one
 * group per book and one child per downloadable part, and lets the user open, start, pause or
 * delete them. Loading and bulk actions run as TaskManager chains: a UI step shows a loading view,
 * a worker step rebuilds bookList, and a final UI step refreshes the list. Progress callbacks from
 * the two download managers find the matching child in bookList, update it, and post an adapter
 * refresh to the main handler. Edit mode from the base activity drives selection, and onConfirmed
 * deletes the selected items and reloads everything.
 */
package com.norveza.download.batch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.bravadex.android.talent.Talent;
import com.bravadex.android.talent.permission.PermissionTalent;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.widget.PinnedHeaderExpandableListView;
import com.norveza.base.BaseOfflineManagerActivity;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.common.FeatureSwitches;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.file.DownloadManager2;
import com.norveza.download.file.DownloadStateListener;
import com.norveza.home.MainActivity;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.model.book.NetworkTypeUtils;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.BookOpener;
import com.norveza.y4.cache.CacheUtils;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.d.download.ReaderDownloadManager;
import com.norveza.y4.voice.VoiceFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements both download listener interfaces so that whole-book downloads (updateDownState) and
 * chapter-level downloads (onDownloadStateChanged) update the same list. HeaderUpdateListener lets
 * the list redraw its pinned header from the group currently at the top.
 */
public class BookDownloadManagerActivity
        extends BaseOfflineManagerActivity
        implements PinnedHeaderExpandableListView.HeaderUpdateListener,
        DownloadStateListener, com.norveza.y4.d.download.DownloadStateListener {

    /**
     * The log tag goes through CommonUtils.addSqPrefix, so the tag string that actually appears is
     * the prefixed form.
     */
    public static final String TAG = CommonUtils.addSqPrefix(
            "BookDownloadManagerActivity");

    private PinnedHeaderExpandableListView expandableListView;
    private BookDownGroupView groupHeaderView;
    private BookDownExpandableAdapter bookAdapter;
    private Button startStopAllButton;

    /**
     * Each query replaces this with a new synchronized list. The UI thread, the TaskManager worker
     * step and the async-handler callbacks all read it, so code should use whatever list the field
     * holds at that moment.
     */
    private List<AllBookDownloadInfo> bookList;
    /**
     * Set to the child whose status was last acted on by a tap that started or paused a download.
     */
    private AllBookDownloadInfo selectedInfo;

    /**
     * Replaced on every load, delete or bulk action; only the chain that was started last is
     * referenced here.
     */
    private TaskManager mTaskManager;
    /**
     * Computed on the worker thread by loadDownloadData and read on the UI thread by its last step
     * and by exitEditMode to decide whether the start/stop-all button is shown.
     */
    private boolean hasDownloads;

    @Override
    protected int getLayoutId() {
        return R.layout.act_allbook_download;
    }

    @Override
    protected int getTitleResId() {
        return R.string.main_menu_item_text_offline;
    }

    @Override
    protected void onEditMenuSelected() {
        enterEditMode();
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    /**
     * initView must run before loadDownloadData, because the final UI step of the load uses
     * startStopAllButton and expandableListView, which initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化View
        initView();
        // 加载下载书籍数据
        loadDownloadData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Registers with both managers after creation. The matching removals in onDestroy stop
        // callbacks from reaching a destroyed activity, whose callbacks would post refreshes to a
        // dead adapter.
        ReaderDownloadManager.getInstance().addListener(this);
        BookDownloadManager.getInstance().addDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is only created once data is non-empty, so it can still be null here when
        // the activity closes before that happens.
        if (bookAdapter != null) {
            bookAdapter.clear();
        }

        ReaderDownloadManager.getInstance().removeListener(this);
        BookDownloadManager.getInstance().removeDownloadListener(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 查找各个组建
        expandableListView = (PinnedHeaderExpandableListView) findViewById(
                R.id.all_book_download_list);

        // The header view is built in code rather than taken from the layout, because the list
        // asks for it through getHeaderView and rebinds it in updateHeader for whichever group is
        // pinned.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        groupHeaderView = new BookDownGroupView(this);
        groupHeaderView.setLayoutParams(params);

        startStopAllButton = (Button) findViewById(R.id.start_stop_all_button);

        startStopAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The uid is captured once so that the dialog callback and the worker step act on
                // the same account, even if the current user changes while the dialog is open.
                final String uid = AccountUtil.getCurrentUserId();
                // True when either the batch manager or DownloadManager2 reports work for this
                // user. The same flag is passed as deleteAll, so one click both decides the checks
                // below and chooses the mode of the update.
                boolean showAllDownloadTips = BatchDownloadManager.hasAnyTaskInState(uid) ||
                        DownloadManager2.getInstance().hasActiveDownloads(uid);

                // Network is required only when there is work to act on. With nothing active, the
                // update runs even while offline.
                if (showAllDownloadTips && !NetworkUtils.isNetworkConnected()) { 	// 检查网络连接
                    ToastHelper.showNetError();
                    return;
                }
                final boolean deleteAll = showAllDownloadTips;
                // When feature slot 1 is enabled, a confirmation dialog is shown first. Confirming
                // disables slot 1, so later clicks skip the dialog and go straight to
                // deleteDownloadData.
                if (showAllDownloadTips && FeatureSwitches.getInstance().isSlotEnabled(1)) {

                    // The dialog is posted to the main handler instead of being shown inline, then
                    // the click handler returns at once.
                    TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadDialogs.showNotWifiDialog(BookDownloadManagerActivity.this,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FeatureSwitches.getInstance().disableSlot(1);
                                            deleteDownloadData(uid, deleteAll);
                                        }
                                    });
                        }
                    });

                    return;
                }

                // Reached when there is no active work or slot 1 is off; in both cases no
                // confirmation is shown.
                deleteDownloadData(uid, deleteAll);
            }
        });
    }

    @Override
    protected void onEmptyButtonClicked() {
        MainActivity.startWithTab(this, "tag_bookstore");
        finish();
    }

    /**
     * A three-step chain: a transparent loading overlay on the UI thread, the state change and
     * requery on a worker thread, then a list refresh and overlay dismissal back on the UI thread.
     * The steps run in the order they are added with a().
     */
    private void deleteDownloadData(final String uid, final boolean deleteAll) {
        mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("delete_download_book_data"));
        mTaskManager.a(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                // 展示loading
                showTransparentLoadingView("");
                return tr;
            }
        }).a(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                // Both managers receive the same uid and flag. The requery that follows then picks
                // up whatever states they wrote, so it must stay after these two calls.
                BatchDownloadManager.updateDownloadState(uid, deleteAll);
                BookDownloadManager.getInstance().restoreDownloads(uid, deleteAll);

                queryDownloadInfos();
                return tr;
            }
        }).a(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                // refreshBookList also recomputes the start/stop-all label from the new child
                // statuses.
                refreshBookList();
                dismissLoadingView();
                return tr;
            }
        }).execute();
    }

    /**
     * Same chain shape as deleteDownloadData, but it uses the full loading view and also
     * recomputes hasDownloads. It is called on create and again after a confirmed delete.
     */
    private void loadDownloadData() {
        mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("load_download_book_data"));
        mTaskManager.a(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                // 展示loading
                showLoadingView();
                return tr;
            }
        }).a(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                queryDownloadInfos();

                String uid = AccountUtil.getCurrentUserId();
                // hasDownloads is true when the batch manager reports some task not yet satisfied,
                // or DownloadManager2 reports a download not completed. It is false only when both
                // report that everything is finished.
                hasDownloads = !BatchDownloadManager.allTasksSatisfied(uid) ||
                        !DownloadManager2.getInstance().allDownloadsCompleted(uid);

                return tr;
            }
        }).a(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                dismissLoadingView();
                // The button's visibility is set before refreshBookList, which may still hide it
                // if the list turns out empty.
                if (hasDownloads) {
                    startStopAllButton.setVisibility(View.VISIBLE);
                } else {
                    startStopAllButton.setVisibility(View.GONE);
                }
                refreshBookList();
                return tr;
            }
        }).execute();
    }

    /**
     * 查询所有的下载记录并且归类
     */
    private void queryDownloadInfos() {
        // Runs on a worker thread. Timing starts here so that the debug log covers collecting,
        // merging and sorting.
        long start = System.currentTimeMillis();

        // The field is pointed at the new, still-empty list before it is filled; holding its lock
        // for the whole fill blocks other code that synchronizes on the same list.
        bookList = Collections.synchronizedList(new ArrayList<AllBookDownloadInfo>());
        synchronized (bookList) {
            final List<String> types = new ArrayList<String>();
            // These three type strings are handed to the batch manager to choose which records are
            // collected; they are passed through unchanged.
            types.add("1001");
            types.add("1002");
            types.add("1003");

            // Collection fills bookList in place for the current user. mergeDownloadInfos then
            // folds in the entries from getAllBookDownloadInfos, so the order of these two calls
            // matters.
            BatchDownloadManager.collectDownloadInfos(AccountUtil.getCurrentUserId(), bookList, types);

            // Sorting comes last, so that merged entries are ordered together with the collected
            // ones.
            BatchDownloadManager.mergeDownloadInfos(bookList, BatchDownloadManager.getAllBookDownloadInfos());

            // 排序
            sortBooksAndChildren(bookList);

            AppLog.d(TAG, "耗时:" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Groups are ordered by the comparator that a fresh AllBookDownloadInfo instance provides.
     * Children of audio, comics and online-voice books keep their collected order; every other
     * book's children are sorted by id, largest first.
     */
    private void sortBooksAndChildren(List<AllBookDownloadInfo> bookList) {
        // 先排序一级目录
        Collections.sort(bookList, new AllBookDownloadInfo());
        // 再排序二级目录，音频、漫画除外
        for (AllBookDownloadInfo bookInfo : bookList) {
            // These three kinds of book are left unsorted here.
            if (bookInfo.isAudioBook() || bookInfo.isComicsBook()
                    || bookInfo.isOnlineVoiceBook()) {
                // 音频、漫画不需要排序
                continue;
            }

            List<AllBookDownloadInfo> childList = bookInfo.getChildBookDownloadInfoList();
            // Raw Comparator with casts, so each child in the list is treated as an
            // AllBookDownloadInfo.
            Collections.sort(childList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareInfos((AllBookDownloadInfo) o1, (AllBookDownloadInfo) o2);
                }

                public int compareInfos(AllBookDownloadInfo a, AllBookDownloadInfo b) {
                    if (!(a instanceof AllBookDownloadInfo)
                            || !(b instanceof AllBookDownloadInfo))
                        return 0;

                    // Only the sign of the id difference is used. For example, a.id 10 and b.id 7
                    // give 3, which returns -1, so id 10 comes before id 7. Equal ids return 0 and
                    // keep their relative order, because Collections.sort is stable.
                    long value = a.getId() - b.getId();
                    if (value < 0) {
                        return 1;
                    } else if (value == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    /**
     * 更新开始、暂停按钮的状态
     */
    private void updateStartStopButton() {
        // 默认全部下载完成
        boolean allDownloadCompleted = true;
        // 是否存在暂停的下载
        boolean hasPausedDownload = false;

        // Walks every child of every group. allDownloadCompleted starts true and stays true only
        // while each child seen has status 5. Any status in the paused set stops both loops and
        // forces completed to false.
        for (AllBookDownloadInfo bookInfo : bookList) {
            List<AllBookDownloadInfo> tmpList = bookInfo.getChildBookDownloadInfoList();

            boolean isPause;
            for (AllBookDownloadInfo childInfo : tmpList) {
                int status = childInfo.getDownloadStatus();

                // A child with any of these five statuses makes the button offer start-all.
                isPause = status == -1 ||
                        status == -2 ||
                        status == 6 ||
                        status == 2 ||
                        status == 4;
                if (isPause) {
                    hasPausedDownload = true;
                    break;
                }

                // Once one non-5 child has been seen, the flag stays false. For example, statuses
                // 5, 1 give completed false and paused false, which selects stop-all. Statuses 5,
                // 2 hit the paused set and select start-all. Groups with empty child lists add
                // nothing, so when every list is empty the label shows all-finished.
                if (allDownloadCompleted && status == 5) {
                    allDownloadCompleted = true;
                } else {
                    allDownloadCompleted = false;
                }
            }

            if (hasPausedDownload) {
                allDownloadCompleted = false;
                break;
            }
        }

        // The label is chosen in priority order: all finished, then start all (when something is
        // paused), otherwise stop all.
        startStopAllButton.setText(getString(allDownloadCompleted ?
                R.string.book_download_manager_all_finish : (hasPausedDownload ?
                R.string.book_download_manager_start_all :
                R.string.book_download_manager_stop_all)));
        // When everything is finished the button stays visible but cannot be clicked.
        startStopAllButton.setEnabled(!allDownloadCompleted);
    }

    /**
     * Called on the UI thread after every reload. An empty or null list switches the screen to its
     * empty state. Otherwise the adapter and listeners are created on the first call, and later
     * calls only swap the data. The edit menu is then updated from the same list.
     */
    private void refreshBookList() {
        // exitEditMode runs first because the superclass exit may rely on the list's current
        // state. The button is hidden after it, overriding the visibility exitEditMode just set
        // from hasDownloads.
        if ((bookList == null || bookList.isEmpty())) {
            exitEditMode();
            expandableListView.setVisibility(View.GONE);
            startStopAllButton.setVisibility(View.GONE);
            setEmptyViewShown(true);
        } else {
            setEmptyViewShown(false);
            expandableListView.setVisibility(View.VISIBLE);
            updateStartStopButton();

            // The listeners and the initial expansion are set only once, so later refreshes keep
            // whatever groups the user expanded or collapsed.
            if (bookAdapter == null) {
                bookAdapter = new BookDownExpandableAdapter(this);
                bookAdapter.setData(bookList);
                // The delete count is recomputed from the adapter's selection, so a refresh keeps
                // the edit title in step with the selection.
                updateDeleteCount(bookAdapter.getSelectedBooks().size());
                bookAdapter.setGroupListener(new BookDownGroupView.GroupActionListener() {

                    @Override
                    public void onGroupOpen(AllBookDownloadInfo data) {
                        // The group's open action is ignored once bookList is empty, for example
                        // after a reload emptied it.
                        if (!bookList.isEmpty()) {
                            openDownloadedBook(data);
                        }
                    }
                });
                expandableListView.setAdapter(bookAdapter);
                expandableListView.setOnChildClickListener(
                        new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view,
                                                int groupPos, int childPos, long id) {
                        if (bookAdapter == null) {
                            return true;
                        }

                        AllBookDownloadInfo book = (AllBookDownloadInfo) bookAdapter.getGroup(
                                groupPos);
                        if (book == null) {
                            return true;
                        }

                        boolean canEdit = book.isChildEditable();

                        List<AllBookDownloadInfo> childDatas = book.getChildBookDownloadInfoList();
                        // childPos is bounds-checked against the group's current child list,
                        // because the data may have been replaced since the view was drawn.
                        AllBookDownloadInfo child = (childDatas != null && childPos >= 0 &&
                                childPos < childDatas.size()) ? childDatas.get(childPos) : null;
                        if (child == null) {
                            return true;
                        }

                        onChildItemClick(child, canEdit);
                        // Every path returns true, so the list never runs its own child-click
                        // handling.
                        return true;
                    }
                });
                // Group taps go through toggleGroupExpansion, which consumes the event, so
                // expansion is handled entirely here.
                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                                int groupPosition, long id) {
                        return toggleGroupExpansion(groupPosition);
                    }
                });
                // Taps on the pinned header use the same toggle as taps on a real group row.
                expandableListView.setHeaderViewOnClickListener(
                        new PinnedHeaderExpandableListView.HeaderClickListener() {

                    @Override
                    public void onHeaderClick(int groupPosition) {
                        toggleGroupExpansion(groupPosition);
                    }
                });
                // The activity supplies and rebinds the pinned header through getHeaderView and
                // updateHeader.
                expandableListView.setOnHeaderUpdateListener(this);

                // 把正在下载书籍分组展开，其余都默认折叠
                expandDownloadingGroups();
            } else {
                // The adapter is reused; only its data changes. Expansion is not recomputed on
                // this path.
                bookAdapter.setData(bookList);
                updateDeleteCount(bookAdapter.getSelectedBooks().size());
            }
        }

        updateEditMenuVisibility(bookList);
    }

    /**
     * The edit title embeds the count through a format string. The select-all control is shown
     * only when count is non-zero; a count of 0 hides it.
     */
    private void updateDeleteCount(int count) {
        setEditTitle(getString(R.string.book_download_manager_delete, count));
        setSelectAllVisible(count != 0);
    }

    /**
     * In select mode, a group whose children are not editable is selected as a whole. Any other
     * group expands or collapses. Every path returns true, so the list's default expand behaviour
     * never runs.
     */
    private boolean toggleGroupExpansion(int groupPosition) {
        AllBookDownloadInfo book = (AllBookDownloadInfo) bookAdapter.getGroup(
                groupPosition);
        if (book == null) {
            return true;
        }

        boolean canEdit = book.isChildEditable();
        // Toggling a whole-group selection refreshes the count, the select-all control and the
        // editable flag, then redraws both the rows and the pinned header so they agree.
        if (bookAdapter.isSelectMode() && !canEdit) {
            book.setSelected(!book.isSelected());
            setSelectAllVisible(bookAdapter.hasSelection());
            updateDeleteCount(bookAdapter.getSelectedBooks().size());
            setEditable(!bookAdapter.isAllSelected());
            bookAdapter.notifyDataSetChanged();
            expandableListView.refreshHeader();
        } else {
            // A negative position is ignored and still returns true.
            if (groupPosition < 0) {
                return true;
            }

            // When the group being collapsed has its header row at or above the first visible row,
            // the list first scrolls that row to the top. This keeps the user near the collapsed
            // group instead of leaving the view inside space that disappears.
            if (expandableListView.isGroupExpanded(groupPosition)) {
                int pos = expandableListView.getFlatListPosition(
                        ExpandableListView.getPackedPositionForGroup(
                                groupPosition));
                if (pos <= expandableListView.getFirstVisiblePosition()) {
                    expandableListView.smoothScrollToPositionFromTop(pos, 0, 0);
                }
                expandableListView.collapseGroup(groupPosition);
            } else {
                expandableListView.expandGroup(groupPosition);
            }
        }
        return true;
    }

    /**
     * 把正在下载书籍分组展开，其余都默认折叠
     */
    private void expandDownloadingGroups() {
        // Runs once when the adapter is first attached. A group is expanded if any of its children
        // has status 0, 1 or 3; all other groups stay collapsed.
        int groupCount = bookList.size();

        for (int i = 0; i < groupCount; i++) {
            AllBookDownloadInfo group = bookList.get(i);
            if (group == null) {
                continue;
            }

            List<AllBookDownloadInfo> childArray = group.getChildBookDownloadInfoList();
            if (childArray == null || childArray.isEmpty()) {
                continue;
            }

            for (AllBookDownloadInfo child : childArray) {
                // The first matching child is enough; the break skips the rest of that group's
                // children.
                if (child.getDownloadStatus() == 0 ||
                        child.getDownloadStatus() == 1 ||
                        child.getDownloadStatus() == 3) {
                    expandableListView.expandGroup(i);
                    break;
                }
            }
        }
    }

    /**
     * 子项点击响应
     */
    private void onChildItemClick(AllBookDownloadInfo info, boolean canEdit) {
        // The handler continues only when ClickUtils.isFastClick returns true; any other result
        // ignores the tap.
        if (!ClickUtils.isFastClick()) {
            return;
        }
        if (info == null) {
            return;
        }

        // In select mode an editable child toggles its own selection, and the count, select-all
        // control, editable flag and header are refreshed the same way as in toggleGroupExpansion.
        if (bookAdapter.isSelectMode() && canEdit) {
            info.setSelected(!info.isSelected());
            setSelectAllVisible(bookAdapter.hasSelection());
            updateDeleteCount(bookAdapter.getSelectedBooks().size());
            setEditable(!bookAdapter.isAllSelected());
            bookAdapter.notifyDataSetChanged();
            expandableListView.refreshHeader();

        } else {
            // Children with status 5, 3 or 0 do nothing when tapped outside select mode. Status 1
            // goes to resumeDownload. Any other status goes through the network, storage and
            // slot-1 checks before a download is started.
            if (5 != info.getDownloadStatus() &&
                    3 != info.getDownloadStatus() &&
                    info.getDownloadStatus() != 0) {

                selectedInfo = info;
                // Status 1 needs no network check; only the start path checks connectivity and
                // storage.
                if (info.getDownloadStatus() == 1) {
                    resumeDownload(info);
                } else {
                    if (isNetworkAvailable()) {
                        if (!FileUtils2.isExternalStorageMounted()) {
                            showMsg("SD卡不可用,请检查...");
                            return;
                        }

                        // When slot 1 is off, the download starts at once. When it is on,
                        // confirmAndStartDownload shows a dialog first.
                        if (!isDownloadAllowed()) {
                            // 直接下载
                            startBookDownload(info);
                        } else {
                            // 弹窗
                            confirmAndStartDownload(info);
                        }
                    } else {
                        showMsg(getString(R.string.net_error_text));
                    }
                }
                // Runs right after the action is requested, using statuses that may already have
                // been set to 6 or 0. The runOnUiThread updates in resumeDownload and
                // startBookDownload run inline here, because this method is itself on the UI
                // thread.
                updateStartStopButton();
            }
        }
    }

    /**
     * 恢复下载
     */
    private void resumeDownload(final AllBookDownloadInfo info) {
        // Audio, comics and online-voice children go through ReaderDownloadManager with the resume
        // flag set. Other books call BookDownloadManager.pauseDownload with the parsed book type.
        if (info.isComicsBook() || info.isAudioBook() || info.isOnlineVoiceBook()) {
            startChapterDownload(info.getUserId(), info.getBookId(), info.getCid(),
                    info.getDownloadType(), true, info.getSpeaker());
        } else {
            try {
                // getDownloadBookType is parsed to an int; a null or non-numeric value throws.
                BookDownloadManager.getInstance().pauseDownload(info.getUserId(),
                        info.getBookId(), Integer.parseInt(info.getDownloadBookType()),
                        info.getGetBookDownloadKey(), info.isShowToast());
            } catch (Exception e) {
                // The fallback repeats the call with type 0, so a bad type string still reaches
                // the manager.
                BookDownloadManager.getInstance().pauseDownload(info.getUserId(),
                        info.getBookId(), 0,
                        info.getGetBookDownloadKey(), info.isShowToast());
            }
        }
        // The child is marked status 6 locally straight away, without waiting for a callback, so
        // the row and button change immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                info.setDownloadStatus(6);
                bookAdapter.refreshChild(info);
            }
        });
    }

    /**
     * Wraps a single chapter id in a list and hands it to ReaderDownloadManager on that manager's
     * own executor, so the call does not block the caller's thread.
     */
    private void startChapterDownload(final String uid, final String bid, final String cid,
                                      final String downloadType, final boolean isResume,
                                      final String speaker) {
        ReaderDownloadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> downCidList = new ArrayList<String>();
                downCidList.add(cid);
                ReaderDownloadManager.getInstance().downloadBooks(uid, bid,
                        downloadType, downCidList, isResume, speaker);
            }
        });
    }

    /**
     * 单本下载
     */
    private void startBookDownload(final AllBookDownloadInfo info) {
        // The row is set to status 0 before the download request is made.
        runOnUiThread(new Runnable() {
            public void run() {
                info.setDownloadStatus(0);
                bookAdapter.refreshChild(info);
            }
        });

        // Chapter-based kinds go through startChapterDownload without the resume flag. Everything
        // else is described by a GeneralDownloadObject and sent to
        // BookDownloadManager.prepareDownload.
        if (info.isComicsBook() || info.isAudioBook() || info.isOnlineVoiceBook()) {
            startChapterDownload(info.getUserId(), info.getBookId(), info.getCid(),
                    info.getDownloadType(), false, info.getSpeaker());
        } else {
            // Copies every field the manager needs from the list item; the book status comes from
            // getExtra.
            final GeneralDownloadObject downloadObject = new GeneralDownloadObject();
            downloadObject.setBookId(info.getBookId());
            downloadObject.setUserId(info.getUserId());
            downloadObject.setDownloadKey(info.getGetBookDownloadKey());
            downloadObject.setBookStatus(info.getExtra());
            downloadObject.setBookName(info.getBookName());
            downloadObject.setDownloadUrl(info.getDownloadUrl());
            downloadObject.setBookDetails(info.getBookDownloadDetail());
            downloadObject.setFormat(info.getFormat());

            // A missing or non-numeric book type becomes type 0.
            try {
                downloadObject.setDownLoadType(Integer.parseInt(info.getDownloadBookType()));
            } catch (Exception e) {
                downloadObject.setDownLoadType(0);
            }

            // Maps the book type string to the type code that prepareDownload receives: "0" to
            // "2", "1" to "1", "2" to "4", "3" to "3". An empty type gives "", and any other
            // non-empty value leaves downType null.
            String downType = null;
            if (!TextUtils.isEmpty(info.getDownloadBookType())) {
                if ("0".equals(info.getDownloadBookType())) {
                    downType = "2";
                } else if ("1".equals(info.getDownloadBookType())) {
                    downType = "1";
                } else if ("2".equals(info.getDownloadBookType())) {
                    String downloadKey = info.getGetBookDownloadKey();
                    if (!TextUtils.isEmpty(downloadKey)) {
                        // For type "2", the download key is split at its first underscore into
                        // start and end chapter ids. For example, "12_40" gives start "12" and end
                        // "40", and "a_b_c" gives "a" and "b_c". A key with no underscore sets
                        // neither id.
                        int underline = downloadKey.indexOf("_");
                        if (underline != -1) {
                            String start = downloadKey.substring(0, underline);
                            String end = downloadKey.substring(underline + 1, downloadKey.length());

                            downloadObject.setStartCid(start);
                            downloadObject.setEndCid(end);
                        }
                    }
                    downType = "4";
                } else if ("3".equals(info.getDownloadBookType())) {
                    downType = "3";
                }
            } else {
                // Only a null or empty type reaches this branch.
                downType = "";
            }

            // The callback shows a toast only when it reports failure and the message is
            // non-empty.
            BookDownloadManager.getInstance().prepareDownload(downType, downloadObject,
                    new BookDownloadManager.DownloadCallback() {
                        @Override
                        public void onDownloadResult(boolean success, String message) {
                            if (!success && !TextUtils.isEmpty(message)) {
                                ToastHelper.showShortToast(message);
                            }
                        }
                    });
        }
    }

    /**
     * 打开下载完成的书籍
     */
    private void openDownloadedBook(AllBookDownloadInfo bookInfo) {
        // Only types "0" and "-1" open anything; other types return without feedback.
        if (bookInfo == null) {
            return;
        }

        String bookType = bookInfo.getDownloadBookType();
        // 网络小说
        if ("0".equals(bookType)) {
            openBookWithBookmark(bookInfo);
        }

        // 本地小说
        if ("-1".equals(bookType)) {
            // A local book needs a base file path; without one nothing opens.
            if (TextUtils.isEmpty(bookInfo.getFilePath())) {
                return;
            }

            // Two locations are tried in order: the file inside a folder named after the book id,
            // then the file directly under the base path. "书籍已删除" is shown only when neither
            // exists.
            String bookPath = bookInfo.getFilePath() + "/" + bookInfo.getBookId() +
                    "/" + bookInfo.getFileName();

            String zipPath = bookInfo.getFilePath() + "/" + bookInfo.getFileName();
            if (isFileExist(bookPath)) {
                BookOpener.enterBookByPath(this, bookPath, -1);
            } else if (isFileExist(zipPath)) {
                BookOpener.enterBookByPath(this, zipPath, -1);
            } else {
                showMsg("书籍已删除");
            }
        }
    }

    /**
     * 打开网络书籍
     */
    private void openBookWithBookmark(AllBookDownloadInfo bookInfo) {
        // A book with no bookmark record does not open at all.
        BookMarkInfo bookMarkInfo = BookMarkSyncManager.findBookMark(bookInfo.getBookId());
        if (bookMarkInfo != null) {
            // A percent of zero or below is replaced with -1 before the book is opened.
            if (bookMarkInfo.getPercent() <= 0) {
                bookMarkInfo.setPercent(-1);
            }

            PrivilegeInfo privilegeInfo = PrivilegeInfo.getPrivilegeInfo(
                    bookInfo.getBookId());

            // When privilege info exists for the book, the overload that takes it is used.
            if (privilegeInfo != null) {
                // 根据特权来设置
                BookOpener.openBook(this, bookMarkInfo, -1,
                        privilegeInfo);
            } else {
                BookOpener.openBook(this, bookMarkInfo, -1);
            }
        }
    }

    /**
     * A network type of -1 from NetworkTypeUtils counts as no network.
     */
    private boolean isNetworkAvailable() {
        return NetworkTypeUtils.getNetworkType(this) != -1;
    }

    /**
     * True while feature slot 1 is enabled. Callers use it to decide whether a confirmation dialog
     * is needed.
     */
    private boolean isDownloadAllowed() {
        return FeatureSwitches.getInstance().isSlotEnabled(1);
    }

    /**
     * The network is checked again inside the dialog callback, because connectivity may change
     * while the dialog is open. Slot 1 is disabled only when the download actually starts, so a
     * failed attempt still shows the dialog next time.
     */
    private void confirmAndStartDownload(final AllBookDownloadInfo info) {
        DownloadDialogs.showNotWifiDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isNetworkAvailable()) {
                    FeatureSwitches.getInstance().disableSlot(1);
                    startBookDownload(info);
                } else {
                    showMsg(getString(R.string.net_error_text));
                }
            }
        });
    }

    /**
     * 查看某个路径是否存在
     */
    private boolean isFileExist(String path) {
        // Any exception from File creation or exists() is printed and treated as not existing.
        boolean isExist = false;
        try {
            File file = new File(path);
            isExist = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * 更新下载状态
     */
    @Override
    public void updateDownState(String uid, String bid, int downLoadType, String downLoadKey,
                                int state, float percent, boolean showToast) {
        // Whole-book progress from BookDownloadManager arrives here and is forwarded with its own
        // type, key and percent. The matched child returned by updateDownloadState is not needed
        // on this path.
        updateDownloadState(uid, bid, downLoadType, downLoadKey, state, percent,
                showToast);
    }

    /**
     * Finds the first child that matches the event, writes the new state and percent onto it, and
     * posts a row refresh to the main handler. It returns that child, or null if the event was
     * dropped or nothing matched. It runs on whichever thread delivered the callback.
     */
    private AllBookDownloadInfo updateDownloadState(String uid, String bid, int downLoadType,
                                                    String downLoadKey, int state, float percent, boolean showToast) {
        AppLog.d(TAG, "监听下载回调状态：uid=" + uid + ";bid=" + bid + ";downLoadType="
                + downLoadType + ";downLoadKey=" + downLoadKey + ";state=" + state
                + ";percent=" + percent);

        // Negative percents are dropped unless state is 2, so state-2 events always get through
        // while other events need a percent of 0 or more.
        if (state != 2
                && percent < 0) {
            return null;
        }

        boolean isBreak = false;
        AllBookDownloadInfo result = null;
        if (bookList != null && !bookList.isEmpty()) {
            for (AllBookDownloadInfo book : bookList) {
                if (book == null) {
                    continue;
                }

                List<AllBookDownloadInfo> childList = book.getChildBookDownloadInfoList();
                if (childList == null || childList.isEmpty()) {
                    continue;
                }
                for (final AllBookDownloadInfo child : childList) {
                    // A child matches when its download key equals downLoadKey. Alternatively,
                    // when downLoadType is 2, it matches on both the user id and the book id.
                    // Empty keys and ids never match.
                    if ((!TextUtils.isEmpty(downLoadKey)
                            && downLoadKey.equals(child.getGetBookDownloadKey()))
                            || (2 == downLoadType
                            && (!TextUtils.isEmpty(uid) && uid.equals(child.getUserId()))
                            && (!TextUtils.isEmpty(bid)
                            && bid.equals(child.getBookId())))) {

                        // Status and percent are changed on the callback thread; only the adapter
                        // refresh is moved to the main thread.
                        child.setDownloadStatus(state);
                        child.setDownloadPercent(percent);

                        AppLog.d(TAG, child.toString());

                        if (bookAdapter != null) {
                            // When no adapter exists yet, the child is still updated, and the next
                            // refreshBookList shows the new values.
                            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                public void run() {
                                    bookAdapter.refreshChild(child);

                                    // 非进度下载的状态同步需要重新设置按钮的显示
                                    if (state != 1) {
                                        updateStartStopButton();
                                    }
                                }
                            });
                        }

                        // At most one child is updated per event; the flag stops the outer loop
                        // after the inner loop breaks.
                        isBreak = true;
                        result = child;
                        break;
                    }
                }
                if (isBreak) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 下载状态更新
     */
    @Override
    public void onDownloadStateChanged(final ChapterDownloadInfo downloadInfo) {
        // Posted to the async handler, so key building and the list walk run off the caller's
        // thread.
        TaskScheduler.getInstance().getAsyncHandler().post(new Runnable() {
            @Override
            public void run() {
                // Download type "2" maps to 0 and anything else to 1. Because this is never 2,
                // chapter events match a child only through the download key, never through the
                // user and book ids.
                int downloadType = !TextUtils.equals(downloadInfo.getDownloadType(),
                        "2") ? 1 : 0;

                String uid = downloadInfo.getUserId();
                String bid = downloadInfo.getBookId();
                String cid = downloadInfo.getChapterId();
                String speaker = downloadInfo.getSpeaker();

                String downLoadKey;
                // Children with a speaker use a voice key that includes it; others use the cache
                // key. The key must be built the same way as the one stored on the child, or no
                // row will match.
                if (TextUtils.isEmpty(speaker)) {
                    downLoadKey = CacheUtils.buildCacheKey(downloadInfo.getDownloadType(),
                            uid, bid, cid);
                } else {
                    downLoadKey = VoiceFileUtil.buildVoiceKey(downloadInfo.getDownloadType(),
                            uid, bid, cid, speaker);
                }

                if (AppConfig.DEBUG) {
                    AppLog.d(TAG, "key = " + downLoadKey + ", detailStatus = "
                            + downloadInfo.getStatus() + ", downloadId = "
                            + downloadInfo.getDownloadId() + ", percent = "
                            + downloadInfo.getPercent() + ", totalSize = "
                            + downloadInfo.getTotalSize() + ", filePath = "
                            + downloadInfo.getFilePath());
                }

                // The reader reports percent as a fraction, so it is multiplied by 100; for
                // example 0.35 becomes 35.
                AllBookDownloadInfo result = updateDownloadState(uid, bid, downloadType,
                        downLoadKey, downloadInfo.getStatus(), 100 * downloadInfo.getPercent(),
                        false);

                // For audio and online-voice children, the stored id is replaced with the reader's
                // download id when they differ. This matters for later ordering, because children
                // are sorted by id, although those two kinds are not sorted.
                if (result != null && (result.isAudioBook() || result.isOnlineVoiceBook())
                        && result.getId() != downloadInfo.getDownloadId()) {
                    long oldId = result.getId();
                    long newId = downloadInfo.getDownloadId();
                    result.setId(newId);

                    if (AppConfig.DEBUG) {
                        AppLog.e(TAG, "audio chapter ID updated: downloadKey:" +
                                downLoadKey + ", old ID: " + oldId + ", new ID: " + newId);
                    }
                }
            }
        });
    }

    @Override
    public View getHeaderView() {
        return groupHeaderView;
    }

    @Override
    public void updateHeader(View headerView, int groupPosition) {
        // Rebinds the single pinned header view with the group now at the top, passing its
        // expanded state and the adapter's edit mode and listener.
        boolean isExpand = expandableListView.isGroupExpanded(groupPosition);
        // Only the first group omits the bottom line.
        boolean showBottomLine = (groupPosition != 0);
        boolean isEdit = bookAdapter.isSelectMode();
        BookDownGroupView.GroupActionListener listener = bookAdapter.getGroupListener();

        AllBookDownloadInfo group = (AllBookDownloadInfo) bookAdapter.getGroup(groupPosition);
        groupHeaderView.bind(group, listener, isExpand, showBottomLine, isEdit);
    }

    @Override
    public void onEditCancel() {
        super.onEditCancel();

        exitEditMode();
    }

    @Override
    public void enterEditMode() {
        // Edit mode is refused when the list is empty.
        if (bookList.isEmpty()) {
            return;
        }

        // Every expanded group is collapsed and the start/stop-all button is hidden while
        // selecting.
        openContextActionBar(false);
        for (int i = 0; i < expandableListView.getCount(); i++) {
            if (expandableListView.isGroupExpanded(i)) {
                expandableListView.collapseGroup(i);
            }
        }

        startStopAllButton.setVisibility(View.GONE);

        // The delete count and select-all control are rebuilt from the current adapter selection.
        updateDeleteCount(bookAdapter.getSelectedBooks().size());
        setSelectAllVisible(!bookAdapter.getSelectedBooks().isEmpty());
    }

    @Override
    public void exitEditMode() {
        // The button's visibility comes back from hasDownloads, which may be stale until the next
        // loadDownloadData.
        super.exitEditMode();

        groupHeaderView.setVisibility(View.VISIBLE);

        // The pinned header is shown again before the button's visibility is restored.
        int visibility = hasDownloads ? View.VISIBLE : View.GONE;
        startStopAllButton.setVisibility(visibility);
    }

    @Override
    protected void onConfirmed() {
        // Same three-step chain as the other bulk actions. The worker step deletes the adapter's
        // selected items; the final step leaves edit mode and calls loadDownloadData, which
        // rebuilds bookList and recomputes hasDownloads.
        mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("delete_download_book_data"));
        mTaskManager.a(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                // 展示loading
                showTransparentLoadingView("");
                return tr;
            }
        }).a(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                // Runs on the worker thread and reads the selection from the adapter at that
                // moment.
                BatchDownloadManager.deleteDownloadTasks(bookAdapter.getSelectedBooks());
                return tr;
            }
        }).a(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult tr) {
                dismissLoadingView();

                // The reload starts a new chain and replaces mTaskManager while this chain is
                // finishing its last step.
                exitEditMode();
                // 删除完成重新查找数据
                loadDownloadData();
                return tr;
            }
        }).execute();
    }

    /**
     * Selects or clears every item in the adapter, then refreshes the count and the pinned header.
     * The later setSelectAllVisible call is the one that takes effect.
     */
    @Override
    public void onSelectAllChanged(boolean checkAll) {
        bookAdapter.selectAll(checkAll);
        updateDeleteCount(bookAdapter.getSelectedBooks().size());
        setSelectAllVisible(!bookAdapter.getSelectedBooks().isEmpty());
        setSelectAllVisible(bookAdapter.hasSelection());
        expandableListView.refreshHeader();
    }

    @Override
    protected void onFullScreenChanged(boolean isFull) {
        // Entering or leaving full-screen edit switches the adapter's select mode and clears any
        // selection, so a new edit session starts with nothing selected.
        bookAdapter.setSelectMode(isFull);
        bookAdapter.selectAll(false);
        expandableListView.refreshHeader();
    }

    /**
     * Returns the live list, so the base class sees whatever the last query produced.
     */
    @Override
    protected List<?> getEditableItems() {
        return bookList;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.book_download_manager_delete_title);
    }

    @Override
    protected String getDialogMessage() {
        return getString(R.string.book_download_manager_delete_massage);
    }

    @Override
    protected String getPositiveText() {
        return getString(R.string.confirm);
    }

    @Override
    protected String getNegativeText() {
        return getString(R.string.cancel);
    }

    /**
     * Adds the permission talent to the base activity's talent list.
     */
    @Override
    protected void appendCustomTalent(List<Class<? extends Talent>> talentList) {
        talentList.add(PermissionTalent.class);
    }
}
