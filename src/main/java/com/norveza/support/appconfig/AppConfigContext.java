/*
 * Holds the process-wide application Context that the config classes read through getContext, and
 * supplies the user id: AccountService from ServiceManager when one is registered, otherwise the
 * static userId field. setContext must run before any reader.
 */
package com.norveza.support.appconfig;

import android.content.Context;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.controller.account.user.AccountService;

public class AppConfigContext {

    private static Context context;
    private static String userId;

    public static void setContext(Context context) {
        AppConfigContext.context = context.getApplicationContext();
    }

    static Context getContext() {
        return context;
    }

    static String getUserId() {
        AccountService accountService = ServiceManager.getService(AccountService.class);
        if (accountService != null) {
            return accountService.getUserID();
        }

        return userId;
    }

}
