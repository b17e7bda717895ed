/*
 * Builds "javascript:" URLs that call page script functions with an optional single string
 * argument. getBookstoreMethodUrl maps a numeric type to a fixed function name, and
 * getShareResultUrl builds a share-result JSON string. Both hand off to getJavascriptMethodUrl,
 * which escapes the argument and wraps it in single quotes.
 */
package com.norveza.browser.webutil;

import android.text.TextUtils;

import com.norveza.support.global.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreJsUtil {

    public static final int JS_BUY_RESULT = 1;
    public static final int JS_DOWNLOAD_RESULT = 2; // 书籍下载状态
    public static final int JS_CACHE_PROCESSING = 3; // 书籍缓存进度
    public static final int JS_PAY_RESULT = 4;
    public static final int JS_PAGELEAVE = 8;

    /**
     * 获取页面js方法
     * 
     * @param type 方法类型
     * @param js 类型为6时使用的方法名
     * @param params
     *            参数不为空时作为字符串参数传入
     * @return javascript url
     */
    public static String getBookstoreMethodUrl(int type, String js, String params) {
        // Starting from js is what lets case 6 pass the caller's name through unchanged; every
        // other known type overwrites it.
        String method = js;
        switch (type) {
        case JS_BUY_RESULT:
            method = "bookstore.bookCover().buyResult";// 购买回调
            break;
        case JS_DOWNLOAD_RESULT:
            method = "bookstore.bookCover().downloadState"; // 下载状态
            break;
        case JS_CACHE_PROCESSING:
            method = "appsou.cacheProcessing";// 下载进度回调
            break;
        case JS_PAY_RESULT:
            method = "bookstore.bookCover().rdoPayResponse";// 支付结果
            break;
        // Types 5, 7, 9 and 10 have no named constants and are matched by literal value.
        case 5:
            method = "bookstore.setPageView";
            break;
        case 6:
            // 使用传入的方法名
            break;
        case 7:
            method = "bookstore.insertOriginalAvatar";
            break;
        case JS_PAGELEAVE:
            method = "bookstore.pageleave";
            break;
        case 9:
            method = "bookstore.loadChapter";
            break;
        case 10:
            method = "bookstore.commentArea";
            break;

        // An unknown type gives an empty function name, so the result becomes "javascript:(...)"
        // with the escaped params.
        default:
            AppLog.error("BookstoreJSUtil", "error Method");
            method = "";
            break;

        }
        return getJavascriptMethodUrl(method, params);
    }

    /**
     * 组装成浏览器执行方法
     */
    public static String getJavascriptMethodUrl(String method, String params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(method);
        builder.append("(");
        // Null or empty params produce a call with no argument, e.g. type 8 gives
        // "javascript:bookstore.pageleave()".
        if (!TextUtils.isEmpty(params)) {
            builder.append("'");
            // Params are inserted between single quotes as an escaped string literal.
            builder.append(escapeJsString(params));
            builder.append("'");
        }
        builder.append(")");

        return builder.toString();
    }

    /**
     * Escapes the characters that would end or break a single-quoted JavaScript string literal:
     * backslash, the single quote, CR, LF, and U+2028 and U+2029, which older JavaScript treats as
     * line terminators inside literals. Example: type 1 with params a'b yields
     * javascript:bookstore.bookCover().buyResult('a\'b').
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case '\'':
                sb.append("\\'");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\u2028':
                sb.append("\\u2028");
                break;
            case '\u2029':
                sb.append("\\u2029");
                break;
            default:
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * 分享回调 javascript: webShareResult('{"errCode":"0",...}')
     *
     * @param platform share platform
     * @param shareFrom shareFrom
     * @param code error code
     * @return JavaScript : webShareResult(...)
     */
    public static String getShareResultUrl(String platform, String shareFrom, int code) {
        String js = "webShareResult";
        String params = buildShareResultJson(platform, shareFrom, code);
        return getJavascriptMethodUrl(js, params);
    }

    /**
     * 分享结果转化为Json字符串
     *
     * @param platform share platform
     * @param shareFrom shareFrom
     * @param code error code
     * @return json string, empty on error
     */
    public static String buildShareResultJson(String platform, String shareFrom, int code) {
        try {
            JSONObject jo = new JSONObject();
            // The code is sent as a string, so 0 becomes "0".
            jo.put("errCode", String.valueOf(code));
            jo.put("platform", platform);
            jo.put("shareFrom", shareFrom);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
