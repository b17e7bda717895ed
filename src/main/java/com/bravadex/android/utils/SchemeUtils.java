package com.bravadex.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 通过 scheme 链接打开其他应用。
 */
public class SchemeUtils {

    /**
     * @return 本机是否有应用能打开这个链接
     */
    public static boolean canOpenScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        PackageManager pm = AppContextHolder.getAppContext().getPackageManager();
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * @return 是否已打开
     */
    public static boolean openScheme(Context context, String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
