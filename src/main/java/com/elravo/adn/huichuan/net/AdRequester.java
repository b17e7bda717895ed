/*
 * Builds an ad request from AdConfig2, RequestInfo and device and app data, sends it, and turns
 * the reply into an AdResponse for an HcAdCallback. requestAd hands the work to TaskUtil.execute.
 * There, buildAdRequest fills the AdRequest, and sendRequest2 serializes it to JSON and frames it
 * with HcPacketUtil as a 16-byte header plus a plain or encrypted body. The three demo slot ids
 * are fetched by GET from fixed config URLs, and every other slot is POSTed to a server URL chosen
 * from ApiConfig environment flags. Both transports strip the reply header, parse the JSON and
 * report through ResultForwarder, which attaches the original AdRequest to a successful response.
 */
package com.elravo.adn.huichuan.net;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.adn.huichuan.api.AdConfig2;
import com.elravo.adn.huichuan.api.ApiConfig;
import com.elravo.adn.huichuan.data.AdRequest;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.utils.DeviceUtil;
import com.elravo.adn.huichuan.utils.HcThreadUtils;
import com.elravo.adn.huichuan.utils.JsonException;
import com.elravo.adn.huichuan.utils.JsonUtil;
import com.elravo.adn.huichuan.utils.NetworkUtils;
import com.elravo.adn.huichuan.utils.SystemInfoUtil;
import com.elravo.adn.huichuan.utils.TaskUtil;
import com.elravo.adn.huichuan.utils.http.HttpCallback2;
import com.elravo.adn.huichuan.utils.http.HttpClient;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.api.RequestInfo;
import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 网络请求层
 */
public class AdRequester {

    /**
     * These are the POST endpoints only; the GET path for demo slots uses the config URLs declared
     * below instead.
     */
    private static final String TEST_SERVER_URL = "http://test.ads.example/nativead"; // 测试服URL
    private static final String PROD_SERVER_URL = "https://ads.example/nativead"; // 线上URL
    private static final String HTTP_SERVER_URL = "http://ads.example/nativead"; // 线上URL，http头

    private static final String LOG_TAG = "HC.AdRequester";

    /**
     * Each slot id pairs with the config URL under it, and getUrlForSlot maps exactly these three
     * ids to a GET endpoint.
     */
    private static final String SPLASH_SLOT_ID = "1000313";
    private static final String SPLASH_CONFIG_URL = "http://sdk-config.example//demo/10000040-splash.txt";

    private static final String REWARD_SLOT_ID = "1000314";
    private static final String REWARD_CONFIG_URL = "http://sdk-config.example//demo/10000038-reward.txt";

    private static final String NATIVE_SLOT_ID = "1000315";
    private static final String NATIVE_CONFIG_URL = "http://sdk-config.example//demo/10000039-native.txt";

