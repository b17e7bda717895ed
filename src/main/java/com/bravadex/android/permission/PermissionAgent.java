/*
 * Checks runtime permissions and asks the system for the missing ones on behalf of an activity,
 * then turns the grant results into one granted-or-denied callback. Every static check reduces to
 * hasPermission, which treats each permission as held below API M, and getMissingPermissions
 * collects the ones that fail it. An instance keeps the callback passed to requestPermissions, so
 * the same instance must receive onRequestPermissionsResult for that callback to fire. Every
 * request uses request code 200, which the result handler does not check.
 */
package com.bravadex.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请的处理工具类
 */
public class PermissionAgent {

    /**
     * Set only when requestPermissions actually starts a request and never cleared, so a later
     * result with no new request reaches the previous callback.
     */
    private PermissionResultCallback permissionCallback;

    /**
     * 是否已申请了某项权限
     */
    public static boolean hasPermission(@NonNull final Context context, @NonNull final String
            permission) {
        // Below API M permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否申请了某些权限
     * @return 全部都已申请了指定的权限，返回true
     */
    public static boolean hasAllPermissions(@NonNull final Context context, @NonNull final String[] permissions) {
        final List<String> missingPermissions = getMissingPermissions(context, permissions);
        // A null list, which comes from a null input array, also counts as having everything.
        return missingPermissions == null || missingPermissions.isEmpty();
    }

    /**
     * 返回尚未申请的权限
     */
    @Nullable
    public static List<String> getMissingPermissions(@NonNull final Context context, @NonNull final String[] permissions) {
        if (permissions == null) {
            return null;
        }

        final List<String> missingPermissions = new ArrayList<>();
        // Below API M the list stays empty, so callers see nothing missing. Example: for three
        // permissions where only the second is denied, the result is a one-element list holding
        // the second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    missingPermissions.add(permission);
                }
            }
        }
        return missingPermissions;
    }

    /**
     * 有未授予且不再显示申请理由的权限时返回false，否则返回true；参数为空或系统低于6.0时返回false
     */
    public static boolean isPermissionPermanentlyDenied(@NonNull final Activity activity, @NonNull final String[] permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Held permissions are skipped, and the loop returns false at the first permission that is
        // neither held nor due a rationale, so an array whose permissions are all held returns
        // true.
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks the system only for the permissions not yet held and returns true when a request was
     * started. It returns false below API M, for a null or empty array and when everything is
     * already held, and in those cases the callback is neither stored nor called.
     */
    public boolean requestPermissions(@NonNull final Activity activity, @NonNull final
    String[] permissions, @Nullable final PermissionResultCallback permissionCallback) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        List<String> requiredPermissions = getMissingPermissions(activity, permissions);
        boolean startPermissionActivity = false;
        if  (requiredPermissions != null && !requiredPermissions.isEmpty()) {
            startPermissionActivity = true;
        }

        if (startPermissionActivity) {
            // Stored before the request so that onRequestPermissionsResult finds it when the
            // result arrives.
            this.permissionCallback = permissionCallback;

            ActivityCompat.requestPermissions(activity,
                    requiredPermissions.toArray(new String[requiredPermissions.size()]), 200);
        }

        return startPermissionActivity;
    }

    /**
     * requestCode is not checked. Any denied entry makes the whole request count as denied. An
     * empty grantResults, as for a cancelled request, counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Example: for {GRANTED, DENIED, GRANTED} the loop stops at the second entry and the
        // callback gets onDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }

        // 授予或不授予处理回调
        if (permissionCallback != null) {
            if (granted) {
                permissionCallback.onGranted();
            } else {
                permissionCallback.onDenied();
            }
        }
    }
}
