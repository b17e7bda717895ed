/*
 * Holds static helpers shared by the Ks ad SDK adapters: one-time SDK startup with a process-wide
 * ready flag, and mapping of a native ad's material to a numeric image type. It also pulls JSON
 * out of SDK ad objects by following a chain of field names through MonitorHelper, and reads the
 * creative id from that JSON. Adapters call initSdk first and check isSdkReady before they load
 * ads.
 */
package com.elravo.adn.kuaishou;

import android.app.Activity;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.SdkConfig;
import com.bravadex.android.ad.monitor.MonitorHelper;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KuaiShouHelper {

    private static final String logTag = "KuaiShouHelper";

    /**
     * Static, so one state is shared by every adapter in the process; it starts at 1 and only
     * initSdk sets it to 3, the value isSdkReady tests.
     */
    private static volatile AtomicInteger sdkState = new AtomicInteger(1);
    private static final Object lock = new Object();

    /**
     * Field-name chains passed to extractJson; the rewarded adapter reads its ad JSON through
     * fallbackKeyPath.
     */
    public static final String[] primaryKeyPath = {"a", "a", "mOriginJString"};
    public static final String[] fallbackKeyPath = {"b", "mOriginJString"};

    /**
     * Returns without touching sdkState when the reference is null or its activity was collected,
     * so isSdkReady stays false and later loads fail fast. The SDK gets the application context,
     * not the activity, so it does not hold on to the activity.
     */
    public static void initSdk(WeakReference<Activity> reference, String appKey, String appName) {
        Activity activity = null;
        if (reference != null) {
            activity = reference.get();
        }
        if (activity == null) {
            LogUtil.log(logTag, "invalidate input params, activity is null or app key is empty");
            return;
        }
        SdkConfig config = new SdkConfig.Builder()
                .appId(appKey)
                .appName(appName)
                .showNotification(true)
                .build();
        KsAdSDK.init(activity.getApplicationContext(), config);
        // Set only after KsAdSDK.init returns; if init throws, the state stays unready.
        sdkState.set(3);
    }

    public static void reserved() {

    }

    public static boolean isSdkReady() {
        return sdkState.get() == 3;
    }

    public static String getActionText(Context context, boolean openKs) {
        // Picks one of two string resources, looked up by name at runtime through ResUtil.
        return context.getResources().getString(openKs ? ResUtil.getStringId(context, "kuaishou_play") : ResUtil.getStringId(context, "kuaishou_detail"));
    }


    /**
     * Returns -1 when nothing matches. A video cover of 720x1280 has width < height and gives 5; a
     * square or landscape cover gives 4; a video with no cover stays -1. For an image ad, one
     * image gives 9 if portrait and 1 otherwise, while any other list size, including an empty
     * list, gives 3. A null list stays -1.
     */
    public static int getImageType(KsNativeAd ksNativeData) {
        int imageType = -1;
        if (isVideoAd(ksNativeData)) {
            KsImage videoCoverImage = ksNativeData.getVideoCoverImage();
            if (videoCoverImage != null) {
                boolean vertical = videoCoverImage.getWidth() < videoCoverImage.getHeight();
                if (vertical) {
                    imageType = 5;
                } else {
                    imageType = 4;
                }
            }
        } else {
            List<KsImage> imageList = ksNativeData.getImageList();
            if (imageList != null) {
                if (imageList.size() == 1) {
                    KsImage image = imageList.get(0);
                    if (image != null) {
                        boolean vertical = image.getWidth() < image.getHeight();
                        if (vertical) {
                            imageType = 9;
                        } else {
                            imageType = 1;
                        }
                    }
                } else {
                    imageType = 3;
                }
            }
        }
        return imageType;
    }

    // 素材类型 1 为视频
    public static boolean isVideoAd(KsNativeAd ksNativeData) {
        return 1 == ksNativeData.getMaterialType();
    }

    /**
     * Reads adInfo[0].adBaseInfo.creativeId. A missing array, an empty array or a missing
     * adBaseInfo all return "". A first element that is not an object makes optJSONObject return
     * null, and the catch turns that into "".
     */
    public static String getCreativeId(JSONObject jsons) {
        String creativeId = "";
        try {
            JSONArray jsonArray = jsons.optJSONArray("adInfo");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.optJSONObject(0).optJSONObject("adBaseInfo");
                if (null != jsonObject) {
                    creativeId = jsonObject.optString("creativeId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return creativeId;
    }

    /**
     * A JSONObject found at the end of the field chain is returned as is, and a String is parsed.
     * Any other type, a null result, or a string that is not valid JSON returns null.
     */
    public static JSONObject extractJson(Object object, String... keyPath) {
        Object thing = MonitorHelper.getObjectByFieldLink(object, keyPath);
        if (thing instanceof JSONObject) {
            return (JSONObject) thing;
        } else if (thing instanceof String) {
            try {
                return new JSONObject((String) thing);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 1：SDK未启动
     * 2：SDK初始化成功
     */
    public static int toStatusCode(boolean initSuccess) {
        return initSuccess ? 2 : 1;
    }

}
