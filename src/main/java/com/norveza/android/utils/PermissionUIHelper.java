/*
 * Builds a non-cancelable permission explanation dialog with two buttons. It also provides an
 * activity, shrunk to one pixel, that requests the permissions named in its intent and reports the
 * result through a shared static callback. The activity flow goes from onCreate to the
 * "permissions" extra, which is reduced to the still-denied entries and then requested.
 * onRequestPermissionsResult then calls handlePermissionResult, which fires onGranted or onDenied
 * and finishes. onDestroy clears the callback, so each callback serves at most one activity
 * lifetime.
 */
package com.norveza.android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.bravadex.android.permission.PermissionResultCallback;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 权限 UI 帮助类
 */
public class PermissionUIHelper {

    /**
     * Shared by every instance of the activity below; while it is null, results are still handled
     * but not reported to anyone.
     */
    private static PermissionResultCallback permissionCallback;

    public static SqAlertDialog showPermissionDialog(Activity activity, @StringRes int message,
                                                     @StringRes int okRes, @StringRes int cancelRes,
                                                     final PermissionRequester.PermissionDialogCallback callback) {
        // Passing 0 as the title makes createPermissionDialog fall back to the app name.
        return createPermissionDialog(activity, 0, message, okRes, cancelRes, callback);
    }

    public static SqAlertDialog createPermissionDialog(Activity activity, @StringRes int title, @StringRes int message,
                                                       @StringRes int okRes, @StringRes int cancelRes,
                                                       final PermissionRequester.PermissionDialogCallback callback) {
        // 0 is never a valid resource id, so it serves as "no title given" and selects
        // R.string.app_name instead.
        if (title == 0) {
            title = R.string.app_name;
        }
        return new SqAlertDialog.Builder(activity)
                .setTitleRes(title)
                .setMessageRes(message)
                .setGravity(Gravity.CENTER)
                .setMessageGravity(Gravity.LEFT)
                .setDimAmount(0.5f)
                .setNegativeButton(activity.getResources().getString(cancelRes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A null callback is accepted, and the click is then not forwarded
                                // anywhere.
                                if (callback != null) {
                                    callback.onCancel(dialog, which);
                                }
                            }
                        })
                .setPositiveButton(activity.getResources().getString(okRes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onPositive(dialog, which);
                                }
                            }
                        })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show2();
    }

    public static class RequestPermissionsActivity extends Activity {
        private int mRequestCode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window is pinned to the top-left corner at 1x1 pixel, so the activity is
            // practically invisible while the system permission prompt is shown over it.
            Window window = getWindow();
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.height = 1;
            params.width = 1;
            window.setAttributes(params);
            getIntentData();
        }

        private void getIntentData() {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            // A missing or empty extra ends the activity at once without calling the callback at
            // all.
            if (permissions != null && permissions.length > 0) {
                requestMissingPermissions(permissions);
            } else {
                finish();
            }
        }

        /**
         * 先检查权限，对没有授予的权限进行授权
         */
        private void requestMissingPermissions(String[] permissions) {
            // A random code from 0 to 999 tags this request, and results carrying any other code
            // are ignored by handlePermissionResult.
            mRequestCode = new Random().nextInt(1000);
            List<String> missPermissions = findDeniedPermissions(permissions);
            // When every permission is already granted, no system prompt appears: onGranted fires
            // right away and the activity finishes, unless it is already finishing.
            if (missPermissions.size() > 0) {
                requestPermissions(missPermissions.toArray(new String[missPermissions.size()]),
                        mRequestCode);
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                }
                if (!isFinishing()) {
                    finish();
                }
            }
        }

        /**
         * 处理本次申请的结果，回调后结束页面
         */
        public void handlePermissionResult(int requestCode, int[] grantResults) {
            // Only a result for the stored code is handled. Any other result leaves the activity
            // open and the callback unfired.
            if (requestCode != -1 && mRequestCode == requestCode) {
                // An empty grantResults array means the request was cancelled and counts as denied.
                if (grantResults.length > 0 && allGranted(grantResults)) {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                } else {
                    if (permissionCallback != null) {
                        permissionCallback.onDenied();
                    }
                }
                finish();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            handlePermissionResult(requestCode, grantResults);
        }

        /**
         * 获取权限集中需要申请权限的列表
         */
        private List<String> findDeniedPermissions(String[] permissions) {
            List<String> needRequestPermissionList = new ArrayList<>();
            for (String perm : permissions) {
                // Each permission is checked on its own, and only those reported as
                // PERMISSION_DENIED are requested again.
                if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_DENIED) {
                    needRequestPermissionList.add(perm);
                }
            }
            return needRequestPermissionList;
        }

        /**
         * 检测是否所有的权限都已经授权
         */
        private boolean allGranted(int[] grantResults) {
            boolean allGranted = true;
            // Stops at the first result that is not granted. An empty array gives true, which is
            // why the caller checks the length first.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            return allGranted;
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // After this runs, a later launch reports nothing unless another callback is assigned
            // to the static field.
            permissionCallback = null;
        }
    }
}