    /**
     * config and its slot id must be non-null, because the task switches on the slot id.
     * Serialization, framing, network and parse failures all reach callback through
     * ResultForwarder, and a null callback silently drops them.
     */
    public static void requestAd(final AdConfig2 config, final RequestInfo requestInfo, final HcAdCallback<AdResponse> callback) {
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Gives an empty string for any slot other than the three demo ids, which sends
                // the request down the POST path.
                String url = getUrlForSlot(config.getSlotId());
                AdRequest request = buildAdRequest(config, config.isInterstitialScreen(), requestInfo, config.getLoadCount());
                sendRequest2(url, request, config.getTimeout(), config.isEncrypt(), callback);
            }
        });
    }

    /**
     * A switch on a String calls hashCode, so a null slot id throws NullPointerException here
     * instead of returning the empty string.
     */
    private static String getUrlForSlot(String mTid) {
        switch (mTid) {
            case NATIVE_SLOT_ID:
                return NATIVE_CONFIG_URL;
            case REWARD_SLOT_ID:
                return REWARD_CONFIG_URL;
            case SPLASH_SLOT_ID:
                return SPLASH_CONFIG_URL;
        }
        return "";
    }

    private static void sendRequest2(String url, AdRequest adRequest,
                                     int timeoutMillis, boolean isEncrypted, HcAdCallback<AdResponse> callback) {

        // Stays null if serialization throws, so the isEmpty check below then reports the
        // empty-JSON error.
        String jsonStr = null;
        try {
            jsonStr = JsonUtil.toJson(adRequest);
        } catch (JsonException jsonException) {
            jsonException.printStackTrace();
        }

        if (AdLog.DEBUG) {
            String str = "HCAdRequester, sendRequest(), "
                    + " request json string: " + jsonStr;
            AdLog.debug(LOG_TAG, str);
        }

        // Wraps callback so that a result from either transport carries adRequest back to the
        // caller.
        final ResultForwarder forwarder = new ResultForwarder(adRequest, callback);
        // 开始发送广告请求
        if (TextUtils.isEmpty(jsonStr)) {
            forwarder.onFailure(null, "PROTOCOL_ERROR_GONNA_SEND_EMPTY_JSON_STRING");
            return;
        }

        // The body is built before the transport is chosen, so an encryption failure is reported
        // even for slots that end up using GET.
        final byte[] bytesGave = buildRequestBody(jsonStr.getBytes(), isEncrypted);
        if (bytesGave == null) {
            forwarder.onFailure(null, "PROTOCOL_ERROR_ENCRYPT_TO_SEND_JSON_STRING");
            return;
        }
        if (StringUtils2.isNotEmpty(url)) {
            // The GET sends no body and ignores timeoutMillis. Its reply is decoded with the same
            // 16-byte-header rule as the POST reply.
            NetRequest requestBuilder = NetRequest.newBuilder().get().url(url).build();
            new NetRequestClient().newCall(requestBuilder).enqueue(new NetCallback() {
                @Override
                public void onResponse(NetResponse nadResponse) {
                    byte[] bytesGot = null;
                    try {
                        // An IOException leaves bytesGot null, which turns into the null-bytes
                        // failure just below.
                        bytesGot = nadResponse.body().bytes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bytesGot == null) {
                        forwarder.onFailure(null, "PROTOCOL_ERROR_GOT_NULL_BYTES_FROM_CONNECTION");
                        return;
                    }

                    // Null comes back when the reply is 16 bytes or shorter or its payload exceeds
                    // 64 KiB, so those replies land in the empty-string failure.
                    String jsonStr = HcPacketUtil.bytesToUtf8String(bytesGot);
                    if (TextUtils.isEmpty(jsonStr)) {
                        forwarder.onFailure(null, "PROTOCOL_ERROR_GOT_EMPTY_RESPONSE_STRING_FROM_BYTES");
                        return;
                    }

                    AdResponse adResponse = parseAdResponse(jsonStr);
                    if (adResponse != null) {
                        forwarder.onSuccess(adResponse);
                    } else {
                        forwarder.onFailure(null, "PROTOCOL_ERROR_CANNOT_RESOLVE_JSON_STRING_FROM_BYTES");
                    }
                }

                @Override
                public void onFailure(NetRequest nadRequest, NetErrorInfo networkErrorInfo) {
                    // The Throwable argument is null here; only the network layer's message is
                    // passed on.
                    forwarder.onFailure(null, networkErrorInfo.getMessage());
                }
            });
        } else {
            // Prod with HTTPS uses PROD_SERVER_URL and prod without HTTPS uses HTTP_SERVER_URL.
            // Any non-prod environment uses TEST_SERVER_URL whatever the HTTPS flag says.
            String serverUrl = ApiConfig.isProdEnv() ? (ApiConfig.isHttpsEnabled() ? PROD_SERVER_URL : HTTP_SERVER_URL) : TEST_SERVER_URL;
            // forwarder is passed in as the callback, so this path also attaches the request to a
            // successful response.
            HttpClient.post(serverUrl, timeoutMillis, bytesGave, createCallback(forwarder));
        }
    }

    /**
     * The header is computed from the plaintext, not the encrypted body. For 250 JSON bytes it
     * records length 250 and 3 chunks, even though the RSA body is longer. Returns null for an
     * empty or null body or any exception, and sendRequest2 reports that as an encryption error.
     */
    private static byte[] buildRequestBody(byte[] requestJsonBytes, boolean isEncrypted) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // 拼接header and body
        byte[] header = HcPacketUtil.buildPacketHeader(requestJsonBytes, isEncrypted);
        byte[] bytesToSend;
        try {
            byteStream.write(header);

            byte[] body = HcPacketUtil.encryptPayload(requestJsonBytes, isEncrypted);
            // Empty JSON is rejected earlier, but an external helper returning null or empty, or
            // an RSA failure returning null, ends up here.
            if (body == null || body.length == 0) {
                return null;
            }

            byteStream.write(body);

            bytesToSend = byteStream.toByteArray();
            return bytesToSend;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * HTTP 请求及响应回调
     */
    private static HttpCallback2 createCallback(final HcAdCallback<AdResponse> callback) {
        // Adapts HttpClient's callback to HcAdCallback. In sendRequest2 the callback passed in is
        // the ResultForwarder, so the request is still attached on success.
        return new HttpCallback2() {
            @Override
            public void onError2(Throwable tr, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(tr, errorMsg);
                }
                if (AdLog.DEBUG) {
                    String str = "HCAdRequester, onError(), "
                            + " errorMsg: " + errorMsg;
                    AdLog.error(LOG_TAG, str);
                }
            }

            @Override
            public void onBodyReceived2(byte[] response, int timeMills) {
                // Null and empty replies go through onError2, so they are forwarded and logged the
                // same way as transport errors.
                if (response == null) {
                    onError2(null, "PROTOCOL_ERROR_GOT_NULL_BYTES_FROM_CONNECTION");
                    return;
                }

                String jsonStr = HcPacketUtil.bytesToUtf8String(response);
                if (TextUtils.isEmpty(jsonStr)) {
                    onError2(null, "PROTOCOL_ERROR_GOT_EMPTY_RESPONSE_STRING_FROM_BYTES");
                    return;
                }

                if (AdLog.DEBUG) {
                    String str = "HCAdRequester, onBodyReceived(), "
                            + " response json string: " + jsonStr;
                    AdLog.debug(LOG_TAG, str);
                }

                // A null result means the payload was not valid JSON for AdResponse, and it is
                // reported with the cannot-resolve error.
                AdResponse adResponse = parseAdResponse(jsonStr);
                if (callback != null) {
                    if (adResponse != null) {
                        callback.onSuccess(adResponse);
                    } else {
                        callback.onFailure(null, "PROTOCOL_ERROR_CANNOT_RESOLVE_JSON_STRING_FROM_BYTES");
                    }
                }
            }
        };
    }

    /**
     * Stamps the originating AdRequest onto each non-null response before forwarding it. With a
     * null callback, both success and failure are dropped.
     */
    private static class ResultForwarder implements HcAdCallback<AdResponse> {

        private final HcAdCallback<AdResponse> callback;
        private final AdRequest request;

        ResultForwarder(AdRequest request, HcAdCallback<AdResponse> callback) {
            this.callback = callback;
            this.request = request;
        }

        @Override
        public void onSuccess(AdResponse response) {
            if (callback != null) {
                // A null response is still passed to onSuccess, only without the request attached.
                if (response != null) {
                    response.request = request;
                }
                callback.onSuccess(response);
            }
        }

        @Override
        public void onFailure(Throwable tr, String errorMsg) {
            if (callback != null) {
                callback.onFailure(tr, errorMsg);
            }
        }
    }

    /**
     * 解析广告响应数据
     */
    private static AdResponse parseAdResponse(String jsonStr) {
        // Returns null instead of throwing on malformed JSON, and both transports map that null to
        // the cannot-resolve error.
        AdResponse adResponse = null;
        try {
            adResponse = JsonUtil.fromJson(jsonStr, AdResponse.class);

        } catch (JsonException jsonException) {
            jsonException.printStackTrace();
        }
        return adResponse;
    }

    /**
     * 构造广告请求数据
     *
     * @param config
     * @param requestInfo 额外的请求信息，可为null
     */
    private static AdRequest buildAdRequest(AdConfig2 config, boolean isInterstitialScreen,
                                            RequestInfo requestInfo, int loadCount) {
        // 填充请求基础数据
        AdRequest req = new AdRequest();
        req.protocolVersion = "2"; // 设置协议版本号

        AdRequest.DeviceInfo reqDevice = new AdRequest.DeviceInfo();
        AdRequest.AppInfo reqApp = new AdRequest.AppInfo();
        AdRequest.GpsInfo reqGps = new AdRequest.GpsInfo();
        AdRequest.PageInfo reqPage = new AdRequest.PageInfo();
        AdRequest.ResInfo reqRes = new AdRequest.ResInfo();

        ArrayList<AdRequest.ExtInfo> extInfos = new ArrayList<AdRequest.ExtInfo>();
        // Always holds exactly one AdPosInfo, so a request names a single slot and uses adCount
        // for multiple ads.
        ArrayList<AdRequest.AdPosInfo> arrayList = new ArrayList<AdRequest.AdPosInfo>();

        // GPS 字段统一填空串
        initEmptyFields(reqGps);

        // 填充设备数据
        fillDeviceInfo(reqDevice);
        fillAppInfo(reqApp);

        // 构造广告位数据
        AdRequest.AdPosInfo tAdPosInfo = new AdRequest.AdPosInfo();
        // Interstitial screens advertise the full screen size in pixels from HcThreadUtils, while
        // other formats send 0 by 0.
        if (isInterstitialScreen) {
            tAdPosInfo.width = String.valueOf(HcThreadUtils.getScreenWidth(ApiConfig.getContext()));
            tAdPosInfo.height = String.valueOf(HcThreadUtils.getScreenHeight(ApiConfig.getContext()));
        } else {
            tAdPosInfo.width = "0";
            tAdPosInfo.height = "0";
        }
        tAdPosInfo.posType = "0";
        tAdPosInfo.slotId = config.getSlotId();
        tAdPosInfo.query = "";
        // Counts below 2, including 0 and negatives, are sent as "1"; a loadCount of 3 is sent as
        // "3".
        tAdPosInfo.adCount = loadCount > 1 ? String.valueOf(loadCount) : "1";
        tAdPosInfo.placementType = ApiConfig.getPlacementType();
        tAdPosInfo.allowImage = "1";
        tAdPosInfo.allowVideo = "1";
        tAdPosInfo.allowApp = "1";
        tAdPosInfo.extra = null;
        arrayList.add(tAdPosInfo);
        if (requestInfo != null) { // 附带调用方传入的额外信息
            if (requestInfo.appBusinessInfo != null) {
                Iterator<Map.Entry<String, String>> iterator = requestInfo.appBusinessInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Skips entries whose key or value is null or empty, and copies the rest in
                    // the map's iteration order.
                    if (entry != null && StringUtils2.isNotEmpty(entry.getKey()) && StringUtils2.isNotEmpty(entry.getValue())) {
                        AdRequest.ExtInfo extInfo = new AdRequest.ExtInfo();
                        extInfo.key = entry.getKey();
                        extInfo.value = entry.getValue();
                        extInfos.add(extInfo);
                        LogUtil.debug("Noah-Debug", "add huichuan ext info, key: " + extInfo.key + " value: " + extInfo.value);
                    }
                }

            }
            // Appended after the caller's entries, so a personalized_ad key supplied in
            // appBusinessInfo would appear twice in the list.
            if (requestInfo.forbidPersonalizedAd) {
                AdRequest.ExtInfo extInfo = new AdRequest.ExtInfo();
                extInfo.key = "personalized_ad";
                extInfo.value = "0";
                extInfos.add(extInfo);
            }
        }

        req.app = reqApp;
        req.device = reqDevice;
        req.gps = reqGps;
        req.page = reqPage;
        req.res = reqRes;

        req.extInfos = extInfos;

        req.adPosInfos = arrayList;

        // The open-screen block is added only for interstitial screens, matching the full-screen
        // ad size set above.
        if (isInterstitialScreen) {
            AdRequest.OpenScreenRequest openScreenRequest = new AdRequest.OpenScreenRequest();
            openScreenRequest.startType = "0";
            req.openScreen = openScreenRequest;
        }

        return req;
    }

    /**
     * 给 GPS 字段填空串
     */
    private static void initEmptyFields(AdRequest.GpsInfo reqGps) {
        reqGps.latitude = "";
        reqGps.longitude = "";
        reqGps.coordType = "";
        reqGps.timestamp = "";
    }

    /**
     * bundleId, channelId and installSource are fixed values. The remaining fields are read from
     * ApiConfig, SystemInfoUtil and the default Locale each time a request is built.
     */
    private static void fillAppInfo(AdRequest.AppInfo reqApp) {
        reqApp.appName = ApiConfig.getAppName();
        reqApp.bundleId = "";
        reqApp.channelId = "";
        reqApp.packageName = ApiConfig.getPackageName();
        reqApp.sdkVersion = SystemInfoUtil.getSdkVersion();
        reqApp.appVersion = ApiConfig.getAppVersion();
        reqApp.channel = ApiConfig.getChannel();
        reqApp.userId = ApiConfig.getUserId();
        reqApp.country = Locale.getDefault().getCountry();;
        reqApp.language = Locale.getDefault().getLanguage();
        // This is the default time zone's long display name in the default locale, not its ID or
        // UTC offset.
        reqApp.timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
        reqApp.installSource = "0";
    }

    private static void fillDeviceInfo(AdRequest.DeviceInfo reqDevice) {
        Context ctx = ApiConfig.getContext();
        // Without a Context the two id fields are left unassigned, while every other field is
        // still filled.
        if (ctx != null) {
            reqDevice.primaryId = DeviceUtil.getPrimaryId(ctx);
            reqDevice.secondaryId = DeviceUtil.getSecondaryId(ctx);
        }
        reqDevice.osVersion = SystemInfoUtil.getOsVersion();
        reqDevice.sdkVersion = "";
        reqDevice.imei = "";
        reqDevice.androidId = "";
        reqDevice.model = SystemInfoUtil.getModel();
        reqDevice.platform = "android";
        reqDevice.manufacturer = SystemInfoUtil.getManufacturer();
        reqDevice.carrier = SystemInfoUtil.getCarrier();
        reqDevice.reserved = "";
        reqDevice.screenHeight = Integer.toString(HcThreadUtils.getScreenHeight(ApiConfig.getContext()));
        reqDevice.screenWidth = Integer.toString(HcThreadUtils.getScreenWidth(ApiConfig.getContext()));
        reqDevice.flag = "0";
        reqDevice.networkType = NetworkUtils.getNetworkType();
        reqDevice.cpuAbi = SystemInfoUtil.getCpuAbi();
        reqDevice.proxyIp = "";
        reqDevice.packageName = ApiConfig.getPackageName();
        reqDevice.clientId = ApiConfig.getClientId();
        if (!ApiConfig.isProdEnv()) { // 非线上环境附带调试 IP：本机（设置 norveza.server.host），不写死地址
            reqDevice.debugIp = System.getProperty("norveza.server.host", "");
        }
    }
}
