package com.uc.util.base.file;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件操作。
 */
public class FileUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 删除文件或整个目录。
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * @return file 的规范路径是否位于 folder 之内（防止 zip 条目用 ../ 跳出目录）
     */
    public static boolean isFileInFolder(File file, File folder) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            ExceptionHandler.processSilentException(e);
            return false;
        }
    }

    public static boolean writeBytes(String dir, String fileName, byte[] data, int offset, int length) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(folder, fileName));
            fos.write(data, offset, length);
            return true;
        } catch (IOException e) {
            ExceptionHandler.processSilentException(e);
            return false;
        } finally {
            IoUtils.safeClose(fos);
        }
    }

    /**
     * @param bufferSize 每次读入的字节数
     * @return 文件内容的 MD5（小写十六进制），失败返回 null
     */
    public static String getFileMD5String(File file, long bufferSize) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[(int) Math.max(1, bufferSize)];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            byte[] md5 = digest.digest();
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                out[i * 2] = HEX[(md5[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[md5[i] & 0xf];
            }
            return new String(out);
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
            return null;
        } finally {
            IoUtils.safeClose(in);
        }
    }
}
