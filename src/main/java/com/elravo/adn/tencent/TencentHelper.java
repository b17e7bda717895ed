/*
 * Static helpers around the ad network SDK. Initialisation runs once: an atomic state, plus a lock
 * that waiting threads block on, guards it. Other helpers map the SDK's ad pattern and interaction
 * codes to this SDK's material, type and aspect-ratio codes. The JSON builders produce one flat
 * JSONObject per native ad, using an app layout when the extra data carries a package name and a
 * web layout otherwise. init has to run before waitForInit can report success, and waitForInit
 * blocks for at most ten seconds.
 */
package com.elravo.adn.tencent;

import android.content.Context;

import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.managers.GDTADManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {

    private static final String TAG = "TencentHelper";

    private static final Object LOCK = new Object();

    /**
     * initState holds one of these values. UNINIT means nothing has been tried yet. INIT_ING means
     * initWith is running. INIT_ERROR is set only after an empty app id. INIT_SUCCESS is set once
     * initWith returns.
     */
    private static final int UNINIT = 1;

    //正在初始化中
    private static final int INIT_ING = 2;

    //初始化失败
    private static final int INIT_ERROR = -1;

    //初始化成功
    private static final int INIT_SUCCESS = 3;

    /**
     * Shared by all threads. The move into INIT_ING goes through compareAndSet, so only one caller
     * runs initWith for each attempt.
     */
    private static volatile AtomicInteger initState = new AtomicInteger(UNINIT);

    public static final String[] placeholders5 = new String[]{"", "", "", "", ""};


    public static final String[] placeholders5Alt = new String[]{"", "", "", "", ""};

    public static final String[] placeholders4 = new String[]{"", "", "", ""};

    public static final String[] placeholders3 = new String[]{"", "", ""};

    public static final String[] placeholders12 = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};

    public static void init(Context context, String appId) {
        // An empty app id marks the state as failed without calling the SDK. A later waitForInit
        // call then returns false at once.
        if (StringUtils2.isEmpty(appId)) {
            initState.set(INIT_ERROR);
            return;
        }
        if (initState.get() == INIT_SUCCESS) {
            return;
        }

        // A fresh state and an earlier failure can both start initialisation, so a valid id sent
        // after an empty one retries. A caller that finds INIT_ING returns without waiting and
        // should use waitForInit to block.
        if (initState.compareAndSet(UNINIT, INIT_ING) || initState.compareAndSet(INIT_ERROR, INIT_ING)) {
            GDTADManager.getInstance().initWith(context, appId);
            initState.set(INIT_SUCCESS);
            // The state is set before notifyAll, so a waiter that wakes up reads INIT_SUCCESS.
            synchronized (LOCK) {
                LOCK.notifyAll();
            }
            LogUtil.info("", "", "", TAG, new String[]{"tencent init use appkey = " + appId});
        }
    }

    public static boolean waitForInit() {
        try {
            synchronized (LOCK) {
                // The state is checked while holding the lock, so a thread waits only while
                // initialisation is unfinished. The wait ends on notifyAll from init or after
                // 10000 ms, and the state is read again afterwards.
                if (initState.get() != INIT_SUCCESS && initState.get() != INIT_ERROR) {
                    LOCK.wait(10000);
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt the method still reports whatever the current state is.
            LogUtil.debug("", "TencentHelper", e.getLocalizedMessage());
        }
        return initState.get() == INIT_SUCCESS;
    }

    /**
     * For example, pattern 2 gives 4 when isVideoOnly is true and 3 otherwise. Every other pattern
     * gives 2 or 1.
     */
    public static int resolveTypeCode(int adType, boolean isVideoOnly) {
        if (isVideoOnly) {
            return mapVideoType(adType);
        }
        return mapFlowType(adType);
    }

    /**
     * Unknown patterns give -1. A portrait picture means width less than height; a square one
     * counts as landscape. Patterns 1 and 4 give 9 for portrait and 1 otherwise, pattern 2 gives 5
     * or 4 on the same test, and pattern 3 gives 3.
     */
    public static int getMaterialType(NativeUnifiedADData ad) {
        int ret = -1;
        switch (ad.getAdPatternType()) {
            case 1:
                if (ad.getPictureWidth() < ad.getPictureHeight()) {
                    ret = 9;
                } else {
                    ret = 1;
                }
                break;
            case 2:
                if (ad.getPictureWidth() < ad.getPictureHeight()) {
                    ret = 5;
                } else {
                    ret = 4;
                }
                break;
            case 3:
                ret = 3;
                break;
            case 4:
                if (ad.getPictureWidth() < ad.getPictureHeight()) {
                    ret = 9;
                } else {
                    ret = 1;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    public static String getButtonText(Context context, boolean isVideo) {
        // The string resource is looked up by name at runtime: tt_play for video ads and tt_detail
        // for the others.
        return context.getResources().getString(isVideo ? ResUtil.getStringId(context, "tt_play") : ResUtil.getStringId(context, "tt_detail"));
    }

    public static String getStringField(JSONObject json) {
        return json.optString("");
    }

    public static JSONObject findJsonObject(Object obj, String... fields) {
        // Follows the field chain through MonitorHelper. It returns the final value only if that
        // value is a JSONObject; anything else, null included, gives null.
        Object target = com.bravadex.android.ad.monitor.MonitorHelper.getObjectByFieldLink(obj, fields);
        if (target instanceof JSONObject) {
            return (JSONObject) target;
        }
        return null;
    }

    public static JSONObject buildAdJson(int adType, String title, List<SdkAssets.Image> images, JSONObject extraData) {
        boolean isAppAd = false;
        // The ad counts as an app ad only when extraData holds the nested app object and that
        // object has a non-empty packagename. A null extraData always leads to the web layout.
        if (extraData != null) {
            JSONObject appInfo = extraData.optJSONObject("");
            if (appInfo != null) {
                isAppAd = StringUtils2.isNotEmpty(appInfo.optString("packagename"));
            }
        }
        return buildAdJsonByType(adType, isAppAd, title, images, extraData);
    }

    public static JSONObject buildAdJsonByType(int adType, boolean isAppAd, String title, List<SdkAssets.Image> images, JSONObject extraData) {
        return isAppAd ? buildAppAdJson(adType, title, images, extraData) : buildWebAdJson(adType, title, images, extraData);
    }

    /**
     * Returns null if any put throws JSONException. App name, download URL and package name come
     * from the nested object only when it is present.
     */
    private static JSONObject buildAppAdJson(int adType, String title, List<SdkAssets.Image> images, JSONObject extraData) {
        try {
            JSONObject ret = new JSONObject();

            if (extraData != null) {
                JSONObject appInfo = extraData.optJSONObject("");
                if(appInfo != null){
                    ret.put("app_name", appInfo.optString("appname"));
                    ret.put("androiddownload_url", appInfo.optString(""));
                    ret.put("package_name", appInfo.optString("packagename"));
                }
                ret.put("1_video", extraData.optString("video"));
                ret.put("android_target_url", extraData.optString(""));
            }

            // A null or empty title falls back to the txt field of extraData, or to an empty
            // string when extraData is null.
            if (!StringUtils2.isNotEmpty(title)) {
                title = extraData != null ? extraData.optString("txt") : "";
            }
            ret.put("title", title);

            ret.put("source", extraData != null ? extraData.optString("corporation_name") : "");
            ret.put("create_type", adType);

            // Image keys are numbered from one, so three images give 1_img, 2_img and 3_img. The
            // img field of extraData is read only when the list is null; an empty list adds no
            // image field at all.
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    SdkAssets.Image image = images.get(i);
                    ret.put("" + (i + 1) + "_img", image.getUrl());
                }
            } else if (extraData != null) {
                ret.put("", extraData.optString("img"));
            }
            return ret;
        } catch (JSONException e) {
            LogUtil.error("", "TencentHelper", e.toString());
        }
        return null;
    }

    /**
     * Uses the same title, source, type and image rules as the app layout, but has no app fields
     * and puts target and video under the web key names. Returns null on JSONException.
     */
    private static JSONObject buildWebAdJson(int adType, String title, List<SdkAssets.Image> images, JSONObject extraData) {
        try {
            JSONObject ret = new JSONObject();
            if (!StringUtils2.isNotEmpty(title)) {
                title = extraData != null ? extraData.optString("txt") : "";
            }
            ret.put("title", title);
            ret.put("source", extraData != null ? extraData.optString("corporation_name") : "");
            ret.put("create_type", adType);

            if (extraData != null) {
                ret.put("target_url", extraData.optString(""));
                ret.put("video", extraData.optString("video"));
            }

            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    SdkAssets.Image image = images.get(i);
                    ret.put("" + (i + 1) + "_img", image.getUrl());
                }
            } else if (extraData != null) {
                ret.put("", extraData.optString("img"));
            }
            return ret;
        } catch (JSONException e) {
            LogUtil.error("", "TencentHelper", e.toString());
        }
        return null;
    }

    /**
     * Unknown patterns keep the 16:9 default. A portrait picture in pattern 1, 2 or 4 gives 9:16.
     * Landscape pattern 1 and pattern 3 give 3:2, and landscape patterns 2 and 4 give 16:9, so a
     * 1280 by 720 picture in pattern 2 returns about 1.78.
     */
    public static double getAspectRatio(NativeUnifiedADData ad) {
        double ret = 16.0 / 9;
        switch (ad.getAdPatternType()){
            case 1:
                if (ad.getPictureWidth() < ad.getPictureHeight()) {
                    ret = 9.0 / 16;
                } else {
                    ret = 3.0 / 2;
                }
                break;
            case 2:
                if (ad.getPictureWidth() < ad.getPictureHeight()) {
                    ret = 9.0 / 16;
                } else {
                    ret = 16.0 / 9;
                }
                break;
            case 3:
                ret = 3.0 / 2;
                break;
            case 4:
                if (ad.getPictureWidth() < ad.getPictureHeight()) {
                    ret = 9.0 / 16;
                } else {
                    ret = 16.0 / 9;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    // 追加resType参数
    public static String appendResType(String url) {
        // The parameter is joined with an ampersand, so the url is expected to carry a query
        // string already. A null or empty url returns null.
        if (StringUtils2.isNotEmpty(url)) {
            return url + "&resType=api";
        }
        return null;
    }

    /**
     * 映射互动类型
     *
     * @param interactiontype 互动类型
     */
    public static int mapInteractionType(int interactiontype) {
        // Codes that are not listed, 0 included, map to 1. For example, 8 becomes 3 and 32 becomes
        // 5.
        int type;
        switch (interactiontype) {
            case 1:
                type = 4;
                break;
            case 4:
                type = 2;
                break;
            case 8:
                type = 3;
                break;
            case 32:
                type = 5;
                break;
            default:
                type = 1;
        }
        return type;
    }

    // 非全视频流
    private static int mapFlowType(int adpatternType) {
        return adpatternType == 2 ? 3 : 1;
    }


    // 全视频流
    private static int mapVideoType(int adpatternType) {
        return adpatternType == 2 ? 4 : 2;
    }

}
