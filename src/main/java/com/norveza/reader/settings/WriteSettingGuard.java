/*
 * Runs an action only once the app may write system settings, first asking the user when it may
 * not. requestPermission stores the action and either runs it at once or shows a dialog whose
 * confirm button opens the system permission request. resumePendingAction later runs the stored
 * action if permission has since been granted. The pending action and the open dialog are the
 * state shared between these calls.
 */
package com.norveza.reader.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.settings.WriteSettingsHelper;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.android.utils.PermissionUIHelper;
import com.norveza.common.SplashNotifier;
import com.norveza.controller.main.R;

/**
 * 阅读页申请写系统设置权限的工具类。
 */
public class WriteSettingGuard {
    /**
     * Holds at most one action; each requestPermission call replaces it, and it is cleared when it
     * runs or when the dialog is cancelled.
     */
    private Runnable pendingAction;
    private Context mContext;
    private SqAlertDialog permissionDialog;

    public WriteSettingGuard(Context context) {
        this.mContext = context;
    }

    public boolean requestPermission(Runnable runnable) {
        this.pendingAction = runnable;

        // If permission is already granted, the action runs synchronously and the method returns
        // true.
        if (WriteSettingsHelper.canWriteSettings(mContext)) {
            if (this.pendingAction != null) {
                runnable.run();
                this.pendingAction = null;
            }
            return true;
        } else {
            // Any dialog still open from an earlier call is dismissed first, so only one is shown.
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
            // mContext must be an Activity here, since it is cast without a check.
            permissionDialog = PermissionUIHelper.showPermissionDialog((Activity) mContext,
                    R.string.y4_dialog_write_setting_text,
                    R.string.ensure, R.string.cancel, new PermissionRequester.PermissionDialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog, int which) {
                            WriteSettingGuard.this.pendingAction = null;
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The system request is made only on API 23+ with an Activity context;
                            // otherwise confirming just closes the dialog and the action stays
                            // pending.
                            if (AndroidVersion.isSdkAtLeast23() && mContext instanceof Activity) {
                                WriteSettingsHelper.requestWriteSettings((Activity) mContext, 4098);
                                SplashNotifier.notifySplash(4, "1");
                            }
                        }
                    });
            // false means the action has not run yet; it can still run through
            // resumePendingAction.
            return false;
        }
    }

    /**
     * 已获得权限时执行挂起的动作。
     */
    public void resumePendingAction() {
        // Permission is checked again, so calling this while still denied keeps the action stored
        // for a later call.
        if (pendingAction != null && WriteSettingsHelper.canWriteSettings(mContext)) {
            pendingAction.run();
            pendingAction = null;
        }
    }
}
