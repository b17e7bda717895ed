/*
 * Reads, extracts and builds zip archives on the file system with java.util.zip. The listing and
 * extracting methods walk entries through ZipInputStream, reject any entry name containing "../"
 * with a SecurityException, and check paths with FileUtils.isFileInFolder. unZip instead opens a
 * single entry by name through ZipFile. zipFolder walks a directory tree through the recursive
 * zipFiles, naming entries relative to the folder's parent and reporting failure as false rather
 * than throwing. Streams opened here are closed with IoUtils.safeClose in finally blocks, except
 * the stream unZip hands back to its caller.
 */
package com.uc.util.base.compress;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.string.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩和解压功能
 */
public final class ZipUtil {
    /**
     * Runs getFileList on a fixed path with folders and files both included, printing any failure.
     */
    public static void main(String[] args) {
        try {
            getFileList("d://aa.zip", true, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * get one file list which is contained in the zip file
     */
    public static List<File> getOneFileList(String zipFilePath) throws Throwable{
        List<File> fileList = new ArrayList<File>();
        File file = new File(zipFilePath);
        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry entry;
            while ((entry = is.getNextEntry()) != null) {
                String entryFilePath = entry.getName();
                // A name containing "../" aborts the whole listing, not just that entry.
                if(entryFilePath.contains("../")) {
                    throw new SecurityException("Invalid zip entry found!");
                }
                File zipEntryFile = new File(zipFilePath + File.separator + entryFilePath);
                // The check treats the archive path itself as the folder, so entry "a/b.txt" of
                // "x.zip" is tested as "x.zip/a/b.txt" inside "x.zip".
                if (FileUtils.isFileInFolder(zipEntryFile, file)) {
                    //过滤文件夹
                    if(entry.isDirectory()) {
                        continue;
                    }
                    // The returned File holds the entry's relative name, not a path on disk. The
                    // loop ends at the first accepted file, so the list has zero or one element.
                    File sonFile = new File(entryFilePath);
                    fileList.add(sonFile);
                    //只取第一个文件
                    break;
                }
            }
            return fileList;
        } finally{
            //io 文件都要统一被safeClose
            IoUtils.safeClose(is);
        }
    }

    /**
     * 得到zip文件中的文件列表
     *
     * @param isContainFolder 是否包含文件夹
     * @param isContainFile 是否包含文件
     * @throws Throwable
     */
    public static List<File> getFileList(String zipFilePath, boolean isContainFolder,
            boolean isContainFile) throws Throwable {
        List<File> fileList = new ArrayList<File>();
        File file = new File(zipFilePath);
        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(file));
            ZipEntry entry;
            while ((entry = is.getNextEntry()) != null) {
                String entryFilePath = entry.getName();
                if(entryFilePath.contains("../")) {
                    throw new SecurityException("Invalid zip entry found!");
                }
                File zipEntryFile = new File(zipFilePath + File.separator + entryFilePath);
                if (!FileUtils.isFileInFolder(zipEntryFile, file)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // Directory entry names end with a slash, which is cut off here, so "res/img/"
                    // becomes "res/img".
                    String subFolderName = entryFilePath.substring(0, entryFilePath.length() - 1);
                    File sonFolder = new File(subFolderName);
                    // With both flags false the whole archive is still read, and the result is an
                    // empty list.
                    if (isContainFolder) {
                        fileList.add(sonFolder);
                    }
                } else {
                    File sonFile = new File(entryFilePath);
                    if (isContainFile) {
                        fileList.add(sonFile);
                    }
                }
            }
            return fileList;
        } finally {
            IoUtils.safeClose(is);
        }
    }

    /**
     * 得到zip文件内输入流
     *
     * @param filePath zip文件名
     * @param decompressPath zip内文件（夹）路径（使用相对路径）
     * @throws Throwable
     */
    public static InputStream unZip(String filePath, String decompressPath) throws Throwable {
        // The ZipFile stays open while the returned stream is in use, because only the null branch
        // closes it here.
        ZipFile zipFile = new ZipFile(filePath);
        ZipEntry zipEntry = zipFile.getEntry(decompressPath);
        if (zipEntry == null) {
            zipFile.close();
            // null means no entry is stored under exactly decompressPath.
            return null;
        }
        return zipFile.getInputStream(zipEntry);
    }

