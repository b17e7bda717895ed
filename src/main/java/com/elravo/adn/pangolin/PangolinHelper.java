/*
 * Holds the process-wide Pangolin SDK init state and shared helpers for Pangolin adapters. init
 * schedules a single SDK start on a worker thread, and checkInit waits on a shared monitor until
 * that start finishes or 10 seconds pass. initState starts at 1, becomes 2 while a run builds the
 * config, 3 after TTAdSdk.init returns, and -1 when the app id or name is empty. The other static
 * methods map numeric type codes to styles, aspect rates and CTA text, read ad_id values, and
 * assemble flat JSON from the creative content that getResponseContent extracts from an SDK ad
 * object.
 */
package com.elravo.adn.pangolin;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.engine.EngineContext;
import com.bravadex.android.ad.monitor.MonitorHelper;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PangolinHelper {
    private static final String TAG = "PangolinInit";
    /**
     * Each array is a chain of field names passed in order to MonitorHelper.getObjectByFieldLink
     * through getResponseContent.
     */
    public static final String[] fullScreenCreativePaths = {"g", "a", "mNoahHackCreativeInfo"};
    public static final String[] rewardCreativePaths = {"b", "mNoahHackCreativeInfo"};
    public static final String[] responseContentPath = {"b", "mNoahHackCreativeInfo"};
    public static final String[] creativeInfoPath = {"e", "mNoahHackCreativeInfo"};
    public static final String[] mediaInfoPath = {"a", "b", "G", "g", "mNoahHackCreativeInfo"};

    /**
     * Monitor that checkInit waits on and that the init run notifies.
     */
    private static final Object initLock = new Object();
    //初始化SDK状态
    private static volatile AtomicInteger initState = new AtomicInteger(1);

    /**
     * 对外API
     */
    public static void init(final String appid, final String appName, final boolean useLocation, final String extraData) {
        LogUtil.debug("Noah-Core", TAG, "init pangolin:  appid: " + appid + " appName: " + appName +
                " useLocation: " + useLocation + " extraData: " + extraData
        );

        // Sets -1 right away, even over a finished 3, so checkInit returns false until a later
        // valid call runs init again.
        if (StringUtils2.isEmpty(appid) || StringUtils2.isEmpty(appName)) {
            initState.set(-1);
            return;
        }

        // The caller returns at once; init happens later on the pool that ThreadUtil selects with
        // 2.
        ThreadUtil.execute(2, new Runnable() {
            @Override
            public void run() {
                // A finished init makes later calls no-ops. The compareAndSet below lets only the
                // run that finds 1 or -1 continue; any other run returns and leaves the state as is.
                if (initState.get() == 3) {
                    return;
                }

                //step1:设置初始化状态 为进行中 或者 且改状态是未初始化的时候
                if (!initState.compareAndSet(1, 2) && !initState.compareAndSet(-1, 2)) {
                    return;
                }

                TTAdConfig.Builder builder = new TTAdConfig.Builder();
                builder.appId(appid);
                builder.appName(appName);
                builder.debug(false);
                // Only the location decision comes from the caller; every other override returns
                // the SDK controller default.
                builder.useTextureView(true).titleBarTheme(1).allowShowNotify(true).allowShowPageWhenScreenLock(true).customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        LogUtil.debug("Noah-Debug", TAG, "pangolin is use location: " + useLocation);
                        return useLocation;
                    }
                    @Override
                    public TTLocation getTTLocation() {
                        return super.getTTLocation();
                    }

                    @Override
                    public boolean alist() {
                        return super.alist();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return super.isCanUsePhoneState();
                    }

                    @Override
                    public String getDevImei() {
                        return super.getDevImei();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return super.isCanUseWifiState();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return super.isCanUseWriteExternal();
                    }

                    @Override
                    public String getDevOaid() {
                        return super.getDevOaid();
                    }
                }).directDownloadNetworkType(4, 5).supportMultiProcess(false);
                // An empty extraData leaves the builder's data unset.
                if (StringUtils2.isNotEmpty(extraData)) {
                    builder.data(extraData);  // extraData 有则传入，无则不设置
                }
                TTAdSdk.init(EngineContext.getApplicationContext(), builder.build());

                // The state is set to 3 before waiters are woken, so each one re-reads 3; if
                // TTAdSdk.init throws, the state stays 2 and waiters wait out their timeout.
                initState.set(3);
                // notifyAll requires holding initLock's monitor.
                synchronized (initLock) {
                    initLock.notifyAll();
                }
                LogUtil.info("Noah-Core", "", "", TAG, "pangolin init use appkey = " + appName);
            }
        });
    }

    /**
     * 初始化检查
     */
    public static boolean checkInit() {
        try {
            // Holding the lock across the check and the wait means a notify cannot fall between
            // them, because the init run must take the lock to notify.
            synchronized (initLock) {
                if (initState.get() != 3 && initState.get() != -1) {
                    // A single timed wait: it returns on notify, on timeout or spuriously, and the
                    // state is not re-checked in a loop.
                    initLock.wait(10000);
                }
            }
        } catch (InterruptedException e) {
            // An interrupted wait falls through to the state check below.
            LogUtil.error("Noah-Core", TAG, e.getLocalizedMessage());
        }
        // Only 3 counts as ready; for example, a timeout while the state is still 2 returns false.
        return initState.get() == 3 ? true : false;
    }

    public static String getCtaText(Context context, int sdkCreateType) {
        // "pg_detail" is the default for every type; only type 4 switches to "pg_play".
        String ctaText = context.getResources().getString(ResUtil.getStringId(context, "pg_detail"));
        switch (sdkCreateType) {
            case 2:
            case 3:
                ctaText = context.getResources().getString(ResUtil.getStringId(context, "pg_detail"));
                break;
            case 4:
                ctaText = context.getResources().getString(ResUtil.getStringId(context, "pg_play"));
                break;
        }
        return ctaText;
    }

    /**
     * 根据信息流样式
     */
    public static int getAdStyle(int templateType, int sdkCreateType) {
        // For example, getAdStyle(2, 4) calls getStyleForExpressType(2) and returns 4, while
        // getAdStyle(2, 7) returns 1.
        switch (sdkCreateType) {
            case 2:
            case 3:
                return getStyleForNativeType(templateType);
            case 4:
                return getStyleForExpressType(templateType);
            default:
                return 1;
        }
    }

    private static int getStyleForNativeType(int templateType) {
        switch (templateType) {
            case 2:
                return 3;
            default:
                return 1;
        }
    }

    private static int getStyleForExpressType(int templateType) {
        switch (templateType) {
            case 2:
                return 4;
            default:
                return 2;
        }
    }

    public static double getDefaultRate(int sdkCreateType) {
        switch (sdkCreateType) {
            case 2:
            case 4:
                // The 2.0 and 16.0 divisors keep the division in floating point: 3 / 2.0 is 1.5, 9
                // / 16.0 is 0.5625, and the default 16 / 9.0 is about 1.778.
                return 3 / 2.0;
            case 15:
            case 16:
                return 9 / 16.0;
            default:
                return 16 / 9.0;
        }
    }

    /**
     * ad_id 是穿山甲在广告响应中专门的标识字段，用来区分不同的广告
     */
    public static String getAdId(TTNativeExpressAd ad) {
        return getAdIdFromMap(ad.getMediaExtraInfo());
    }

    public static String getAdId(TTNativeAd ad) {
        return getAdIdFromMap(ad.getMediaExtraInfo());
    }

    public static String getAdId(TTRewardVideoAd ad) {
        return getAdIdFromMap(ad.getMediaExtraInfo());
    }

    public static String getAdId(TTSplashAd ad) {
        return getAdIdFromMap(ad.getMediaExtraInfo());
    }

    /**
     * Returns "" when the map or its "ad_id" entry is missing; otherwise the value goes through
     * String.valueOf, so an id of 123 becomes "123".
     */
    private static String getAdIdFromMap(Map map) {
        String errorAdId = "";
        if (map == null) {
            return errorAdId;
        }
        Object obj = map.get("ad_id");
        if (obj == null) {
            return errorAdId;
        }
        return String.valueOf(obj);
    }

    public static String getAdId(JSONObject jsonObject) {
        // Unlike the map-based overloads, a null object gives null here; a missing key gives ""
        // through optString.
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optString("ad_id");
    }

    /**
     * 很多广告的源头 json 都放在 creativeInfo 里面
     */
    public static JSONObject getResponseContent(Object sdkAd, String... path) {
        // Any result that is not a JSONObject, including a broken field chain, yields null.
        Object mJson = MonitorHelper.getObjectByFieldLink(sdkAd, path);
        if (mJson instanceof JSONObject) {
            return (JSONObject) mJson;
        }
        return null;
    }

    public static JSONObject getAdSimpleJson(int sdkCreateType, int adType, String title, String source, List<SdkAssets.Image> imageList, JSONObject responseContent) {
        // Only adType 4 gets the app-download fields; every other value gets the basic JSON.
        boolean isVideo = adType == 4;
        if (isVideo) {
            return buildDetailedAdJson(sdkCreateType, title, source, imageList, responseContent);
        } else {
            return buildBasicAdJson(sdkCreateType, title, source, imageList, responseContent);
        }
    }

    /**
     * 包含 app 数据，往往是下载类的
     */
    private static JSONObject buildDetailedAdJson(int sdkCreateType, String title, String source, List<SdkAssets.Image> imageList, JSONObject responseContent) {
        try {
            JSONObject jsonDetail = new JSONObject();
            // The app, video and target fields are added only when response content exists.
            if (responseContent != null) {
                JSONObject jsonApp = responseContent.optJSONObject("app");
                // 广告主的应用名
                if (jsonApp != null) {
                    jsonDetail.put("app_name", jsonApp.optString("app_name"));
                    // 广告主的应用的地址
                    jsonDetail.put("androiddownload_url", jsonApp.optString("download_url"));
                    // 广告主的应用的包名
                    jsonDetail.put("package_name", jsonApp.optString("package_name"));
                }
                JSONObject jsonVideo = responseContent.optJSONObject("video");
                if (jsonVideo != null) {
                    jsonDetail.put("1_video", jsonVideo.optString("video_url"));
                }
                jsonDetail.put("android_target_url", responseContent.optString("target_url"));
            }

            // A non-empty caller title wins, then the response's "title", then ""; source follows
            // the same order.
            title = StringUtils2.isNotEmpty(title) ? title : responseContent != null ? responseContent.optString("title") : "";
            jsonDetail.put("title", title);
            source = StringUtils2.isNotEmpty(source) ? source : responseContent != null ? responseContent.optString("source") : "";
            jsonDetail.put("source", source);

            // Caller images are numbered from 1; for example, two images give pic1_img and
            // pic2_img.
            int depth = 1;
            jsonDetail.put("create_type", sdkCreateType);
            // Any caller list, even an empty one, suppresses the response's images.
            if (imageList != null) {
                for (SdkAssets.Image image : imageList) {
                    jsonDetail.put("pic" + depth++ + "_img", image.getUrl());
                }
            } else {
                if (responseContent != null) {
                    JSONArray sourceAry = responseContent.optJSONArray("image");
                    if (sourceAry != null) {
                        // Response images are indexed from 0 and keyed index + 1; entries that are
                        // not objects are skipped but keep their number, so [obj, "x", obj] gives
                        // pic1_img and pic3_img.
                        depth = 0;
                        JSONObject imageJSON = null;
                        while (depth < sourceAry.length()) {
                            imageJSON = sourceAry.optJSONObject(depth);
                            if (imageJSON != null) {
                                jsonDetail.put("pic" + (depth + 1) + "_img", imageJSON.optString("url"));
                            }
                            depth++;
                        }
                    }
                }
            }
            return jsonDetail;
        } catch (JSONException e) {
            LogUtil.error("Noah-Debug", TAG, e.toString());
            return null;
        }
    }

    /**
     * 不包含 App 数据
     */
    private static JSONObject buildBasicAdJson(int sdkCreateType, String title, String source, List<SdkAssets.Image> imageList, JSONObject responseContent) {
        try {
            // Unlike the detailed form, this adds no app fields and uses the keys "target_url" and
            // "video".
            JSONObject jsonDetail = new JSONObject();
            title = StringUtils2.isNotEmpty(title) ? title : responseContent != null ? responseContent.optString("title") : "";
            jsonDetail.put("title", title);
            source = StringUtils2.isNotEmpty(source) ? source : responseContent != null ? responseContent.optString("source") : "";
            jsonDetail.put("source", source);

            int depth = 1;
            jsonDetail.put("create_type", sdkCreateType);
            if (responseContent != null) {
                jsonDetail.put("target_url", responseContent.optString("target_url"));
                JSONObject jsonVideo = responseContent.optJSONObject("video");
                if (jsonVideo != null) {
                    jsonDetail.put("video", jsonVideo.optString("video_url"));
                }
            }
            if (imageList != null) {
                for (SdkAssets.Image image : imageList) {
                    jsonDetail.put("pic" + depth++ + "_img", image.getUrl());
                }
            } else {
                // This uses the same image fallback and numbering as buildDetailedAdJson.
                if (responseContent != null) {
                    JSONArray sourceAry = responseContent.optJSONArray("image");
                    if (sourceAry != null) {
                        depth = 0;
                        JSONObject imageJSON = null;
                        while (depth < sourceAry.length()) {
                            imageJSON = sourceAry.optJSONObject(depth);
                            if (imageJSON != null) {
                                jsonDetail.put("pic" + (depth + 1) + "_img", imageJSON.optString("url"));
                            }
                            depth++;
                        }
                    }
                }
            }
            return jsonDetail;
        } catch (JSONException e) {
            // As in the detailed builder, any JSONException returns null.
            LogUtil.error("Noah-Debug", TAG, e.toString());
            return null;
        }
    }

    public static int getSdkCreateType(int adType) {
        // For example, adType 3 maps to 1, adType 16 maps to 9, and any unlisted type returns -1.
        switch (adType) {
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 4;
            case 15:
                return 5;
            case 16:
                return 9;
            default:
                return -1;
        }
    }
}
