package com.norveza.account2;

import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.bean.AutoRenewInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.Collection;
import java.util.HashSet;

public abstract class BaseAccountManager implements AccountManager2 {

    protected Context mContext;
    private final Object lock = new Object();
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

    public abstract int updateUserInfo(DbUserInfo dbUserInfo);

    public abstract void updateVipInfo(DbUserInfo userInfo, AccountMonthlyInfo monthlyInfo, AutoRenewInfo autoRenewInfo);

    public abstract boolean updateBuyBookWallet(BuyBookInfo buyBookInfo);

    public abstract boolean loginWithUser(String oldUserId, DbUserInfo userInfo);

    public abstract boolean updateWalletInfo(String bookId, BookDiscountUserWalletInfo bookDiscountUserWalletInfo);

    public abstract boolean updateAllUserInfo(DbUserInfo dbUserInfo, DbUserInfo currUserInfo);

}
