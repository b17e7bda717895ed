/*
 * Static helpers over Android system services. They cover whether this app runs in the foreground
 * or background, free memory, clipboard, brightness, installing, removing and querying packages,
 * alarms, system downloads, resolving content URIs to paths or bitmaps, and the soft keyboard
 * height. Some methods take a Context, while others use UtilsContext.getAppContext(). Most catch
 * failures, report them to ExceptionHandler, and return a default such as null, "", 0 or false.
 * getRunningState uses task order on older systems and hands off to getRuningStateByProcImportance
 * from Lollipop on.
 */
package com.uc.util.base.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.assistant.UCAssert;
import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.reflect.ReflectionHelper;
import com.uc.util.base.string.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * System 相关的工具方法.
 */
public class BaseSystemUtil {
	/**
	 * State codes returned by getRunningState and getRuningStateByProcImportance.
	 */
	public static final byte	APP_STATE_ERROR			= -1;

	public static final byte	APP_STATE_UNACTIVE		= 0;

	public static final byte	APP_STATE_FG			= 1;

	public static final byte	APP_STATE_BG			= 2;

	/**
	 * 获取应用当前的运行状态(前台/后台/未运行)
	 * @param context
	 * @return APP_STATE_* 之一
	 */
	public static byte getRunningState(final Context context) {
		// Has the same value as APP_STATE_ERROR and is returned only for a null context.
		final byte UNCATCH_ERROR = -1;
		if (context == null) {
			UCAssert.fail();
			return UNCATCH_ERROR;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {

			// Asks for at most 100 tasks, ordered from most recently active.
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
			if (null == list) {
				// The literal 0 equals APP_STATE_UNACTIVE.
				return 0;
			}
			// i counts only tasks that passed the null checks but belong to another package, so i
			// == 0 means this app's task is the first valid one. Example: if two other valid tasks
			// come first, i is 2 and the result is APP_STATE_BG.
			int i = 0;
			for (ActivityManager.RunningTaskInfo runningTaskInfo : list) {
				if (null == runningTaskInfo) {
					continue;
				}
				ComponentName topActivity = runningTaskInfo.topActivity;
				ComponentName baseActivity = runningTaskInfo.baseActivity;
				if (topActivity == null || baseActivity == null) {
					continue;
				}
				String topPackageName = topActivity.getPackageName();
				String basePackageName = baseActivity.getPackageName();
				// A task counts only when both its top and its base activity belong to this
				// package.
				if (StringUtils.isNotEmpty(topPackageName) && topPackageName.equals(context.getPackageName())
						&& StringUtils.isNotEmpty(basePackageName) && basePackageName.equals(context.getPackageName())) {
					// From Lollipop on, task order is not used; the state comes from process
					// importance instead.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						return getRuningStateByProcImportance(context);
					}
					return (i == 0) ? APP_STATE_FG : APP_STATE_BG;
				}
				i++;
			}
		}
		return APP_STATE_UNACTIVE;
	}
	
