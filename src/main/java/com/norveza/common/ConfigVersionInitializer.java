/*
 * Prepares the shared request parameters when the config version changes. It skips the work when
 * CommonParams reports nothing to prepare. Otherwise it loads the channel, then the current user's
 * id, session, tag and token, into CommonParams.
 */
package com.norveza.common;

import android.content.Context;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.user.UserManager;

/**
 * Initializer for ConfigVersionChecker.
 */
public class ConfigVersionInitializer implements CommonParams.VersionCheckListener {
    @Override
    public void onConfigChanged() {
        if(!CommonParams.needPrepareParams()) {
            return;
        }
        // 准备版本校验用到的数据参数
        Context context = NorvezaApplication.getContext();
        // Any Throwable is caught and logged, so no exception leaves this callback. Calls that
        // finished before the failure are not undone.
        try {
            DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
            CommonParams.initParams(context, AppConfig.getChannel(), "", "", 0L);

            CommonParams.setUserParams(dbUserInfo.getUserId(), dbUserInfo.getSession(), AccountUtil.getUserTag(dbUserInfo));
            CommonParams.setUserToken(UserManager.getUserId(), UserManager.getToken());
        } catch (Throwable th) {
            AppLog.e("ConfigVersionChecker", "initConfigVersionChecker prepareParams error: " + th);
        }
    }
}
