/*
 * Host-side hooks that PermissionTalent drives through one permission request. They cover an
 * optional pre-request prompt that must report when it is dismissed, and a completion notice. They
 * also cover a denial dialog that the host shows, tracks and hides, whose buttons lead either to
 * refusal or to the system settings page.
 */
package com.bravadex.android.talent.permission;

public interface PermissionListener {

    /**
     * 如果有准备申请权限提示弹框，需要返回true，并且在内部展示这个弹框，关闭后，回调prePermissionClickListener的onDismiss()方法，下一步进行系统权限申请
     * 不需要返回false
     */
    boolean onPreApplyPermissionPrompt(PrePermissionClickListener prePermissionClickListener);

    /**
     * 动态权限申请完成
     */
    void onDynamicPermissionDone();

    /**
     * 用户拒绝权限后，展示给用户的dialog，内部需要将dialog展示
     * @param permissionClickListener 点击事件
     */
    void onDynamicPermissionDeniedToShowDialog(PermissionClickListener permissionClickListener);

    /**
     * 是否显示了权限提示的Dialog
     * @return true展示，False没展示
     */
    boolean isPermissionDialogShowing();

    /**
     * 消失权限申请提示弹框
     */
    void dismissPermissionDialog();


    /**
     * 拒绝展示权限申请弹框
     */
    void refusePermissionDialog();

    /**
     * 同意展示权限申请弹框，进入设置页面
     */
    void agreePermissionDialogToSystemSetting();
}
