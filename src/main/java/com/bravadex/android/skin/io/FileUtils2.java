/*
 * Recursive file deletion and stream copying, as static helpers with no shared state. deleteDir is
 * deleteRecursively with no filter, which deletes the children of a directory, depth first, before
 * the directory itself.
 */
package com.bravadex.android.skin.io;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类
 */
public class FileUtils2 {

    /**
     * 删除文件夹中的所有文件，递归向下删除文件
     *
     * @param dir 文件夹
     */
    public static boolean deleteDir(File dir) {
        return deleteRecursively(dir, null);
    }

    /**
     * 批量删除文件
     *
     * @param target 需要删除的文件夹
     * @param filter 需要过滤的文件
     * @return false 删除失败
     */
    public static boolean deleteRecursively(File target, FilenameFilter filter) {
        if (!target.exists()) {
            return false;
        }
        final boolean isDirectory = target.isDirectory();
        if (isDirectory) {
            // The filter only limits which children are visited. A child left out stays in place,
            // so the directory's own delete then fails because it is not empty, and the call
            // returns false.
            String[] paths = target.list(filter);
            if (paths != null) {
                for (final String path : paths) {
                    final File file = new File(target, path);
                    // Stops at the first failure; entries already deleted stay deleted.
                    if (!deleteRecursively(file, filter)) {
                        return false;
                    }
                }
            }
        }
        return target.delete();
    }

    /**
     * 复制流，返回复制的字节数，出错时返回 0
     */
    public static long copyStream(InputStream is, OutputStream os) {
        if (is != null && os != null) {
            // Reads up to 3072 bytes per pass, e.g. 7000 bytes could arrive as 3072, 3072, then
            // 856. Neither stream is closed here, and an IOException returns 0 even after some
            // bytes were written.
            final int BUFFER_SIZE = 3 * 1024;
            byte[] buf = new byte[BUFFER_SIZE];
            int size;
            long total = 0;
            try {
                while ((size = is.read(buf)) > 0) {
                    os.write(buf, 0, size);
                    total += size;
                }
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return 0L;
            }
            return total;
        } else {
            return 0l;
        }
    }

}
