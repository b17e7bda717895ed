/*
 * A full-screen page that requests runtime permissions through PermissionTalent and then forwards
 * to SplashActivity. Callers pass the permission list, a force flag and a prompt string resource
 * chosen from a numeric type, and may also pass a target intent whose action, extras and data are
 * copied in. onCreate reads those extras, sets up the window and starts the request. The talent's
 * callbacks then show or dismiss the apply dialog and end in onPermissionGranted or
 * onPermissionRefused. Subclasses replace the layout and these two outcome hooks.
 */
package com.norveza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.talent.BaseTalent;
import com.bravadex.android.talent.permission.PermissionCallback;
import com.bravadex.android.talent.permission.PermissionItem;
import com.bravadex.android.talent.permission.PermissionRequestInfo;
import com.bravadex.android.talent.permission.PermissionSettings;
import com.bravadex.android.talent.permission.PermissionTalent;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.utils.PermissionUtils;
import com.norveza.android.utils.StringUtils;
import com.norveza.base.common.ProtocolState;
import com.norveza.base.util.log.Logger;
import com.norveza.controller.main.R;
import com.norveza.statistics.PageUtConstants;
import com.norveza.support.appconfig.AppConfig2;

import java.util.List;

/**
 * 显示权限申请的页面，弹窗显示在全屏背景图上。
 */
public class PermissionActivity extends ActionBarActivity {

    public static final String TAG = StringUtils.buildTag("PermissionActivity");

    public static final String EXTRA_PERMISSION = "permission";
    public static final String EXTRA_REQUEST_TEXT = "request_text";

    public static final String EXTRA_FORCE_REQUEST = "force_request";

    /**
     * Set once the user is sent to system settings. After that, any further request prompt is
     * treated as a refusal instead of being shown again.
     */
    private boolean openedSettings;

    private String[] permissions;
    private int requestTextRes;

