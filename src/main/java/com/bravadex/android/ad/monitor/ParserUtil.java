/*
 * Pulls monitoring data out of two ad response JSON layouts into a MonitorInfo: an ad id, creative
 * image URLs, and click URLs each paired with one of the CLICK_TYPE constants. Both parse methods
 * read the nested "data" object and return null when the input or "data" is absent or when parsing
 * throws; getAdIdFromGdtJson reads a single id from a "biz" object.
 */
package com.bravadex.android.ad.monitor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 解析dsp 返回的json数据中 需要的字段
 */

public class ParserUtil {

    public static MonitorInfo parseGdtAdFromDispatcher(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                MonitorInfo monitorInfo = new MonitorInfo();
                // optString yields an empty string for a missing key, so adId is "" rather than
                // null when "cl" is absent.
                String adId = data.optString("cl");
                monitorInfo.adId = adId;

                String img = data.optString("img");
                if (!TextUtils.isEmpty(img)) {
                    monitorInfo.creativeUrls.add(img);
                }

                String app_scheme = data.optString("customized_invoke_url");
                String target_url = data.optString("rl");
                JSONObject ext = data.optJSONObject("ext");
                String download_url = null;
                if (ext != null) {
                    download_url = ext.optString("pkgurl");
                }
                // Click URLs are appended in a fixed order: app scheme, then download, then target
                // URL, each only when non-empty.
                if (!TextUtils.isEmpty(app_scheme)) {
                    monitorInfo.clickUrls.add(new Pair<>(app_scheme, CLICK_TYPE_APP_SCHEME));
                }

                if (!TextUtils.isEmpty(download_url)) {
                    monitorInfo.clickUrls.add(new Pair<>(download_url, CLICK_TYPE_DOWNLOAD));
                }

                if (!TextUtils.isEmpty(target_url)) {
                    monitorInfo.clickUrls.add(new Pair<>(target_url, CLICK_TYPE_OTHER));
                }
                return monitorInfo;
            }
        } catch (Throwable throwable) {
        }
        return null;
    }

    public static MonitorInfo parseTTAd(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {

            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return null;
            }

            MonitorInfo monitorInfo = new MonitorInfo();
            String ad_id = data.optString("ad_id");
            monitorInfo.adId = ad_id;

            JSONArray imageArray = data.optJSONArray("image");
            if (imageArray != null && imageArray.length() > 0) {
                for (int i = 0; i < imageArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, which the catch turns
                    // into a null result for the whole ad. Image URLs are added without an
                    // emptiness check, so an entry without "url" adds "".
                    JSONObject imageObject = imageArray.getJSONObject(i);
                    if (imageObject != null) {
                        String img = imageObject.optString("url");
                        monitorInfo.creativeUrls.add(img);
                    }
                }
            }

            String package_name = null;
            String download_url = null;
            JSONObject app = data.optJSONObject("app");
            if (app != null) {
                package_name = app.optString("package_name");
                download_url = app.optString("download_url");
            }

            // The top-level download_url and package_name are used only when the "app" object is
            // missing or lacks them.
            if (TextUtils.isEmpty(download_url)) {
                download_url = data.optString("download_url");
            }

            if (TextUtils.isEmpty(package_name)) {
                package_name = data.optString("package_name");
            }

            String target_url = data.optString("target_url");

            // Example: target_url "x" with package_name "p" gives ("x", app_scheme); without a
            // package name it gives ("x", other).
            if (!TextUtils.isEmpty(target_url)) {
                if (!TextUtils.isEmpty(package_name)) {
                    // TT 广告 包含package_name ，说明scheme拉起应用
                    monitorInfo.clickUrls.add(new Pair<>(target_url, CLICK_TYPE_APP_SCHEME));
                } else {
                    monitorInfo.clickUrls.add(new Pair<>(target_url, CLICK_TYPE_OTHER));
                }
            }

            if (!TextUtils.isEmpty(download_url)) {
                monitorInfo.clickUrls.add(new Pair<>(download_url, CLICK_TYPE_DOWNLOAD));
            }

            return monitorInfo;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    private static final String HONGSHUN_FLAG = "rid\":\"";
    /**
     * Returns the text between rid":" and the next "," after URL-decoding; for
     * {"a":1,"rid":"abc","b":2} that is abc. It returns "" when either marker is missing, when the
     * flag sits at index 0, or on any exception.
     */
    private static String parseRid(String s) {
        try {
            s = Uri.decode(s);
            int start = s.indexOf(HONGSHUN_FLAG);
            if (start > 0) {
                start += HONGSHUN_FLAG.length();
                int end = s.indexOf("\",\"", start);
                if (end > 0) {
                    return s.substring(start, end);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static final String CLICK_TYPE_APP_SCHEME = "app_scheme";
    public static final String CLICK_TYPE_DOWNLOAD = "app_download";
    public static final String CLICK_TYPE_OTHER = "other";

    /**
     * Returns "" when "biz" exists without "aid", and null when json or "biz" is missing.
     */
    public static String getAdIdFromGdtJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            JSONObject biz = json.optJSONObject("biz");
            if (biz != null) {
                return biz.optString("aid");
            }
        } catch (Throwable throwable) {
        }
        return null;
    }

}
