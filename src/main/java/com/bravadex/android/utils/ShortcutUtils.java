/*
 * Adds a home-screen shortcut by broadcasting the launcher INSTALL_SHORTCUT intent, and checks
 * whether a shortcut exists by querying a launcher's favorites content provider. createShortcut
 * builds the target intent through createLaunchIntent and packs it with the name, icon resource
 * and a no-duplicate flag. hasShortcut finds the launcher settings authority in one of three ways:
 * scanning installed packages' providers, deriving a permission from the default home app, or
 * falling back to a stock authority chosen by SDK level. Only the authority found for the generic
 * READ_SETTINGS permission is cached. Lookup failures are printed and answered with false.
 */
package com.bravadex.android.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/** 桌面快捷方式工具类 **/
public final class ShortcutUtils {

    /**
     * An empty string means no authority has been found yet. A failed scan also returns an empty
     * string, so the package scan repeats on every call until it succeeds.
     */
    private static String launcherAuthorityCache = "";

	/**
     * 创建系统桌面快捷方式，不允许创建重复快捷方式
	 * @param context 上下文对象
	 * @param nameRes 快捷方式名称
	 * @param iconRes 快捷方式Icon
	 * @param action  快捷方式点击后需要启动的组件Action
	 * @param className 快捷方式点击后需要启动的组件名称,必须包全名(packageName+className)
	 * @param extra 快捷方式点击后启动启动组件需要传递的数据，不需要的可以传null
	 * @param data 快捷方式点击后需要打开的具体数据，不需要的可用传null
	 * @param flags 快捷方式点击后的Intent flags，如果需要重置栈的可用传Intent.FLAG_ACTIVITY_NEW_TASK，一般传0
	 */
	public static void createShortcut(Context context, int nameRes, int iconRes, String action, String className,
                                      Bundle extra, Uri data, int flags) {
        // Delegates with CATEGORY_LAUNCHER, so the shortcut's target intent carries the launcher
        // category.
        createShortcut(context, nameRes, iconRes, action, Intent.CATEGORY_LAUNCHER, className, extra, data, flags);
	}

