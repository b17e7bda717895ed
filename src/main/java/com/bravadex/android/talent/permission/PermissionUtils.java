/*
 * Static helpers that report which runtime permissions are not yet granted, for a fixed
 * storage-related set or any given array, and that open this app's system details settings page.
 * Below Android 6.0 every permission counts as granted.
 */
package com.bravadex.android.talent.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请
 */
public class PermissionUtils {

    // 读取手机状态、读取存储、写入存储
    private static final String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * 获取一组权限
     */
    public static String[] getPermissionsStorage() {
        // Returns the static array itself, so changes made through this reference affect every
        // later storage check.
        return PERMISSIONS_STORAGE;
    }

    /**
     * 获取缺失的必要权限
     */
    public static List<String> getMissingStoragePermissions(Context context) {
        return getHasNotPermissions(context, getPermissionsStorage());
    }

    /**
     * 获取申请权限结果
     *
     * @param permission 申请权限
     * @return true is 申请成功， false is 申请失败
     */
    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<String> getHasNotPermissions(Context context, String[] permissionsStorage) {
        // Null input gives null rather than an empty list, while on pre-6.0 devices the result is
        // always empty; PermissionTalent treats both as nothing missing.
        if (permissionsStorage == null) {
            return null;
        }

        List<String> permissionList = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permissionList;
        }

        for (String permission : permissionsStorage) {
            if (!checkPermission(context, permission)) {
                permissionList.add(permission);
            }
        }

        return permissionList;
    }

    /**
     * 调转到当前应用的权限设置界面
     */
    public static void jumpApplicaiontDetailsSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI carrying this app's package name tells the settings screen which app's
        // details to show.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
