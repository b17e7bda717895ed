/*
 * Activity that checks the phone-state and storage permissions from PermissionHelper on each
 * create and resume and restarts the app when any of them is missing. It also tracks a dynamic
 * permission state in mDynamicPermissonType. In state 1, each resume and each regain of window
 * focus rechecks mDynamicPermissions and either ends the flow through the dialog callback or asks
 * it to show the permission dialog, and state 2 is the finished state. System permission results
 * reach the lazily created PermissionAgent only in state 0. The state survives recreation through
 * the saved instance bundle.
 */
package com.bravadex.android.permission.process;

import android.app.Activity;
import android.os.Bundle;

import com.bravadex.android.permission.PermissionAgent;

import java.util.List;

/**
 * 启动或恢复时发现必要权限缺失，则执行restartApp()去重启app。
 */
public class PermissionApplyActivity extends Activity {

    private PermissionAgent mPermissionAgent;
    private PermissionDialogCallback dialogCallback;
    /**
     * Nothing here sets it to false, so the restart check in onCreate and onResume runs every
     * time.
     */
    private boolean mIsAutoCheckNecessaryPermission = true;
    /**
     * 是否丢失了必要的权限
     */
    private boolean mIsMissingNecessaryPermission = false;
    private boolean mIsRepeateApplyPermissionsAfterDenied = false;
    /**
     * In state 0 permission results are forwarded to the agent, state 1 turns on tracking in
     * trackingPermissionSettingResult, and state 2 (the default and the value after completion)
     * does neither.
     */
    private int mDynamicPermissonType = 2;
    /**
     * 需要申请的动态权限
     */
    private String[] mDynamicPermissions = new String[0];
    /**
     * 是否自动跟踪权限设置页面设置了权限。如果设置了权限则以回调的方式进行处理
     */
    private boolean mIsAutoTrackingPermissionSettingResult = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAutoCheckNecessaryPermission()) {
            // restartApp starts the launch activity and exits the process, so nothing after this
            // call runs.
            List<String> missingPermissions = PermissionHelper.getMissingStoragePermissions(this);
            if (missingPermissions != null && !missingPermissions.isEmpty()) {
                mIsMissingNecessaryPermission = true;
                PermissionHelper.restartApp(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAutoCheckNecessaryPermission()) {
            List<String> missingPermissions = PermissionHelper.getMissingStoragePermissions(this);
            if (missingPermissions != null && !missingPermissions.isEmpty()) {
                mIsMissingNecessaryPermission = true;
                PermissionHelper.restartApp(this);
            }
        }

        // Picks up permissions the user may have granted on a settings screen while this activity
        // was paused.
        trackingPermissionSettingResult();
    }

    /**
     * Created lazily and then kept, so the agent that started a request is the one that receives
     * its results and still holds the stored callback.
     */
    private PermissionAgent getPermissionAgent() {
        if (mPermissionAgent == null) {
            mPermissionAgent = new PermissionAgent();
        }
        return mPermissionAgent;
    }

    private boolean isAutoCheckNecessaryPermission() {
        return mIsAutoCheckNecessaryPermission;
    }

    private boolean isAutoTrackingPermissionSettingResult() {
        return mIsAutoTrackingPermissionSettingResult;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are forwarded only in state 0, while super is called for every state.
        if (mDynamicPermissonType != 0) {
            return;
        }
        getPermissionAgent().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查动态权限是否已全部获取，是则结束流程，否则显示权限对话框
     */
    private void trackingPermissionSettingResult() {
        // The do-while(false) runs once, and its returns just end the check.
        do {
            if (!isAutoTrackingPermissionSettingResult()) {
                return;
            }
            // Only state 1 tracks, and the check repeats on every resume and focus gain while the
            // state stays 1.
            if (1 != mDynamicPermissonType) {
                return;
            }
            if (PermissionAgent.hasAllPermissions(this, mDynamicPermissions)) {
                onDynamicPermissionDoneInternal();
            } else {
                showPermissionDialog();
            }
        } while (false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus triggers the same recheck as onResume, and the showing check in
            // showPermissionDialog keeps the two paths from opening a second dialog.
            trackingPermissionSettingResult();
        }
    }

    private void onDynamicPermissionDoneInternal() {
        if (dialogCallback != null) {
            dialogCallback.dismissPermissionDialog();
            dialogCallback.onDynamicPermissionDone();
        }
        // Moving to state 2 stops further tracking and forwarding until the state changes again.
        mDynamicPermissonType = 2;
    }

    private void showPermissionDialog() {
        if (dialogCallback == null) {
            return;
        }
        // The showing check keeps repeated resume and focus events from opening the dialog twice,
        // and each call passes a new empty token.
        if (dialogCallback != null && !dialogCallback.isPermissionDialogShowing()) {
            PermissionDialogToken dialogToken = new PermissionDialogToken() {
            };
            dialogCallback.showDialog(dialogToken);
        }
    }

    @Override
    public void onDestroy() {
        if (dialogCallback != null) {
            // Dismissed here so that no permission dialog outlives the activity.
            dialogCallback.dismissPermissionDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity goes on in the same state, for example still tracking in
        // state 1.
        outState.putInt("DynamicPermissonType", mDynamicPermissonType);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Falls back to 2 when the key is absent. This runs after onStart, so the onResume that
        // follows already sees the restored state.
        mDynamicPermissonType = savedInstanceState.getInt("DynamicPermissonType", 2);

        super.onRestoreInstanceState(savedInstanceState);
    }
}
