/*
 * Static helpers that decide whether a chapter is readable, whether the current user may read a
 * book for free, and whether a downloaded chapter may be served from cache. refreshPrivilegeStates
 * closes privileges by type code, either on the account object from AccountManagerProvider or on
 * UserPrivilegeDao records. It saves each change and posts EventBus events. getPrivilegePrompt and
 * isAnyMonthlyPaymentActive read the same stored states to pick an expiry message or to report an
 * open monthly plan.
 */
package com.norveza.y4.pay;

import android.text.TextUtils;

import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account2.AccountManagerImpl;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.message.TypedMessage;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.UserPrivilegeDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.database.model.UserPrivilegeInfo;
import com.norveza.event.FlagEvent;
import com.norveza.model.ValueHolder;

import java.util.List;

/**
 * 付费权益相关代码
 */

public class PayPrivilegeUtils {
    // 判断章节是否可读
    public static boolean isChapterReadable(ChapterCatalogBean chapterInfo, boolean hasMonthlyPayment) {
        // Because && binds tighter than ||, a chapter is readable when the user has monthly
        // payment, when pay mode is 0 or 3, or when pay state is 1 and pay mode is 1 or 2. For
        // example, mode 2 with state 0 and no monthly payment gives false, while mode 1 with state
        // 1 gives true. A null chapter is never readable.
        if (chapterInfo != null) {
            return hasMonthlyPayment || chapterInfo.getPayMode() == 0 || chapterInfo.getPayMode() == 3
                    || chapterInfo.getPayState() == 1 && (chapterInfo.getPayMode() == 1 || chapterInfo.getPayMode() == 2);
        }
        return false;
    }

    // 免费阅读权益
    public static boolean hasBookReadPrivilege(BookInfo2 bookInfo, DbUserInfo userInfo) {
        if (bookInfo == null) {
            return false;
        }
        // The book's offline flag is passed as the monthlyFree argument of checkFreeReadPrivilege.
        return checkFreeReadPrivilege(bookInfo.isBookOffline(), userInfo, bookInfo.getDisType());
    }

    // 是否有免费阅读权益
    public static boolean hasBookInfoReadPrivilege(BookInfoBean bookInfo, DbUserInfo userInfo) {
        if (bookInfo == null) {
            return false;
        }
        // monthlyFree is true only when the flag equals the empty string exactly; a null flag
        // gives false because equals is called on the literal.
        return checkFreeReadPrivilege("".equals(bookInfo.getMonthlyPaymentFlag()), userInfo, bookInfo.getDisType());
    }

    public static boolean isChapterCached(String bookId, ChapterCatalogBean chapter) {
        return isReadCacheEnabled(bookId, chapter != null && chapter.getDownloadState() == 1);
    }

    public static boolean isChapterCachedByBean(String bookId, CatalogInfo track) {
        return isReadCacheEnabled(bookId, track != null && track.getDownloadState() == 1);
    }

    public static boolean isReadCacheEnabled(String bookId, boolean downloaded) {
        BookMarkInfo bookMarkInfo = BookMarkSyncManager.findBookMark(bookId);
        // All three conditions are needed: a bookmark must exist for the book, the chapter must be
        // downloaded, and the bookmark's read-cache value must be 0. A downloaded chapter of a
        // book with no bookmark is therefore not treated as cached.
        return bookMarkInfo != null && downloaded && bookMarkInfo.getReadCache() == 0;
    }

    public static boolean checkFreeReadPrivilege(boolean monthlyFree, DbUserInfo userInfo, String disType) {
        if (userInfo == null) {
            return false;
        }

        // Checks stop at the first hit. Discount types 5, 6 and 7 grant reading outright. Monthly
        // state "2" counts only when the caller reported the book as monthly-free. Otherwise the
        // stored privilege records for this user id decide.
        if (TextUtils.equals(disType, "5") || TextUtils.equals(disType, "6") || TextUtils.equals(disType, "7")) {
            return true;
        }

        if (monthlyFree && "2".equals(userInfo.getMonthlyPaymentState())) {
            return true;
        }

        UserPrivilegeDao userPrivilegeDao = UserPrivilegeDao.getInstance();
        return userPrivilegeDao.freeReadEnable(userInfo.getUserId());
    }

