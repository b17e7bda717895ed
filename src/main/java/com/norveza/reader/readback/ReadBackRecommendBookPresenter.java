/*
 * Collects facts about a reading session and, when the reader is left, caches them so a
 * recommendation popup can be requested and shown later; it also holds the popup's display checks
 * and analytics. The instance side records a start time at construction, gathers the distinct
 * chapter ids passed to onChapterChanged, and in onExit stores a ReadBackRecommendBookInfo through
 * CacheHelper. Both recording and caching run only when the activity found beneath the reader
 * passes isExemptPage. The static side forwards a request to ReaderOperationPresenter in
 * requestData, checks and builds ReadBackRecommendDialog in showDialog, and sends tracker events
 * plus book source records in reportExpose and reportClick. setBookInfo must come before onExit,
 * because without book info onExit caches nothing.
 */
package com.norveza.reader.readback;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.TimeUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.cache.CacheHelper;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.home.MainActivity;
import com.norveza.operation.beans.ReadBackRecommendBookData;
import com.norveza.operation.beans.ReadBackRecommendBookInfo;
import com.norveza.operation.core.OnResultListener;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.metrics.wordcount.ReadWordCountUploader;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 退出阅读弹窗的管理器
 */
public class ReadBackRecommendBookPresenter {
    /**
     * Gates debug logging on the app-wide debug flag.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    private final Activity mActivity;
    private NorvezaReaderPresenter mReaderPresenter;

    private String mTopClass;
    /**
     * Seconds since the epoch, set once in the constructor and not reset by setBookInfo, so the
     * reading length covers the whole life of this presenter.
     */
    private long startTime;
    private ReadBookInfo mReadBookInfo;
    //已读章节
    private final Set<Integer> readChapters = new HashSet<>();

    //仅以下界面会弹出
    private static final List<Class<? extends Activity>> exemptActivities = new ArrayList<>();

    public ReadBackRecommendBookPresenter(Activity context, NorvezaReaderPresenter readerPresenter) {
        mActivity = context;
        mReaderPresenter = readerPresenter;
        // Dividing by 1000 keeps seconds; constructed at 1000 s and exited at 1300 s gives a
        // reading length of 300.
        startTime = System.currentTimeMillis() / 1000;
    }

    public void setBookInfo(ReadBookInfo bookInfo) {
        mReadBookInfo = bookInfo;
        // The top class is derived from the book's sub type and cached in the request info later.
        mTopClass = ReadWordCountUploader.getTopClass(bookInfo.getSubType());
        // Clearing lets a newly set book count chapters from zero.
        readChapters.clear();
    }

    public void onExit() {
        // Only sessions whose underlying page passes the check produce cached data.
        if (isCurrentPageTracked()) {
            // The set keeps each chapter id once, so visiting chapter 5, then 6, then 5 again
            // counts 2.
            int size = readChapters.size();
            if (DEBUG) {
                LogUtils.d("ReadBackRecommendBookPresenter", "onExit:current readChapterCount=" + size);
            }

            // The operation presenter decides whether a back popup is wanted at all; without it
            // nothing is cached.
            if (ReaderOperationPresenter.INSTANCE.isNeedShowBackDialog()) {
                if(mReadBookInfo != null){
                    long endTime = System.currentTimeMillis() / 1000;
                    ReadBackRecommendBookInfo recommendInfo = new ReadBackRecommendBookInfo();
                    recommendInfo.setBookId(mReadBookInfo.getBookId());
                    recommendInfo.setTopClass(mTopClass);
                    recommendInfo.setCurrentReadChapterNum(size);
                    if (mReaderPresenter != null) {
                        Reader reader = mReaderPresenter.getReader();
                        if (reader != null) {
                            // The reader's chapter index starts at zero, so index 9 is reported as
                            // chapter 10; if no reader is available the field is left unset.
                            recommendInfo.setReadChapterNum(reader.getCurrentChapterIndex() + 1);
                        }
                    }
                    recommendInfo.setCurrentReadingLen(endTime - startTime);
                    // The info is cached under this key rather than requested now, so whoever
                    // shows the popup can build the request from it later.
                    CacheHelper.putObject("key_cache_read_back_recommend_data", recommendInfo);
                }
            }
        }
    }

