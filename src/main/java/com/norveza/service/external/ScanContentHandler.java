/*
 * Reads the clipboard asynchronously and extracts the text between a pair of '#' marks. It decodes
 * that text with M9Util and, if the result is wrapped in braces, takes its "And" JSON field. A
 * decoded value starting with the page URL prefix clears the clipboard and is opened through the
 * router. The callback is told whether anything decoded at all, even content that was left alone.
 */
package com.norveza.service.external;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.ClipboardCache;
import com.bravadex.android.utils.ClipboardHelper;
import com.norveza.controller.network.utils.M9Util;
import com.norveza.router.SchemeConfig;
import com.norveza.router.SqRouter;
import com.norveza.support.global.app.AppConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理剪切板中决定打开的 URL 给业务层处理等
 * 1. 先取剪切板的内容
 * 2. 如果，符合#xxx#格式的内容，尝试解析
 * 3. 如果，符合 scheme://openUrl 格式,打开URL
 */
public class ScanContentHandler {
    private static final boolean DEBUG = AppConfig.DEBUG;

    // #开头，#号结束
    private static final Pattern PATTERN = Pattern.compile(".*?#(.*?)#.*?");

    public static void scanAndOpen(final Activity activity, final ContentCallback callback) {
        ClipboardCache.fetchClipboardText(activity, new ClipboardHelper.ContentCallback() {
            @Override
            public void onReceivedContent(CharSequence text) {
                // The clipboard text arrives through this callback, so any work after scanAndOpen
                // returns may run before it.
                String parsedContent = parseScanContent(text);
                if (parsedContent != null && !TextUtils.isEmpty(parsedContent)) {
                    // 目前只处理符合规则的内容，其余的都不进行处理
                    String url = parsedContent;
                    // Only page URLs with this prefix are routed; other tokens (a shared book's
                    // command) stay on the clipboard for the command dialog.
                    if (url.startsWith(SchemeConfig.pageUrlPrefix)) {
                        // 剪切板解析成功过后，将剪值清空
                        ClipboardCache.resetClipboard();
                        SqRouter.createWithActivity(activity).openUrl(url);
                    }
                }
                if (callback != null) {
                    // Reports true for any decoded content, including tokens that were not routed
                    // and stay on the clipboard.
                    callback.onResult(!TextUtils.isEmpty(parsedContent));
                }
            }
        });
    }

    private static String parseScanContent(CharSequence originalContent) {
        if (TextUtils.isEmpty(originalContent)) {
            return null;
        }
        // matches() requires the whole string to fit the pattern, and the lazy group takes the
        // text between the first two '#'. For example, "abc#XYZ#def" yields "XYZ". Text with fewer
        // than two '#' does not match. Because '.' excludes line terminators, text containing a
        // newline does not match either.
        Matcher matcher = PATTERN.matcher(originalContent.toString());
        String scanContent = "";
        if (matcher.matches()) {
            scanContent = matcher.group(1);
        }
        if (TextUtils.isEmpty(scanContent)) {
            return null;
        }
        // The decoded result goes through unwrapAndroidScheme, and an empty outcome from either
        // step becomes null.
        String decodeContent = M9Util.m9decode(scanContent);
        String melonDecodeContent = unwrapAndroidScheme(decodeContent);
        if (TextUtils.isEmpty(melonDecodeContent)) {
            return null;
        }
        return melonDecodeContent;
    }

    /**
     * And字段外层包裹{}时，需要提取
     *
     * @param decodeContent 原始信息
     * @return And真实内容
     */
    private static String unwrapAndroidScheme(String decodeContent) {
        if (TextUtils.isEmpty(decodeContent)) {
            return "";
        }

        // Only brace-wrapped content is parsed as JSON. Its "And" field is returned, or "" when
        // the field is missing, which parseScanContent then treats as no content.
        if (decodeContent.startsWith("{") && decodeContent.endsWith("}")) {
            try {
                return new JSONObject(decodeContent).optString("And");
            } catch (JSONException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        // Plain decoded text, and brace-wrapped text that fails to parse as JSON, are returned
        // unchanged.
        return decodeContent;
    }
}
