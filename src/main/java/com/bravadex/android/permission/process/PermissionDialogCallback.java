/*
 * Implemented by the host to show, dismiss and report the permission dialog and to hear when all
 * dynamic permissions are held.
 */
package com.bravadex.android.permission.process;

public interface PermissionDialogCallback {

    /**
     * 显示权限请求对话框
     */
    void showDialog(PermissionDialogToken dialogToken);

    void dismissPermissionDialog();

    boolean isPermissionDialogShowing();

    void onDynamicPermissionDone();
}