    /**
     * 启动Activity获取权限，显示为全屏背景图
     *
     * @param context 上下文
     * @param intent  目标页面跳转参数
     */
    public static void startPermissionActivity(Context context, final Intent intent, String[] permissions
            , int type) {
        Logger.d(TAG, "startPermissionActivity :" + context.getClass());
        // The target intent's action, extras and data are copied so that gotoSplash can later hand
        // them on to SplashActivity. Each one is skipped when the intent is null or the part is
        // missing.
        final Intent permissionsIntent = new Intent(context, PermissionActivity.class);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            permissionsIntent.setAction(intent.getAction());
        }
        if (intent != null && intent.getExtras() != null) {
            permissionsIntent.putExtras(intent.getExtras());
        }
        if (intent != null && intent.getData() != null) {
            permissionsIntent.setData(intent.getData());
        }
        permissionsIntent.putExtra(EXTRA_PERMISSION, permissions);
        permissionsIntent.putExtra(EXTRA_FORCE_REQUEST, false);
        permissionsIntent.putExtra(EXTRA_REQUEST_TEXT, getRequestTextRes(type));
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing PermissionActivity in
        // the task instead of stacking a second one on top.
        permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(permissionsIntent);
    }

    /**
     * 启动Activity获取权限，显示为弹窗（透明背景）
     *
     * @param context      上下文
     * @param permissions  需要获取的权限
     * @param permissionId 需要获取权限的描述文案
     * @param force        true 拒绝则直接关闭页面，false 拒绝后仍继续执行
     */
    public static void startPermissionDialog(Context context, String[] permissions, final int permissionId
            , boolean force) {
        // Launches the transparent subclass. No target intent is forwarded, so nothing is carried
        // on to a splash screen.
        final Intent intent = new Intent(context, PermissionDialogActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permissions);
        intent.putExtra(EXTRA_FORCE_REQUEST, force);
        intent.putExtra(EXTRA_REQUEST_TEXT, getRequestTextRes(permissionId));
        context.startActivity(intent);
    }

    /**
     * Maps a caller's type to a prompt string: 1 gives the storage text, 2 the phone text, and any
     * other value, for example 0, the generic text.
     */
    private static int getRequestTextRes(int permissionId) {
        int requestTextRes;
        switch (permissionId) {
            case 1:
                requestTextRes = R.string.dialog_permission_sdcard_text;
                break;

            case 2:
                requestTextRes = R.string.dialog_permission_phone_text;
                break;

            default:
                requestTextRes = R.string.dialog_permission_text;
                break;
        }
        return requestTextRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        // The extras are read first, because checkPermissions at the end of onCreate depends on
        // permissions and requestTextRes.
        readIntentExtras();
        setAutoCheckNecessaryPermission(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideable(false);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // In night mode the splash mask is tinted with the night layer colour. A layout without
        // that view is left as it is.
        if (SkinSettingManager.getInstance().isNightMode()) {
            View maskView = findViewById(R.id.splash_mask_view);
            if (maskView != null) {
                maskView.setBackgroundColor(getResources().getColor(R.color.c_nightlayer_final));
            }
        }
        checkPermissions();
    }

    @Override
    protected void appendCustomTalent(List<Class<? extends BaseTalent>> classArr) {
        // Registers PermissionTalent so that getTalent in checkPermissions can find it.
        classArr.add(PermissionTalent.class);
    }

    /**
     * Does nothing here. setConfigVersion is called from onPermissionsGranted instead, and only
     * when ProtocolState reports agreement.
     */
    @Override
    protected void initConfigVersion(Bundle saveInstanceState) {
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSION);
            requestTextRes = getIntent().getIntExtra(EXTRA_REQUEST_TEXT, R.string.dialog_permission_text);
        }
        // Without a permission extra, the app's required permission set from PermissionUtils is
        // requested.
        if (null == permissions) {
            permissions = PermissionUtils.getRequiredPermissions();
        }
    }

    protected int getLayoutId() {
        return R.layout.layout_splash;
    }

    /**
     * Returns false when no PermissionTalent is attached, and otherwise whatever
     * requestPermissions returns. The actual outcome arrives later through the callback set here.
     */
    public boolean checkPermissions() {
        PermissionTalent talent = getTalent(PermissionTalent.class);
        if (null == talent) {
            return false;
        }
        talent.setPermissionCallback(new PermissionCallback() {

            @Override
            public boolean interceptRequest(PermissionItem item) {
                return false;
            }

            @Override
            public void onPermissionsGranted() {
                if (ProtocolState.isAgreed()) {
                    setConfigVersion();
                }
                onPermissionGranted();
            }

            @Override
            public void onShowRequestDialog(PermissionRequestInfo requestInfo) {
                // After a trip to settings, another prompt ends the flow as a refusal instead of
                // looping back to the dialog.
                if (openedSettings) {
                    onPermissionRefused();
                } else {
                    showPermissionApplyDialog(requestTextRes, R.string.cancel, R.string.ensure, requestInfo);
                }
            }

            @Override
            public void dismissRequestDialog() {
                dismissPermissionApplyDialog();
            }

            @Override
            public boolean isRequestDialogShowing() {
                return isPermissionApplyDialogShowing();
            }

            @Override
            public void onPermissionsDenied() {
                onPermissionRefused();
            }

            @Override
            public void onGoToSettings() {
                openedSettings = true;
                PermissionSettings.openAppSettings(PermissionActivity.this);
                //引导用户前往设置页面后，收起申请对话框
                dismissRequestDialog();
            }
        });
        return talent.requestPermissions(permissions);
    }

    protected void onPermissionRefused() {
        // When the app_require_permission config flag is true, a refusal closes the page and ends
        // the process. With the default false, the app goes on to the splash screen without the
        // permissions.
        if (AppConfig2.getBoolean("app_require_permission", false)) {
            finish();
            System.exit(0);
        } else {
            gotoSplash();
        }
    }

    protected void onPermissionGranted() {
        gotoSplash();
    }

    /**
     * Copies the action, extras and data of this page's intent, which startPermissionActivity took
     * from the caller's target. SplashActivity therefore gets the original launch parameters,
     * together with the permission extras.
     */
    private void gotoSplash() {
        final Intent intent = getIntent();
        final Intent splashIntent = new Intent(PermissionActivity.this, SplashActivity.class);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            splashIntent.setAction(intent.getAction());
        }
        if (intent != null && intent.getExtras() != null) {
            splashIntent.putExtras(intent.getExtras());
        }
        if (intent != null && intent.getData() != null) {
            splashIntent.setData(intent.getData());
        }
        // 跳转闪屏页时不再检查记录
        splashIntent.putExtra("KEY_NEED_CHECK_RECORD", false);
        startActivity(splashIntent);
        // Zero animations make the switch to the splash page instant, and finish removes this page
        // from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_new_start_permission", PageUtConstants.PAGE_SPM);
    }
}
