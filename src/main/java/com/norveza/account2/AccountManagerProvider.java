/*
 * Holds the process-wide account manager in a LazyValue. Its create method builds an
 * AccountManagerImpl on the application context and ignores the parameters passed to it.
 * getInstance returns whatever the LazyValue yields.
 */
package com.norveza.account2;

import android.app.Application;

import com.bravadex.android.utils.LazyValue;
import com.norveza.support.global.app.AppContextHolder;

public class AccountManagerProvider {

    private static final LazyValue<BaseAccountManager> instance = new LazyValue<BaseAccountManager>() {
        @Override
        protected BaseAccountManager create(Object... params) {
            return createManager(params);
        }

        protected BaseAccountManager createManager(Object... params) {
            Application app = AppContextHolder.getApplication();
            return new AccountManagerImpl(app);
        }
    };

    public static BaseAccountManager getInstance() {
        return instance.get();
    }

}
