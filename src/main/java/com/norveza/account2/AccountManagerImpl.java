/*
 * Keeps the current user record in step with AccountDao, and republishes its id, session and tag
 * to CommonParams whenever the record is reloaded or saved. Reads go through getCurrentUser2,
 * which builds an unsaved record from UserManager when the database has no current row. Writes go
 * through updateUserInfo and saveAllUserInfo, which persist the record and then reload
 * currentUser. loginWithUser spreads a successful login out to push binding, shelf and refresh
 * events, and cleared sync state. The wallet and VIP methods copy server replies onto a record
 * before saving it.
 */
package com.norveza.account2;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account.ResultCallback;
import com.norveza.share.model.ShareParams;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.bean.AutoRenewInfo;
import com.norveza.bookshelf.biz.headopcard.HeadOpCardManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.checkin.CheckInRecord;
import com.norveza.common.AppPrefs;
import com.norveza.common.CommonParams;
import com.norveza.common.bookmark.BookmarkCloudManager;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.event.EventRefreshNew;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.model.collection.ConfigSp;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.service.update.AppLaunchInitializer;
import com.norveza.service.push.PushAgent;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.user.LoginManager;
import com.norveza.user.UserManager;
import com.norveza.user.data.UserInfo;
import com.norveza.y4.ReaderDataConverter;

import java.util.List;

public class AccountManagerImpl extends BaseAccountManager {

    /**
     * Replaced on every getCurrentUser2, updateUserInfo and saveAllUserInfo call. volatile so the
     * push task posted by loginWithUser reads the latest value.
     */
    private volatile DbUserInfo currentUser;

    private Object mLock = new Object();

    /**
     * Set to the current user's id at the end of each successful loginWithUser.
     */
    private String lastUserId;

    public AccountManagerImpl(Context context) {
        super(context);
    }

    /**
     * Synchronised so the reload and the CommonParams writes happen together. Every call queries
     * the DAO. With no current row it builds a record marked current, using UserManager's id and
     * token, which is returned but not saved. Session and token are then republished on every
     * call.
     */
    @Override
    public synchronized DbUserInfo getCurrentUser2() {
        UserInfo userInfo = UserManager.getUserInfo();
        currentUser = AccountDao.getInstance().getCurrentUser();
        if (currentUser == null) {
            currentUser = new DbUserInfo();
            currentUser.setIsCurrentUser(1);
            currentUser.setUserId(userInfo.getUserId());
            currentUser.setToken(userInfo.getToken());
        }
        if (currentUser != null) {
            CommonParams.saveUserSession(currentUser.getUserId(), currentUser.getSession(), AccountUtil.getUserTag(currentUser));
            CommonParams.saveUserToken(currentUser.getUserId(), currentUser.getToken());
        }
        return currentUser;
    }