    public static void refreshPrivilegeStates(List<Integer> types) {
        if (types == null || types.isEmpty()) {
            return;
        }
        boolean privilegeStateChanged = false;
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUser2();
        // Each known code closes one privilege only if it is currently open. It then posts a
        // ValueHolder whose number differs from the code: 1 posts 4, 4 posts 1, 5 posts 2 and 6
        // posts 3. Other codes are skipped. A repeated 1 or 6 posts only once, because the first
        // pass changes the state on this same userInfo object.
        for (int type : types) {
            switch (type) {
                case 1:
                    if (TextUtils.equals(userInfo.getMonthlyPaymentState(), "2")) {
                        updateMonthlyPaymentState(userInfo, false);
                        privilegeStateChanged = true;
                        EventBus.post(new ValueHolder(4));
                    }
                    break;
                case 4:
                    // Code 4 looks up privilege type 1 and code 5 looks up type 2; a missing
                    // record, or one not in state 1, changes nothing.
                    UserPrivilegeInfo monthlyPrivilege = UserPrivilegeDao.getInstance().getUserPrivilegeInfo(userInfo.getUserId(), 1);
                    if (monthlyPrivilege != null && monthlyPrivilege.getState() == 1) {
                        updatePrivilegeState(monthlyPrivilege, false);
                        privilegeStateChanged = true;
                        EventBus.post(new ValueHolder(1));
                    }
                    break;
                case 5:
                    UserPrivilegeInfo batchPrivilege = UserPrivilegeDao.getInstance().getUserPrivilegeInfo(userInfo.getUserId(), 2);
                    if (batchPrivilege != null && batchPrivilege.getState() == 1) {
                        updatePrivilegeState(batchPrivilege, false);
                        privilegeStateChanged = true;
                        EventBus.post(new ValueHolder(2));
                    }
                    break;
                case 6:
                    if (TextUtils.equals(userInfo.getSuperMonthlyPaymentState(), "2")) {
                        updateSuperMonthlyPaymentState(userInfo, false);
                        privilegeStateChanged = true;
                        EventBus.post(new ValueHolder(3));
                    }
                    break;
            }
        }
        // A single FlagEvent follows all per-type events, and only if at least one state was
        // closed.
        if (privilegeStateChanged) {
            EventBus.post(new FlagEvent(true));
        }
    }

    public static void updateMonthlyPaymentState(DbUserInfo userInfo, boolean isOpen) {
        String monthlyPaymentState = "2";
        if (!isOpen) {
            // Closing turns an open state "2" into "3" and any other value, including null, into
            // "1"; opening always sets "2".
            monthlyPaymentState = TextUtils.equals(userInfo.getMonthlyPaymentState(),
                    "2") ? "3"
                    : "1";
        }
        // The check runs before the setter so it receives both the old and the new value; the
        // account is saved afterwards.
        AccountManagerImpl.checkMonthlyPaymentState(userInfo.getMonthlyPaymentState(), monthlyPaymentState);
        userInfo.setMonthlyPaymentState(monthlyPaymentState);
        AccountManagerProvider.getInstance().updateUserInfo(userInfo);
    }

    public static void updateSuperMonthlyPaymentState(DbUserInfo userInfo, boolean isOpen) {
        String state = "2";
        if (!isOpen) {
            state = TextUtils.equals(userInfo.getSuperMonthlyPaymentState(),
                    "2") ? "3"
                    : "1";
        }
        AccountManagerImpl.checkSuperMonthlyPaymentState(userInfo.getSuperMonthlyPaymentState(), state);
        userInfo.setSuperMonthlyPaymentState(state);
        AccountManagerProvider.getInstance().updateUserInfo(userInfo);
    }

    private static void updatePrivilegeState(UserPrivilegeInfo privilegeInfo, boolean isOpen) {
        // State 1 is open. Closing an open record gives 2 and closing any other gives 0; the
        // record is saved in either case.
        if (isOpen) {
            privilegeInfo.setState(1);
        } else if (privilegeInfo.getState() == 1) {
            privilegeInfo.setState(2);
        } else {
            privilegeInfo.setState(0);
        }
        UserPrivilegeDao.getInstance().saveOrUpdateUserPrivilege(privilegeInfo);
    }

    public static TypedMessage getPrivilegePrompt(String bookId) {
        TypedMessage free = null;
        TypedMessage batch = null;
        TypedMessage superMonthly = null;
        UserPrivilegeDao userPrivilegeDao = UserPrivilegeDao.getInstance();
        List<UserPrivilegeInfo> privilegeInfos = userPrivilegeDao.getUserPrivilegeInfos(bookId);
        DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUser2();
        // The super-monthly expiry flag wins over per-book prompts. It is reset to 0 and saved, so
        // that message is returned only once.
        if (user.getSuperMonthlyExpirePrompt() == 1) {
            user.setSuperMonthlyExpirePrompt(0);
            AccountManagerProvider.getInstance().updateUserInfo(user);
            superMonthly = new TypedMessage(3,
                    NorvezaApplication.getContext().getString(R.string.privilege_super_user_expire_prompt));
        } else {
            // Per-book prompt flags are not cleared here; if several records of one type carry the
            // flag, the last one in the list is kept.
            for (UserPrivilegeInfo info : privilegeInfos) {
                if (info.getExpireDatePrompt() == 1) {
                    if (info.getType() == 1) {
                        free = new TypedMessage(1, info.getDescription(), false);
                    }
                    if (info.getType() == 2) {
                        batch = new TypedMessage(2, info.getDescription(), false);
                    }
                }
            }
        }
        // The free-read prompt comes first, then the batch prompt, then the super-monthly message;
        // with no flag set anywhere the result is null.
        if (free != null) {
            return free;
        } else if (batch != null) {
            return batch;
        } else {
            return superMonthly;
        }
    }

    /**
     * 是否有包月权益
     */
    public static boolean isAnyMonthlyPaymentActive() {
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUser2();
        // True when any of the new monthly, super-monthly or monthly states equals "2".
        if ("2".equals(userInfo.getNewMonthlyPaymentState())) {
            return true;
        }
        if ("2".equals(userInfo.getSuperMonthlyPaymentState())) {
            return true;
        }
        return "2".equals(userInfo.getMonthlyPaymentState());
    }
}
