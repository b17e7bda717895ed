/*
 * Lets a host's pre-request prompt signal when the system permission request may proceed.
 */
package com.bravadex.android.talent.permission;

public interface PrePermissionClickListener {

    /**
     * 关闭回调，必须回调，否则无法触发系统权限申请
     */
    void onDismiss();
}