	private static byte getRuningStateByProcImportance(final Context context) {
		if(context == null)  {
			return APP_STATE_ERROR;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null) {
			return APP_STATE_UNACTIVE;
		}
		List<ActivityManager.RunningAppProcessInfo> processes =  am.getRunningAppProcesses();
		if(processes == null)  {
			return APP_STATE_UNACTIVE;
		}
		byte state = APP_STATE_UNACTIVE;
		// Returns APP_STATE_FG as soon as a matching process is in the foreground. Otherwise any
		// match leaves APP_STATE_BG, and no match leaves APP_STATE_UNACTIVE. Example: a pkgList of
		// {other, own} stops at index 0 and is not counted.
		for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
			if (appProcess.pkgList != null) {
				String[] pkgList = appProcess.pkgList;
				// 只检查 pkgList 开头连续与本应用包名相同的项
				for (int index = 0; index < pkgList.length && StringUtils.equals(pkgList[index], context.getPackageName()); index++) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return APP_STATE_FG;
					}
					state = APP_STATE_BG;
				}
			}
		}
		return state;
	}

	/**
	 * 获得当前可用内存(m)
	 * 
	 * @return ResCurrent Available Memory(m)
	 */
	public static long getFreeMemory() {
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		final ActivityManager activityManager = (ActivityManager) UtilsContext
				.getAppContext().getSystemService(Activity.ACTIVITY_SERVICE);
		// Expects a non-null app context and activity manager.
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes; integer division by 1,048,576 gives whole megabytes. Example:
		// 3,221,225,472 bytes gives 3072.
		return mi.availMem / (1024 * 1024);
	}

	/**
	 * 获取剪贴板中的文字
	 * 
	 * @return
	 */

	public static String getClipboardText(final Context context) {
		// Stays "" for a null context, an empty clipboard, or a failure.
		String result = "";
		if (context != null) {
			try {
				ClipboardManager cbManager = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (cbManager != null && cbManager.hasText()) {
					// Concatenating with "" turns the CharSequence into a String.
					result = "" + cbManager.getText();
				}
			} catch (Exception ex) {
				ExceptionHandler.processFatalException(ex);
			}
		}
		return result;
	}

	/**
	 * 设置CharSequence到ClipboardManager
	 * 
	 * @param context
	 * @param text
	 */
	public static void setClipboardText(final Context context,
			final String text) {
		// A null context or a missing clipboard service makes this a no-op.
		if (context != null) {
			final ClipboardManager temClipboardManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (temClipboardManager != null) {
				try {
					temClipboardManager.setText(text);
				} catch (final Exception e) {
					ExceptionHandler.processFatalException(e);
				}
			}
		}
	}

	public static int getSystemBrightness(Context context) {
		// The result is -1 when the setting is absent and 0 if the lookup throws; otherwise it is
		// the stored SCREEN_BRIGHTNESS value, normally 0 to 255.
		int value = 0;
		ContentResolver cr = context.getContentResolver();
		try {
			value = Settings.System.getInt(cr,
					Settings.System.SCREEN_BRIGHTNESS, -1);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return value;
	}

	/**
	 * 获取第三方app的icon, 取系统安装好的stub里面的icon图片。
	 * 
	 * @param c
	 *            context
	 * @param pkgName
	 *            包名
	 * @return
	 */
	public static Bitmap getInstalledAppIcon(Context c, String pkgName) {
		// Null or blank package names return null without asking the package manager.
		if (c == null || pkgName == null || "".equals(pkgName.trim())) {
			return null;
		}

		PackageManager pm = c.getPackageManager();
		Bitmap appIcon = null;
		try {
			Drawable d = pm.getApplicationIcon(pkgName);
			// Only icons that are BitmapDrawable produce a result; any other drawable type leaves
			// null.
			if (d instanceof BitmapDrawable) {
				appIcon = ((BitmapDrawable) d).getBitmap();
			}
		} catch (Throwable e) {
			ExceptionHandler.processFatalException(e);
		}

		return appIcon;
	}

	/**
	 * 安装指定的apkFile文件
	 * @param context
	 * @param filePath apk文件的路径
	 * @return
	 */
	public static boolean installApkFile(final Context context,
			final String filePath) {
		// A null or blank path is rejected before a File is built.
		if (context == null || filePath == null
				|| filePath.trim().length() == 0) {
			return false;
		}
		return installApkFile(context, new File(filePath));
	}

	public static boolean installApkFile(final Context context,
			final File apkFile) {
		if (context == null || apkFile == null) {
			return false;
		}
		try {
			// true only means the installer activity was started, not that installation happened.
			if (!apkFile.exists()) {
				return false;
			}
			Intent intent = new Intent();
			// NEW_TASK is needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return false;
	}

	/**
	 * 卸载程序
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static boolean uninstallPackage(Context context, String pkgName) {
		if (context == null || pkgName == null || "".equals(pkgName.trim())) {
			return false;
		}

		try {
			// The "package:" URI tells ACTION_DELETE which app to remove.
			Uri uri = Uri.parse("package:" + pkgName);
			Intent cIntent = new Intent(Intent.ACTION_DELETE, uri);
			cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(cIntent);
			return true;
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return false;
	}

	/**
	 * 按照统一的单位获取系统时间
	 * 
	 * @return 系统时间，单位为秒
	 */
	public static int currentTimeSeconds() {
		// Division truncates milliseconds; for example, 12,999 ms becomes 12.
		final long lCurrentTime = System.currentTimeMillis();
		return (int) (lCurrentTime / 1000);
	}

	public static void shortVibrate(Context context, int milliseconds) {
		// context must not be null; milliseconds is the vibration length.
		Vibrator vb = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vb != null) {
			vb.vibrate(milliseconds);
		}
	}

	public static String getSystemCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 获取包信息
	 * 
	 * @param stringPackageName
	 * @param flag
	 * @return <code>null</code> 如果获取包信息失败
	 */
	public static PackageInfo getPackageInfo(String stringPackageName, int flag) {
		// Uses the app context; an unknown package throws, which is reported, and null is
		// returned.
		PackageInfo packageInfo = null;
		try {
			packageInfo = UtilsContext.getAppContext().getPackageManager()
					.getPackageInfo(stringPackageName, flag);
		} catch (Throwable e) {
			ExceptionHandler.processFatalException(e);
		}
		return packageInfo;
	}

	/**
	 * 获取软键盘占用的高度。
	 * 
	 * @param context 需为 Activity
	 * @return 软键盘高度，获取不到窗体时返回 -1。
	 */
	public final static int getIMEHeight(Context context) {
		int softHeight = -1;
		// context must be an Activity, otherwise the cast throws.
		View mContentView = ((Activity) context).getWindow().getDecorView();
		if (null == mContentView) {
			return softHeight;
		}
		Rect r = null;
		r = new Rect();
		mContentView.getWindowVisibleDisplayFrame(r);
		// The height is the decor view's height minus the visible frame height; for example, 1920
		// minus 1200 gives 720.
		softHeight = mContentView.getHeight() - r.height();
		return softHeight;
	}

	/**
	 * 查询指定包名的App是否安装在系统中
	 * 
	 * @param pkgName
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String pkgName) {
		// Empty names return false without a lookup; any lookup exception, such as an unknown
		// package, also returns false.
		if (StringUtils.isEmpty(pkgName)) {
			return false;
		}
		try {
			context.getPackageManager()
					.getApplicationInfo(pkgName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 设置alarm任务。
	 * 
	 * @param alarm
	 *            alarmManager
	 * @param type
	 *            type
	 * @param triggerAtTime
	 *            triggerAtTime
	 * @param operation
	 *            operation
	 */
	public static void setAlarm(AlarmManager alarm, int type,
			long triggerAtTime, PendingIntent operation) {
		if (null == alarm) {
			return;
		}
		// On Marshmallow and later, setAndAllowWhileIdle is called through reflection so the alarm
		// can fire while the device is idle. The boxed int and long are unboxed by invoke, and
		// failures are reported by ReflectionHelper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ReflectionHelper.invokeObjectMethod(alarm, "setAndAllowWhileIdle", new Class[] { int.class, long.class, PendingIntent.class },
					new Object[] {type, triggerAtTime, operation});
		} else {
			alarm.set(type, triggerAtTime, operation);
		}
	}
	
	/**
	 * 查询系统方向是否锁定
	 * @return
	 */
	public static boolean isSystemRotationLock() {
	    Context context = UtilsContext.getAppContext();
		if (context != null) {
			try {
				ContentResolver cr = UtilsContext.getAppContext().getContentResolver();
				// A value of 1 means auto-rotate is on; 0, or -1 when the setting is missing,
				// counts as locked. A null context or an exception returns false.
				int value = Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1);
				return value != 1;
			} catch (Throwable e) {
				ExceptionHandler.processFatalException(e);
			}
		}
		return false;
	}
	
	/**
	 * 使用系统下载
	 * 
	 * @param url
	 * @param title
	 * @return
	 */
	public static boolean downloadBySystem(String url, String title) {
		Context context = UtilsContext.getAppContext();
		// An empty url or title, or no app context, returns false before any request is made.
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(title)
				|| context == null) {
			return false;
		}
		try {
			Uri uri = Uri.parse(url);
			DownloadManager downloadmanager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setTitle(title);
			request.setDescription(url);
			// title is also used as the file name in the public Downloads folder, and the URL is
			// shown as the description.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, title);
			downloadmanager.enqueue(request);
			return true;
		} catch (Exception e) {
			// Any failure, including a missing download service, returns false without being
			// reported.
			return false;
		}
	}

	/**
	 * 根据URI获取系统文件真实物理路径
	 * 
	 * @param uri
	 * @return
	 */
	public static String getRealPathFromURI(Uri uri) {
		Context contex = UtilsContext.getAppContext();
		// "" is returned when there is no context or resolver.
		String result = "";
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Files.FileColumns.DATA };
			if (contex == null || contex.getContentResolver() == null) {
				return result;
			}
			cursor = contex.getContentResolver().query(uri, proj, null, null,
					null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			}
		} catch (Exception e) {
			// If the query or read throws, the raw path part of the URI is used instead.
			result = uri.getPath();
		} finally {
			// The cursor is closed on both the success path and the fallback path.
			IoUtils.safeClose(cursor);
		}
		return result;
	}
	
	/**
	 * 根据URI获取系统文件真实物理路径
	 * 
	 * @param uri
	 * @return
	 */
	public static String getImageRealPathFromURI(Uri uri) {
		Context contex = UtilsContext.getAppContext();
		String result = "";
		Cursor cursor = null;
		try {
			if (contex != null) {
				String[] proj = { MediaStore.Files.FileColumns.DATA };
				cursor = contex.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
					cursor.moveToFirst();
					result = cursor.getString(columnIndex);
				} 
			}
		} catch (Exception e) {
			// Unlike getRealPathFromURI, errors are reported and the result stays "" instead of
			// falling back to the URI path.
			ExceptionHandler.processFatalException(e);
		} finally {
			IoUtils.safeClose(cursor);
		}
		return result;	 
	}
	
	/**
	 * 获取彩信里的图片
	 * @param uri
	 * @return
	 */
    public static Bitmap getMmsImageBitmap(Uri uri) {
        // Stays null when there is no app context, the stream cannot be opened, or the data cannot
        // be decoded.
        Bitmap bitmap = null;
        Context editContext = UtilsContext.getAppContext();
        if (editContext != null) {
            InputStream in = null;
            try {
                in = editContext.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Throwable e) {
                ExceptionHandler.processFatalException(e);
            } finally {
                IoUtils.safeClose(in);
            }
        }
        return bitmap;
    }

    /**
     * 根据指定的亮度获取window参数并设置亮度
     * 
     * @param window
     *            当前window
     * @param brightness
     *            指定的亮度
     * @return 是否设置成功
     */
    public static boolean setBrightness(Window window, int brightness) {
        if (window == null) {
            return false;
        }
        boolean result = false;
        try {
            WindowManager.LayoutParams params = window.getAttributes();
            if (brightness < 0) {
                // Negative values clear the window override so the system brightness applies.
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                // 0 is raised to 1 before scaling by 255; for example, 128 becomes about 0.502 and
                // 255 becomes 1.0.
                brightness = brightness < 1 ? 1 : brightness;
                params.screenBrightness = (float) brightness / 255.0F;
            }
            // Changes to the params take effect only once they are written back with
            // setAttributes.
            window.setAttributes(params);
            result = true;
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
        }
        return result;
    }


    public static SimpleDateFormat getSimpleDateFormat(String format) {
        // On the main thread this returns a shared cached instance, so callers must not change its
        // pattern.
        return DateFormatUtil.getSimpleDateFormat(format);
    }

	/**
	 * get the current process name 
	 */
	public static String getCurrentProcessName(Context application) {
		return ProcessUtil.getCurrentProcessName(application);
	}
}
