/*
 * Reads debug-only override values, such as device identifiers, from a properties file under the
 * app's storage root. loadMockConfig fills a shared static Properties object under a lock and
 * keeps it for later calls. Each public getter calls loadMockConfig first and falls back to ""
 * when no non-empty config is available. Loading requires a debug build and storage permission.
 */
package com.norveza.common;

import android.widget.Toast;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.permission.StorageChecker;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.support.global.storage.StoragePaths;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * 调试模式下从配置文件读取模拟的设备标识
 */
public class MockConfigLoader {

    private static final String TAG = CommonUtils.addSqPrefix("DeviceIdMock");
    private static final String MOCK_CONFIG_PATH = StoragePaths.liteRootPath + "/MockConfig";

    /**
     * Null until the first load attempt. After an attempt that does not hit a permission error it
     * stays non-null, even when empty, and that stops further attempts.
     */
    private static Properties mockProperties = null;

    private static boolean mockLoaded = false;

    private synchronized static boolean loadMockConfig() {
        if (!AppConfig.DEBUG) {
            return false;
        }
        if (!StorageChecker.checkStoragePermissions()) {
            return false;
        }
        if (mockProperties == null && !mockLoaded) {
            FileInputStream in = null;
            try {
                mockProperties = new Properties();
                in = new FileInputStream(
                        MOCK_CONFIG_PATH);
                mockProperties.load(in);

                if (mockProperties.size() > 0) {
                    // The toast is posted to the main handler so it shows on the UI thread,
                    // whichever thread loaded the file. It appears only when the file has at least
                    // one entry.
                    TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContextHolder.getApplication(), "请注意 成功使用配置文件!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                mockLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.toString();
                // A permission error clears both fields so the next call reads the file again. Any
                // other failure leaves mockProperties set, which blocks retries.
                if (msg != null && msg.contains("Permission denied")) {
                    //没有读取文件权限
                    mockLoaded = false;
                    mockProperties = null;
                }
            } finally {
                CommonUtils.closeQuietly(in);
            }
        }
        // True only when the loaded Properties hold at least one entry.
        return mockProperties != null && mockProperties.size() > 0;
    }


    public static String getMockConfigString() {
        if (loadMockConfig()) {
            if (mockProperties != null && mockProperties.size() > 0) {
                return mockProperties.toString();
            }
        }
        return "";
    }

    public static boolean hasMockKey(String key) {
        if (loadMockConfig()) {
            if (mockProperties != null && mockProperties.size() > 0 && mockProperties.get(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when the key is missing or no config is loaded.
     */
    public static String getMockValue(final String key) {
        if (hasMockKey(key)) {
            return mockProperties.getProperty(key);
        }
        return "";
    }

    public static String getMockUtdid() {
        return getMockValue("utdid");
    }

    public static String getMockImei() {
        return getMockValue("imei");
    }

    public static String getMockOaid() {
        return getMockValue("oaid");
    }
}
