/*
 * Decides whether to show the reader's activity popup and shows it as a centered dialog. It counts
 * each showing per user and module in AppPrefs. show returns early in any of these cases: null
 * data, a first-open reader, a reached show limit, a finishing activity, or another dialog already
 * marked on the activity. Otherwise it builds a ReaderActivityDialogView and marks the activity's
 * dialog type while the dialog is up. It reports an exposure on show and the chosen button on
 * click through TrackerManager.
 */
package com.norveza.reader.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.bookshelf.util2.BookShelfConfig;
import com.norveza.common.utils.AppPrefs;
import com.norveza.controller.main.R;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.operation.beans.ReaderActivityData;
import com.norveza.router.SqRouter;
import com.norveza.y4.common.file.ReadSettings;

/**
 * 阅读器活动弹窗
 */
public class ReaderActivityPopup {

    /**
     * Assigned by the builder chain before any button can be tapped, so the listener callbacks can
     * dismiss it.
     */
    private SqAlertDialog mDialog;

    /**
     * Shows the popup until the stored count for the key reaches getShowTimesPerDay(). For
     * example, user "123" and module "7" give the key "123NorvezaReadActivityPopup7", so each module
     * is counted apart.
     */
    public void show(final Activity activity, final ReaderActivityData data, final boolean isVertical) {
        if (data == null || ReadSettings.getInstance(activity).isFirstOpenRead()) {
            return;
        }
        String key = AccountUtil.getCurrentUserId() + "NorvezaReadActivityPopup" + data.getModuleId();
        int showTimes = AppPrefs.getOperateDialogShowTimes(key, 0);

        // Once the limit is reached, nothing is shown. The current time is saved under the user id
        // plus the popup name, with no module id, so this key is shared by all modules.
        if (showTimes >= data.getShowTimesPerDay()){
            long nowTime = System.currentTimeMillis();
            AppPrefs.setYunyingRedDotShowTime(null, AccountUtil.getCurrentUserId() + "NorvezaReadActivityPopup", nowTime);
            return;
        }

        // A dialog type above 0 means another dialog already holds the activity, so this popup
        // gives way.
        if (activity.isFinishing() || DialogTalentHelper.getDialogType(activity) > 0) {
            return;
        }
        if (data == null){
            return;
        }
        ReaderActivityDialogView dialogView = new ReaderActivityDialogView(activity, isVertical);
        dialogView.setContent(data);
        dialogView.setOperateDialogViewListener(new OperateDialogListener() {
            @Override
            public void onGoToActivity() {
                mDialog.dismiss();
                if (!TextUtils.isEmpty(data.getRouteUrl())) {
                    SqRouter.createWithActivity(activity).openUrl(data.getRouteUrl());
                }
                reportEvent("activity_popup_go_activity", data);
            }

            @Override
            public void onContinueRead() {
                mDialog.dismiss();
                reportEvent("activity_popup_continue_read", data);
            }
        });
        // Marks the activity before the dialog is built. onDismiss resets the mark, so other
        // callers that check getDialogType wait until this popup closes.
        DialogTalentHelper.setDialogType(activity, BookShelfConfig.viewTypeOne);
        mDialog = new SqAlertDialog.Builder(activity).setGravity(Gravity.CENTER)
                .setTitleViewVisible(false)
                .setContentView2(dialogView)
                .setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)))
                .setCanceledOnTouchOutside(false)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
                        event.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070).setActionId("page_read_activity_popup_expo")
                                .prepare()
                                .putParam("resource_name", "NorvezaReadActivityPopup")
                                .putParam("provider", "render");

                        if (!TextUtils.isEmpty(data.getTitle())) {
                            event.putParam("title", data.getTitle());
                        }
                        if (!TextUtils.isEmpty(data.getModuleId())) {
                            event.putParam("module_id", data.getModuleId());
                        }

                        TrackerManager.getInstance().track(event);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogTalentHelper.resetDialogType(activity);
                    }
                })
                .show2();
        // The count goes up once show2 returns, whatever the user taps next. For example, with a
        // limit of 3, a stored 2 becomes 3 and the next call stops at the limit check.
        showTimes += 1;
        AppPrefs.setOperateDialogShowTimes(key, showTimes);
    }

    /**
     * Sends a click event for the given action, with the same page, spm, resource and provider
     * fields as the exposure event. An empty action id or null data sends nothing.
     */
    private void reportEvent(String actionId, ReaderActivityData data) {
        if (TextUtils.isEmpty(actionId) || data == null) {
            return;
        }
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070).setActionId(actionId)
                .prepare()
                .putParam("resource_name","NorvezaReadActivityPopup")
                .putParam("provider", "render");

        if (!TextUtils.isEmpty(data.getTitle())) {
            event.putParam("title", data.getTitle());
        }
        if (!TextUtils.isEmpty(data.getModuleId())) {
            event.putParam("module_id", data.getModuleId());
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * show implements this inline. onGoToActivity dismisses the dialog, opens the route url when
     * one is set, then reports. onContinueRead dismisses and reports.
     */
    public interface OperateDialogListener {
        void onGoToActivity();
        void onContinueRead();
    }
}
