/*
 * Deletes files and directory trees, and lists a directory's files ordered by modification time.
 * Both delete methods empty a directory through deleteRecursively before deleting the directory
 * itself, because File.delete fails on a non-empty directory. Failures are logged through AdLog
 * rather than thrown.
 */
package com.belnotec.adversdk.util;

import android.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils2 {
    private final static String[] mInvalidFileNameChars = {"/", "\\", "?", "*", ":", "<", ">", "|", "\""};

    /**
     * Returns the pair (deleted, message). The message is set only when the file does not exist,
     * so a failed delete yields (false, null).
     */
    public static Pair<Boolean, String> deleteFileWithResult(File file) {
        boolean result = false;
        String errorMessage = null;
        if (file.exists()) {
            try {
                if (file.isDirectory()) {
                    FileUtils2.deleteRecursively(file);
                }
                result = file.delete();
                if (result) {
                    AdLog.logDebug("删除文件成功");
                } else {
                    AdLog.logDebug("删除文件失败");
                }
            } catch (Exception e) {
                AdLog.logError(e);
            }
        } else {
            errorMessage = "file not exist";
        }
        return new Pair<>(result, errorMessage);
    }

    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file.exists()) {
            try {
                if (file.isDirectory()) {
                    FileUtils2.deleteRecursively(file);
                }
                result = file.delete();
                if (result) {
                    AdLog.logDebug("删除文件成功");
                } else {
                    AdLog.logDebug("删除文件失败");
                }
            } catch (Exception e) {
                AdLog.logError(e);
            }
        }
        return result;
    }

    // Deletes all files and sub directories under dir.
    public static void deleteRecursively(File file) {
        // Leaves the given directory itself in place, and callers delete it afterwards.
        if (file == null || file.isFile()) {
            return;
        }

        // listFiles returns null on an I/O error, and in that case nothing is deleted.
        File[] files = file.listFiles();
        if (files != null) {
            for (File single : files) {
                if (single.isFile()) {
                    if (!single.delete()) AdLog.logVerbose("delete error");
                } else {
                    // Children are emptied first so the subdirectory delete below can succeed.
                    deleteRecursively(single);
                    if (!single.delete()) AdLog.logVerbose("delete error");
                }
            }
        }
    }


    public static File[] listFilesSortedByTimeAscending(File parent) {
        return FileUtils2.listFilesSortedByTime(parent, true);
    }

    public static File[] listFilesSortedByTime(File parent, final boolean ascending) {
        // Returns null for a null parent or when listing fails, so callers must check before
        // iterating.
        if (parent == null) return null;

        File[] files = null;
        try {
            files = parent.listFiles();
        } catch (OutOfMemoryError e) {
            AdLog.logError(e);
        }

        if (files == null) return null;

        try {
            // Ascending order puts older files first: times 100 and 200 compare as -1. Descending
            // order reverses that.
            Arrays.sort(files, new Comparator<File>() {
                boolean ascending2 = ascending;

                @Override
                public int compare(File file, File file2) {
                    long time1 = file.lastModified();
                    long time2 = file2.lastModified();
                    if (ascending2) {
                        if (time1 < time2) return -1;
                        if (time1 == time2) return 0;
                        return 1;
                    }
                    if (time1 > time2) return -1;
                    if (time1 == time2) return 0;
                    return 1;
                }
            });
        } catch (IllegalArgumentException e) {
            // If the sort throws, the array is still returned in whatever order it was left.
            e.printStackTrace();
        }

        return files;
    }


}