    /**
     *
     * 1.如果有目录，转换为目录名建立目录。 2.如果有文件则写出到输出路径。
     *
     * @param zipFileName zip文件名
     * @param outputDirectory 输出路径
     * @throws Throwable
     */
    public static void unZipFolder(String zipFileName, String outputDirectory)
            throws Throwable {
        ZipInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry entry = null;
            while ((entry = in.getNextEntry()) != null) {
                String entryFilePath = entry.getName();
                if(entryFilePath.contains("../")) {
                    throw new SecurityException("Invalid zip entry found!");
                }
                // Directory entries are created without the isFileInFolder check that file entries
                // get.
                if (entry.isDirectory()) {
                    String subFolderName = entryFilePath.substring(0, entryFilePath.length() - 1);
                    File sonFolder = new File(outputDirectory + File.separator + subFolderName);
                    sonFolder.mkdirs();
                } else {
                    File file = new File(outputDirectory + File.separator + entryFilePath);
                    // A file that resolves outside outputDirectory stops extraction silently.
                    // Files already written stay on disk, and later entries are skipped.
                    if (!FileUtils.isFileInFolder(file, new File(outputDirectory))) {
                        //zip文件非法，直接跳出循环
                        break;
                    }
                    // Parent folders are made here because a file entry may come before its
                    // directory entry, or have none.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    int ne = 0;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // copies one entry at a time in 1024-byte chunks.
                    while ((ne = in.read(buffer)) != -1) {
                        out.write(buffer, 0, ne);
                        out.flush();
                    }
                    IoUtils.safeClose(out);
                    // Setting out to null keeps the finally block from closing this stream a
                    // second time.
                    out = null;
                }
            }
        } finally {
            // 所有io打开的资源必须safeClose掉
            IoUtils.safeClose(out);
            IoUtils.safeClose(in);
        }
    }

    /**
     * 压缩文件夹
     */
    public static boolean zipFolder(String sourceFolderPath, String zipFilepath) {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        boolean isSuccess = false;
        try {
            fos = new FileOutputStream(zipFilepath);
            zos = new ZipOutputStream(fos);
            File sourceFolder = new File(sourceFolderPath);
            // Entries are named relative to the folder's parent, so zipping "/sdcard/logs" uses
            // root "/sdcard/" and puts every entry under "logs".
            String srcRootDir = sourceFolder.getParent() + File.separator;

            isSuccess = zipFiles(srcRootDir, sourceFolder.getName(), zos);
            // finish writes the end of the archive. An exception thrown before this point turns
            // the result into false.
            zos.finish();
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            IoUtils.safeClose(fos);
            IoUtils.safeClose(zos);
        }
        return isSuccess;
    }
    
    public static boolean zipFolder(List<String> folderList, String zipFilePath) {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        boolean isSuccess = false;
        try {
            fos = new FileOutputStream(zipFilePath);
            zos = new ZipOutputStream(fos);
            for (String sourceFolderPath : folderList) {
                File sourceFolder = new File(sourceFolderPath);
                String srcRootDir = sourceFolder.getParent() + File.separator;
                isSuccess = zipFiles(srcRootDir, sourceFolder.getName(), zos);
                // The first folder that fails ends the loop with isSuccess false, though finish
                // still runs on what was written.
                if(!isSuccess) {
                    break;
                }
            }
            // An empty folderList writes an empty archive yet returns false, since isSuccess keeps
            // its initial value.
            zos.finish();
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            IoUtils.safeClose(fos);
            IoUtils.safeClose(zos);
        }
        return isSuccess;        
    }

    /**
     * Adds fileName, a path relative to parentPath, to zos. A regular file becomes one entry
     * holding its bytes. A non-empty directory recurses into each child. An empty directory
     * becomes a single entry whose name ends in the separator. Returns false when zos is null,
     * when a write throws, or when file.list() gives null for a path that is not a listable
     * directory.
     */
    private static boolean zipFiles(String parentPath, String fileName,
            ZipOutputStream zos) {
        if(zos == null) {
            return false;
        }
        boolean isSuccess = false;
        File file = new File(parentPath + fileName);
        FileInputStream in = null;
        try {
            if (file.isFile()) {
                ZipEntry entry = new ZipEntry(fileName);
                in = new FileInputStream(file);
                zos.putNextEntry(entry);
                int len = 0;
                byte[] buffer = new byte[4096];
                while ((len = in.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                isSuccess = true;
            } else {
                String fileList[] = file.list();
                if (fileList != null && fileList.length > 0) {
                    // 递归压缩子文件，子项的结果不影响返回值
                    for (int i = 0; i < fileList.length; i++) {
                        // Child paths extend fileName, which keeps entry names relative to
                        // parentPath, for example "logs/a.txt" and then "logs/sub/b.txt".
                        zipFiles(parentPath, fileName + File.separator
                                + fileList[i], zos);
                    }
                    isSuccess = true;
                } else if (fileList != null) {
                    // 只压缩一个文件夹
                    ZipEntry entry = new ZipEntry(fileName + File.separator);
                    zos.putNextEntry(entry);
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            // Failures are reported to ExceptionHandler and turned into a false result rather than
            // rethrown.
            ExceptionHandler.processFatalException(e);
            isSuccess = false;
        } finally {
            if (zos != null) {
                try {
                    // closeEntry runs on every path, including after recursion, so each call ends
                    // whatever entry is open at that point.
                    zos.closeEntry();
                } catch (Exception e) {
                    ExceptionHandler.processFatalException(e);
                }
            }
            IoUtils.safeClose(in);
        }
        return isSuccess;
    }

    /**
     * Throws RuntimeException for a null entry, then applies the name checks of the overload
     * below.
     */
    public static void ensureZipEntryValid(ZipEntry zipEntry) {
        if(zipEntry == null){
            throw new RuntimeException("invalid zip entry, entry is null");
        }
        ensureZipEntryValid(zipEntry.getName());
    }

    public static void ensureZipEntryValid(String zipEntryName) {
        // A null or empty name throws RuntimeException, and a name containing "../" throws
        // SecurityException. Any other name returns normally.
        if (zipEntryName == null || StringUtils.isEmpty(zipEntryName)) {
            throw new RuntimeException("invalid zip entry name, is null!");
        } else if (zipEntryName.contains("../")) {
            throw new SecurityException("invalid zip entry name: " + zipEntryName);
        }
    }

}
