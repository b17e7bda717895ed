/*
 * Handles package-added and package-replaced broadcasts. When AppWallManager.containsPackage(0,
 * ...) accepts the package, it uploads the stored install info as a type "3" stat and reports the
 * package's mapped read-stat package.
 */
package com.norveza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.appwall.AppInstallInfo;
import com.norveza.appwall.AppWallManager;
import com.norveza.net.stat.StatUploader;

/**
 * 应用安装接收器
 */

public class AppInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        try {
            // Every other action, such as package removal, is ignored.
            if (!TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                    && !TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)) {
                return;
            }

            // These broadcasts carry a URI of the form package:<name>, so the scheme-specific part
            // is the bare package name. A missing URI throws, and the catch below logs it.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (AppWallManager.containsPackage(0, packageName)) {
                AppInstallInfo action3 = AppWallManager.getInstallInfo(packageName);
                if (action3 != null) {
                    new StatUploader().setContent(action3.toJson()).setType("3").upload();
                }

                String readStatPkgName = AppWallManager.getReadStatPackage(packageName);
                // Reporting is skipped when no read-stat package is mapped, whether the result is
                // null or empty.
                if (!TextUtils.isEmpty(readStatPkgName)) {
                    StatUploader.reportPackage(readStatPkgName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
