package com.uc.sdk.oaid.store;

import android.content.Context;

import com.uc.sdk.oaid.util.Logger;
import com.uc.sdk.oaid.util.MultiProcessLock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 把 oaid 存在应用私有目录的文件中，读写时用文件锁与其他进程互斥。
 */
public class OAIDFileStore {

    private static final String DIR = "oaid";
    private static File sDir;

    public static synchronized void init(Context context) {
        if (sDir == null) {
            sDir = new File(context.getFilesDir(), DIR);
            sDir.mkdirs();
        }
    }

    public static String getFileLockPath() {
        return new File(sDir, "oaid.lock").getAbsolutePath();
    }

    public static void save(String oaid) {
        MultiProcessLock.lockOAIDFile();
        try (FileOutputStream out = new FileOutputStream(new File(sDir, "oaid"))) {
            out.write(oaid.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.w(e);
        } finally {
            MultiProcessLock.releaseOAIDFile();
        }
    }

    public static String read() {
        File file = new File(sDir, "oaid");
        if (!file.exists()) {
            return null;
        }
        MultiProcessLock.lockOAIDFile();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return n > 0 ? new String(data, 0, n, StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            Logger.w(e);
            return null;
        } finally {
            MultiProcessLock.releaseOAIDFile();
        }
    }
}
