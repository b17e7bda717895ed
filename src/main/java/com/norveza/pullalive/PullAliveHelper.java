package com.norveza.pullalive;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.appconfig.AppJumpItem;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.util.List;

/**
 * 拉活：按配置（AppConfigManager.getPullAliveList）启动已安装的合作应用的服务。
 * 配置了 blackModel 的机型跳过；未安装的应用跳过；启动失败只记日志。
 */
public class PullAliveHelper {

    private static final String TAG = "PullAliveHelper";

    public void pullAliveApps() {
        List<AppJumpItem> items = AppConfigManager.getPullAliveList();
        if (items == null) {
            return;
        }
        Context context = AppContextHolder.getApplication();
        for (AppJumpItem item : items) {
            if (item == null || TextUtils.isEmpty(item.getPackageName())
                    || TextUtils.equals(item.getBlackModel(), Build.MODEL)
                    || !isInstalled(context, item.getPackageName())) {
                continue;
            }
            try {
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(item.getAction())) {
                    intent.setAction(item.getAction());
                }
                if (!TextUtils.isEmpty(item.getClassName())) {
                    intent.setClassName(item.getPackageName(), item.getClassName());
                } else {
                    intent.setPackage(item.getPackageName());
                }
                if (!TextUtils.isEmpty(item.getExtraKey())) {
                    intent.putExtra(item.getExtraKey(), item.getExtraValue());
                }
                context.startService(intent);
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
