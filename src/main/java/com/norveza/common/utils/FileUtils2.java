/*
 * Android file helpers for these jobs: turning a file or content Uri into a File through
 * MediaStore, wiping cache directories and cached catalog data, hashing files with MD5 or SHA-1,
 * formatting a size, and building a reader feature string. clearCache works on a new thread. It
 * empties both app cache directories with the recursive deleteChildren, drops two WebView
 * databases and then calls clearCatalogCache. clearCatalogCache walks the tempcatalog preferences
 * file, whose keys follow the bid##uid##sourceId##type scheme of AppPrefs.saveTempCatalog. For
 * each entry it deletes the book's catalog rows and chapter directory, then clears the file.
 */
package com.norveza.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUtils2 {

    private static final String TAG = CommonUtils.addSqPrefix("Util");

    /**
     * For a file Uri, the decoded path is looked up in the MediaStore images table. For a content
     * Uri, the DATA column of the Uri itself is read. Any exception is logged and gives null, as
     * do other schemes and a path that stays null.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        String filepath = null;

        try {
            if ("file".equals(uri.getScheme())) {
                filepath = uri.getEncodedPath();
                if (filepath != null) {
                    filepath = Uri.decode(filepath);
                    ContentResolver cr = context.getContentResolver();
                    StringBuffer buff = new StringBuffer();
                    buff.append("(").append(MediaStore.Images.ImageColumns.DATA)
                            .append("=?").append(")");
                    Cursor cur = cr.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID,
                                    MediaStore.Images.ImageColumns.DATA},
                            buff.toString(), new String[]{filepath}, null);
                    int index = 0;
                    int dataIdx = 0;
                    // Each matching row overwrites filepath, so the last row wins; with no match,
                    // the decoded path from the Uri is kept.
                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                        index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        filepath = cur.getString(dataIdx);
                    }

                    cur.close();
                    if (index != 0) {
                        Uri u = Uri.parse("content://media/external/images/media/"
                                + index);
                    }
                }

                if (filepath != null) {
                    return new File(filepath);
                }
            } else if ("content".equals(uri.getScheme())) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                try {
                    // Only the first row is read, and an empty cursor leaves filepath null so the
                    // method returns null.
                    if (cursor.moveToFirst()) {
                        filepath = cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0]));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (filepath != null) {
                    return new File(filepath);
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;

    }

    public interface OnFinishCallback {
        public void onFinish();
    }

    /**
     * 清除缓存
     */
    public static void clearCache(final Context context, final OnFinishCallback callback) {
        // A plain thread, so callback.onFinish runs on this worker thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    List<File> dirs = new ArrayList<File>();
                    // 内部存储的缓存目录
                    dirs.add(context.getCacheDir());
                    // 外部存储的缓存目录
                    dirs.add(context.getExternalCacheDir());
                    for (File dir : dirs) {
                        // getExternalCacheDir can return null when external storage is
                        // unavailable, so null and non-directory entries are skipped.
                        if (dir == null || !dir.exists() || !dir.isDirectory()) {
                            continue;
                        }
                        deleteChildren(dir.getAbsolutePath());
                        // The directory itself is deleted only after its children, since
                        // File.delete does not remove a non-empty directory; a failure is just
                        // logged.
                        if (!dir.delete()) {
                            AppLog.verbose("LogUtils", "delete error");
                        }
                    }
                    context.deleteDatabase("webview.db");
                    context.deleteDatabase("webviewCache.db");

                    // 同步清除wifi缓存的目录数据
                    clearCatalogCache();

                } catch (Exception e) {
                    Log.e("clearCache", "clear failed");
                } finally {
                    try {
                        // Runs after success or failure, and exceptions from the callback,
                        // including a null callback, are swallowed.
                        callback.onFinish();
                    } catch (Exception e) {
                    }
                }

            }
        }).start();

    }

    /**
     * 删除目录下所有的文件及文件夹
     */
    public static void deleteChildren(String path) {
        // A missing path or a plain file returns at once, and the directory at path itself is
        // never deleted here.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }

        int length = 0;
        String[] tempList = file.list();

        // list() returns null on an I/O error, which leaves length at 0 so nothing is deleted.
        if (tempList != null) {
            length = tempList.length;
        }
        for (int i = 0; i < length; i++) {
            File temp = null;
            // Avoids a doubled separator when path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }

            if (temp.isFile()) {
                temp.delete();
            }
            // Sub-directories are emptied by recursion before delete, because a directory must be
            // empty to be removed.
            if (temp.isDirectory()) {
                deleteChildren(path + "/" + tempList[i]);
                temp.delete();
            }
        }
    }

    public static void clearCacheInBackground() {
        // Runs only the catalog step of clearCache, queued through MyTask instead of a new thread
        // and with no callback.
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                clearCatalogCache();
            }
        }, true);
    }

    /**
     * 清除wifi下下载的章节缓存和目录数据
     */
    public static void clearCatalogCache() {
        long time = System.currentTimeMillis();
        Map<String, ?> map = SharedPrefsUtils.getAll2("tempcatalog");

        // Returns before the try, so the finally block does not run and nothing is cleared or
        // timed.
        if (map == null || map.isEmpty()) {
            AppLog.debug(TAG, "no Cache Catalog Data on wifi ");
            return;
        }
        try {
            Set<?> set = map.entrySet();
            Iterator<?> it = set.iterator();
            while (it.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it
                        .next();
                // split drops trailing empty strings but keeps inner ones, so "b1##u1####2" gives
                // b1, u1, "", 2. A key with fewer than four segments throws here; the catch then
                // ends the loop, and the finally block still clears every entry.
                String[] obj = entry.getKey().split("##");
                String cid = entry.getValue();
                AppLog.info(TAG, entry.getKey() + ",cid=" + cid);
                String bid = obj[0];
                String uid = obj[1];
                String sourceId = obj[2];
                String type = obj[3];
                AppLog.info(TAG, "bid=" + bid + ",uid=" + uid + ",sourceId="
                        + sourceId + ",type=" + type);
                // Returns the number of catalog rows deleted for the book, which is only logged.
                int i = BookCatalogDataHelper.getInstance()
                        .deleteBookCatalogByBookId(bid, null, uid);
                // 清除相关目录的文件和本地书籍文本内容
                File mDir = new File(ChapterContentStore.CHAPTER_DIR + uid + "/" + bid + "/");
                boolean isDir = com.bravadex.android.utils.FileUtils2.deleteFile(mDir);
                AppLog.info(TAG, "isDir=" + isDir + "，path=" + mDir.getAbsolutePath());
                AppLog.info(TAG, entry.getKey() + ",清除目录数据库条数:" + i);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "清理wifi缓存目录数据失败");
        } finally {
            // 清理完毕之后，则将记录清除
            SharedPrefsUtils.clear("tempcatalog");
            AppLog.info(TAG, "delete Cache Catalog Data: "
                    + (System.currentTimeMillis() - time) + "ms");
        }
    }

    public static String formatSizeMb(int size) {
        // size * 0.001 treats size as thousandths of a megabyte, rounds to two decimals and floors
        // at 0.1. For example, 1234 gives 1.234, rounds to 123 hundredths and returns "1.23 M",
        // while 50 gives 0.05 and returns "0.1 M".
        float mSize = Math.round((float) (size * 0.001) * 100f) / 100f;
        if (mSize < 0.1f) {
            mSize = 0.1f;
        }
        return String.valueOf(mSize) + " M";
    }

    /**
     * 计算文件的md5码
     */
    public static String getMD5(String filePath) {
        // A null or empty path and a missing file both give null, as does any failure while
        // reading.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            // 4kb块解析md5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024 * 4];
            int length = -1;
            while ((length = fileInputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            // BigInteger with signum 1 reads the digest as non-negative, and %032x pads leading
            // zeros so the text is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));

        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage());
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * A missing or unreadable file ends in an IOException and null. A null path throws from the
     * File constructor, outside the caught types.
     */
    public static String getSHA1(String filePath) {
        File file = new File(filePath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[1024 * 4];
            int len;
            // read only returns 0 for a zero-length buffer, so with 4 KB this ends at end of
            // stream like the -1 test in getMD5.
            while ((len = fis.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException | OutOfMemoryError | IOException e) {
            AppLog.errorTrace(TAG, e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps the signed byte to 0..255, and single digits get a leading 0
            // (for example, -1 gives "ff" and 10 gives "0a"), so a SHA-1 digest becomes 40
            // characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 阅读器功能开关的配置
     */
    public static String getReaderFeatureConfig() {
        // The only flag read from configuration, with true as fallback; miguEnable and
        // linkMiguServer below stay false.
        boolean ognvWritrerSwitch = AppConfig.getBoolean("ognvWritrerSwitch", true);

        boolean miguEnable = false;

        boolean linkMiguServer = false;

        StringBuilder sb = new StringBuilder();
        // Produces name,value pairs joined by underscores, such as
        // "favorite,1_downloadFullBook,1_..._miguEnable,0_linkMiguServer,0", with each value 1 or
        // 0.
        sb.append("favorite").append(",1")
                .append("_downloadFullBook").append(",1")
                .append("_optimizeRead").append(",1")
                .append("_readCostlyBook").append(",1")
                .append("_confirmDownloadDialog").append(",1")
                .append("_addSmBookMark").append(",1")
                .append("_addSqBookMark").append(",1")
                .append("_downSmCallback").append(",1")
                .append("_readSqChapter").append(",1")
                .append("_changeWebkitTitlebg").append(",1")
                .append("_openAppFreeBookCatalog").append(",1")
                .append("_openDefineByAppWebkit").append(",1")
                .append("_writerSwitch").append(",").append(ognvWritrerSwitch ? "1" : "0")
                .append("_miguEnable").append(",").append(miguEnable ? "1" : "0").append("_linkMiguServer").append(",").append(linkMiguServer ? "1" : "0");
        return sb.toString();
    }
}
