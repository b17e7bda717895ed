/*
 * Answers VIP and monthly-membership questions for the reader, mostly by reading the current
 * account's DbUserInfo on each call. Book-dependent checks use the ReadBookInfo given to
 * setBookInfo, so that call must come before canReadWithVip, showVipPrompt or onDestroy after
 * privilege info has loaded. loadPrivilegeInfo fills mVipInfo on a worker thread, and
 * getExpireState computes the expire prompt once per instance, clears the user's prompt flags and
 * saves them in the background. Membership states are compared as strings, with "2" read as active
 * and "3" as expired.
 */
package com.norveza.reader.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.base.message.TypedMessage;
import com.norveza.database.dao.impl.UserPrivilegeDao;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.AppLog;
import com.norveza.y4.pay.PayPrivilegeUtils;

/**
 * 阅读器VIP状态管理
 *
 */
public class ReaderVipPresenter {

    private static final String TAG = "ReaderVipPresenter";
    /**
     * Cleared by setBookInfo and set by markVipPromptShown; while true, checkVipPrompt returns at
     * once, so the prompt check runs at most once per book.
     */
    private boolean mVipPromptShown;
    /**
     * Stays null until the task started by loadPrivilegeInfo has run; it is written on that worker
     * thread.
     */
    private TypedMessage mVipInfo;
    /**
     * Once true, getExpireState returns the stored value even if the user's membership data
     * changes later.
     */
    private boolean mExpireStateCached;

    private int mExpireState;
    private ReadBookInfo mBookInfo;
    private Context mContext;

    public ReaderVipPresenter(Context context) {
        mContext = context;
    }

    /**
     * 设置当前bookInfo
     *
     * @param bookInfo
     */
    public void setBookInfo(ReadBookInfo bookInfo) {
        mBookInfo = bookInfo;
        mVipPromptShown = false;
    }

    /**
     * 判断当前书籍是否可以通过VIP进行阅读
     */
    public boolean canReadWithVip() {
        // Needs mBookInfo set and its PayInfo present; the decision comes from PayPrivilegeUtils
        // using the book's auto-buy flag, the user and the discount type.
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
        PayInfo payInfo = mBookInfo.getPayInfo();
        String disType = payInfo.getDisType();
        return PayPrivilegeUtils.checkFreeReadPrivilege(payInfo.isAutoBuy(), userInfo, disType);
    }

    /**
     * 标记已经为当前Book进行过VIP阅读弹层提示
     */
    public void markVipPromptShown() {
        mVipPromptShown = true;
    }

    /**
     * 是否需要显示VIP Prompt
     */
    private void checkVipPrompt(Activity ctx) {
        // Returns early for a null activity, a prompt already shown for this book, or no current
        // chapter.
        if (ctx == null) {
            return;
        }
        if (mVipPromptShown) {
            return;
        }
        ChapterInfo curChapter = mBookInfo.getCurrentChapterInfo();
        if (curChapter == null) {
            return;
        }
        if (ReaderConfig.DEBUG) {
            AppLog.d(TAG, "mBookInfo.getCurChapter()=" + curChapter + "," + mBookInfo.getCurrentChapterIndex() + ","
                    + mBookInfo.getChapterInfoMap().size());
        }
        // A chapter counts as VIP only when its type string is exactly "1".
        boolean vip = TextUtils.equals(curChapter.getChapterType(), String.valueOf(1));
        if(!vip){
        }
    }

    public void onDestroy() {
        if (mVipInfo != null) {
            // Only when privilege info was loaded, the expire prompt is disabled for the book's
            // user, so mBookInfo must be set at this point.
            UserPrivilegeDao.getInstance().setExpirePromptUnable(mBookInfo.getUserId());
        }
    }

    public TypedMessage getVipInfo() {
        return mVipInfo;
    }

    /**
     * 获取月票整体优惠
     *
     * @return 返回月票整体优惠，整个折扣如果是9折，那么返回9.0，如果是8.5折，那么返回8.5，不是以10为基准的百分比。
     */
    public String getMonthExtraDiscount() {
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        return dbUserInfo.getExtraDiscount();
    }

