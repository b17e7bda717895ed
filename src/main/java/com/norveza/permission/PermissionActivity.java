/*
 * Walks the user through runtime permission requests one group at a time, then hands off to the
 * splash screen. The list of permission groups arrives as an Intent extra, and onCreate requests
 * the group at currentIndex through PermissionTalent. Its listener callbacks show a description
 * panel, a denial dialog or the system settings page. Both a completed request and a denial
 * advance currentIndex through moveToNextPermission, which either requests the next group or sets
 * lastPermission. After the last group, the activity exits the process if that group was denied
 * and app_require_permission is true; otherwise it forwards its own Intent to SplashActivity and
 * finishes.
 */
package com.norveza.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.talent.Talent;
import com.bravadex.android.talent.permission.PermissionClickListener;
import com.bravadex.android.talent.permission.PermissionListener;
import com.bravadex.android.talent.permission.PermissionTalent;
import com.bravadex.android.talent.permission.PermissionUtils;
import com.bravadex.android.talent.permission.PrePermissionClickListener;
import com.norveza.activity.ActionBarActivity;
import com.norveza.analytics.TrackerIds;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.common.CommonParams;
import com.norveza.controller.main.R;
import com.norveza.controller.network.utils.NetworkNameUtils;
import com.norveza.splash.SplashActivity;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionActivity extends ActionBarActivity {

    public final static String TAG = NetworkNameUtils.prefixNetworkName("PermissionActivity");

    /**
     * True when permission_from is 1, which startPermissionDialogActivity sets. It decides whether
     * agreeing in the denial dialog opens system settings or re-requests the group.
     */
    protected boolean fromDialog = false;

    /**
     * Set when the user agrees in the denial dialog. The next denial then goes straight to
     * onDenied instead of showing the dialog again, and the flag is reset.
     */
    private boolean hasShownDialog = false;

    //是否是最后一次申请权限
    private boolean lastPermission = false;

    private PermissionTalent permissionTalent;
    /**
     * Each String[] is one group passed to a single request. Only element 0 is read, for logging
     * and for choosing texts, so every group needs at least one element.
     */
    private ArrayList<String[]> permissionList;
    //当前申请权限的索引
    private AtomicInteger currentIndex = new AtomicInteger(0);

    private TextView permissionDescView;
    private TextView permissionTitleView;
    private ViewGroup descLayout;

    /**
     * 启动申请权限的页面
     */
    public static void startPermissionActivity(Context context, Intent intent, ArrayList<String[]> permissionList) {
        // Copies action, extras and data from the given Intent, any of which may be absent, before
        // adding the permission extras, so the values set here replace same-named extras from that
        // Intent. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of this
        // activity in the task.
        AppLog.d(TAG, "startPermissionActivity :" + context.getClass());
        Intent permission = new Intent(context, PermissionActivity.class);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            permission.setAction(intent.getAction());
        }
        if (intent != null && intent.getExtras() != null) {
            permission.putExtras(intent.getExtras());
        }
        if (intent != null && intent.getData() != null) {
            permission.setData(intent.getData());
        }
        permission.putExtra("permission", permissionList);
        permission.putExtra("force_request", false);
        permission.putExtra("permission_from", 0);
        permission.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(permission);
    }

    /**
     * 启动申请权限的PermissionDialogActivity页面
     *
     * @param forceRequestPermission 是否强制请求权限
     */
    public static void startPermissionDialogActivity(Context context, ArrayList<String[]> list,
                                                     boolean forceRequestPermission) {
        // Launches PermissionDialogActivity with permission_from set to 1, which readIntentExtras
        // turns into fromDialog. Unlike startPermissionActivity, it copies nothing from another
        // Intent and adds no flags.
        AppLog.d(TAG, "startPermissionDialogActivity :" + context.getClass());
        Intent permission = new Intent(context, PermissionDialogActivity.class);
        permission.putExtra("permission", list);
        permission.putExtra("force_request", forceRequestPermission);
        permission.putExtra("permission_from", 1);
        context.startActivity(permission);
    }

    /**
     * 获取显示的文案
     */
    private static int getDialogTextRes(final String permission) {
        // Phone state and both storage permissions have their own dialog text; any other
        // permission falls back to the generic text.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return R.string.dialog_permission_phone_text;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.dialog_permission_sdcard_text;
            default:
                return R.string.dialog_permission_text;
        }
    }

    /**
     * 权限描述
     */
    private static int getPermissionDescRes(final String permission) {
        // Returns 0 for a permission without a description. The prompt callback treats 0 as no
        // text and hides the panel.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return R.string.permission_descrption_phone_text;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_descrption_sdcard_text;
            default:
                return 0;
        }
    }

    /**
     * 权限标题描述
     */
    private static int getPermissionTitleRes(final String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return R.string.permission_title_phone_text;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_title_sdcard_text;
            default:
                return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras and the three base-class setters run before super.onCreate, so the
        // list, fromDialog and that configuration are set when the base onCreate runs. The first
        // request starts only when the list is non-empty; otherwise the screen stays up without a
        // request.
        AppLog.d(TAG,"onCreate");
        readIntentExtras();

        setAutoCheckNecessaryPermission(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideable(false);
        super.onCreate(savedInstanceState);

        setContentView(getContentLayoutId());

        permissionDescView = findViewById(R.id.tv_permission_desc);
        permissionTitleView = findViewById(R.id.tv_desc_title);
        descLayout = findViewById(R.id.ll_desc);
        if (SkinSettingManager.getInstance().isNightMode()) {
            View view = findViewById(R.id.splash_mask_view);
            if (view != null) {
                view.setBackgroundColor(getResources().getColor(R.color.c_nightlayer_final));
            }
        }
        // Available because appendCustomTalent adds PermissionTalent.class. A null result makes
        // dynamicCheckPermission return without requesting.
        permissionTalent = getTalent(PermissionTalent.class);
        if (permissionList != null && permissionList.size() > 0) {
            dynamicCheckPermission(permissionList.get(currentIndex.get()));
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // Unchecked cast of the serialized extra; the result is null when the extra is absent.
            permissionList = (ArrayList<String[]>)
                    getIntent().getSerializableExtra("permission");
            if (getIntent().getIntExtra("permission_from", 0) == 1) {
                fromDialog = true;
            } else {
                fromDialog = false;
            }
        }
    }

    protected int getContentLayoutId() {
        return R.layout.layout_splash;
    }

    @Override
    protected void initConfigVersion(Bundle bundle) {
        // 空实现
    }

    /**
     * 动态检查权限，设置权限流程回调后发起申请
     */
    private boolean dynamicCheckPermission(final String[] permissions) {
        // Installs a fresh listener for this group, replacing the previous one, then starts the
        // request. The agree path re-requests exactly the permissions captured here. Both paths
        // return false.
        if (permissionTalent == null) {
            return false;
        }
        // permissions[0] is read here, so an empty group array throws.
        AppLog.d("dynamicCheckPermission", "permission:" + permissions[0] + " permissionTalent:" + permissionTalent);
        permissionTalent.setPermissionListener(new PermissionListener() {

            @Override
            public boolean onPreApplyPermissionPrompt(PrePermissionClickListener prePermissionClickListener) {
                AppLog.d("PermissionListener", "onPreApplyPermissionPrompt");
                // The bounds check covers currentIndex having moved past the list, for example
                // index 2 with two groups.
                if (descLayout == null || permissionList == null || permissionList.size() <= currentIndex.get() || currentIndex.get() < 0) {
                    return false;
                }
                // The panel is shown only when both a title and a description exist for the
                // group's first permission; otherwise it is hidden.
                int descRes = getPermissionDescRes(permissionList.get(currentIndex.get())[0]);
                int titleRes = getPermissionTitleRes(permissionList.get(currentIndex.get())[0]);
                //显示指定权限描述文本
                if (descRes == 0 || titleRes == 0) {
                    descLayout.setVisibility(View.GONE);
                } else {
                    permissionDescView.setText(descRes);
                    permissionTitleView.setText(titleRes);
                    descLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }

            /**
             * 一次动态权限申请完成
             */
            @Override
            public void onDynamicPermissionDone() {
                AppLog.d("PermissionListener", "onDynamicPermissionDone");
                hasShownDialog = false;
                // setConfigVersion runs only when CommonParams.needPrepareParams() is true.
                if (CommonParams.needPrepareParams()) {
                    setConfigVersion();
                }
                // Hands off to onPermissionFlowDone, which requests the next group or, after the
                // last one, starts the splash screen.
                onPermissionFlowDone();
            }

            /**
             * 请求权限被拒绝。显示权限被拒绝弹框
             */
            @Override
            public void onDynamicPermissionDeniedToShowDialog(PermissionClickListener permissionClickListener) {
                AppLog.d("PermissionListener", "onDynamicPermissionDeniedToShowDialog mHasShownDialog=" + hasShownDialog);
                // A denial that follows the user's agreement in the dialog skips the dialog,
                // counts the group as denied and resets the flag.
                if (hasShownDialog) {
                    onDenied();
                    hasShownDialog = false;
                } else {
                    if (permissionList == null || permissionList.size() <= currentIndex.get() || currentIndex.get() < 0) {
                        return;
                    }
                    // The dialog text is chosen from the group's first permission; the cancel and
                    // confirm buttons report back through the supplied click listener.
                    showPermissionApplyDialog(getDialogTextRes(permissionList.get(currentIndex.get())[0]),
                            R.string.cancel, R.string.ensure,
                            permissionClickListener);
                }
            }

            @Override
            public void dismissPermissionDialog() {
                AppLog.d("PermissionListener", "dismissPermissionDialog");
                PermissionActivity.this.dismissPermissionApplyDialog();
            }

            @Override
            public boolean isPermissionDialogShowing() {
                AppLog.d("PermissionListener", "isPermissionDialogShowing");
                return isPermissionApplyDialogShowing();
            }

            @Override
            public void refusePermissionDialog() {
                AppLog.d("PermissionListener", "refusePermissionDialog");
                onDenied();
            }

            /**
             * 用户同意：从弹窗进入时跳转到系统设置页，否则重新申请
             */
            @Override
            public void agreePermissionDialogToSystemSetting() {
                AppLog.d("PermissionListener", "agreePermissionDialogToSystemSetting");
                // Set before re-requesting, so a further denial goes to onDenied instead of
                // reopening the dialog.
                hasShownDialog = true;
                dismissPermissionDialog();

                if (fromDialog) {
                    //跳转到设置页
                    PermissionUtils.jumpApplicaiontDetailsSettings(PermissionActivity.this);
                } else {
                    // Re-requests the group captured when this listener was installed;
                    // currentIndex is unchanged.
                    permissionTalent.dynamicCheckPermission(permissions);
                }
            }
        });
        permissionTalent.dynamicCheckPermission(permissions);
        return false;
    }

    /**
     * 移动到下一个权限进行申请
     */
    private void moveToNextPermission() {
        // Advances currentIndex on every call, even past the end, and only an index below the list
        // size requests the next group. With two groups, 0 becomes 1 and group 1 is requested; 1
        // then becomes 2, which sets lastPermission. A null list sets lastPermission without
        // advancing.
        if (permissionList != null && currentIndex.incrementAndGet() < permissionList.size()) {
            lastPermission = false;
            //申请下一个权限
            dynamicCheckPermission(permissionList.get(currentIndex.get()));
        } else {
            lastPermission = true;
        }
    }

    /**
     * 权限申请被拒绝。全部权限处理完后，按配置退出应用或启动首启页
     */
    protected void onDenied() {
        // Acts only after the last group. With app_require_permission true the activity finishes
        // and the process exits with status 0; otherwise startSplashActivity runs. For earlier
        // groups it returns, because moveToNextPermission has already requested the next one.
        if (descLayout != null){
            descLayout.setVisibility(View.GONE);
        }
        moveToNextPermission();
        AppLog.d(TAG, "app_require_permission= " + AppConfig.getBoolean("app_require_permission",false) + " isLastPermission=" + lastPermission);
        if (!lastPermission) {
            return;
        }
        if (AppConfig.getBoolean("app_require_permission",false)) {
            finish();
            System.exit(0);
        } else {
            startSplashActivity();
        }
    }

    /**
     * 权限流程完成，启动首启页
     */
    protected void onPermissionFlowDone() {
        if (descLayout != null){
            descLayout.setVisibility(View.GONE);
        }
        startSplashActivity();
    }

    /**
     * 启动首启页
     */
    private void startSplashActivity() {
        // Advances the index again. Reached from onDenied after the last group, index 2 of 2
        // becomes 3, lastPermission stays true, and the splash still starts. Reached from
        // onPermissionFlowDone before the last group, it only requests the next group and returns.
        moveToNextPermission();
        AppLog.d(TAG, "startSplashActivity isLastPermission:" + lastPermission);
        if (!lastPermission) {
            return;
        }
        // Forwards this activity's own action, extras and data, including the permission extras,
        // and sets KEY_NEED_CHECK_RECORD to false.
        Intent mainIntent = getIntent();

        Intent splash = new Intent(this, SplashActivity.class);
        if (mainIntent != null && !TextUtils.isEmpty(mainIntent.getAction())) {
            splash.setAction(mainIntent.getAction());
        }
        if (mainIntent != null && mainIntent.getExtras() != null) {
            splash.putExtras(mainIntent.getExtras());
        }
        if (mainIntent != null && mainIntent.getData() != null) {
            splash.setData(mainIntent.getData());
        }
        splash.putExtra("KEY_NEED_CHECK_RECORD", false);
        startActivity(splash);
        // Zero animation resources make the switch to the splash screen happen without a
        // transition.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void appendCustomTalent(List<Class<? extends Talent>> talentClasses) {
        // Registers PermissionTalent so that getTalent in onCreate can return it.
        talentClasses.add(PermissionTalent.class);
    }

    /**
     * @return 当前页面的埋点需要的参数
     */
    @Override
    public Pair<String, String> getPageUTParams() {
        // Page name and tracker id used for this page's analytics.
        return new Pair<String, String>("page_new_start_permission", TrackerIds.SPM_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode + " permissions :" +
                Arrays.toString(permissions) + " grantResults\uff1a" + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * This override and each lifecycle and window override below only log the call with the
     * runtime class and delegate to super.
     */
    @Override
    protected void onStart() {
        AppLog.d(TAG, "onStart :" + getClass());
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppLog.d(TAG, "onResume :" + getClass());
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        AppLog.d(TAG, "onPostResume :" + getClass());
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        AppLog.d(TAG, "onPause :" + getClass());
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLog.d(TAG, "onStop :" + getClass());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppLog.d(TAG, "onDestroy :" + getClass());
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        AppLog.d(TAG, "onAttachedToWindow :" + getClass());
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        AppLog.d(TAG, "onDetachedFromWindow :" + getClass());
        super.onDetachedFromWindow();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        AppLog.d(TAG, "shouldShowRequestPermissionRationale permission:" + permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }


}
