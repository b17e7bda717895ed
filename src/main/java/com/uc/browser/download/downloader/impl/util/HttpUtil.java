package com.uc.browser.download.downloader.impl.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * http 相关的判断与解析
 */
public class HttpUtil {

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }

    public static boolean isStatusCodeValid(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * 链接过期或被拒时服务器返回的状态码
     */
    public static boolean shouldRegardAsUrlExpire(int statusCode) {
        return statusCode == 403 || statusCode == 404 || statusCode == 410;
    }

    /**
     * 不区分大小写地取响应头
     */
    public static String getHeaderValue(String name, Map<String, String> headers) {
        if (headers == null || name == null) {
            return null;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * 解析 "bytes 0-99/1000" 这样的 Content-Range（长度或区间可为 *）；为空时返回 null，格式错误时抛出异常
     */
    public static ContentRange parseContentRange(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String str = value.trim();
        if (str.regionMatches(true, 0, "bytes", 0, 5)) {
            str = str.substring(5).trim();
        }
        int slash = str.indexOf('/');
        if (slash < 0) {
            throw new IllegalArgumentException("content-range:" + value);
        }
        ContentRange range = new ContentRange();
        String size = str.substring(slash + 1).trim();
        range.fileSize = "*".equals(size) ? -1 : Long.parseLong(size);
        String span = str.substring(0, slash).trim();
        if (!"*".equals(span)) {
            int dash = span.indexOf('-');
            if (dash <= 0) {
                throw new IllegalArgumentException("content-range:" + value);
            }
            range.start = Long.parseLong(span.substring(0, dash).trim());
            range.end = Long.parseLong(span.substring(dash + 1).trim());
        }
        return range;
    }

    public static class ContentRange {
        public long start = -1;
        public long end = -1;
        public long fileSize = -1;

        @Override
        public String toString() {
            return start + "-" + end + "/" + fileSize;
        }
    }
}
