package com.norveza.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.account.ResultCallback;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.controller.account.user.AccountInfo;
import com.norveza.controller.account.user.AccountService;
import com.norveza.controller.account.user.LoginResultCallback;
import com.norveza.database.model.DbUserInfo;

/**
 * The "account" service: the signed-in user as the account manager keeps it.
 */
public class UserSessionProvider implements AccountService {

    @Override
    public void loginWithCallback(Activity activity, final LoginResultCallback loginResultCallback) {
        AccountManagerProvider.getInstance().startLogin(activity, null, new ResultCallback() {
            @Override
            public void onResult(int i) {
                if (loginResultCallback != null) {
                    loginResultCallback.onResult(i);
                }
            }
        }, -1);
    }

    @Override
    public boolean isSameAccount(AccountInfo accountInfo) {
        return accountInfo != null && TextUtils.equals(accountInfo.getUserId(), getUserID());
    }

    @Override
    public void openAccountPage(Context context, Object data) {
        AccountManagerProvider.getInstance().startLogin(context, null, null, -1);
    }

    /**
     * Third-party sign-in hands its result to the login page itself, so nothing is left here.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public AccountInfo getAccountInfo() {
        return AccountManagerProvider.getInstance().getCurrentUserInfo();
    }

    @Override
    public String getUserID() {
        return AccountManagerProvider.getInstance().getUserId();
    }

    /**
     * Every page calls this when it is destroyed (ActionBarActivity.onDestroy), so the signed-in
     * account stays; signing out goes through the account manager.
     */
    @Override
    public void logout() {
    }

    @Override
    public String getAccountName() {
        DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUserInfo();
        return user != null ? user.getNickName() : null;
    }

    @Override
    public String getAccessToken() {
        DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUserInfo();
        return user != null ? user.getSession() : null;
    }

    @Override
    public String getRefreshToken() {
        DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUserInfo();
        return user != null ? user.getToken() : null;
    }

    @Override
    public String getOpenId() {
        DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUserInfo();
        return user != null ? user.getUserId() : null;
    }

    @Override
    public int getLoginMode() {
        DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUserInfo();
        return user != null ? user.getLoginState() : 0;
    }
}
