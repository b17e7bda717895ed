/*
 * Logs the calling activity's class name and then runs the given marker's call.
 */
package com.norveza.common;

import android.app.Activity;

import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.marker.Marker;
import com.norveza.support.global.AppLog;

/**
 * 检查用户状态
 */

public class UserStateChecker {

    public static void checkUserStateBeforeJump(final Activity activity, final Marker marker) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        AppLog.i("CheckUser", "checkUserStateBeforeJump from:" + activity.getClass().getSimpleName());
        marker.call();

    }
}
