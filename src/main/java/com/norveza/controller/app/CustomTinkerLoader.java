/*
 * Reads the current process name from /proc/<pid>/cmdline and writes it by reflection into the
 * static processName field of ShareTinkerInternals, then runs the normal Tinker load. If reading
 * or reflection fails, the error is logged or printed and the load still goes ahead.
 */
package com.norveza.controller.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tinker.loader.TinkerLoader;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.FileInputStream;
import java.lang.reflect.Field;

/**
 * Named by string in NorvezaApplicationShellApp. It fills in the process name before the normal
 * Tinker load.
 */
public class CustomTinkerLoader extends TinkerLoader {

    private final static String TAG = "CustomTinkerLoader";

    @Override
    public Intent tryLoad(TinkerApplication app) {
        // The name is written before super.tryLoad, so it is already set when the normal load
        // reads it.
        setTinkerProcessName(app);
        return super.tryLoad(app);
    }

    /**
     * 通过反射把当前进程名写入 ShareTinkerInternals 的 processName
     */
    private void setTinkerProcessName(Context base) {
        try {
            // Depends on the private field name. If it is absent, NoSuchFieldException is caught
            // below and the field is left unchanged.
            Field field = ShareTinkerInternals.class.getDeclaredField("processName");
            field.setAccessible(true);
            // The target is null because the field is static. The value is null when the name
            // could not be read.
            field.set(null, getProcessNameInternal(base));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static String getProcessNameInternal(Context context) {
        int pid = android.os.Process.myPid();
        FileInputStream stream = null;
        if (context != null && pid > 0) {
            // Reads at most 128 bytes, so a longer name is cut at that length.
            byte[] buffer = new byte[128];
            try {
                stream = new FileInputStream("/proc/" + pid + "/cmdline");
                int i = stream.read(buffer);
                // An empty or failed read gives null.
                if (i <= 0) {
                    return null;
                }
                for (int j = 0; j < i; ++j) {
                    // Stops at the first NUL or any byte with the high bit set. For example,
                    // "app.main:remote\0" becomes "app.main:remote".
                    if ((buffer[j] & 0xFF) > 128 || buffer[j] <= 0) {
                        i = j;
                        break;
                    }
                }
                return new String(buffer, 0, i);
            } catch (Exception e) {
                Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception ignored) {

                }
            }
            return null;
        }
        return null;
    }
}
