/*
 * Static helpers for files and streams on Android: recursive delete and copy, directory listings
 * sorted by size or modification time, stream copying, UTF-8 text writing, app-private file reads
 * and writes through a Context, path name trimming, and external storage checks. No state is
 * shared between calls, and DEBUG only gates part of the log output. The copy helpers go through
 * copyStream, which returns a byte count. So copyFile, copyStreamToFile and saveBitmap return 0
 * when setup fails and -1 when copying fails part way. Most methods catch their own exceptions and
 * report failure as false, null or zero instead of throwing.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils2 {
    /**
     * Copied from DebugFlag at class load; when it is false the guarded log calls are skipped,
     * though some failures still print stack traces or log without this check.
     */
    private static final boolean DEBUG = DebugFlag.DEBUG;

    /**
     * Deletes the whole tree with no filter; returns false if dir does not exist or any entry
     * fails to delete.
     */
    public static boolean deleteDir(File dir) {
        return deleteRecursively(dir, null);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The filter only
     * limits which children are listed, so entries it rejects stay behind and the parent's own
     * delete then returns false. The method stops at the first failure, and anything already
     * removed stays removed.
     */
    public static boolean deleteRecursively(File file, FilenameFilter filter) {
        // A missing path counts as failure, so deleting the same path twice returns false the
        // second time.
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // list returns null on an I/O error; the loop is then skipped and the final delete
            // decides the result.
            String[] files = file.list(filter);
            if (files != null) {
                for (int index = 0; index < files.length; index++) {
                    if (!deleteRecursively(new File(file, files[index]), filter)) {
                        return false;
                    }
                }
            }
        }

        return file.delete();
    }

    /**
     * Unlike deleteRecursively, this empties a directory through deleteContents, which ignores
     * failures on single entries. It then reports only whether the top-level delete succeeded, and
     * returns false for a missing path or any exception.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file.exists()) {
            try {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                result = file.delete();
                if (DEBUG) {
                    if (result) {
                        LogUtils.d(CommonUtils.addSqPrefix("FileUtils"), "删除文件成功");
                    } else {
                        LogUtils.d(CommonUtils.addSqPrefix("FileUtils"), "删除文件失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Removes everything below file but keeps file itself; a null argument or a plain file does
     * nothing. Each subdirectory is emptied before its own delete so that the delete can succeed,
     * and failures are only logged.
     */
    public static void deleteContents(File file) {
        if (file != null) {
            if (!file.isFile()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            if (!files[i].delete()) {
                                if (DEBUG) {
                                    LogUtils.v("FileUtils", "delete error");
                                }
                            }
                        } else {
                            deleteContents(files[i]);
                            if (!files[i].delete()) {
                                if (DEBUG) {
                                    LogUtils.v("FileUtils", "delete error");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Largest first, because the flag passed on is false.
     */
    public static File[] listFilesSortedBySize(File file) {
        return listFilesSortedBySize(file, false);
    }

    /**
     * reverse=true sorts smallest first and false sorts largest first; returns null for a null
     * argument, a non-directory, or a listing error.
     */
    public static File[] listFilesSortedBySize(File file, boolean reverse) {
        if (file == null) {
            return null;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        try {
            // Sizes are read from disk on every comparison, so a file that changes size during the
            // sort can give inconsistent answers. If Arrays.sort then throws
            // IllegalArgumentException, the array is returned in whatever order it had reached.
            Arrays.sort(files, new Comparator<File>() {
                // Despite the parameter name, true means ascending here: for sizes 10 and 20,
                // compare returns -1, so the 10-byte file comes first.
                boolean ascending = reverse;

                @Override
                public int compare(File lhs, File rhs) {
                    long lhsSize = lhs.length();
                    long rhsSize = rhs.length();
                    if (this.ascending) {
                        if (lhsSize < rhsSize) {
                            return -1;
                        } else if (lhsSize == rhsSize) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else {
                        if (lhsSize > rhsSize) {
                            return -1;
                        } else if (lhsSize == rhsSize) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Passes true, so the oldest file comes first.
     */
    public static File[] listFilesSortedByModified(File file) {
        return listFilesSortedByModified(file, true);
    }

    /**
     * Same contract as the size variant but keyed on lastModified: true gives oldest first, false
     * gives newest first.
     */
    public static File[] listFilesSortedByModified(File file, boolean reverse) {
        if (file == null) {
            return null;
        }
        File[] files = null;
        // An OutOfMemoryError while listing a very large directory is caught and turned into a
        // null result.
        try {
            files = file.listFiles();
        } catch (OutOfMemoryError e1) {
            e1.printStackTrace();
        }
        if (files == null) {
            return null;
        }
        try {
            Arrays.sort(files, new Comparator<File>() {
                boolean ascending = reverse;

                @Override
                public int compare(File lhs, File rhs) {
                    // lastModified returns 0 for a file that vanished or cannot be read, so such
                    // entries sort as the oldest.
                    long lastModifiedLhs = lhs.lastModified();
                    long lastModifiedRhs = rhs.lastModified();
                    if (this.ascending) {
                        if (lastModifiedLhs < lastModifiedRhs) {
                            return -1;
                        } else if (lastModifiedLhs == lastModifiedRhs) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else {
                        if (lastModifiedLhs > lastModifiedRhs) {
                            return -1;
                        } else if (lastModifiedLhs == lastModifiedRhs) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Returns the byte count from copyStream. It is 0 when an argument is null, the source is
     * missing or a stream cannot be opened, and -1 when reading or writing fails part way. The
     * destination is created or truncated, and its parent directory must already exist.
     */
    public static long copyFile(File srcFile, File destFile) {
        if (srcFile == null || destFile == null || !srcFile.exists()) {
            return 0;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        long copyCount = 0;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            // copyStream flushes but does not close, so both streams are closed in finally here,
            // even after a failure.
            copyCount = copyStream(fis, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(fis);
            CommonUtils.closeQuietly(fos);
        }
        return copyCount;
    }

    /**
     * Mirrors a file or directory tree from source to dest and overwrites existing files. A failed
     * mkdirs is only logged and the walk goes on, so copies under that directory then fail one by
     * one. An error on one file is printed and does not stop its siblings.
     */
    public static void copyRecursively(File source, File dest) {
        if (source.isDirectory()) {
            if (!dest.exists()) {
                if (!dest.mkdirs()) {
                    if (DEBUG) {
                        LogUtils.v("FileUtils", "mkdirs error");
                    }
                }
            }
            String[] files = source.list();
            if (files != null) {
                for (String file : files) {
                    copyRecursively(new File(source, file), new File(dest, file));
                }
            }
            return;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read reports the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(out);
            CommonUtils.closeQuietly(in);
        }
    }

    /**
     * Copies all of in to out in 3 KB chunks and returns the total written; for example, 7000
     * bytes can arrive as reads of 3072, 3072 and 856. Returns 0 if either stream is null and -1
     * on an IOException. Neither stream is closed, so the caller keeps ownership of both.
     */
    public static long copyStream(InputStream in, OutputStream out) {
        long copyCount = 0;
        if (in == null || out == null) {
            return copyCount;
        }
        try {
            final int inputBufferSize = 3 * 1024;
            byte[] buffer = new byte[inputBufferSize];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                copyCount += count;
            }
            // Pushes out anything held by a buffering out before the caller closes it.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            copyCount = -1;
        }
        return copyCount;
    }

    /**
     * Reads the stream to its end with a 2 KB buffer and returns null instead of throwing when
     * reading fails; the stream is left open.
     */
    public static byte[] toByteArray(InputStream in) {
        byte[] byteArray = null;
        try {
            byteArray = readStreamBytes(in, 2048);
        } catch (IOException e) {
            if (DEBUG) {
                LogUtils.e("FileUtils", e.getMessage());
            }
        }
        return byteArray;
    }

    /**
     * Creates only missing parent directories, not the file itself. Returns null if mkdirs fails,
     * otherwise a File for pathName.
     */
    public static File createFileWithParents(String pathName) {
        File file = new File(pathName);

        boolean result = true;
        File dir = file.getParentFile();
        if (!dir.exists()) {
            result = dir.mkdirs();
        }
        return result ? file : null;
    }

    /**
     * Compresses the whole bitmap into memory at quality 100, which lossless formats such as PNG
     * ignore, then writes those bytes to file. Returns the bytes written, 0 on any exception (a
     * null bmp included), or -1 if the write fails part way.
     */
    public static long saveBitmap(Bitmap bmp, File file, Bitmap.CompressFormat format) {
        ByteArrayInputStream in = null;
        long copyCount = 0;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bmp.compress(format, 100, os);
            in = new ByteArrayInputStream(os.toByteArray());
            copyCount = copyStreamToFile(in, file);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            CommonUtils.closeQuietly(in);
        }

        return copyCount;
    }

    /**
     * Creates or truncates out and copies in into it through copyStream. Returns 0 if out cannot
     * be opened and -1 if the copy fails; in is not closed here.
     */
    public static long copyStreamToFile(InputStream in, File out) {
        long copyCount = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            copyCount = copyStream(in, fos);
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                LogUtils.d("FileUtils", "catch FileNotFoundException " + e.getMessage());
            }
        } finally {
            CommonUtils.closeQuietly(fos);
        }
        return copyCount;
    }

    /**
     * Overwrites file with content and adds no trailing line separator.
     */
    public static boolean writeString(File file, String content) {
        return writeStringToFile(file, content, false, false);
    }

    /**
     * Writes content as UTF-8, appending or overwriting, and can add a CRLF. Returns false for
     * null or empty content, when parent directories cannot be made, or on any write error.
     * Returns true only after a successful flush.
     */
    public static boolean writeStringToFile(File file, String content, boolean append, boolean terminateWithLineSeparator) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        File actualFile = file;
        // Only a missing file needs its parent directories prepared; the FileOutputStream below
        // creates the file itself.
        if (!file.exists()) {
            String filePath = file.getAbsolutePath();
            actualFile = FileUtils2.createFileWithParents(filePath);
            if (actualFile == null) {
                if (DEBUG) {
                    LogUtils.e("FileUtils", "create File error: " + filePath);
                }
                return false;
            }
        }

        FileOutputStream fos = null;
        OutputStream output = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(actualFile, append);
            // The buffered wrapper is flushed explicitly before the finally block closes anything,
            // so its bytes reach fos before fos is closed.
            output = new BufferedOutputStream(fos);
            output.write(content.getBytes("UTF-8"));
            if (terminateWithLineSeparator) {
                output.write("\r\n".getBytes("UTF-8"));
            }
            output.flush();
            result = true;
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.d("FileUtils", "catch Exception " + e.getMessage());
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads until the end of the stream and returns every byte; an empty stream gives an empty
     * array. IOExceptions from read reach the caller, and in is not closed.
     */
    public static byte[] readStreamBytes(InputStream in, int bufSize) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[bufSize];
        try {
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
                // afterwards.
                buffer.close();
            } catch (IOException e) {
                if (DEBUG) {
                    LogUtils.e("FileUtils", e.getMessage());
                }
            }
        }
        return buffer.toByteArray();
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name and keeps it private to the app.
     */
    public static boolean writeInternalFile(Context ctx, String fileName, String content) {
        return writeInternalFile(ctx, fileName, content, Context.MODE_PRIVATE);
    }

    /**
     * content must be non-null; it is encoded as UTF-8 before writing.
     */
    public static boolean writeInternalFile(Context ctx, String fileName, String content, int perm) {
        return writeInternalFile(ctx, fileName, content.getBytes(Charset.forName("UTF-8")), perm);
    }

    /**
     * Writes buf into the app's private files directory through openFileOutput, where perm decides
     * whether the file is overwritten or appended to. A null buf counts as zero bytes, which
     * empties the file under MODE_PRIVATE. Returns true only when both write and flush succeed.
     */
    public static boolean writeInternalFile(Context ctx, String fileName, byte[] buf, int perm) {
        if (buf == null) {
            buf = new byte[0];
        }
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = ctx.openFileOutput(fileName, perm);
            fos.write(buf);
            fos.flush();
            result = true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the file's text as given by CommonUtils.readStream, or null when the file does not
     * exist or cannot be opened.
     */
    public static String readInternalFile(Context ctx, String fileName) {
        FileInputStream fis = null;
        String content = null;
        try {
            // getFileStreamPath resolves the name inside the app's files directory, so a missing
            // file returns null without reaching the FileNotFoundException path.
            File file = ctx.getFileStreamPath(fileName);
            if (file == null || !file.exists()) {
                return content;
            }
            fis = ctx.openFileInput(fileName);
            content = CommonUtils.readStream(fis);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(fis);
        }
        return content;
    }

    /**
     * Takes the part after the last '/' and drops as many trailing characters as suffix has,
     * without checking that the path ends with it. For "/a/b/c.txt" and ".txt" the start is 5 and
     * the end is 10 - 4 = 6, giving "c". A path with no '/' starts at index 0.
     */
    public static String getFileName(String path, String suffix) {
        String fileName = "";
        if (TextUtils.isEmpty(suffix)) {
            fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        } else {
            fileName = path.substring(path.lastIndexOf("/") + 1, path.length() - suffix.length());
        }
        return fileName;
    }

    /**
     * True only for MEDIA_MOUNTED, meaning read and write access; any exception from the state
     * query gives false.
     */
    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            mounted = android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mounted;
    }

    /**
     * Compares size in bytes against free space less two blocks. With 4096-byte blocks and 1002
     * available, the limit is 4096 * 1000 = 4,096,000 bytes. StatFs failures are logged and give
     * false.
     */
    public static boolean hasEnoughExternalSpace(long size) {
        boolean result = false;
        String path = Environment.getExternalStorageDirectory().getPath();

        try {
            StatFs state = new StatFs(path);
            long blockSize = state.getBlockSize();
            long blockCount = state.getAvailableBlocks();
            long totalSize = blockSize * (blockCount - 2);
            result = totalSize >= size;
        } catch (IllegalArgumentException e) {
            LogUtils.d("FileUtils", e.getMessage());
        }
        return result;
    }

    /**
     * Returns {total, available} external storage in MiB, both 0 when storage is not mounted or
     * StatFs fails. For example, 262144 blocks of 4096 bytes give 1,073,741,824 / 1,048,576 =
     * 1024.
     */
    public static long[] getExternalStorageSize() {
        long[] result = new long[2];

        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            try {
                StatFs state = new StatFs(path.getAbsolutePath());
                long blockSize = state.getBlockSize();
                long blockCount = state.getBlockCount();
                long availableBlockCount = state.getAvailableBlocks();
                // The product is a long before the division, so large volumes do not overflow, and
                // the integer division drops any partial MiB.
                result[0] = blockCount * blockSize / (1024 * 1024);
                result[1] = availableBlockCount * blockSize / (1024 * 1024);
            } catch (IllegalArgumentException e) {
                LogUtils.d("FileUtils", e.getMessage());
            }
        }
        return result;
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

}
