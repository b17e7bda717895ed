/*
 * A transparent dialog version of the permission page that closes on an outside touch. Instead of
 * moving to the splash screen, it runs a pending runnable taken from PermissionUtils and then
 * finishes. The force extra decides whether a refusal still runs that runnable.
 */
package com.norveza.activity;

import android.os.Bundle;

import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.utils.PermissionUtils;
import com.norveza.android.utils.StringUtils;
import com.norveza.base.util.log.Logger;
import com.norveza.controller.main.R;

/**
 * 显示权限申请弹窗的页面。
 *
 */
public class PermissionDialogActivity extends PermissionActivity {

    public static final String TAG = StringUtils.buildTag("PermissionActivity");

    private boolean force;

    private Runnable onDismissCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        setFinishOnTouchOutside(true);
        setShowWindowColor(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSkipInflatingCustomLayout(true);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        onDismissCallback = PermissionUtils.getPendingRunnable();
        if (getIntent() != null) {
            force = getIntent().getBooleanExtra(EXTRA_FORCE_REQUEST, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_permission_dialog;
    }

    @Override
    protected void onPermissionRefused() {
        // With force true, a refusal only closes the dialog; otherwise it is handled the same as a
        // grant.
        if (force) {
            finish();
        } else {
            onPermissionGranted();
        }
    }

    @Override
    protected void onPermissionGranted() {
        // The pending runnable, when there is one, runs before the page finishes.
        if (null != onDismissCallback) {
            onDismissCallback.run();
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