    public static boolean isExemptPage(Activity activity) {
        // For the main screen only the bookshelf tab counts; any other tab returns false.
        if (activity instanceof MainActivity) {
            String tab = ((MainActivity) activity).getCurrentTabTag();
            return TextUtils.equals(tab, "tag_bookshelf");
        } else {
            Class<? extends Activity> exemptActivityClass = activity.getClass();
            // Matching is by exact class, so subclasses of a listed activity do not match.
            if (exemptActivities.contains(exemptActivityClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity arrives through a weak reference and is cast from it, so a collected or
     * finishing activity simply ends the call.
     */
    public static void showDialog(final WeakReference activityReference, final ReadBackRecommendBookData data) {
        final Activity activity = (Activity) activityReference.get();
        if (activity == null || activity.isFinishing() || data == null) {
            return;
        }

        // The two-book layout needs exactly two books; a list of one or three shows no popup.
        if (TextUtils.equals("SqReadPageDialogBook", data.getDisplayType())) {
            List<ReadBackRecommendBookData.BookInfo> bookList = data.getBookInfoList();
            if (bookList == null || bookList.size() != 2) {
                return;
            }
        }

        //若已经达到了总开关配置的最大次数且当前弹窗是总开关控制的弹窗，则不展示
        boolean reachMaxRecord = ReaderOperationPresenter.INSTANCE.reachMaxRecord();
        // Popups that count toward the total cap are skipped once that cap has been reached;
        // popups outside the cap still show.
        if (reachMaxRecord && data.isMaxTotalReadChapterOn()) {
            return;
        }

        // The popup is built only when the dialog helper reports a negative type for this
        // activity.
        int type = DialogTalentHelper.getDialogType(activity);
        if (type < 0) {
            new ReadBackRecommendDialog.ReadBackDialogBuilder(activity)
                    .setData(data)
                    .setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            // Counters are bumped in onShow, so they grow only when the popup
                            // actually appears, not when it is built.
                            ReaderOperationPresenter.INSTANCE.addCurrentDayShowTimes();
                            if (data.isMaxTotalReadChapterOn()) {
                                ReaderOperationPresenter.INSTANCE.addReachMaxRecord(data.isMaxTotalReadChapterOn());
                            }
                            // True marks a first showing, which adds the popup-level exposure on
                            // top of the per-book ones.
                            reportExpose(activity, true, data);
                        }
                    }).show2();
        }
    }

    /**
     * Returns false only for missing info; true means the request was handed on and the result
     * arrives later through the listener.
     */
    public static boolean requestData(ReadBackRecommendBookInfo bookInfo,
                                      OnResultListener<ReadBackRecommendBookData> listener, boolean requestAds) {
        if (bookInfo == null) {
            return false;
        }

        ReaderOperationPresenter.INSTANCE.requestReadBackRecommBook(bookInfo, requestAds, listener);
        return true;
    }

    /**
     * 根据前一个页面的activity获取当前页面名称
     *
     * @param previousActivity 前一个页面的activity
     * @return 当前页面名称
     */
    static String getPageName(Activity previousActivity) {
        // The main screen maps to the bookshelf name and a book cover page to its own name; since
        // isBookCoverPage returns false, every other activity yields an empty string.
        if (previousActivity instanceof MainActivity) {
            //书架页
            return "page_book_shelf";
        } else if (isBookCoverPage(previousActivity)) {
            return "page_book_cover";
        } else {
            return "";
        }
    }

    private static boolean isBookCoverPage(Activity activity) {
        return false;
    }

    /**
     * 退出阅读后弹窗曝光
     *
     * @param activity     前一个页面的Activity
     * @param isShowDialog 是否首次展示弹窗
     * @param data         弹窗信息
     */
    public static void reportExpose(Activity activity,
                                    boolean isShowDialog,
                                    ReadBackRecommendBookData data) {
        if (activity == null || data == null) {
            return;
        }

        String fromPage = getPageName(activity);
        String upf = data.getUserProfile();

        // The popup-level exposure is sent only on first showing; a refresh sends the per-book
        // events alone.
        if (isShowDialog) {
            TrackerManager.ExposeEvent ctrl = new TrackerManager.ExposeEvent();
            ctrl.setPageId("page_read")
                    .setSpmCnt(TrackerIds.SPM_12850070)
                    .setActionId("page_read_quit_popup_expo")
                    .prepare()
                    .putParam("title", data.getTitle())
                    .putParam("display_type", data.getDisplayType())
                    .putParam("upf", upf)
                    .putParam("from_page", fromPage)
            ;
            TrackerManager.getInstance()
                    .track(ctrl);
        }

        List<ReadBackRecommendBookData.BookInfo> bookList = data.getBookInfoList();
        // Without books only the popup-level event, if any, is sent.
        if (bookList == null || bookList.isEmpty()) {
            return;
        }

        String accountUid = AccountUtil.getCurrentUserId();
        int position = 0;
        // Position counts from 0 in list order and is used both as pos_id and in the source
        // string.
        for (ReadBackRecommendBookData.BookInfo bookInfo : bookList) {
            String bid = bookInfo.getBid();
            String rid = data.getRid();
            TrackerManager.ExposeEvent ctrl = new TrackerManager.ExposeEvent();
            ctrl.setPageId("page_read")
                    .setSpmCnt(TrackerIds.SPM_12850070)
                    .setActionId("page_read_quit_popup_book_expo")
                    .prepare()
                    .putParam("book_id", bookInfo.getBid())//书籍id
                    .putParam("pos_id", String.valueOf(position))//书籍位置
                    .putParam("rid", rid)//rid
                    .putParam("upf", upf)
                    .putParam("from_page", fromPage)
            ;
            TrackerManager.getInstance()
                    .track(ctrl);
            // For from page "page_book_shelf", upf "u", position 1 and rid "r", this gives
            // "退出阅读页弹窗_page_book_shelf:u_1:a:r:" followed by the current time string.
            String bookSource = "退出阅读页弹窗_" + fromPage + ":" + upf + "_" + position + ":a:" + rid + ":" + TimeUtils.getCurrentTimeString();
            // The source record is saved per user and book so a later open of that book can be
            // traced back to this popup.
            BookSourceRecord.saveSource(accountUid, bid, bookSource);
            position++;
        }
    }

    /**
     * 阅读退出后弹窗控件点击
     *
     * @param activity    前一个页面的Activity
     * @param actionId    控件id
     * @param recommBooks 弹窗信息
     */
    public static void reportClick(Activity activity, String actionId, ReadBackRecommendBookData recommBooks) {
        if (activity == null || TextUtils.isEmpty(actionId) || recommBooks == null) {
            return;
        }
        TrackerManager.CtrlEvent ctrl = new TrackerManager.CtrlEvent();
        ctrl.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId(actionId)
                .prepare()
                .putParam("title", recommBooks.getTitle())
                .putParam("display_type", recommBooks.getDisplayType())
        ;

        String upf = recommBooks.getUserProfile();
        // Unlike reportExpose, upf and from_page are added only when non-empty.
        if (!TextUtils.isEmpty(upf)) {
            ctrl.putParam("upf", upf);
        }

        String fromPage = getPageName(activity);
        if (!TextUtils.isEmpty(fromPage)) {
            ctrl.putParam("from_page", fromPage);
        }
        TrackerManager.getInstance().track(ctrl);
    }

    public void onChapterChanged(int chapterId) {
        if (isCurrentPageTracked()) {
            // Chapters are recorded only while the underlying page passes the check, so they match
            // what onExit reports.
            readChapters.add(chapterId);
        }
    }

    private boolean isCurrentPageTracked() {
        // With no activity below or on top of the reader, nothing is tracked.
        final Activity previousActivity = ActivityStack.getPreviousOrTopActivity(mActivity);
        return previousActivity != null && isExemptPage(previousActivity);
    }

}
