/*
 * Reports whether sets of runtime permissions are granted to the application context. Each check
 * asks getHasNotPermissions for the permissions still missing and counts a null or empty result as
 * granted. Below API 23 (M) nothing is ever listed as missing, so every check passes there.
 */
package com.bravadex.android.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bravadex.android.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class StorageChecker {

    private static final String[] allPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] phonePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Returns the internal array itself, so writing into it changes what checkAllPermissions
     * examines.
     */
    public static String[] getAllPermissions() {
        return allPermissions;
    }

    public static boolean checkAllPermissions() {
        List<String> permissions = getHasNotPermissions(AppContextHolder.getAppContext(), getAllPermissions());
        return permissions == null || permissions.isEmpty();
    }

    /**
     * 读写权限 是否已赋予
     *
     * @return true:已赋予
     */
    public static boolean checkStoragePermissions() {
        List<String> permissions = getHasNotPermissions(AppContextHolder.getAppContext(), storagePermissions);
        return permissions == null || permissions.isEmpty();
    }


    /**
     * 读手机信息 是否赋予
     *
     * @return true:已赋予
     */
    public static boolean checkPhonePermissions() {
        List<String> permissions = getHasNotPermissions(AppContextHolder.getAppContext(), phonePermissions);
        return permissions == null || permissions.isEmpty();
    }


    public static boolean checkCameraPermission() {
        // The camera array is built fresh on each call instead of being kept in a field like the
        // other groups.
        List<String> permissions = getHasNotPermissions(AppContextHolder.getAppContext(), new String[]{Manifest.permission.CAMERA});
        return permissions == null || permissions.isEmpty();
    }

    /**
     * 是否获取了权限
     *
     * @param permission 权限名称
     * @return 是否赋予
     */
    public static boolean checkPermission(Context context, String permission) {
        // Android 6.0 以下没有动态申请权限
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 返回尚未获取的权限列表
     */
    public static List<String> getHasNotPermissions(Context context, String[] permissions) {
        // A null array yields null rather than an empty list, and the check methods above count
        // null as granted.
        if (permissions == null) {
            return null;
        }
        List<String> permissionsList = new ArrayList<>();
        // Below API 23 the loop is skipped, and the empty list means nothing is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                // For example, with storagePermissions where only read is granted, the result is
                // [WRITE_EXTERNAL_STORAGE] and checkStoragePermissions returns false.
                if (!checkPermission(context, p)) {
                    permissionsList.add(p);
                }
            }
        }
        return permissionsList;
    }
}