    @Override
    public void login(Context context, final ShareParams shareParams, final ResultCallback callback, int requestCode) {
        if (context == null) {
            AppLog.error("AccountManagerImpl", "context null");
            return;
        }
        LoginManager.login(context, new LoginManager.OnLoginCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                callback.onResult(success ? 0 : -1);
            }
        }, requestCode);
    }

    @Override
    public synchronized boolean loginWithUser(final String userId, DbUserInfo info) {
        if (info == null) {
            AppLog.error("AccountManagerImpl", "userinfo null");
            return false;
        }
        AppLog.info("AccountManagerImpl", "" + info.getUserId() + "  " + info.getNickName());
        if (!TextUtils.isEmpty(info.getUserId())) {
            if (!"".equals(info.getUserId())) {
                info.setLoginState(1);
                info.setUserState(1);
            }
            initSession(NorvezaApplication.getContext());
            String state = currentUser.getMonthlyPaymentState();
            currentUser.setMonthlyPaymentState(state);
            CommonParams.saveUserSession(info.getUserId(), info.getSession(), AccountUtil.getUserTag(info));
            AppLaunchInitializer.initOnLaunch();
            // Posted under task id 100010 with zero steps. It clears the stored bind time for both
            // the id passed in and the current user before binding push again.
            TaskScheduler.getInstance().postTask(100010, 0, new TaskScheduler.StepHandler() {
                @Override
                public boolean handleToken(int step, int token) {
                    PushAgent.clearLastBindTime(userId);
                    PushAgent.clearLastBindTime(currentUser.getUserId());
                    PushAgent.bindUser(NorvezaApplication.getContext());
                    return false;
                }

                @Override
                public int getMaxStep() {
                    return 0;
                }
            });
            // Shelf subscribers get an event flagged as an account change. After that, check-in
            // time and user-info update time are saved, the stored secret and both bookmark sync
            // timestamps are cleared, and a refresh event is posted.
            BookshelfEvent event = new BookshelfEvent();
            event.accountChanged = true;
            EventBus.post(event);
            CheckInRecord.saveLocalCheckInTime();
            ConfigSp.saveUpdateUserInfoTime(true);
            UpdateSecreteTransation.clearSecret();
            com.norveza.common.utils.AppPrefs.clearSyncBookmarkTime(AppContextHolder.getApplication());
            com.norveza.common.utils.AppPrefs.clearNewSyncBookmarkTime(AppContextHolder.getApplication());
            EventBus.post(new EventRefreshNew());
            AccountUtil.saveAccountTrace();
            lastUserId = currentUser.getUserId();
            return true;
        }
        return false;
    }

    /**
     * Starts a full bookmark resync for userInfo, unless the cached list looks like it already
     * belongs to this user with nothing pending. The resync runs when the cache is null or empty,
     * when its first entry is null, has book type 4 or belongs to another user, or when
     * getSyncBookMarkList for the user is non-empty. For example, a cache whose first mark belongs
     * to user "a" forces a reload for user "b". HeadOpCardManager's refresh time is reset in every
     * case.
     */
    public static void syncBookmarks(final DbUserInfo userInfo) {
        List<BookMarkInfo> list = BookMarkInfoManager.getInstance().getCachedBookMarks();
        if (list == null || list.isEmpty() || list.get(0) == null
                || list.get(0).getBookType() == 4
                || !userInfo.getUserId().equals(list.get(0).getUserId())
                || BookMarkInfoManager.getInstance().getSyncBookMarkList(userInfo.getUserId()).size() > 0) {
            BookMarkInfoManager.getInstance().reloadCache(userInfo.getUserId());
            com.norveza.common.utils.AppPrefs.clearSyncBookmarkTime(AppContextHolder.getApplication());
            com.norveza.common.utils.AppPrefs.clearNewSyncBookmarkTime(AppContextHolder.getApplication());
            // The listener removes itself on its first finish callback, so each resync refreshes
            // the shelf once.
            BookmarkSyncManager.getInstance().addListener(new BookmarkSyncManager.SyncListener() {
                @Override
                public void onSyncFinished(boolean isHistory, List<BookMarkInfo> insertList, int state) {
                    BookmarkSyncManager.getInstance().removeListener(this);
                    BookmarkCloudManager.getInstance().refreshShelf(AppContextHolder.getApplication(), null, true);
                }
            });
            BookmarkSyncManager.getInstance().syncBookmarks(userInfo, "1");
        }
        HeadOpCardManager.resetRefreshTime();
    }


    /**
     * 初始化公参UserID,sessionID
     */
    private void initSession(Context context) {
        // App info is written with the build channel first. With no current user, only app info is
        // written.
        CommonParams.saveAppInfo(context, AppConfig.getChannel(), "", "", 0L);
        if (currentUser != null) {
            CommonParams.saveUserSession(currentUser.getUserId(), currentUser.getSession(), AccountUtil.getUserTag(currentUser));
        }
    }

    @Override
    public int updateUserInfo(DbUserInfo info) {
        if (!AccountUtil.isAnonymous(info)) {
            AppLog.info("AccountManagerImpl", "更新用户资料：userId：" + info.getUserId());
            DbUserInfo before = currentUser;
            int r = AccountDao.getInstance().saveUserInfo(info);
            if (r == -1) {
                AppLog.error("AccountManagerImpl", "更新用户资料：error");
                return -1;
            }
            currentUser = AccountDao.getInstance().getCurrentUser();
            if (currentUser == null) {
                // If no current row exists after a successful save, debug builds throw with the
                // new id and the previous user's id and login state. Release builds return -1.
                if (AppConfig.DEBUG) {
                    throw new RuntimeException("Debug user null" + ":" + info.getUserId() + ":" + before.getUserId() + ":" + before.getLoginState());
                } else {
                    return -1;
                }
            }
            CommonParams.saveUserSession(currentUser.getUserId(), currentUser.getSession(), AccountUtil.getUserTag(currentUser));
            return r;
        }
        AppLog.info("AccountManagerImpl", "");
        return -1;
    }

    /**
     * Saves every field and reloads. If the DAO has no current row, it falls back to the record
     * passed in, so currentUser is non-null before the session is republished. Returns the DAO's
     * result unchanged.
     */
    public int saveAllUserInfo(DbUserInfo info) {
        int r = AccountDao.getInstance().saveAllUserInfo(info);
        currentUser = AccountDao.getInstance().getCurrentUser();
        if (currentUser == null) {
            currentUser = info;
        }
        CommonParams.saveUserSession(currentUser.getUserId(), currentUser.getSession(), AccountUtil.getUserTag(currentUser));
        if (currentUser == null && AppConfig.DEBUG) {
            throw new RuntimeException("user null" + info.getUserId());
        }
        return r;
    }

    @Override
    public boolean updateAllUserInfo(DbUserInfo userInfo, DbUserInfo currUserInfo) {
        DbUserInfo newUserInfo;
        if (userInfo == null) {
            newUserInfo = currUserInfo;
        } else {
            newUserInfo = userInfo;
            newUserInfo.setUserState(currUserInfo.getUserState());
            newUserInfo.setLoginState(currUserInfo.getLoginState());
            newUserInfo.setRole(currUserInfo.getRole());
            if (!TextUtils.isEmpty(currUserInfo.getAutoRenewMsg())) {
                newUserInfo.setAutoRenewMsg(currUserInfo.getAutoRenewMsg());
            }
        }
        AppLog.info("AccountManagerImpl", "更新用户全部资料");
        if (!AccountUtil.isAnonymous(newUserInfo)) {
            AppLog.info("AccountManagerImpl", "" + newUserInfo.getUserId());
            saveAllUserInfo(newUserInfo);
        } else {
            AppLog.info("AccountManagerImpl", "");
        }
        return false;
    }

    /**
     * An empty start state falls back to the current user's stored state. A change is reported
     * only when either side equals "2": "1" to "2" and "2" to "0" are reported, but "0" to "1" is
     * not. The RuntimeException is created only to capture a stack summary.
     */
    public static void checkMonthlyPaymentState(String startMonthlyPaymentState, String endMonthlyPaymentState) {
        if (TextUtils.isEmpty(startMonthlyPaymentState)) {
            startMonthlyPaymentState = AccountManagerProvider.getInstance().getCurrentUser2().getMonthlyPaymentState();
        }
        if (!TextUtils.equals(startMonthlyPaymentState, endMonthlyPaymentState)) {
            if (TextUtils.equals("2", startMonthlyPaymentState) ||
                    TextUtils.equals("2", endMonthlyPaymentState)
            ) {
                ExceptionReporter.reportMonthStateChange(startMonthlyPaymentState, endMonthlyPaymentState, AppLog.getErrorSummary(new RuntimeException("fillUserMonthInfo")));
            }
        }
    }

    /**
     * Same rule as checkMonthlyPaymentState for the super monthly state, but reported through
     * reportMonthStateError.
     */
    public static void checkSuperMonthlyPaymentState(String startSuperMonthlyPaymentState, String endSuperMonthlyPaymentState) {
        if (TextUtils.isEmpty(startSuperMonthlyPaymentState)) {
            DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getCurrentUser2();
            startSuperMonthlyPaymentState = dbUserInfo.getSuperMonthlyPaymentState();
        }
        if (!TextUtils.equals(startSuperMonthlyPaymentState, endSuperMonthlyPaymentState)) {
            if (TextUtils.equals("2", startSuperMonthlyPaymentState) ||
                    TextUtils.equals("2", endSuperMonthlyPaymentState)
            ) {
                ExceptionReporter.reportMonthStateError(startSuperMonthlyPaymentState, endSuperMonthlyPaymentState, AppLog.getErrorSummary(new RuntimeException("fillUserMonthInfo")));
            }
        }
    }

    /**
     * A null monthlyInfo leaves the record untouched. The change check runs before the state is
     * overwritten, so it compares against the old value. Only a switch value of "0" disables
     * monthly auto-buy in AppPrefs; any other value, including null, enables it.
     */
    private void updateMonthlyInfo(DbUserInfo dbUserInfo, AccountMonthlyInfo monthlyInfo) {
        if (monthlyInfo != null) {
            String monthlyPaymentState = monthlyInfo.getMonthlyType();
            checkMonthlyPaymentState(dbUserInfo.getMonthlyPaymentState(), monthlyPaymentState);
            dbUserInfo.setMonthlyPaymentState(monthlyPaymentState);
            dbUserInfo.setMonthlyPaymentAutoContinue(monthlyInfo.getMonthlyAutoRenewSwitch());
            dbUserInfo.setIsRemind(monthlyInfo.isRemind() ? "1" : "0");
            dbUserInfo.setMonthlyPaymentEndTime(monthlyInfo.getExpiredTime());
            dbUserInfo.setMonthlyMsg(monthlyInfo.getMonthlyMsg());
            dbUserInfo.setAutoRenewMsg(monthlyInfo.getAutoRenewMsg());
            dbUserInfo.setExtraDiscount(monthlyInfo.getExtraDiscount());
            if ("0".equals(monthlyInfo.getMonthlyAutoRenewSwitch())) {
                AppPrefs.disableMonthlyAutoBuy();
            } else {
                AppPrefs.enableMonthlyAutoBuy();
            }
        }
    }


    /**
     * A null autoRenewInfo leaves the record unchanged. Only the four auto-renew fields are
     * copied.
     */
    private void updateAutoRenewInfo(DbUserInfo dbUserInfo, AutoRenewInfo autoRenewInfo) {
        if (autoRenewInfo != null) {
            dbUserInfo.setAutoRenewSwitch(autoRenewInfo.getAutoRenewSwitch());
            dbUserInfo.setAutoRenewType(autoRenewInfo.getType());
            dbUserInfo.setAutoRenewTag(autoRenewInfo.getAutoRenewTag());
            dbUserInfo.setAutoChargeTime(autoRenewInfo.getAutoChargeTime());
        }
    }

    @Override
    public void updateVipInfo(DbUserInfo userInfo, AccountMonthlyInfo monthlyInfo, AutoRenewInfo autoRenewInfo) {
        updateMonthlyInfo(userInfo, monthlyInfo);
        updateAutoRenewInfo(userInfo, autoRenewInfo);
        updateUserInfo(userInfo);
    }

    @Override
    public boolean updateWalletInfo(String bookId, BookDiscountUserWalletInfo walletInfo) {
        if (walletInfo == null) {
            return false;
        }
        DbUserInfo dbUserInfo = getCurrentUser2();
        dbUserInfo.setBalance(walletInfo.getBalance());
        dbUserInfo.setDouTicketNum(walletInfo.getTicketNum());
        boolean ret = checkAutoBuyBooks(dbUserInfo, walletInfo.getFullCouponNum(), walletInfo.getChapterCouponNum(), bookId);
        dbUserInfo.setFullCouponNum(walletInfo.getFullCouponNum());
        dbUserInfo.setChapterCouponNum(walletInfo.getChapterCouponNum());
        dbUserInfo.setBeanTotal(walletInfo.getTotalTicketPrice());
        AccountManagerProvider.getInstance().updateUserInfo(dbUserInfo);
        return ret;
    }

    /**
     * Acts only when the stored record has zero chapter and zero full coupons, the wallet now
     * reports at least one of either, and the ConfigSp first-coupon flag is set. Example: stored
     * 0/0, new full count 2, flag set. Every auto-buy book of the user is then updated with 0 and
     * 1, and the result is true if bookId is among them. The flag is cleared even when there are
     * no such books.
     */
    private boolean checkAutoBuyBooks(DbUserInfo dbUserInfo, int fullCouponNum, int chapterCouponNum, String bookId) {
        boolean ret = false;
        if (dbUserInfo.getChapterCouponNum() != 0 || dbUserInfo.getFullCouponNum() != 0 || (fullCouponNum <= 0 && chapterCouponNum <= 0)) {
            return ret;
        }
        boolean isUserCouponFirstHave = ConfigSp.isUserCouponFirstHave();
        if (!isUserCouponFirstHave) {
            return ret;
        }
        List<BookInfo> list = BookInfoProvider.getInstance().getAllAutoBuyBookInfo(dbUserInfo.getUserId(), false);
        if (list != null && !list.isEmpty()) {
            List<String> ids = ReaderDataConverter.toBookIds(list);
            BookInfoProvider.getInstance().updateAutoBuyBookListAllState(ids, dbUserInfo.getUserId(), 0, 1);
            if (ids.contains(bookId)) {
                ret = true;
            }
        }
        ConfigSp.setUserCouponFirstHave(false);
        return ret;
    }

    @Override
    public boolean updateBuyBookWallet(BuyBookInfo buyBookInfo) {
        if (buyBookInfo == null) {
            return false;
        }
        BookDiscountUserWalletInfo walletInfo = new BookDiscountUserWalletInfo();
        walletInfo.setBalance(buyBookInfo.getBalance());
        walletInfo.setTicketNum(buyBookInfo.getTicketNum());
        walletInfo.setChapterCouponNum(buyBookInfo.getChapterCouponNum());
        walletInfo.setFullCouponNum(buyBookInfo.getFullCouponNum());
        walletInfo.setTotalTicketPrice(buyBookInfo.getTotalTicketPrice());
        return updateWalletInfo("", walletInfo);
    }
}
