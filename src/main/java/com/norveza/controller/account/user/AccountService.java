/*
 * Contract for account login, logout, lookup and tokens. loginWithCallback reports an int outcome
 * through LoginResultCallback, and onActivityResult passes on an activity's request code, result
 * code and data Intent. isSameAccount compares a given AccountInfo with the current one.
 */
package com.norveza.controller.account.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface AccountService {
    void loginWithCallback(Activity activity, LoginResultCallback loginResultCallback);

    boolean isSameAccount(AccountInfo accountInfo);

    void openAccountPage(Context context, Object data);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    AccountInfo getAccountInfo();

    String getUserID();

    void logout();

    String getAccountName();

    String getAccessToken();

    String getRefreshToken();

    String getOpenId();

    int getLoginMode();
}
