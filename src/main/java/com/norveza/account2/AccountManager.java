/*
 * Minimal account contract: read the current user record, and start a login whose outcome comes
 * back through a ResultCallback.
 */
package com.norveza.account2;

import android.content.Context;

import com.norveza.account.ResultCallback;
import com.norveza.share.model.ShareParams;
import com.norveza.database.model.DbUserInfo;

public interface AccountManager {
    DbUserInfo getCurrentUser2();

    void login(Context context, final ShareParams shareParams, final ResultCallback resultCallback,
               int refreshSession);
}