    public static void createShortcut(Context context, int nameRes, int iconRes, String action, String categpry,
                                      String className, Bundle extra, Uri data, int flags) {
        // All shortcut details travel as extras on this broadcast intent.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 不允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        String shortcutName = context.getString(nameRes);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        // 快捷方式对应的Intent
        Intent laucherIntent = createLaunchIntent(action, context.getPackageName(), className, extra, data, flags);
        // A null or empty category adds nothing, so the target intent relies only on its action
        // and explicit component.
        if(!TextUtils.isEmpty(categpry)) {
            laucherIntent.addCategory(categpry);
        }

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, laucherIntent);
        // 快捷方式的图标集
        Intent.ShortcutIconResource iconRresurce = Intent.ShortcutIconResource.fromContext(context, iconRes);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRresurce);
        // The broadcast returns nothing to this method, so the caller learns neither whether a
        // launcher received it nor whether a shortcut was created.
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * Builds an explicit intent for packageName/className with the given action. Flags of 0, null
     * extras and null data are skipped, so those parts stay unset.
     */
    public static Intent createLaunchIntent(String action, String packageName, String className, Bundle extra,
                                            Uri data, int flags) {
        ComponentName componetName = new ComponentName(packageName, className);
        Intent laucherIntent = new Intent(action).setComponent(componetName);
        if (flags != 0) {
            laucherIntent.addFlags(flags);
        }
        if (extra != null) {
            laucherIntent.putExtras(extra);
        }
        if (data != null) {
            laucherIntent.setData(data);
        }
        return laucherIntent;
    }

    /**
     * The permission scan only runs while the cache is empty, and a found authority is reused
     * afterwards.
     */
    private static String getLauncherReadSettingsAuthority(Context context) {
        if(TextUtils.isEmpty(launcherAuthorityCache)) {
            launcherAuthorityCache = findProviderAuthority(context,"com.android.launcher.permission.READ_SETTINGS");
        }
        return launcherAuthorityCache;
    }

    /**
     * Resolves the current home activity. Null comes back when nothing resolves or when the
     * resolver belongs to the "android" package, which is what an unresolved choice between
     * several home apps gives. Any package containing com.google.android is mapped to
     * com.google.android.launcher.
     */
    private static String getDefaultLauncherPackage(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res == null || res.activityInfo == null) {
            return null;
        }
        if (TextUtils.equals(res.activityInfo.packageName, "android")) {
            return null;
        }
        if (res.activityInfo.packageName.contains("com.google.android")) {
            return "com.google.android.launcher";
        }
        return res.activityInfo.packageName;
    }

    /**
     * Walks every installed package's providers in the order getInstalledPackages returns them.
     * The first authority that is guarded by the permission for reading or writing and contains
     * ".launcher.settings" (ignoring case) is returned. The result is an empty string when none
     * matches or the scan throws.
     */
    private static String findProviderAuthority(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        String authority = "";
        try {
            List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packages == null) {
                return authority;
            }
            for (PackageInfo packageInfo : packages) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo providerInfo : providers) {
                        if ((permission.equals(providerInfo.readPermission) || permission
                                .equals(providerInfo.writePermission))
                                && !TextUtils.isEmpty(providerInfo.authority)
                                && providerInfo.authority.toLowerCase().contains(
                                ".launcher.settings")) {
                            return providerInfo.authority;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return authority;
    }

	/**
	 * 是否存在指定的快捷方式
	 * @param context 上下文
	 * @return true 存在
	 */
	public static boolean hasShortcut(Context context,String title) {
		if (context == null) {
			return false;
		}
		// A null context returns false before any lookup. Title and package name are trimmed so
		// surrounding spaces do not affect the match.
		String url = null;
		if (title != null) {
			title = title.trim();
		}
        String packageName = context.getPackageName();
        if (packageName != null) {
            packageName = packageName.trim();
        }
        boolean register = false;
	    Cursor cursor = null;
		try {
		    StringBuilder authority = new StringBuilder();
            // The generic launcher permission is tried first. Failing that, a permission is built
            // from the default launcher's package, so "com.example.home" becomes
            // "com.example.home.permission.READ_SETTINGS". Packages containing com.sec.android.app
            // use com.android.launcher's permission instead.
            String laArth = getLauncherReadSettingsAuthority(context);
            if(laArth == null || TextUtils.equals(laArth.trim(), "")) {
                String laucherPKG = getDefaultLauncherPackage(context);
                if(!TextUtils.isEmpty(laucherPKG) && laucherPKG.contains("com.sec.android.app")){
                    laucherPKG = "com.android.launcher";
                }
                laArth = findProviderAuthority(context, laucherPKG +".permission.READ_SETTINGS");
            }
            authority.append("content://");
            if(TextUtils.isEmpty(laArth)) {
                if (AndroidVersion.isSdkAtLeast19()) {
                    authority.append("com.android.launcher3.settings");
                } else if (AndroidVersion.isSdkAtLeast8()
                        && AndroidVersion.isSdkBelow19()) {
                    authority.append("com.android.launcher2.settings");
                } else {
                    authority.append("com.android.launcher.settings");
                }
            }else{
                authority.append(laArth);
            }
            url = authority + "/favorites?notify=true";
			Uri uri = Uri.parse(url);
			ContentResolver resolver = context.getContentResolver();
			// Rows are selected by an exact title match, and only the title and intent columns are
			// read.
			cursor = resolver.query(uri, new String[] { "title", "intent" },
                    "title=?", new String[] { title }, null);
            // A title match alone is not enough: a row counts only when its intent string contains
            // this app's package name, so another app's shortcut with the same title gives false.
            if (cursor != null && cursor.moveToFirst()) {
                final int intentIndex = cursor.getColumnIndex("intent");
                // A missing intent column leaves register false without reading any rows.
                if (intentIndex >= 0 && intentIndex < cursor.getColumnCount()) {
                    do {
                        String intent = cursor.getString(intentIndex);
                        if (intent != null && intent.contains(packageName)) {
                            register = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
		} catch (Exception e) {
			// Query failures, such as an unknown provider or a refused permission, are printed and
			// give false.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception. closeCursor
			// ignores a null cursor and swallows close errors.
			closeCursor(cursor);
		}
		return register;
	}

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
