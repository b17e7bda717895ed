/*
 * Reads a channel string through HumeSDK when constructed and parses it into key/value settings.
 * The string is split at its seventh underscore: the text after it becomes "placeid", and the text
 * before it is split into either seven positional parameters or a single font size. isAvailable
 * reports whether a non-empty value was found after the seventh underscore. Read failures are sent
 * as a debug tracking event.
 */
package com.norveza.android.channel;

import android.app.Application;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.analytics.DebugTracker;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HumeConfig implements ConfigSource {

    private String channel;
    private final Map<String, String> values = new HashMap<>();
    private boolean loaded = false;
    /**
     * True only once a non-empty value after the seventh underscore has been stored as placeid.
     */
    private boolean parsed = false;

    HumeConfig() {
        this.load();
    }

    @Override
    public boolean isAvailable() {
        return parsed;
    }

    @Override
    public String getRawJson() {
        // Returns the unparsed channel string as read, not JSON; it is null if reading failed or
        // never ran.
        return channel;
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public String getString(String key) {
        return values.get(key);
    }

    private void load() {
        // With no application context, this returns before loaded is set and nothing is read.
        Application context = ServiceManager.getService(AppEnvironment.class).getAppContext();
        if (context == null) {
            return;
        }
        if (loaded) {
            return;
        }
        loaded = true;

        try {
            // Any Throwable from the read is caught, so failures leave the source unavailable
            // instead of crashing construction.
            channel = com.bytedance.hume.readapk.HumeSDK.getChannel(context);
        } catch (Throwable e) {
            e.printStackTrace();
            reportError(e);
            return;
        }
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        parseChannel(channel);
    }

    private void reportError(Throwable e) {
        DebugTracker tracker = new DebugTracker();
        String exceptionMsg = e == null ? "" : AppLog.getErrorSummary(e);
        tracker.setActionId("page_feed_channel_error")
                .putParam("source", "toutiao")
                .putParam("exception", exceptionMsg)
                .flush();
    }

    public void parseChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }

        // For a channel such as "p0_p1_p2_p3_p4_p5_p6_code", end is the index of the seventh
        // underscore. A channel with fewer underscores, or one that ends at that underscore, is
        // rejected.
        int end = indexOfNth(channel, 7, "_");
        if (end <= 0 || end + 1 >= channel.length()) {
            // 渠道信息的格式：第 7 个 _ 之前是渠道参数内容，之后是暗号
            return;
        }

        // 渠道暗号
        String secret = channel.substring(end + 1);
        // 渠道暗号不存在时参数不生效
        if (TextUtils.isEmpty(secret)) {
            return;
        }

        // Availability is set before the parameters are checked, so a valid secret with unusable
        // parameters still makes this source the one chosen.
        parsed = true;
        values.put("placeid", secret);

        // 渠道参数
        String rawParams = channel.substring(0, end);
        if (TextUtils.isEmpty(rawParams)) {
            return;
        }

        // The prefix holds exactly six underscores, so it splits into at most seven parts.
        // String.split drops trailing empty parts, so "16______" yields just ["16"], which is the
        // single-parameter case. Any count other than seven or one stores nothing beyond placeid.
        String[] params = rawParams.split("_");
        if (params == null || params.length == 0) {
            return;
        }
        if (params.length == 7) { // 完整包含7个参数的渠道信息
            String defaultFontSize = params[0];
            String bookId = params[4];
            String formats = params[6];
            String platform = params[5];
            String requestPermission = params[3];
            String introduction = params[1];
            String adType = params[2];

            values.put("app_first_start_data_bookid", bookId);
            values.put("app_first_start_data_formats", formats);
            values.put("reader_default_font_size", defaultFontSize);
            values.put("app_first_start_data_topclass", platform);
            // Only the exact value "1" maps to "true"; anything else, including an empty part,
            // maps to "false".
            values.put("app_require_permission",
                    TextUtils.equals(requestPermission, "1") ? "true" : "false");
            values.put("introduction_preference",
                    TextUtils.equals(introduction, "1") ? "true" : "false");
            values.put("app_first_start_data_source", adType);
        } else if (params.length == 1) { // 字体渠道
            String fontSize = params[0];
            values.put("reader_default_font_size", fontSize);
        }
    }

    // 返回第 n 个匹配项的起始位置，不足 n 个时返回 -1
    private static int indexOfNth(String str, int n, String s) {
        // s is compiled as a regular expression on each call; an underscore has no special
        // meaning, so it matches literally.
        Pattern p = Pattern.compile(s);
        Matcher matcher = p.matcher(str);
        int count = 0;
        while (matcher.find()) {
            count++;
            if (count == n) {
                break;
            }
        }
        if (count == n) {
            return matcher.start();
        }
        return -1;
    }
}
