/*
 * Runs runtime permission requests for its owning activity as a small state machine kept in
 * mDynamicPermissonType and mDynamicPermissions. dynamicCheckPermission records the missing
 * permissions, may wait for the host's pre-prompt, then asks PermissionAgent. A grant ends the
 * flow, while a denial asks the PermissionListener for a dialog whose buttons end the flow,
 * request again, or send the user to system settings. On return from settings, onResume and window
 * focus gain recheck the stored permissions. Separately, when auto-checking is on and storage
 * permissions are missing at create or resume, the app is relaunched and the process exits.
 */
package com.bravadex.android.talent.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bravadex.android.permission.PermissionAgent;
import com.bravadex.android.permission.PermissionResultCallback;
import com.bravadex.android.talent.Talent;

import java.util.List;

public class PermissionTalent extends Talent {

    private static final String TAG = "PermissionTalent";

    /**
     * Host callbacks; when null, no pre-prompt or denial dialog is shown and completion goes
     * unreported.
     */
    private PermissionListener mPermissionListener;
    /**
     * Created lazily by getPermissionAgent, so the same instance that issued a request also
     * receives its forwarded results.
     */
    private PermissionAgent mPermissionAgent;

    // 是否自动检测必要的权限，一般为读写权限
    private boolean mIsAutoCheckNecessaryPermission = true;
    // 是否缺少必要的权限，一般为读写权限
    private boolean mIsMissingNecessaryPermission = false;
    // 用户拒绝授权后，立即再重复申请权限
    private boolean mIsRepeateApplyPermissionsAfterDenied = false;


    /**
     * Bundle keys under which onSaveInstanceState stores the phase and the permission list, read
     * back by onRestoreInstanceState.
     */
    private static final String KEY_PERMISSION_TYPE = "DynamicPermissonType";
    private static final String KEY_DYNAMIC_PERMISSIONS = "DynamicPermissions";
    // 权限申请类型, 动态申请权限, 请求系统设置页面赋予权限, 申请权限结束
    private static final int TYPE_DYNAMIC_REQUEST_PRRMISSION = 0;
    private static final int TYPE_REQUEST_SYSTEM_SETTING = 1;
    private static final int TYPE_REQUEST_FINISH = 2;
    /**
     * Current phase, starting at TYPE_REQUEST_FINISH so resume and focus checks do nothing until a
     * request starts. Only TYPE_DYNAMIC_REQUEST_PRRMISSION lets system results reach the agent,
     * and only TYPE_REQUEST_SYSTEM_SETTING lets the settings recheck run.
     */
    private int mDynamicPermissonType = TYPE_REQUEST_FINISH;
    /**
     * Permissions found missing by the last dynamicCheckPermission; requestPermission and the
     * settings recheck both reuse this array, which stays empty until a check finds something.
     */
    private String[] mDynamicPermissions = new String[0];

    // 是否申请权限后主动触发回调，显示权限设置结果，默认主动touch触发
    private boolean mIsAutoTrackingPermissionSettingResult = true;

