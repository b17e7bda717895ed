/*
 * Abstract account manager holding the application context and a set of AccountChangeListeners.
 * Many alias methods funnel into a few core operations: getCurrentUser2, login, updateUserInfo,
 * updateVipInfo and updateBuyBookWallet. Adding and removing listeners is guarded by a private
 * lock. Notification copies the set and calls each listener with the old and new user on the UI
 * thread through TaskScheduler. Subclasses supply persistence and login through the abstract
 * methods.
 */
package com.norveza.account2;

import android.content.Context;

import com.norveza.account.ResultCallback;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.bean.AutoRenewInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.share.model.ShareParams;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.Collection;
import java.util.HashSet;

public abstract class BaseAccountManager implements AccountManager {

    /**
     * Stored as the application context, so a manager kept for the whole process does not retain
     * the activity or service that created it.
     */
    protected Context mContext;
    private final Object lock = new Object();
    /**
     * A HashSet, so each listener is registered at most once. Changes happen under lock.
     */
    private Collection<AccountChangeListener> listeners;

    public BaseAccountManager(Context context) {
        mContext = context.getApplicationContext();
        listeners = new HashSet<>();
    }

    public void addAccountListener(AccountChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeAccountListener(AccountChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns immediately when no listeners are registered. The set is copied to an array before
     * calling out, so a listener can add or remove listeners during its callback without breaking
     * the iteration.
     */
    public void notifyAccountChanged(final DbUserInfo oldUser, final DbUserInfo newUser) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object[] array = listeners.toArray();
                for (Object object : array) {
                    if (object instanceof AccountChangeListener) {
                        ((AccountChangeListener) object).onAccountChanged(oldUser, newUser);
                    }
                }
            }
        });
    }

    /**
     * getCurrentUserInfo, getUserInfo, getCurrentUser, getCurrentAccount and getPaymentInfo all
     * return getCurrentUser2. In AccountManagerImpl, each call therefore reloads from the DAO and
     * republishes the session.
     */
    public DbUserInfo getCurrentUserInfo() {
        return getCurrentUser2();
    }

    public DbUserInfo getUserInfo() {
        return getCurrentUser2();
    }

    public DbUserInfo getCurrentUser() {
        return getCurrentUser2();
    }

    public DbUserInfo getCurrentAccount() {
        return getCurrentUser2();
    }

    public DbUserInfo getPaymentInfo() {
        return getCurrentUser2();
    }

    /**
     * Goes through getCurrentUser2, so each call performs a fresh reload.
     */
    public String getUserId() {
        return getCurrentUser2().getUserId();
    }

    /**
     * addListener, addAccountChangeListener and registerAccountChangeListener all delegate to
     * addAccountListener, so null is ignored.
     */
    public void addListener(AccountChangeListener listener) {
        addAccountListener(listener);
    }

    public void addAccountChangeListener(AccountChangeListener listener) {
        addAccountListener(listener);
    }

    public void registerAccountChangeListener(AccountChangeListener listener) {
        addAccountListener(listener);
    }

    /**
     * removeListener, removeAccountChangeListener and unregisterAccountChangeListener all delegate
     * to removeAccountListener.
     */
    public void removeListener(AccountChangeListener listener) {
        removeAccountListener(listener);
    }

    public void removeAccountChangeListener(AccountChangeListener listener) {
        removeAccountListener(listener);
    }

    public void unregisterAccountChangeListener(AccountChangeListener listener) {
        removeAccountListener(listener);
    }

    public void notifyUserInfoChanged(DbUserInfo oldUser, DbUserInfo newUser) {
        notifyAccountChanged(oldUser, newUser);
    }

    /**
     * Plain delegations: startLogin goes to login, saveUserInfo to updateUserInfo, and
     * notifyUserInfoChanged to notifyAccountChanged.
     */
    public void startLogin(Context context, ShareParams shareParams, ResultCallback callback, int requestCode) {
        login(context, shareParams, callback, requestCode);
    }

    public int saveUserInfo(DbUserInfo dbUserInfo) {
        return updateUserInfo(dbUserInfo);
    }

    /**
     * updateUserMonthlyInfo, updateMonthlyInfo and updateAccountMonthly are all aliases of
     * updateVipInfo.
     */
    public void updateUserMonthlyInfo(DbUserInfo userInfo, AccountMonthlyInfo monthlyInfo, AutoRenewInfo autoRenewInfo) {
        updateVipInfo(userInfo, monthlyInfo, autoRenewInfo);
    }

    public void updateMonthlyInfo(DbUserInfo userInfo, AccountMonthlyInfo monthlyInfo, AutoRenewInfo autoRenewInfo) {
        updateVipInfo(userInfo, monthlyInfo, autoRenewInfo);
    }

    public void updateAccountMonthly(DbUserInfo userInfo, AccountMonthlyInfo monthlyInfo, AutoRenewInfo autoRenewInfo) {
        updateVipInfo(userInfo, monthlyInfo, autoRenewInfo);
    }

    /**
     * updateFromBuyBookInfo and fillWalletInfo both return updateBuyBookWallet's result.
     */
    public boolean updateFromBuyBookInfo(BuyBookInfo buyBookInfo) {
        return updateBuyBookWallet(buyBookInfo);
    }

    public boolean fillWalletInfo(BuyBookInfo buyBookInfo) {
        return updateBuyBookWallet(buyBookInfo);
    }

    /**
     * In AccountManagerImpl this returns the DAO's save result, or -1 for anonymous input or a
     * failed save.
     */
    public abstract int updateUserInfo(DbUserInfo dbUserInfo);

    public abstract void updateVipInfo(DbUserInfo userInfo, AccountMonthlyInfo monthlyInfo, AutoRenewInfo autoRenewInfo);

    public abstract boolean updateBuyBookWallet(BuyBookInfo buyBookInfo);

    /**
     * In AccountManagerImpl this returns true only when the record is non-null with a non-empty
     * id.
     */
    public abstract boolean loginWithUser(String oldUserId, DbUserInfo userInfo);

    public abstract boolean updateWalletInfo(String bookId, BookDiscountUserWalletInfo bookDiscountUserWalletInfo);

    public abstract boolean updateAllUserInfo(DbUserInfo dbUserInfo, DbUserInfo currUserInfo);

}
