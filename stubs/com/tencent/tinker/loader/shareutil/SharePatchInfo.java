package com.tencent.tinker.loader.shareutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.util.Properties;

/**
 * Stand-in for Tinker's patch info: the installed patch's old and new version, kept as a
 * properties file and read and written under a file lock.
 */
public class SharePatchInfo {
    public String oldVersion;
    public String newVersion;
    public boolean isRemoveNewVersion;

    public SharePatchInfo(String oldVersion, String newVersion, boolean isRemoveNewVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.isRemoveNewVersion = isRemoveNewVersion;
    }

    public static SharePatchInfo readAndCheckPropertyWithLock(File pathInfoFile, File lockFile) {
        if (pathInfoFile == null || !pathInfoFile.isFile()) {
            return null;
        }
        try (FileOutputStream lock = new FileOutputStream(lockFile); FileLock ignored = lock.getChannel().lock();
             InputStream in = new FileInputStream(pathInfoFile)) {
            Properties properties = new Properties();
            properties.load(in);
            return new SharePatchInfo(properties.getProperty("old", ""), properties.getProperty("new", ""),
                    Boolean.parseBoolean(properties.getProperty("is_remove_new_version", "false")));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean rewritePatchInfoFileWithLock(File pathInfoFile, SharePatchInfo info, File lockFile) {
        pathInfoFile.getParentFile().mkdirs();
        try (FileOutputStream lock = new FileOutputStream(lockFile); FileLock ignored = lock.getChannel().lock();
             OutputStream out = new FileOutputStream(pathInfoFile)) {
            Properties properties = new Properties();
            properties.setProperty("old", info.oldVersion == null ? "" : info.oldVersion);
            properties.setProperty("new", info.newVersion == null ? "" : info.newVersion);
            properties.setProperty("is_remove_new_version", String.valueOf(info.isRemoveNewVersion));
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
