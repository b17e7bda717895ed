/*
 * Static helpers for the download code: opening HTTP GET connections (through HttpDNS, optionally
 * through a WAP proxy, with range support), retrying and following one redirect, deciding whether
 * a local file needs downloading again, splitting a byte length into ranges, unzipping with
 * retries, saving a bookshelf bookmark after a download, and building file names, keys,
 * percentages and free-space checks. connectWithRetry calls openConnectionWithFallback, which
 * calls openConnection, and both check isWapNet, which reads the APN name through getNetworkType
 * on each call. No state is kept between calls besides the TAG constant.
 */
package com.norveza.download.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.ApnUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.utils.FileUtils2;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.httpdns.HttpDnsConnectionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadUtil {

    /**
     * Log tag shared by every log line of these helpers, passed through CommonUtils.addSqPrefix.
     */
    private static final String TAG = CommonUtils.addSqPrefix("DownloadUtil");

    /**
     * Walks header fields by index until getHeaderField returns null. The LinkedHashMap keeps
     * server order; a repeated key keeps its first position but only its last value, and a field
     * with no key (such as the status line of many HttpURLConnection implementations) is stored
     * under null.
     */
    public static Map<String, String> getHeaders(HttpURLConnection connection) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int i = 0;
        String key = null;
        String val;
        while ((val = connection.getHeaderField(i)) != null) {
            key = connection.getHeaderFieldKey(i);
            map.put(key, val);
            i++;
        }
        return map;
    }

    public static void logHeaders(HttpURLConnection connection) {

        Map<String, String> headers = getHeaders(connection);
        Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            StringBuilder builder = new StringBuilder();
            // A null-key entry is logged as the value alone, without the colon.
            if (entry.getKey() != null) {
                builder.append(entry.getKey()).append(":");
            }
            builder.append(entry.getValue());

            log(builder.toString());
        }
    }

    /**
     * Splits size into count inclusive [start, end] ranges, the last one taking the remainder. For
     * size 10, count 3: avg 3, mod 1, giving [0,2], [3,5], [6,9]. With size below count, avg is 0,
     * so the leading ranges come out as [0,-1] and the last one spans all bytes. A count of 0
     * throws ArithmeticException on the modulo.
     */
    public static int[][] splitRanges(int size, int count) {
        int[][] ranges = new int[count][2];
        int mod = size % count;
        int avg = size / count;
        int index = -1;
        for (int i = 0; i < count; i++) {
            ranges[i][0] = index + 1;
            index += avg;
            // index moves by avg each pass, so each start is the previous end plus one; only the
            // last range adds mod.
            ranges[i][1] = i == count - 1 && mod > 0 ? index + mod : index;
        }
        return ranges;
    }

    public static boolean shouldDownload(String path, int contentLength,
                                         String checkStyle, String serverCheckUrl) {

        boolean downLoad = false;
        try {
            File file = new File(path);
            String tempMd5;
            // The hash is computed before the existence check, so a missing file depends on
            // FileUtils2 either returning a value that fails the compare or throwing into the
            // catch; both give true.
            switch (checkStyle) {
                case "md5":
                    tempMd5 = FileUtils2.getMD5(path);
                    if (!file.exists()
                            || file.length() != (long) contentLength
                            || !TextUtils.equals(tempMd5, serverCheckUrl)) {
                        downLoad = true;
                    }
                    break;
                case "sha1":
                    tempMd5 = FileUtils2.getSHA1(path);
                    if (!file.exists()
                            || file.length() != (long) contentLength
                            || !TextUtils.equals(tempMd5, serverCheckUrl)) {
                        downLoad = true;
                    }
                    break;
                default:
                    if (!file.exists() || file.length() != (long) contentLength) {
                        downLoad = true;
                    }
                    break;
            }
        } catch (Exception e) {
            AppLog.e(TAG, "文件读取失败");
            downLoad = true;
        }
        return downLoad;
    }

    public static String getNetworkType() {
        return ApnUtils.getApnName(NorvezaApplication.getContext());
    }

    /**
     * 是否是wap网络
     */
    public static boolean isWapNet() {
        // Logs the network type on every call, and openConnection and openConnectionWithFallback
        // each call this once per connection.
        String network = getNetworkType();
        log("网络类型：" + network);
        return network != null
                && ("uniwap".equalsIgnoreCase(network)
                || "cmwap".equalsIgnoreCase(network)
                || "3gwap".equalsIgnoreCase(network));
    }

    public static boolean isWifiOr3gNet() {
        String network = getNetworkType();
        return network != null
                && ("wifi".equalsIgnoreCase(network)
                || "3gnet".equalsIgnoreCase(network));
    }

    /**
     * On a WAP network a proxied connection that answers 403, or 200 with no positive length, is
     * dropped and replaced by a direct one. Off WAP, or when the first connection is null, the
     * first result is returned as is. An IOException while reading the status keeps the first
     * connection.
     */
    private static HttpURLConnection openConnectionWithFallback(String url,
                                                                String range) {
        HttpURLConnection conn = openConnection(url, range, true);
        if (isWapNet() && conn != null) {
            try {
                int code = conn.getResponseCode();
                int contentLength = conn.getContentLength();
                // getContentLength returns -1 when the length is unknown, so a 200 without
                // Content-Length also falls back to the direct route.
                if (code == 403 || (code == 200 && contentLength <= 0)) {
                    conn.disconnect();
                    log("isWapNet request failed, change to normal request");
                    conn = openConnection(url, range, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return conn;
    }

    /**
     * Returns a connected GET, or null after any exception, disconnecting the partly set up
     * connection first. useWap false forces the direct route even on a WAP network.
     */
    private static HttpURLConnection openConnection(String url, String range,
                                                    boolean useWap) {
        HttpURLConnection urlConnection = null;
        try {
            URL requestUrl = new URL(url);
            // When HttpDNS returns a rewritten URL, the connection goes to that URL while the Host
            // header keeps the host of the original one.
            String httpUrlText = HttpDnsConnectionManager
                    .resolveUrlWithHttpDns(url);
            URL urlToConnection = new URL(httpUrlText);
            if (isWapNet() && useWap) {
                log("wapnet:" + url + ",range:" + range);
                String host = requestUrl.getHost();
                // On the WAP route the request goes to the carrier's proxy, a setting
                // (norveza.wap.proxy, else the app's server norveza.server) so that no run calls the
                // carrier's fixed address 10.0.0.172. The path comes from the resolved URL, and the
                // original host travels in X-Online-Host.
                String newUrl = System.getProperty("norveza.wap.proxy", System.getProperty("norveza.server", ""))
                        + urlToConnection.getFile();
                URL urlServer = new URL(newUrl);
                urlConnection = (HttpURLConnection) urlServer.openConnection();
                urlConnection.setRequestProperty("X-Online-Host", host);
            } else {
                urlConnection = (HttpURLConnection) urlToConnection
                        .openConnection();
            }
            if (urlConnection != null) {
                if (!TextUtils.equals(httpUrlText, url)) {
                    urlConnection.setRequestProperty("Host",
                            requestUrl.getHost());
                }
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept-Language", "zh-CN");
                urlConnection.setRequestProperty("Charset", "UTF-8");
                urlConnection
                        .setRequestProperty(
                                "User-Agent",
                                "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
                // range is the part after "bytes=", for example "0-1023" for the first KiB; with
                // an empty range the whole resource is asked for.
                if (!isEmpty(range)) {
                    urlConnection.setRequestProperty("RANGE", "bytes=" + range);
                    log("range:" + range);
                }
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                // Setting Accept-Encoding explicitly stops Android's HttpURLConnection from adding
                // gzip on its own, so getContentLength reports the transferred size that the
                // length checks in connectWithRetry compare.
                urlConnection.setRequestProperty("Accept-Encoding", "");

                // logHeaders reads the response headers right after connect, so the response has
                // already been received when the connection is returned.
                urlConnection.connect();
                logHeaders(urlConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (urlConnection != null)
                urlConnection.disconnect();
            urlConnection = null;
        }
        return urlConnection;
    }

    /**
     * A good connection has status 200 without a range or 206 with one, and a content length of at
     * least contentLearn. After one 301 or 302 hop to Location, up to maxRetry new connections to
     * the original url are tried. With maxRetry 2 that is at most three opens. The last connection
     * is returned even if it still fails the checks, and may be null.
     */
    public static HttpURLConnection connectWithRetry(String url, String range,
                                                     int contentLearn, int maxRetry) {

        HttpURLConnection urlConnection;
        urlConnection = openConnectionWithFallback(url, range);
        try {
            if (urlConnection != null) {
                // 处理返回码为301或者302的重定向
                int responseCode = urlConnection.getResponseCode();
                // Only one redirect is followed here; a redirect without a Location header leaves
                // the 3xx connection in place for the retry loop.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String location = urlConnection.getHeaderField("Location");
                    AppLog.e("download", "http request have been redirected: code="
                            + responseCode + ",Location=" + location);

                    if (!TextUtils.isEmpty(location)) {
                        urlConnection.disconnect();
                        urlConnection = openConnectionWithFallback(location, range);
                    }
                }
            }
            int retryCount = 0;
            // An unknown length (-1) fails this test for any contentLearn of 0 or more, so such a
            // response is retried.
            while (urlConnection == null || (isEmpty(range)
                    && urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    || (!isEmpty(range)
                    && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                    || urlConnection.getContentLength() < contentLearn) {
                // retryCount is compared before it is incremented, so the loop reopens exactly
                // maxRetry times before breaking; maxRetry 0 never retries.
                if (retryCount++ >= maxRetry) {
                    break;
                }
                log("第" + retryCount + "次重新连接网络");
                if (urlConnection != null) {
                    log("网络连接失败（状态代码：" + urlConnection.getResponseCode()
                            + "，数据长度：" + urlConnection.getContentLength() + "）");
                    urlConnection.disconnect();
                } else {
                    log("网络连接失败（连接为空）");
                }
                // Retries go to url, not to a Location taken from a redirect.
                urlConnection = openConnectionWithFallback(url, range);
            }
        } catch (Exception e) {
            // An exception, such as an IOException from getResponseCode, ends retrying and returns
            // the connection held at that moment.
            e.printStackTrace();
        }
        return urlConnection;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Returns the prefix up to and including the last "/" or "\", for example "a/b/c.txt" gives
     * "a/b/". It returns null when there is no separator or the only one is at index 0, so "/file"
     * gives null.
     */
    public static String getParentPath(String path) {
        int pos1 = path.lastIndexOf("/");
        int pos2 = path.lastIndexOf("\\");
        if (pos1 <= 0 && pos2 <= 0) {
            return null;
        }
        int pos = (pos1 <= pos2) ? pos2 : pos1;
        return path.substring(0, pos + 1);
    }

    /**
     * 解压缓存文件
     *
     * @param zipPath
     *            压缩文件路径
     * @param targetPath
     *            解压目录
     * @param deleteZipWhenSuc
     *            解压成功后删除压缩文件
     * @param deleteZipWhenFail
     *            解压失败后删除压缩文件
     * @return 是否解压成功
     */
    public static boolean unzipFile(String zipPath, String targetPath,
                                    boolean deleteZipWhenSuc, boolean deleteZipWhenFail) {
        // Returns true only when every entry was extracted, at least one entry was seen and, if
        // requested, the zip was deleted. A target directory that cannot be created is only
        // logged.
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        try {
            File zipFile = new File(targetPath);
            if (!zipFile.exists()) {
                if (!zipFile.mkdirs()) {
                    Log.d("DownloadInfoDao", "file mkdirs error");
                }
            }

            FileInputStream fis = new FileInputStream(zipPath);
            BufferedInputStream bis = new BufferedInputStream(fis);

            int totalCount = 0;

            zis = new ZipInputStream(bis);
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                // An entry name containing "../" ends the extraction as a failure; entries written
                // before it stay on disk.
                if (entryName.contains("../")) {
                    throw new Exception("解压文件失败（压缩文件包含不安全的数据）");
                }

                totalCount++;

                File newFile = new File(targetPath + "/" + entryName);
                // mkdirs also returns false when the parent already exists, so this log line
                // appears for most entries and is not treated as a failure.
                if (!newFile.getParentFile().mkdirs()) {
                    Log.d("DownloadInfoDao", "file mkdirs error");
                }
                if (!entry.isDirectory()) {
                    int count;
                    byte data[] = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(newFile);
                    dest = new BufferedOutputStream(fos);
                    while ((count = zis.read(data)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.close();
                } else {
                    if (!newFile.mkdir()) {
                        Log.d("DownloadInfoDao", "file mkdirs error");
                    }
                }

                zis.closeEntry();
            }
            zis.close();
            // A zip with no entries counts as damaged, so an empty archive returns false.
            if (totalCount == 0) {
                throw new Exception("解压文件失败（压缩文件损坏）");
            }

            if (deleteZipWhenSuc) {
                File delDestFile = new File(zipPath);
                if (delDestFile.isFile() && delDestFile.exists()) {
                    if (!delDestFile.delete()) {
                        Log.d("DownloadInfoDao", "file delete error");
                    }
                } else {
                    // If deletion was asked for but zipPath is not an existing file, the method
                    // reports failure even though extraction finished.
                    throw new Exception("缓存文件删除失败");
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Deletion on failure only logs when the zip is absent; the method still returns
            // false.
            if (deleteZipWhenFail) {
                File delDestFile = new File(zipPath);
                if (delDestFile.isFile() && delDestFile.exists()) {
                    if (!delDestFile.delete()) {
                        Log.d("DownloadInfoDao", "file delete error");
                    }
                } else {
                    try {
                        throw new Exception("缓存文件删除失败");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } finally {
            CommonUtils.closeQuietly(dest);
            CommonUtils.closeQuietly(zis);
        }
        return false;
    }

    /**
     * Makes one attempt and then up to maxRetryCount more, keeping the zip on failure except on
     * the second retry (retryCount 1), which deletes it on failure. With maxRetryCount 3, a third
     * retry therefore finds no zip and fails unless an earlier attempt succeeded.
     */
    public static boolean unzipWithRetry(String zipPath, String targetPath,
                                         boolean deleteZipWhenSuc, int maxRetryCount) {
        boolean ret = unzipFile(zipPath, targetPath, deleteZipWhenSuc, false);
        int retryCount = 0;
        // 解压失败的处理和重试
        while (!ret && retryCount < maxRetryCount) {
            if (retryCount == 1)
                ret = unzipFile(zipPath, targetPath, deleteZipWhenSuc, true);
            else
                ret = unzipFile(zipPath, targetPath, deleteZipWhenSuc, false);
            retryCount++;
            log("第" + retryCount + "次重新解压文件");
        }
        return ret;
    }

    /**
     * Returns false only for an empty book or user id; otherwise true, whether or not anything was
     * saved. Only bookmarks of book type 9 or 13 are considered.
     */
    public static boolean saveBookMarkForDownload(String strBookID,
                                                  String userId, String chapterId, int serializeFlag,
                                                  String format) {
        if (TextUtils.isEmpty(strBookID) || TextUtils.isEmpty(userId)) {
            return false;
        }

        String discount = null;
        BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance()
                .getBookMarkInfo2(strBookID, 0);
        // A bookmark of any other type is treated as absent, so a fresh type-9 bookmark is built
        // for it below.
        if (bookMarkInfo != null
                && bookMarkInfo.getBookType() != 9
                && bookMarkInfo.getBookType() != 13) {
            bookMarkInfo = null;
        }

        // 类型为13的书签只取折扣，按新书签保存
        if (bookMarkInfo != null
                && bookMarkInfo.getBookType() == 13) {
            discount = bookMarkInfo.getDiscount();
            bookMarkInfo = null;
        }

        // bean is needed to build a new bookmark; with no stored book info and no usable bookmark,
        // nothing is saved.
        BookInfoBean bean = BookInfoProvider.getInstance().getBookInfoBean(
                "", strBookID, userId);

        // 处理加入书架时的 加入 or 更新 问题
        if ((bookMarkInfo == null || (bookMarkInfo != null && bookMarkInfo
                .getChangeType() == BookMarkInfo
                .getBookShelfChangeType(3))) && bean!=null) {
            // A new bookmark is built when none is usable, or when the existing one has the change
            // type BookMarkInfo.getBookShelfChangeType(3); it carries the discount taken from a
            // type-13 bookmark, or null.
            bookMarkInfo = new BookMarkInfo();
            // 添加bookId
            bookMarkInfo.setBookId(strBookID);
            // 添加userId
            bookMarkInfo.setUserId(userId);
            // 添加chapterId
            bookMarkInfo.setChapterId("");
            // 添加serializeFlag
            bookMarkInfo.setSerializeFlag(String.valueOf(serializeFlag));
            bookMarkInfo.setDiscount(discount);
            bookMarkInfo.setPayMode(String.valueOf(bean.getBookPayMode()));
            // format
            bookMarkInfo.setFormat(format);
            // 添加bookType
            bookMarkInfo.setBookType(9);
            // 添加totalChapter
            bookMarkInfo.setTotalChapter(
                    bean.getBookMaxOid() > 0 ? bean.getBookMaxOid() : 0);
            // 添加bookPicUrl
            bookMarkInfo.setBookCoverImgUrl(bean.getBookCoverImgUrl());
            // 添加bookName
            bookMarkInfo.setBookName(bean.getBookName());
            // 添加downloadFlag
            bookMarkInfo.setDownloadFlag(102);
            // 添加monthFlag
            bookMarkInfo.setMonthlyFlag(bean.getMonthlyPaymentFlag());
            BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, true,
                    1);
        } else if (bookMarkInfo != null) {
            // An existing type-9 bookmark keeps its fields and is saved with only downloadFlag set
            // to 102.
            bookMarkInfo.setDownloadFlag(102);
            BookMarkInfoManager.getInstance().saveBookMark2(bookMarkInfo, false,
                    0);
        }
        return true;
    }

    /**
     * For example ("b1", "2", 1) gives "b1_2_1.sqb"; null arguments appear as "null".
     */
    public static String buildFileName(String bookId, String payType,
                                       int serializeFlag) {
        StringBuilder fileName = new StringBuilder();
        fileName.append(bookId).append("_").append(payType).append("_")
                .append(serializeFlag).append(".sqb");
        return fileName.toString();
    }

    public static String buildFileNameWithSuffix(String bookId, String payType,
                                                 String discount, String endTime, int serializeFlag) {

        StringBuilder fileName = new StringBuilder();
        fileName.append(bookId).append("_").append(payType).append("_")
                .append(serializeFlag).append("_").append(discount)
                .append("_").append(endTime).append(".sqb");

        return fileName.toString();
    }

    /**
     * type 1 gives the ".sepub" ending and every other type ".tepub", for example ("b1", "2", 1)
     * gives "b1_2_1.sepub" and type 2 gives "b1_2_2.tepub".
     */
    public static String buildEpubFileName(String bookId, String payType,
                                           int type) {
        StringBuilder fileName = new StringBuilder();
        fileName.append(bookId).append("_").append(payType).append("_")
                .append(TextUtils.equals("" + type, "1") ? "1.sepub" : "2.tepub");
        return fileName.toString();
    }

    public static void log(String string) {
        AppLog.i(TAG, "[download]" + string);
    }

    /**
     * Gives a percentage rounded to two decimals and capped at 100: user 1, totle 3 gives 3333.33
     * before rounding, 3333, then 33.33. With totle 0 the division is float, so a positive user
     * gives Infinity, which rounds to Integer.MAX_VALUE and is capped to 100, and user 0 gives
     * NaN, which rounds to 0.
     */
    public static float getPercent(int user, int totle) {
        float percent = Math.round(user * 100.0f / totle * 100.0f) / 100.0f;
        if (percent > 100) {
            percent = 100;
        }
        return percent;
    }

    /**
     * Uses the external storage root and holds back two blocks: block size 4096 with 10 free
     * blocks gives 4096 * 8 = 32768 bytes of usable space.
     */
    public static boolean hasEnoughSpace(long fileNeedSize) {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs sf;

        long blockSize, avaliableBlockSize;
        long space;
        try {
            sf = new StatFs(path);
            blockSize = sf.getBlockSize();
            avaliableBlockSize = sf.getAvailableBlocks();
            // With fewer than two free blocks the result is zero or negative, so any positive need
            // returns false.
            space = blockSize * (avaliableBlockSize - 2);
        } catch (IllegalArgumentException e) {
            // path不可用时StatFs会抛此异常
            AppLog.d(TAG, e.getMessage());
            return false;
        }

        return space >= fileNeedSize;
    }

    /**
     * 构造key
     */
    public static String buildKey(String bookId, String authorId) {
        // An empty string marks a key that cannot be built, for example when authorId is missing.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(authorId)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(bookId);
        sb.append("_");
        sb.append(authorId);
        return sb.toString();
    }

    /**
     * For example ("b1", "p", "m", "t") gives "b1_p_m__t_free"; the token follows a double
     * underscore, and null parts appear as "null".
     */
    public static String buildFreeKey(String bookId, String platformId,
                                      String mobile, String inkStoneToken) {
        StringBuilder sb = new StringBuilder();
        sb.append(bookId);
        sb.append("_");
        sb.append(platformId);
        sb.append("_");
        sb.append(mobile);
        sb.append("__");
        sb.append(inkStoneToken);
        sb.append("_");
        sb.append("free");

        return sb.toString();
    }

    /**
     * 激励视频分段下载的记录 key：同一用户、同一本书的同一章节区间得到同一个 key，
     * 例如 ("u1", "b2", "c1", "c50") 得到 "u1_b2_c1_c50"
     */
    public static String getChapterBatchDownloadKey(String userId, String bookId,
                                                    String firstChapterId, String lastChapterId) {
        return userId + "_" + bookId + "_" + firstChapterId + "_" + lastChapterId;
    }
}
