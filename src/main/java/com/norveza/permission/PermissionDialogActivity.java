/*
 * Hosts a permission request as a full-screen, dialog-style activity with no action bar and no
 * window color, closed by a tap outside. On creation it takes a pending action from
 * PermissionRequester and runs it only when the flow completes. With the force_request extra set,
 * a denial finishes the activity without running that action.
 */
package com.norveza.permission;

import android.os.Bundle;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.controller.main.R;
import com.norveza.support.global.AppLog;

public class PermissionDialogActivity extends PermissionActivity {

    public static final String TAG = CommonUtils.addSqPrefix("PermissionActivity");
    private boolean force;
    private Runnable finishCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        setFinishOnTouchOutside(true);
        setShowWindowColor(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSkipInflatingCustomLayout(true);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);
        finishCallback = com.norveza.android.utils.PermissionRequester.takePendingAction();
        if (getIntent() != null) {
            force = getIntent().getBooleanExtra("force_request", false);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.act_permission_dialog;
    }

    @Override
    protected void onDenied() {
        if (force) {
            finish();
        } else {
            onPermissionFlowDone();
        }
    }

    @Override
    protected void onPermissionFlowDone() {
        if (finishCallback != null) {
            finishCallback.run();
        }
        finish();
        // Passing 0 for both animations closes the dialog with no transition.
        overridePendingTransition(0, 0);
    }
}
