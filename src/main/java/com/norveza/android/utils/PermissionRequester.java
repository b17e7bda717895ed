/*
 * Decides which runtime permission groups to ask for and passes the request to a pluggable
 * handler. It also keeps a one-shot action to run once the request finishes. requestPermissions
 * calls getPermissionsToRequest, which combines the current grant checks with a throttle driven by
 * config. If nothing is needed, the action runs at once. Otherwise the action is stored for
 * takePendingAction and the request time is saved, which limits the next attempt. Until
 * setRequestHandler has been called, a request that is needed does nothing and returns false.
 */
package com.norveza.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.permission.StorageChecker;
import com.norveza.support.appconfig.AppConfig;

import java.util.ArrayList;

/**
 * 权限请求。
 */
public class PermissionRequester {

    /**
     * Receives the groups to request, one String array per group, in the order built by
     * getPermissionsToRequest.
     */
    public interface PermissionRequestHandler {

        void request(Context context, ArrayList<String[]> permissions, boolean needGuide);
    }

    public interface PermissionDialogCallback {

        void onCancel(DialogInterface dialog, int which);

        void onPositive(DialogInterface dialog, int which);
    }

    private static final String[] defaultPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] phonePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE};

    // 等待本次授权操作结束后执行的动作
    private static Runnable pendingAction;

    private static PermissionRequestHandler requestHandler;

    /**
     * 是否需要申请权限。
     * 可以通过 app_request_permission(Boolean 类型) 以及 app_request_permission_interval(Long 类型) 配置。
     * app_request_permission 表示是否申请权限，否则永远 false.
     * app_request_permission_interval 表示申请权限的时间间隔，间隔内返回 false，表示不用申请。
     */
    private static boolean shouldRequestPermission() {
        // Example with the default interval of 24 * 3600 * 1000 = 86,400,000 ms: if the last
        // request was 2 hours ago, |cur - pre| = 7,200,000 is within the interval, so this returns
        // false. With pre still at its default of 0, the difference is the full current epoch
        // time, so it returns true. Math.abs also treats a clock moved backward by less than the
        // interval as still inside the interval.
        if (AppConfig.getBoolean("app_request_permission", true)) {
            long timeout = AppConfig.getLong("app_request_permission_interval", 24 * 3600 * 1000L);
            long pre = SharedPrefsUtils
                    .getLong2("com.norveza.controller_preferences", "key_last_request_permission", 0L);
            long cur = System.currentTimeMillis();
            return !(Math.abs(cur - pre) <= timeout);
        }
        return false;
    }
    
    /**
     * 申请权限，无需申请时直接执行传入的动作。
     *
     * @param context       上下文
     * @param successAction 申请到权限以后执行的动作
     * @param needGuide     是否需要申请存储权限
     */
    public static boolean requestPermissions(Context context, Runnable successAction, boolean needGuide) {
        ArrayList<String[]> permissions = getPermissionsToRequest(needGuide);
        // A null list means nothing has to be asked. The action runs synchronously on the caller's
        // thread, and true reports that permissions are already settled.
        if (permissions == null) {
            if (successAction != null) {
                successAction.run();
            }
            return true;
        } else if (requestHandler != null) {
            // The action is stored before the handler is called, so a handler that finishes
            // synchronously can still take it. A new request replaces any action that has not yet
            // been taken.
            pendingAction = successAction;
            requestHandler.request(context, permissions, needGuide);
            // The request time is written only when a handler actually ran, and
            // shouldRequestPermission reads it to throttle the next attempt.
            SharedPrefsUtils.putLong("com.norveza.controller_preferences",
                    "key_last_request_permission",
                    System.currentTimeMillis());
        }
        return false;
    }

    public static void setRequestHandler(PermissionRequestHandler handler) {
        requestHandler = handler;
    }

    /**
     * 获取需要申请的权限，无需申请时返回 null。
     *
     * @param needGuide 是否需要申请存储权限
     */
    public static ArrayList<String[]> getPermissionsToRequest(boolean needGuide) {
        boolean hadStorage = StorageChecker.checkStoragePermissions();
        boolean hadPhone = StorageChecker.checkPhonePermissions();
        boolean intercepted = shouldRequestPermission();
        // When the throttle says not to ask, the phone permission is treated as held, and storage
        // is too unless needGuide is set. So a throttled call with needGuide false always returns
        // null.
        if (!intercepted) {
            // 1、未到申请间隔，不申请手机信息权限
            // 2、不需要引导时，也不申请存储权限
            if (!needGuide) {
                hadStorage = true;
            }
            hadPhone = true;
        }
        if (hadStorage && hadPhone) {
            return null;
        }
        ArrayList<String[]> permissions = new ArrayList<>();
        // When both are missing, the storage group comes first in the list and the phone group
        // second.
        if (!hadStorage && !hadPhone) {
            // 同时缺少本地权限和物理权限
            permissions.add(storagePermissions);
            permissions.add(phonePermissions);
        } else if (!hadPhone) {
            // 只缺物理权限
            permissions.add(phonePermissions);
        } else {
            // 只缺本地权限
            permissions.add(storagePermissions);
        }
        return permissions;
    }

    /**
     * 获取之前设置的 Action，在消费一次以后也就销毁了。
     */
    public static Runnable takePendingAction() {
        Runnable tmp = pendingAction;
        pendingAction = null;
        return tmp;
    }
}
