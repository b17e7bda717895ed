/*
 * Fetches ad content and reports a request event. requestAd turns the request's extras into HTTP
 * headers, then on AdThreadPool sends them to the ad content URL along with fixed headers and a
 * device-info JSON built by buildExtJson. The network result goes back through the caller's
 * TypedCallback, and only a success with non-null data also triggers reportAdEvent.
 */
package com.norveza.controller.ad.common.request;

import android.os.Build;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.utils.AdThreadPool;
import com.norveza.controller.ad.common.utils.AppInfoUtils;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.utils.NetworkUtils;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.belnotec.adversdk.util.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequester {
    /**
     * 请求广告
     */
    public static void requestAd(final AdRequest adRequest, final TypedCallback<AdInfo2> callback) {
        Map extras = adRequest.getExtras();
        Map<String, String> headers = new HashMap<>();
        String sn = "";
        // Without extras the four id headers are left out entirely and sn stays "", so ext still
        // carries an empty sn.
        if (extras != null) {
            copyParam(extras, headers, "resourceId");
            copyParam(extras, headers, "deliveryId");
            copyParam(extras, headers, "userId");
            copyParam(extras, headers, "platform");
            // sn is not sent as its own header; it is only embedded in the ext JSON, and a value
            // that isn't a String is ignored.
            Object o = extras.get("sn");
            if (o instanceof String) {
                sn = (String) o;
            }
        }
        adRequest.getTimeout();

        final String ext = sn;
        AdThreadPool.executeTask(new Runnable() {
            @Override
            public void run() {
                // One retry is requested; price is the request priority as text, timestamp is the
                // send time in milliseconds taken on the pool thread, and the copied extras
                // headers are added after the fixed ones.
                NetFacade.createTask(ApiUrls.getAdContentUrl())
                        .setRetryCount(1)
                        .addHeaderLegacy("adSource", adRequest.getAdSource())
                        .addHeaderLegacy("adCode", adRequest.getSlotId())
                        .addHeaderLegacy("price", String.valueOf(adRequest.getPriority()))
                        .addHeaderLegacy("ext", buildExtJson(ext))
                        .addHeaderLegacy("timestamp", "" + System.currentTimeMillis())
                        .addHeaders(headers)
                        .executeAsync(new TypedCallback<AdInfo2>() {
                            @Override
                            public void onFailure(HttpException e) {
                                if (e != null) {
                                    callback.onFailure(e);
                                }
                            }

                            @Override
                            public void onSuccess(HttpResult<AdInfo2> result) {
                                // A response without data reaches the caller as a failure with a
                                // null exception, so the caller's onFailure must accept null.
                                if (result.getData() == null) {
                                    callback.onFailure(null);
                                } else {
                                    // The caller is notified before the event is reported, so
                                    // reporting doesn't delay the callback.
                                    callback.onSuccess(result);
                                    reportAdEvent(adRequest, result.getData());
                                }
                            }
                        });
            }
        });
    }


    /**
     * 生成广告展示请求事件内容
     *
     * @param adRequest  广告请求
     * @param adInfo       广告信息
     */
    private static void reportAdEvent(AdRequest adRequest, AdInfo2 adInfo) {
        // Every successful fetch reports event id 10, carrying both the fetched ad info and the
        // originating request.
        AdEventData eventData = new AdEventData.Builder()
                .setAdInfo(adInfo)
                .setAdSlot(adRequest).setEventId(10).build();
        EventReporter2.report(eventData);
    }

    /**
     * A missing key is still written, because String.valueOf(null) gives the text "null"; for
     * example, extras without userId send the header userId: null. Exceptions from put are
     * swallowed and printed only in DEBUG builds.
     */
    public static void copyParam(Map<Object, Object> adParams, Map<String, String> headers, String key) {
        Object data = adParams.get(key);
        try {
            headers.put(key, String.valueOf(data));
        } catch (Throwable e) {
            if (AdSdkConfig2.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * {
     * "pkg":"what",
     * "os":1,
     * "brand":"google",
     * "model":"PixelXL",
     * "osVersion":"28",
     * "sn":"",
     * "imei":"",
     * "oaid":"xxxxxxx",
     * "net":9,
     * "wh":"123x456",
     * "mac":"xxxxxxx",
     * "sdkVersion":"xxxxx"
     * }
     */
    public static String buildExtJson(String sn) {
        // os is always 1 and sdkVersion always "1.0"; wh is the screen width, "x", then the
        // height, such as "1080x2340"; the mac key carries the value from getAndroidID.
        JSONObject object = new JSONObject();
        try {
            object.put("pkg", AppInfoUtils.getPackageName());
            object.put("os", 1);
            object.put("brand", Build.BRAND);
            object.put("model", Build.MODEL);
            object.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            object.put("sn", sn);
            object.put("imei", DeviceInfoUtils.getImei(AdSdkConfig2.getAppContext()));
            object.put("oaid", AdSdkConfig2.getOAID());
            object.put("net", NetworkUtils.getNetworkType());
            object.put("sdkVersion", "1.0");
            object.put("wh", DisplayUtils.getScreenWidth(AdSdkConfig2.getAppContext()) + "x" + DisplayUtils.getScreenHeight(AdSdkConfig2.getAppContext()));
            object.put("mac", DeviceInfoUtils.getAndroidID(AdSdkConfig2.getAppContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
