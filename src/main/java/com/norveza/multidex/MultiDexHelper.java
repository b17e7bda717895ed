/*
 * Coordinates secondary dex installation at application start and talks to DexActivity through two
 * files in the app's files directory. attachBaseContextOrReturn launches DexActivity on a first
 * run after an APK change, then installs the dex files and records the APK identifier. It then
 * deletes the marker file, whose disappearance tells DexActivity to close. If installation throws,
 * the stack trace is written to the error file for DexActivity to read, and the process exits.
 */
package com.norveza.multidex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.multidex.MultiDexInstaller;
import com.norveza.support.global.app.ProcessUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

public class MultiDexHelper {
	private static File sTempFile;
	private static File sErrorFile;
	

	private static final String PROCESS_MULTIDEX = "multidex";
	private static final String SP_NAME = "multidex_sp";
	
	private static final String SP_CONFIG_LONG_APK_MULTIDEX_OPTED = "multidexopted";
	private static final String TEMP_FILE_NAME = ".norveza_multidex";
	private static final String ERROR_FILE_NAME = ".norveza_multidex_error";
	
	private static final String TAG = "MultiDexHelper";
	private static final boolean DEBUG = true;
	
	private static long sCurApkId;
    /**
     * Returns true only in the multidex process, telling the caller to skip normal startup.
     * Elsewhere it returns false after a successful install; on failure it never returns.
     */
    public static boolean attachBaseContextOrReturn(final Context context) {
		if (isMultiDexProcess()) {
			return true;
		}
        startDexInstallIfNeeded(context);
		try {
			MultiDexInstaller.install(context);
			setDexOpted(context);
			MultiDexHelper.cleanTempFiles(context);

		} catch (final Exception e) {
			e.printStackTrace();
	 		File errorFile = getErrorFile(context);
	 		PrintStream printStream = null;
			try {
				createFile(errorFile);
				printStream = new PrintStream(errorFile, "UTF-8");
				e.printStackTrace(printStream);
				printStream.flush();
			} catch (Exception fe) {
			 
			} finally {
				if (printStream != null)
					printStream.close();
			}

			// Ends the process once the trace is written; the error file stays behind for
			// getErrorMessage.
			System.exit(0);
		}
		return false;
	}

	public static boolean onCreateOrReturn() {
		if (isMultiDexProcess()) {
			return true;
		}
		return false;
	}

	public static boolean isMultiDexProcess() {
		return ProcessUtils.containsProcessName(PROCESS_MULTIDEX);
	}

	private static void startDexInstallIfNeeded(Context context) {
		// Launches the loading screen only when three conditions hold: dex is not yet recorded for
		// this APK, the top task's base activity belongs to this package, and this is the main
		// process.
		boolean hasOpted = hasDexOpted(context);
		if (!hasOpted) {
			boolean check = checkPipeline(context);
			if( !check){
		    	return;
		    }
		    if (!ProcessUtils.isMainProcess()) {
				return;
			}
			try {
				// Old files are cleared first, and the marker is created before the activity
				// starts, so DexActivity keeps polling until the install deletes the marker.
				cleanTempFiles(context);
				createFile(getTempFile(context));
				startDexProcess(context);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean hasDexOpted(Context context) {
		// From API 21 the platform handles multidex, so no identifier is checked or stored.
		if (isSystemSupportedMultiDex()) {
			return true;
		}

		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		long curApkId = NorvezaZipUtil.getApkIdentifier(context);
		// Stores the identifier for setDexOpted, which therefore relies on this method having run
		// earlier in the same process.
		sCurApkId = curApkId;
		// -1000 is the default when nothing is stored, so a fresh install compares unequal unless
		// the identifier itself is -1000.
		long lastApkId = sp.getLong(SP_CONFIG_LONG_APK_MULTIDEX_OPTED, -1000L);
		Log.d(TAG, "lastApkId " + lastApkId + "|| curApkId "+curApkId );
		return curApkId == lastApkId;

	}

	private static void setDexOpted(Context context) {
		if (isSystemSupportedMultiDex()) {
			return;
		}

		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putLong(SP_CONFIG_LONG_APK_MULTIDEX_OPTED, sCurApkId).apply();
	}

	private static boolean isSystemSupportedMultiDex() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private static void startDexProcess(Context context) {
		Intent intent = new Intent(context, DexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static File getTempFile(Context context) {
		if (sTempFile == null) {
            File dir = context.getFilesDir();
			dir.mkdirs();
			sTempFile = new File(dir, TEMP_FILE_NAME);
		}
		return sTempFile;
	}

	private static File getErrorFile(Context context) {
		if (sErrorFile == null) {
			File dir = context.getFilesDir();
			dir.mkdirs();
			sErrorFile = new File(dir, ERROR_FILE_NAME);
		}
		return sErrorFile;
	}

	private static void createFile(File file) {
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasInstalled(Context context, long startTick) {
		// True when more than 20 s have passed since startTick or the marker file no longer
		// exists.
		if (SystemClock.uptimeMillis() - startTick > 20000L || !getTempFile(context).exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the whole error file in 64-byte chunks and decodes it as UTF-8. It returns null when
	 * the file is absent or reading fails, and an empty string for an empty file.
	 */
	public static String getErrorMessage(Context context) {
		File errorFile = getErrorFile(context);
		if (!errorFile.exists()) {
			return null;
		}
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(errorFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
			byte[] data = new byte[64];
			int len = -1;
			while(true) {
				len = fis.read(data, 0, data.length);
				if (len == -1) break;
				baos.write(data, 0, len);
			}
			return new String(baos.toByteArray(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return null;
	}

	private static void deleteFile(File file) {
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cleanTempFiles(Context context) {
		deleteFile(getTempFile(context));
		deleteFile(getErrorFile(context));
	}

	/**
	 * Checks the base activity of the most recent running task. It is true only when that activity
	 * belongs to this package, and false when the list is null or empty.
	 */
	private static boolean checkPipeline(Context context) {
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = mAm.getRunningTasks(1);
		if (taskInfo != null && !taskInfo.isEmpty()) {
			ComponentName componentName = taskInfo.get(0).baseActivity;
			Log.d(TAG, "    MultiDexHelper.checkPipeline(), baseActivity = " + componentName);
			Log.d(TAG, "    MultiDexHelper.checkPipeline(), current pkg name = " + context.getPackageName());
            return componentName != null && TextUtils.equals(context.getPackageName(), componentName.getPackageName());
        }
		return false;
	}
}