    /**
     * 检查用户是否有月票额外折扣
     *
     * @return 返回true用户有月票额外折扣，返回false要么没有月票，要么有月票没有额外折扣
     */
    public boolean hasExtraDiscount() {
        String monthExtraDiscount = getMonthExtraDiscount();
        if (TextUtils.isEmpty(monthExtraDiscount)) {
            return false;
        }

        boolean equal;
        try {
            // Returns true only for a parsable value other than 10: "8.5" gives true, "10" gives
            // false, "abc" throws NumberFormatException and gives false, and an empty or null
            // value returned false above.
            equal = CommonUtils.isFloatEqual(Float.valueOf(monthExtraDiscount), 10f);
        } catch (NumberFormatException e) {
            return false;
        }
        return !equal;
    }

    public boolean isMonthlyPaying() {
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        // Calling equals on the literal avoids an exception when the state is null; only "2"
        // counts as paying.
        return "2".equals(dbUserInfo.getMonthlyPaymentState());
    }

    public void loadPrivilegeInfo() {
        TaskManager taskManager = new TaskManager(CommonUtils.addThreadPrefix("get_privilege_info"), true);
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                String userId = AccountManagerProvider.getInstance().getUserInfo().getUserId();
                // The prompt is fetched for the current account's user id, not the book's user id
                // used in onDestroy.
                mVipInfo = PayPrivilegeUtils.getPrivilegePrompt(userId);
                return taskResult;
            }
        }).execute();
    }

    public void showVipPrompt(Activity activity) {
        checkVipPrompt(activity);
    }

    public int getExpireState() {
        // First call computes and caches; later calls skip computeExpireState, so its flag
        // clearing and save happen at most once per instance.
        if (mExpireStateCached) {
            return mExpireState;
        }
        mExpireState = computeExpireState();
        mExpireStateCached = true;
        return mExpireState;
    }

    /**
     * 计算过期提示状态：3 超级会员过期，4 包月过期，0 无需提示
     */
    private int computeExpireState() {
        final DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        // Each expiry counts only with its own show flag: monthly needs state "3" and
        // isMonthlyPaymentExpireShow true, super needs state "3" and a prompt value of 1.
        boolean monthlyExpired = TextUtils.equals("3", dbUserInfo.getMonthlyPaymentState());
        boolean monthlyExpirePrompt = dbUserInfo.isMonthlyPaymentExpireShow();
        monthlyExpired &= monthlyExpirePrompt;
        boolean superVipExpired = TextUtils.equals("3", dbUserInfo.getSuperMonthlyPaymentState());
        boolean superVipExpirePrompt = dbUserInfo.getSuperMonthlyExpirePrompt() == 1;
        superVipExpired &= superVipExpirePrompt;
        int rs;
        // Super VIP wins when both have expired: super "3" with prompt 1 plus monthly "3" with
        // show true gives 3, not 4.
        if(superVipExpired)
            rs = 3;
        else if(monthlyExpired)
            rs = 4;
        else
            rs = 0;
        // Both flags are cleared in memory whatever the result, but written to storage only when
        // rs is not 0, through saveUserInfo on a worker thread.
        dbUserInfo.setMonthlyPaymentExpireShow(false);
        dbUserInfo.setSuperMonthlyExpirePrompt(0);
        if (rs != 0) {
            TaskManager taskManager = new TaskManager(CommonUtils.addThreadPrefix("getMonthPayMemberExpireShowState"));
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult taskResult) {
                    AccountManagerProvider.getInstance().saveUserInfo(dbUserInfo);
                    return taskResult;
                }
            }).execute();
        }
        return rs;
    }

    /**
     * Checks the super membership first; either state equal to "2" makes the user a member.
     */
    public static boolean isAnyMonthlyMember() {
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        if ("2".equals(dbUserInfo.getSuperMonthlyPaymentState())) {
            return true;
        }
        return "2".equals(dbUserInfo.getMonthlyPaymentState());
    }
}
