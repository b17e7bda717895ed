/*
 * Reacts to an account change by refilling crash device info and clearing dialog data, then
 * re-requesting home operation data and syncing recommendation preferences. The download-state
 * refresh for the old user and the tracker user switch run only when the two user ids differ. The
 * rest runs on every callback, even when the same user is reported again.
 */
package com.norveza.app;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountChangeListener;
import com.norveza.analytics.TrackerManager;
import com.norveza.app.crash2.CrashManager;
import com.norveza.database.model.DbUserInfo;
import com.norveza.download.batch.BatchDownloadManager;
import com.norveza.operate.dialog.DialogDataManager;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.preference.PersonalizedRepository;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

/** 用户账号变化后的回调处理类。 */
public class AccountChangedHandler implements AccountChangeListener {

    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    public void onAccountChanged(DbUserInfo oldUser, DbUserInfo newUser) {
        if (DEBUG) {
            AppLog.debug("AccountChangedHandler", "AccountChangedHandler.onAccountChanged(), current user = " + newUser.getUserId());
        }
        CrashManager.getInstance().fillDeviceInfo();
        // Both oldUser and newUser are dereferenced with no null check, so callers must pass
        // non-null users.
        String userId = newUser.getUserId();

        com.alibaba.motu.tbrest.b_2.uE().eo(userId);
        // TextUtils.equals treats two nulls as equal, so a change from a null id to a null id
        // skips this block.
        if (!TextUtils.equals(userId, oldUser.getUserId())) {
            // Download state is refreshed with the old user's id, before the tracker switches to
            // the new id.
            BatchDownloadManager.refreshDownloadState(oldUser.getUserId());
            //通知埋点数据切换当前登录用户
            TrackerManager.getInstance().setUserId(userId);
        }

        DialogDataManager.Companion.getInstance().release();
        // 同步首页运营位数据
        HomeOperationPresenter.INSTANCE.fullyRequest();

        // With a non-empty getTaobaoKey(), a second fullyRequest is posted to the UI thread 500 ms
        // later, in addition to the immediate one above.
        if (!TextUtils.isEmpty(newUser.getTaobaoKey())) {
            // 淘宝登录后，延时0.5秒再次拉取首页运营位数据
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeOperationPresenter.INSTANCE.fullyRequest();
                }
            }, 500L);
        }

        // 同步书籍推荐偏好数据
        PersonalizedRepository.create().syncRecommandState(!TextUtils.equals(userId, oldUser.getUserId()));
    }
}
