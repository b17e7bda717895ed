/*
 * Receives the single outcome that PermissionAgent derives from a permission request.
 */
package com.bravadex.android.permission;

public interface PermissionResultCallback {
    void onGranted();
    void onDenied();
}