    public PermissionTalent(Talent owner) {
        super(owner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any missing storage permission here triggers handleNeedPermission, which relaunches the
        // app; the same check repeats on every resume.
        if (isAutoCheckNecessaryPermission()) {
            // 全局权限检查
            List<String> needPermissions = PermissionUtils.getMissingStoragePermissions(getActivity());
            if (needPermissions != null && !needPermissions.isEmpty()) {
                mIsMissingNecessaryPermission = true;
                handleNeedPermission(needPermissions);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAutoCheckNecessaryPermission()) {
            List<String> needPermissions = PermissionUtils.getMissingStoragePermissions(getActivity());
            if (needPermissions != null && !needPermissions.isEmpty()) {
                mIsMissingNecessaryPermission = true;
                handleNeedPermission(needPermissions);
            }
        }
        // Runs after the storage check so that coming back from the settings page re-evaluates the
        // stored permissions.
        trackingPermissionSettingResult();
    }

    private PermissionAgent getPermissionAgent() {
        if (mPermissionAgent == null) {
            mPermissionAgent = new PermissionAgent();
        }
        return mPermissionAgent;
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        mPermissionListener = permissionListener;
    }

    /**
     * Only ever assigned true, and only after missing storage permissions were found; nothing in
     * this class sets it back.
     */
    public boolean isMissingNecessaryPermission() {
        return mIsMissingNecessaryPermission;
    }

    /**
     * 用户拒绝授权后，立即再重复申请权限，默认false is 用户拒绝授权后，不立即重复申请权限
     * @param isRepeateApplyPermissionsAfterDenied 再重复申请权限
     */
    public void setRepeateApplyPermissionsAfterDenied(boolean isRepeateApplyPermissionsAfterDenied) {
        mIsRepeateApplyPermissionsAfterDenied = isRepeateApplyPermissionsAfterDenied;
    }

    /**
     * 用户拒绝授权后，立即再重复申请权限
     * @return true is 用户拒绝授权后，立即再重复申请权限, 默认false is 用户拒绝授权后，不立即重复申请权限
     */
    public boolean isRepeateApplyPermissionsAfterDenied() {
        return mIsRepeateApplyPermissionsAfterDenied;
    }

    /**
     * 设置是否自动检测必要的权限
     */
    public void setAutoCheckNecessaryPermission(boolean isAutoCheckNecessaryPermission) {
        mIsAutoCheckNecessaryPermission = isAutoCheckNecessaryPermission;
    }

    /**
     * 是否自动检测必要的权限
     * @return true is 自动检测，false is 不自动检测, 默认为true
     */
    private boolean isAutoCheckNecessaryPermission() {
        return mIsAutoCheckNecessaryPermission;
    }

    /**
     * 设置申请权限后是否主动触发权限设置结果显示
     */
    public void setAutoTrackingPermissionSettingResult(boolean isAutoTrackingPermissionSettingResult) {
        mIsAutoTrackingPermissionSettingResult = isAutoTrackingPermissionSettingResult;
    }

    /**
     * 是否申请权限后主动触发显示权限设置结果
     */
    private boolean isAutoTrackingPermissionSettingResult() {
        return mIsAutoTrackingPermissionSettingResult;
    }

    /**
     * 重启应用
     * @param needPermissions 需要的权限
     */
    public void handleNeedPermission(List<String> needPermissions) {
        // Relaunches the app from its launch intent with FLAG_ACTIVITY_CLEAR_TOP, finishes this
        // activity and ends the process with System.exit(0), so the caller never continues past
        // this call when an activity exists; with no activity it does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            Context applicationContext = activity.getBaseContext();
            Intent restartIntent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(restartIntent);
            finish();
            System.exit(0);
        }
    }

   /**
     * 动态权限申请
     * @param permission 权限
     * @return true is 包含申请中的权限,false is 无
     */
    public boolean dynamicCheckPermission(String[]  permission) {
        // Below Android 6.0 permissions are granted at install, so nothing is requested and false
        // is returned; a null or empty array also returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        if (permission == null || permission.length == 0) return false;

        List<String> deniedPermissionList = PermissionAgent.getMissingPermissions(getActivity(), permission);

        // The return value reports whether anything was missing, not whether it gets granted; the
        // outcome arrives later through the listener.
        boolean containPermission = deniedPermissionList != null && !deniedPermissionList.isEmpty();

        if (containPermission) {
            // Phase and list are stored before any prompt so that onRequestPermissionsResult
            // accepts the coming result and requestPermission knows what to ask for.
            mDynamicPermissonType = TYPE_DYNAMIC_REQUEST_PRRMISSION;
            mDynamicPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
            // 有权限申请准备，优先展示权限申请准备对话框
            boolean showPrePermissionPrompt = false;
            // If the host shows its own prompt and returns true, the system request waits until
            // that prompt calls onDismiss; a false return or no listener requests at once.
            if (mPermissionListener != null) {
                showPrePermissionPrompt = mPermissionListener.onPreApplyPermissionPrompt(new PrePermissionClickListener() {
                    @Override
                    public void onDismiss() {
                        requestPermission();
                    }
                });
            }

            if (!showPrePermissionPrompt) {
                // 没有权限申请准备，调用原生权限检查方法
                requestPermission();
            }
        }

        return containPermission;
    }

    /**
     * Asks for the stored list; a grant finishes the flow and closes any dialog, a denial hands
     * over to showPermissionDialog.
     */
    private void requestPermission() {
        getPermissionAgent().requestPermissions(getActivity(), mDynamicPermissions, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                onDynamicPermissionDoneInternal();
            }

            @Override
            public void onDenied() {
                showPermissionDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 动态权限申请才触发，从设置页面回来不接收此回调
        if (mDynamicPermissonType != TYPE_DYNAMIC_REQUEST_PRRMISSION) return;

        // Forwarding lets the agent fire the callback that requestPermission registered.
        getPermissionAgent().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called from onResume and again when the window regains focus, so it can run twice per return
     * from settings. Either the first run moves the phase to finished and the next returns early,
     * or isPermissionDialogShowing keeps a second dialog from opening.
     */
    private void trackingPermissionSettingResult() {
        if (!isAutoTrackingPermissionSettingResult()) return;
        // 系统设置页面申请才添加接收，其余不接收此回调
        if (TYPE_REQUEST_SYSTEM_SETTING != mDynamicPermissonType) return;
        // The whole stored list must be granted: with two stored permissions and only one turned
        // on in settings, the denial dialog shows again and the phase stays at system-setting.
        if (PermissionAgent.hasAllPermissions(getActivity(), mDynamicPermissions)) {
            // 有全部权限，执行回调成功逻辑
            onDynamicPermissionDoneInternal();
        } else {
            // 无全部权限，执行回调错误误
            showPermissionDialog();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            trackingPermissionSettingResult();
        }
    }

    private void onDynamicPermissionDoneInternal() {
        // The phase moves to finished first, so later resume or focus events neither recheck nor
        // repeat the completion callback.
        mDynamicPermissonType = TYPE_REQUEST_FINISH;
        if (mPermissionListener != null) {
            mPermissionListener.dismissPermissionDialog();
            mPermissionListener.onDynamicPermissionDone();
        }
    }

    // 引导打开设置页面
    private void showPermissionDialog() {
        // No dialog is raised without a listener or while one is already up, so repeated denials
        // or focus events do not stack dialogs.
        if (mPermissionListener == null) return;

        if (mPermissionListener != null
                && !mPermissionListener.isPermissionDialogShowing()) {

            mPermissionListener.onDynamicPermissionDeniedToShowDialog(
                    new PermissionClickListener() {
                        @Override
                        public void onCancel(DialogInterface dialog, int which) {
                            // Refusal ends the flow without onDynamicPermissionDone; the host
                            // learns of it only through refusePermissionDialog.
                            mDynamicPermissonType = TYPE_REQUEST_FINISH;
                            mPermissionListener.dismissPermissionDialog();
                            mPermissionListener.refusePermissionDialog();
                        }

                        // With re-request enabled and the permissions reported as permanently
                        // denied, the system request is issued again. Otherwise the phase becomes
                        // system-setting before the host opens settings, so the next resume or
                        // focus gain runs the recheck.
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            // 1、手机回到系统设置；2、立即触发权限申请，下一步系统申请权限弹框
                            if (isRepeateApplyPermissionsAfterDenied()
                                    && PermissionAgent.isPermissionPermanentlyDenied(getActivity(), mDynamicPermissions)) {
                                // 立即触发权限申请，下一步系统申请权限弹框
                                requestPermission();
                            } else {
                                // 请求系统设置页面
                                mDynamicPermissonType = TYPE_REQUEST_SYSTEM_SETTING;
                                mPermissionListener.agreePermissionDialogToSystemSetting();
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        // Any open permission dialog is closed before teardown so it does not outlive the
        // activity.
        if (mPermissionListener != null) {
            mPermissionListener.dismissPermissionDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The phase and the permission list are saved.
        outState.putInt(KEY_PERMISSION_TYPE, mDynamicPermissonType);
        outState.putStringArray(KEY_DYNAMIC_PERMISSIONS, mDynamicPermissions);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restoring lets a recreated activity that was sent to settings still run the recheck with the
     * same list. A missing key falls back to finished, and a missing array keeps the current list,
     * so the list never becomes null.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mDynamicPermissonType = savedInstanceState.getInt(KEY_PERMISSION_TYPE, TYPE_REQUEST_FINISH);
        String[] savedPermissions = savedInstanceState.getStringArray(KEY_DYNAMIC_PERMISSIONS);
        if (savedPermissions != null) {
            mDynamicPermissions = savedPermissions;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
