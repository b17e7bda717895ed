/*
 * Device-specific helpers for the overlay permission: they read a system property through
 * reflection, query the app-op state, and open either the standard overlay settings screen or a
 * vendor permission editor, showing tips through TipUtils. ProtectModeUtils calls
 * openOverlaySettings from API M on, and the manufacturer check, version check, op check and
 * permission editor below M.
 */
package com.bravadex.android.pm;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

class RomUtils {

    /**
     * 是否是小米手机
     */
    public static boolean isXiaomi() {
        // Exact, case-sensitive match on the manufacturer string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 获取小米手机的miui版本
     */
    public static String getMiuiVersion() {
        // Stays the literal string "null" if the reflective call throws.
        String version = "null";
        try {
            final Class<?> systemProp = Class.forName("android.os.SystemProperties");
            Method getDef = systemProp.getDeclaredMethod("get", String.class, String.class);
            String name = (String) getDef.invoke(systemProp, "ro.miui.ui.version.name", null);
            version = name;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isMiuiV8() {
        // Exact match, so any other version string or a failed read gives false.
        return "V8".equals(getMiuiVersion());
    }

    public static void openXiaomiPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // Reads the same property as the version getter above, but returns "null" for other
        // manufacturers.
        String rom = getProperty();
        // The "V5" version uses an older editor activity keyed by the app's uid, and every other
        // version uses the newer one keyed by package name.
        if ("V5".equals(rom)) {
            String pkg = "com.miui.securitycenter";
            String cls = "com.miui.securitycenter.permission.AppPermissionsEditor";
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("canking", "error");
            }

            intent.setClassName(pkg, cls);
            intent.putExtra("extra_package_uid", pi.applicationInfo.uid);
        } else {
            String pkg = "com.miui.securitycenter";
            String cls = "com.miui.permcenter.permissions.AppPermissionsEditorActivity";
            intent.setClassName(pkg, cls);
            intent.putExtra("extra_pkgname", context.getPackageName());
        }

        // Starts the editor only when some activity resolves the intent and the context is an
        // Activity; when nothing resolves, a no-permission tip is shown instead.
        if (canResolveIntent(context, intent)) {
            if (context instanceof Activity) {
                ((Activity) context).startActivity(intent);
                String rest = "需要先打开权限管理\n中的悬浮窗权限";
                TipUtils.showTip(rest);
            }
        } else {
            Log.e("canking", "Intent is not available!");
            TipUtils.showTip(context.getString(R.string.nopermission));
        }
    }

    private static String getProperty() {
        String version = "null";
        boolean isXiaomi = isXiaomi();
        if (!isXiaomi) {
            return version;
        }
        try {
            final Class<?> systemProp = Class.forName("android.os.SystemProperties");
            Method getDef = systemProp.getDeclaredMethod("get", String.class, String.class);
            String name = (String) getDef.invoke(systemProp, "ro.miui.ui.version.name", null);
            version = name;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        // A null or empty list means no installed activity handles the intent.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 依据版本判断OP是否打开
     */
    public static boolean hasOverlayOp(Context context) {

        // From KITKAT on the op is queried through AppOpsManager; before that, a bit in the
        // application flags is tested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkAppOp(context.getApplicationContext(), 24);
        } else {
            int flag = context.getApplicationInfo().flags;
            boolean hasOverlayOp = (flag & 0x8000000) == 0x8000000;
            return hasOverlayOp;
        }
    }

    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = manager.getClass();
            try {
                Class[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                // checkOp(int, int, String) is looked up by reflection and called with the op, the
                // calling uid and this package, and only mode 0 counts as held.
                Method method = clazz.getDeclaredMethod("checkOp", arrayOfClass);
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = op;
                arrayOfObject[1] = Binder.getCallingUid();
                arrayOfObject[2] = context.getPackageName();
                int mode = (Integer) method.invoke(manager, arrayOfObject);
                Log.e("RomUtil", "0 invoke " + mode);
                return mode == 0;
            } catch (Exception e) {
                // Any reflection failure, such as a missing method, counts as not held.
                Log.e("RomUtil", "", e);
                return false;
            }
        } else {
            if (ProtectModeEngine.isDebug()) {
                Log.e("RomUtil", "Below API 19 cannot invoke!");
            }
            return false;
        }
    }

    /**
     * 打开魅族权限设置
     */
    public static void openMeizuSecurity(Context context) {
        Intent intent = new Intent("com.meizu.safe.security" + ".SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe" + ".security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        // NEW_TASK lets a non-activity context start the screen; if no such activity exists the
        // call throws, and openOverlaySettings catches it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开不同UI的系统设置页面
     */
    public static void openOverlaySettings(Context context, int requestCode) {
        try {
            // The brand is upper-cased so any casing matches; that brand gets its own security
            // screen plus a tip, and all others get the standard overlay settings for this
            // package.
            if (Build.BRAND.toUpperCase().contains("MEIZU")) {
                openMeizuSecurity(context);
                TipUtils.showTip(ProtectModeEngine.getContext().getString(R.string.meizu_tips));
            } else {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // startActivityForResult needs an Activity, so with any other context nothing
                // opens and no tip is shown.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing settings activity, ends in a no-permission tip.
            if (ProtectModeEngine.isDebug()) {
                Log.e("RomUtil", "找不到权限页面");
            }
            TipUtils.showTip(ProtectModeEngine.getContext().getString(R.string.nopermission));
        }
    }
}
