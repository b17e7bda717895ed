/*
 * Gathers device, app, network, skin and user values into static fields and turns them into the
 * request parameters sent with network calls. init fills the fields: it reads preferences,
 * resolves a persistent numeric device id from preferences and two files, queries telephony,
 * display, connectivity and OAID, then writes changed preferences in one batch and notifies login
 * callbacks. buildVersionString and buildQuery read these fields to build query strings, while
 * buildRequestParams, fillParams and buildPublicParams build maps. Each builder first calls the
 * registered VersionCheckListener, and buildQuery runs init itself when appVersion or utdid is
 * still empty. Many public methods at the end only delegate to a getter or builder under another
 * name.
 */
package com.norveza.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileBuildInfo;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.RomUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.permission.StorageChecker;
import com.norveza.browser.core.WebViewConfig;
import com.norveza.controller.account.NorvezaHost.LoginCallback;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.controller.network.constant.SignSwitch;
import com.norveza.security.AesUtil;
import com.norveza.security.Md5Util;
import com.norveza.security.SecurityCodec;
import com.norveza.security.SecurityHelper;
import com.norveza.skin.SkinConstants;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.app.StatusDispatcher;
import com.norveza.support.global.app.StatusListener;
import com.norveza.support.global.storage.StoragePaths;
import com.uc.sdk.oaid.OAID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonParams {

    /**
     * Forwards install-type and package-id changes to StatusDispatcher. resolveDeviceId calls it
     * with installType and packageId whenever either value was just loaded or created, so the
     * parameter named deviceId actually carries the package id.
     */
    private static StatusListener logListener = new StatusListener() {
        @Override
        public void onStatusChanged(int status, String deviceId) {
            StatusDispatcher.getInstance().notifyListeners(status, deviceId);
        }
    };
    /**
     * Holds at most one listener, and each call replaces the previous one. notifyConfigChanged
     * runs at the start of every builder, so the listener can update shared state before the
     * fields are read.
     */
    private static VersionCheckListener changeListener;
    public static void setVersionCheckListener(VersionCheckListener listener) {
        changeListener = listener;
    }

    private static void notifyConfigChanged() {
        if (changeListener != null) {
            changeListener.onConfigChanged();
        }
    }

    /**
     * A copy-on-write list lets init and notifyListenersReady iterate while other threads add
     * callbacks, without a ConcurrentModificationException. Nothing removes entries, and the same
     * callback can be added twice.
     */
    private static List<LoginCallback> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(LoginCallback receiver) {
        listeners.add(receiver);
    }

    /**
     * Calls onLoginFailure on each registered callback. init, by contrast, calls onLoginSuccess on
     * the same callbacks when it finishes.
     */
    public static void notifyListenersReady() {
        if (!listeners.isEmpty()) {
            for (LoginCallback b : listeners) {
                b.onLoginFailure();
            }
        }
    }

    /**
     * Multiplier for buildTimeToken, set by init. A value of 0 makes buildTimeToken use its
     * built-in default of 24697.
     */
    private static long timeSeed;
    private static long lastUpdateTime = 0;
    private static String city = "";
    private static String version = "";
    private static String imei = "";
    private static String deviceIdEncoded = "";
    private static String permissionType = "";
    /**
     * Codes for permissionType, chosen in init from the storage and phone permission checks. Both
     * granted gives "3", storage only "2", phone only "1", neither "0".
     */
    private static String permissionTypeBoth = "3"; //  存储、电话都已经允许
    private static String permissionTypeStorage = "2"; //只授权了存储
    private static String permissionTypeNetwork = "1"; //只授权了电话
    private static String permissionTypeNone = "0"; // 两者都没有被允许
    /**
     * oaid
     */
    private static String oaid = "";
    /**
     * Filled by loadOaid only when the saved or cached OAID differs from the current oaid, and
     * otherwise left empty. The builders add first_oaid only when this field is non-empty.
     */
    private static String firstOaid ="";
    /**
     * 用户操作方式Id
     */
    private static String placeId = "";
    /**
     * sdk版本信息
     */
    private static String sdkVersion = "";
    /**
     * 设备类型
     */
    private static String model = "";
    /**
     * 设备厂商
     */
    private static String manufacturer = "";

    private static String brand = "";

    /**
     * URL-encoded numeric id returned by resolveDeviceId. If that call throws, the previous value
     * stays.
     */
    private static String deviceSn = "";
    /**
     * Taken from the second external-storage read in resolveDeviceId whenever that read returns
     * text.
     */
    private static String firstSn = "";
    /**
     * 首次启动的安装渠道
     */
    private static int installType = 0;
    /**
     * 首次启动的安装渠道
     */
    private static String packageId = "";
    /**
     * 分辨率
     */
    private static String sysInfo = "";
    /**
     * 皮肤包ID
     */
    private static String skinId = "xxxx";
    /**
     * 动态配置中读取的值
     */
    private static String configValue;
    /**
     * Updated by loadConfig only with a config value that is non-empty and not the "xxxx"
     * placeholder, so a later missing value never clears it.
     */
    private static String cachedId = "";
    /**
     * 设备唯一标识
     */
    private static String shortDigest = "";
    /**
     * 网络类型
     */
    private static String netType = "";
    /**
     * 网络环境
     */
    private static String netEnv = "-1";
    /**
     * AppId
     */
    private static String encodedAppId = "";
    /**
     * 当前版本
     */
    private static String curVersion = "";
    /**
     * 主版本号
     */
    private static String appVersion = "";
    /**
     * 次版本号
     */
    private static String subVersion = "";
    /**
     * softId
     */
    private static String encodedSoftId = "";
    /**
     * 渠道号
     */
    private static String encodedChannel = "";
    /**
     * userId
     */
    private static String userId = "";
    /**
     * session
     */
    private static String session = "";
    /**
     * mToken
     */
    static String mToken = "";

    /**
     * firstPlaceId
     */
    private static String firstPlaceId = "";
    private static String prePlaceId = "";
    private static String preVersion = "";

    private static String localIp = "";
    /**
     * Computed lazily by getImeiDigest. Once it is non-empty it is returned as is, even if imei
     * changes later.
     */
    private static String imeiDigest = "";
    private static String yunId = "";

    /**
     * 用户类型
     */
    private static String userType = "";

    /**
     * A single shared map that fillParams overwrites in place. getParams returns this same
     * instance, so every caller sees the entries of the latest refill.
     */
    private static HashMap<String, String> paramsMap = new HashMap<>();

    /**
     * 请求业务服务器时，不是是从哪个外部渠道跳转的
     */
    private static String fromSource = "";

    /**
     * utdid
     */
    private static String utdid = "";

    /**
     * Added as imageType/imagetype only to the query variants that carry skin information, that
     * is, when the log argument is empty.
     */
    private static int imageType = 0;

    /**
     * Cached in memory and persisted under "config"/"ad_log_id". It stays null until set or
     * loaded.
     */
    private static String adLogId;

    public static void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public static void setCity(String province) {
        city = province;
    }

    public static String getImei(){
        return imei;
    }

    public static String getOaid(){
        return oaid;
    }
    /**
     * When the in-memory value is empty, reads it from preferences, using the current value as the
     * default. The first non-empty read is then cached, so later calls skip preferences.
     */
    public static String getAdLogId() {
        if (TextUtils.isEmpty(adLogId)) {
            adLogId = SharedPrefsUtils.getString2("config", "ad_log_id", adLogId);
        }
        AppLog.d("ConfigVersion", "getAdLogId=" + adLogId);
        return adLogId;
    }

    /**
     * Ignores empty values and values equal to the cached one, so preferences are written only
     * when the id actually changes.
     */
    public static void setAdLogId(String adLogId) {
        AppLog.d("ConfigVersion", "setAdLogId=" + adLogId);
        if (TextUtils.isEmpty(adLogId)) {
            return;
        }
        if (TextUtils.equals(adLogId, CommonParams.adLogId)) {
            return;
        }
        CommonParams.adLogId = adLogId;
        SharedPrefsUtils.putString("config", "ad_log_id", adLogId);
    }
    public static String getFirstOaid(){
        return firstOaid;
    }

    public static String getPermissionType(){
        return permissionType;
    }

    public static String getPlaceId() {
        return placeId;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getModel() {
        return model;
    }

    public static String getManufacturer() {
        return manufacturer;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getSN() {
        return deviceSn;
    }

    public static String getFirstSn() {
        return firstSn;
    }

    public static String getSysInfo() {
        return sysInfo;
    }

    public static String getSkinId() {
        return skinId;
    }

    public static String getCachedId() {
        return cachedId;
    }

    public static String getNetEnv() {
        return netEnv;
    }

    public static String getEncodedAppId() {
        return encodedAppId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getFirstPlaceId() {
        return firstPlaceId;
    }

    /**
     * 构建key-value形式的参数。为了兼容
     *
     * @param isNecessary
     * @return
     */
    public static String buildVersion(boolean isNecessary) {
        // Always passes an empty log, so buildVersionString takes the branch that adds the device
        // ids through buildExtraParams. The isNecessary argument does not affect the result.
        buildVersionString(encodedAppId, encodedSoftId, encodedChannel, "", "115");
        return version;
    }

    /**
     * 构建key-value形式的参数。为了兼容
     *
     * @return
     */
    public static String getEncodedQuery() {
        // buildQuery produces the raw camelCase query, and encodeQuery then percent-encodes every
        // key and value separately.
        String query = buildQuery(encodedAppId, encodedSoftId, encodedChannel, "", "115");
        return encodeQuery(query);
    }

    /**
     * Same as buildVersion(false). The string is rebuilt on every call, so the time token changes
     * each time.
     */
    public static String getVersion() {
        buildVersion(false);
        return version;
    }

    /**
     * A non-empty log only selects the second layout of buildVersionString, with the ids written
     * inline. The log text itself is not added to the string. A null log also counts as non-empty
     * here, because TextUtils.equals(null, "") is false.
     */
    public static String buildVersionWithLog(String log) {
        buildVersionString(encodedAppId, encodedSoftId, encodedChannel, log, "115");
        return version;
    }

    /**
     * Refills the shared paramsMap and returns it, not a copy.
     */
    public static HashMap<String, String> getParams() {
        fillParams();
        return paramsMap;
    }

    /**
     * Listeners run first so they can update the fields. Missing user values become "", and netEnv
     * goes under both "net" and "netenv".
     */
    private static void fillParams() {
        notifyConfigChanged();
        paramsMap.put("", buildTimeToken(timeSeed));
        paramsMap.put("net", netEnv);
        paramsMap.put("", TextUtils.isEmpty(userId) ? "" : userId);
        paramsMap.put("utype", TextUtils.isEmpty(userType) ? "" : userType);
        paramsMap.put("", TextUtils.isEmpty(session) ? "" : session);
        paramsMap.put("netenv", netEnv);
    }

    /**
     * Returns a new map on each call. Device ids pass through getString, so they are sent AES-hex
     * encrypted, while other values are sent as stored. Null or empty values become "", except
     * that yunid and first_oaid are left out entirely when empty. The whole map is also written to
     * the debug log.
     */
    public static HashMap<String, String> buildRequestParams(String log, boolean isNecessary) {
        notifyConfigChanged();
        HashMap<String, String> params = new HashMap<>();
        long time = System.currentTimeMillis();
        // With isNecessary the timestamp is in seconds, otherwise in milliseconds.
        if (isNecessary)
            time = CommonUtils.currentTimeSeconds();
        params.put("", time+"");
        if (isNecessary) {
            params.put("", "");
        } else {
            params.put("", "1001");
        }
        params.put("", "115");
        params.put("sqUniqDeviceId", getString(deviceIdEncoded));
        params.put("oaid", getString(oaid));
        // Added only when present, so the server gets no first_oaid key rather than an empty one.
        if(!TextUtils.isEmpty(firstOaid)){
            params.put("first_oaid",getString(firstOaid));
        }
        params.put("", sysInfo == null ? "" : sysInfo);
        params.put("mod", TextUtils.isEmpty(model) ? "" : model);
        params.put("", TextUtils.isEmpty(manufacturer) ? "" : manufacturer);
        params.put("", TextUtils.isEmpty(brand) ? "" : brand);
        params.put("", TextUtils.isEmpty(imeiDigest) ? "" : imeiDigest);
        params.put("", TextUtils.isEmpty(encodedAppId) ? "" : encodedAppId);
        params.put("", TextUtils.isEmpty(appVersion) ? "" : appVersion);
        params.put("", TextUtils.isEmpty(placeId) ? "" : placeId);
        String tempSkindId = "";
        // "xxxx" is the placeholder for an unset skin, so it is sent as an empty value rather than
        // literally.
        if (skinId != null && !"".equals(skinId) && !"xxxx".equals(skinId)) {
            tempSkindId += skinId;
        }
        params.put("", TextUtils.isEmpty(tempSkindId) ? "" : tempSkindId);
        params.put("sdk", TextUtils.isEmpty(sdkVersion) ? "" : sdkVersion);
        params.put("", TextUtils.isEmpty(encodedChannel) ? "" : encodedChannel);
        params.put("", TextUtils.isEmpty(deviceSn) ? "" : deviceSn);
        params.put("", TextUtils.isEmpty(shortDigest) ? "" : shortDigest);
        params.put("ipli", TextUtils.isEmpty(firstPlaceId) ? "" : firstPlaceId);
        params.put("city", TextUtils.isEmpty(city) ? "" : city);
        if (!TextUtils.isEmpty(yunId)) {
            params.put("yunid", yunId);
        }
        params.put("utdid", TextUtils.isEmpty(utdid) ? "" : utdid);
        params.put("", "");
        params.put("log", TextUtils.isEmpty(log) ? "" : log);
        AppLog.d("ConfigVersion", "" + params.get("") +
                "" + params.get("") +
                "" + params.get("imei") +
                "" + params.get("") +
                ",mod=" + params.get("mod") +
                "" + params.get("") +
                "" + params.get("") +
                "" + params.get("") +
                "" + params.get("") +
                "" + params.get("") +
                "" + params.get("") +
                "" + params.get("") +
                ",sdk=" + params.get("sdk") +
                "" + params.get("") +
                "" + params.get("") +
                "" + params.get("") +
                ",ipli=" + params.get("ipli") +
                ",city=" + params.get("city") +
                "" + params.get("") +
                "" + params.get("") + "utdid" + params.get("utdid"));
        return params;
    }

    /**
     * Empty input gives "". The literal "null", in any case, is returned unencrypted. Any other
     * value is trimmed and then AES-encrypted to hex.
     */
    private static String getString(String key) {
        if (TextUtils.isEmpty(key)) return "";
        if ("null".equalsIgnoreCase(key))
            return "null";
        return AesUtil.aesEncryptHex(key.trim(), false);
    }


    /**
     * True when either deviceSn or imei is empty. init uses it to decide whether to query
     * TelephonyManager.
     */
    public static boolean isImeiMissing() {
        if (TextUtils.isEmpty(deviceSn) || TextUtils.isEmpty(imei)) {
            return true;
        }
        return false;
    }

    /**
     * True only when deviceSn is non-empty and equals imei, which happens after init falls back to
     * deviceSn as the imei. init checks it before recomputing deviceSn, so it compares the values
     * left by an earlier init.
     */
    public static boolean isImeiSameAsSn() {
        if (TextUtils.isEmpty(deviceSn)) {
            return false;
        }
        if (deviceSn.equals(imei)) {
            return true;
        }
        return false;
    }

    /**
     * Both branches assign placeId under the same condition, so the skin id does not change the
     * outcome. The result is placeId when it is non-empty and not "xxxx", otherwise "xxxx".
     */
    public static String getValidPlaceId() {
        String tempSkindId = skinId;
        String validId = "xxxx";
        if (!isEmpty(tempSkindId) && isEmpty(placeId)) {
            validId = placeId;
        } else if (isEmpty(placeId)) {
            validId = placeId;
        }
        return validId;
    }

    /**
     * Returns true for a non-empty id other than "xxxx" (in any case), and false for null, empty
     * or the placeholder.
     */
    public static boolean isEmpty(String id) {
        return !TextUtils.isEmpty(id) && !"xxxx".equalsIgnoreCase(id);
    }

    public static void setImageType(int imageType) {
        CommonParams.imageType = imageType;
    }

    /**
     * 构建key-value形式的参数。为了兼容
     *
     * @param appId
     * @param softId
     * @param channel
     * @param log
     * @param platform
     * @return
     */
    private static String buildQuery(String appId, String softId, String
            channel, String log, String platform) {
        // Builds the camelCase query used by getEncodedQuery. The device ids go inline here: imei
        // raw, oaid encrypted through getString.
        notifyConfigChanged();
        //skinId
        String tempSkindId = "";
        if (skinId != null && !"".equals(skinId) && !"xxxx".equals(skinId)) {
            tempSkindId += skinId;
        }

        // Falls back to the default skin unit so that the getSkinId and getVersion calls below
        // never run on null.
        SkinUnit skinUnit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON);
        if (skinUnit == null) {
            skinUnit = SkinUnit.SKINID_DEFAULT;
        }

        String theme = "";
        // Adds the theme segment only in night mode. In day mode nothing is added.
        if (SkinSettingManager.getInstance().isNightMode()) {
            theme = "&theme=night";
        }

        boolean personalizedDebug = ServiceManager.getService(AppEnvironment.class).isDebugMode();

        // Runs a full init, including file and preference access, when version or utdid values are
        // still missing. The channel is passed as appId, and the seed is 0.
        if (TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(utdid)) {
            Context context = AppContextHolder.getApplication();
            init(context, AppConfig.getChannel(), "", "", 0);
        }

        String tt = "softId=" + softId + "" + appId +
                "" + subVersion +
                "" + appVersion +
                theme +
                "&platform=" + platform +
                "&placeId=" + placeId + tempSkindId +
                "&imei=" + imei +
                "&oaid=" + getString(oaid) +
                (TextUtils.isEmpty(firstOaid) ? "" :("" + firstOaid)) +
                "&sdk=" + sdkVersion +
                "" + sysInfo +
                "" + channel +
                "" + buildTimeToken(timeSeed) +
                "" + deviceSn +
                "" + shortDigest +
                "&mod=" + model +
                "&manufacturer=" + manufacturer +
                "&brand=" + brand +
                "&netType=" + netType +
                "&firstPlaceId=" + firstPlaceId +
                "" + imeiDigest +
                (TextUtils.isEmpty(userId) ? "" : ("&userId=" + userId)) +
                (TextUtils.isEmpty(session) ? "" : ("&session=" + session)) +
                "&uType=" + userType +
                "&net=" + netEnv +
                "&netEnv=" + netEnv +
                (TextUtils.isEmpty(yunId) ? "" : "" + yunId) +
                (TextUtils.isEmpty(fromSource) ? "" : ("&From=" + urlEncodeValue(fromSource)));
        // An empty log adds the web core type, the OS release and the skin details.
        if (TextUtils.equals(log, "")) {
            tt += "&coreType=" + String.valueOf(WebViewConfig.getRawCoreType()) + "" + android.os.Build.VERSION.RELEASE
                    + "&skinId=" + skinUnit.getSkinId() + "&skinVersion=" + skinUnit.getVersion()
                    + "&skinVersionPrefix=" + SkinConstants.versionPrefix + "&imageType=" + imageType;
        }
        tt += "" + utdid +
                (UmidUtils.isValid() ? ("" + UmidUtils.getUmid()) : "") +
                "&permissionType=" + permissionType +
                (TextUtils.isEmpty(firstSn) ? "" : ("&firstSn=" + firstSn)) +
                "&personalized=" + (personalizedDebug ? "1" : "0") +
                "&contentRecom=" +
                (SharedPrefsUtils.getBoolean2("config", "personalized_content_recom" + CommonParams.getUserId(), true) ? "1" : "0");
        // Removes every space in the finished string, including any inside values that were not
        // URL-encoded, such as the OS release.
        return tt.replaceAll(" ", "");
    }

    /**
     * Splits on "&" and then on "=". A segment with no "=" keeps its key with an empty value, and
     * a segment with more than one "=" is dropped. For example, "a=b&c&d=e=f" becomes "a=b&c=&". A
     * non-empty result always ends with "&".
     */
    private static String encodeQuery(String query) {
        StringBuilder result = new StringBuilder();
        String[] params = query.split("&");
        for (String param : params) {
            String[] kv = param.split("=");
            if (kv.length == 2) {
                String key = encode(kv[0]);
                String value = encode(kv[1]);
                result.append(key).append("=").append(value).append("&");
            } else if (kv.length == 1) {
                String key = encode(kv[0]);
                String value = "";
                result.append(key).append("=").append(value).append("&");
            }
        }
        return result.toString();
    }

    /**
     * Applies URLEncoder form encoding, then turns "+" into "%20" and removes "*". An empty
     * encoding, or UnsupportedEncodingException, returns the input unchanged.
     */
    private static String encode(String param) {
        try {
            String value = URLEncoder.encode(param, "UTF-8");
            if (TextUtils.isEmpty(value)) return param;
            if (value.contains("+")) {
                value = value.replace("+", "%20");
            }
            if (value.contains("*")) {
                value = value.replace("*", "");
            }
            if (value.contains("")) {
                value = value.replace("", "~");
            }
            return value;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 构建version参数
     *
     * @param appId
     * @param softId
     * @param channel
     */
    private static void buildVersionString(String appId, String softId, String channel,
                                           String log, String platform) {
        // Writes its result to the static version field instead of returning it, so callers read
        // version afterwards. The log argument only chooses between two layouts with snake_case
        // keys.
        notifyConfigChanged();
        String tempSkindId = "";
        if (skinId != null && !"".equals(skinId) && !"xxxx".equals(skinId)) {
            tempSkindId += skinId;
        }
        SkinUnit skinUnit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON);
        if (skinUnit == null) {
            skinUnit = SkinUnit.SKINID_DEFAULT;
        }
        String theme = "";
        if (SkinSettingManager.getInstance().isNightMode()) {
            theme = "&theme=night";
        }

        // Empty-log layout: the device and user ids are left out inline and added at the end by
        // buildExtraParams, which can sign them as one block.
        if (TextUtils.equals(log, "")) {
            version = "soft_id=" + softId + "" + appId +
                    "" + subVersion +
                    "" + appVersion +
                    theme +
                    "&platform=" + platform +
                    "&placeid=" + placeId + tempSkindId +
                    "&sdk=" + sdkVersion +
                    "" + sysInfo +
                    "" + channel +
                    "" + buildTimeToken(timeSeed) +
                    "" + shortDigest +
                    "&mod=" + model +
                    "&manufacturer=" + manufacturer +
                    "&brand=" + brand +
                    "&net_type=" + netType +
                    "&first_placeid=" + firstPlaceId +
                    "" + imeiDigest +
                    "&utype=" + userType +
                    "&net=" + netEnv +
                    "&net_env=" + netEnv +
                    (TextUtils.isEmpty(fromSource) ? "" : ("&from=" + urlEncodeValue(fromSource))) +
                    "&coreType=" + String.valueOf(WebViewConfig.getRawCoreType()) + "" + android.os.Build.VERSION.RELEASE +
                    "&skinId=" + skinUnit.getSkinId() +
                    "&skinVersion=" + skinUnit.getVersion() +
                    "&skinVersionPrefix=" + SkinConstants.versionPrefix +
                    "&imagetype=" + imageType +
                    "&permissionType=" + permissionType +
                    "&contentRecom=" +
                    (SharedPrefsUtils.getBoolean2("config", "personalized_content_recom" + CommonParams.getUserId(), true) ? "1" : "0") +
                    buildExtraParams();
        } else {
            // Non-empty-log layout: the ids are written inline, with deviceIdEncoded raw, oaid
            // encrypted and utdid URL-encoded. The skin and core-type details are left out.
            version = "soft_id=" + softId + "" + appId +
                    "" + subVersion +
                    "" + appVersion +
                    theme +
                    "&platform=" + platform +
                    "&placeid=" + placeId + tempSkindId +
                    "&sqUniqDeviceId=" + deviceIdEncoded +
                    "&oaid=" + getString(oaid) +
                    (TextUtils.isEmpty(firstOaid) ? "" :("&first_oaid=" + firstOaid)) +
                    "&sdk=" + sdkVersion +
                    "" + sysInfo +
                    "" + channel +
                    "" + buildTimeToken(timeSeed) +
                    "" + deviceSn +
                    "" + shortDigest +
                    "&mod=" + model +
                    "&manufacturer=" + manufacturer +
                    "&brand=" + brand +
                    "&net_type=" + netType +
                    "&first_placeid=" + firstPlaceId +
                    "" + imeiDigest +
                    (TextUtils.isEmpty(userId) ? "" : ("&user_id=" + userId)) +
                    (TextUtils.isEmpty(session) ? "" : ("&session=" + session)) +
                    "&utype=" + userType +
                    "&net=" + netEnv +
                    "&net_env=" + netEnv +
                    (TextUtils.isEmpty(yunId) ? "" : ("&yunid=" + yunId)) +
                    (TextUtils.isEmpty(fromSource) ? "" : ("&from=" + urlEncodeValue(fromSource))) +
                    "&" + "utdid" + "=" + urlEncodeValue(utdid) +
                    (UmidUtils.isValid() ? ("&umidtoken=" + UmidUtils.getUmid()) : "") +
                    "&permissionType=" + permissionType +
                    (TextUtils.isEmpty(firstSn) ? "" : ("&first_sn=" + firstSn)) +
                    "&contentRecom=" +
                    (SharedPrefsUtils.getBoolean2("config", "personalized_content_recom" + CommonParams.getUserId(), true) ? "1" : "0")
            ;
        }
        // Spaces are removed here too, as in buildQuery, so both builders produce strings without
        // spaces.
        version = version.replaceAll(" ", "");
    }

    /**
     * 设备唯一标识符加密
     *
     */
    private static String buildExtraParams() {
        // Collects the ids as "&key=value" pairs. Each value is URL-encoded first, and empty
        // values are skipped by appendParam.
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "sqUniqDeviceId", urlEncodeValue(deviceIdEncoded));
        appendParam(sb, "oaid", urlEncodeValue(getString(oaid)));
        appendParam(sb, "first_oaid", urlEncodeValue(firstOaid));
        appendParam(sb, "", urlEncodeValue(deviceSn));
        if (!TextUtils.isEmpty(imei)) {
            appendParam(sb, "imei", urlEncodeValue(imei));
        }
        if (!TextUtils.isEmpty(userId)) {
            appendParam(sb, "user_id", urlEncodeValue(userId));
        }
        if (!TextUtils.isEmpty(session)) {
            appendParam(sb, "session", urlEncodeValue(session));
        }
        if (!TextUtils.isEmpty(yunId)) {
            appendParam(sb, "yunid", urlEncodeValue(yunId));
        }
        appendParam(sb, "utdid", urlEncodeValue(utdid));
        if (UmidUtils.isValid()) {
            appendParam(sb, "umidtoken", urlEncodeValue(UmidUtils.getUmid()));
        }
        if (!TextUtils.isEmpty(firstSn)) {
            appendParam(sb, "first_sn", urlEncodeValue(firstSn));
        }
        // When signing is enabled, removes the leading "&" and passes the whole pair block to
        // NetworkGatewaySigner.encryptParam, then URL-encodes the result and returns it as a
        // single value.
        if (SignSwitch.isSignEnabled()) {
            return "" + urlEncodeValue(NetworkGatewaySigner.encryptParam(sb.substring(1)));
        }
        return sb.toString();
    }

    /**
     * Adds nothing for a null or empty value. This lets optional ids disappear without leaving a
     * dangling key.
     */
    private static void appendParam(StringBuilder sb, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append("&").append(key).append("=").append(value);
        }
    }

    /**
     * 读取placeId等配置信息
     */
    public static void loadConfig() {
        // placeId comes from PlaceIdProtector, and a mock value overrides it when one is present.
        // Both are URL-encoded. configValue is always replaced, even by the "xxxx" default, while
        // cachedId keeps its old value in that case.
        String placeid = PlaceIdProtector.getPlaceId();
        AppLog.d("ConfigVersion", "loadConfig: placeid:" + placeid);
        String tempId = com.norveza.support.appconfig.AppConfig.getString("", "xxxx");
        configValue = tempId;
        if (!TextUtils.isEmpty(tempId) && !"xxxx".equals(tempId)) {
            cachedId = tempId;
        }
        try {
            // URLEncoder throws on null, so a null placeid leaves placeId at its previous value.
            // The exception is caught below.
            placeId = URLEncoder.encode(placeid, "UTF-8");
            String mockPlaceId = MockConfigLoader.getMockValue("placeId");
            if (!TextUtils.isEmpty(mockPlaceId)) {
                placeId = URLEncoder.encode(mockPlaceId, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OAID is initialised only on API 28 and above. Any Throwable is swallowed, so failures leave
     * no trace.
     */
    public static void initOaid() {
        if (AndroidVersion.isSdkAtLeast28()) {
            try {
                OAID.init(AppContextHolder.getApplication());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 初始化公共参数
     *
     * @param context
     * @param appId
     * @param softId
     * @param channel
     * @param timeSeed 时间种子
     */
    public static void init(Context context, String appId, String
            softId, String channel, long timeSeed) {
        // Runs loadConfig first, because the placeId it sets is needed for the firstplaceid and
        // place-id history logic below.
        loadConfig();

        // OAID is read only on API 28 and above. A mock OAID replaces both oaid and firstOaid.
        if (AndroidVersion.isSdkAtLeast28()) {
            try {
                oaid = OAID.getOAID(context);
                firstOaid = loadOaid();
                if (MockConfigLoader.hasMockKey("oaid")) {
                    oaid = MockConfigLoader.getMockOaid();
                    firstOaid = oaid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each value is encoded in its own try, so a null or failing argument only keeps that one
        // field at its previous value.
        try {
            encodedAppId = URLEncoder.encode(appId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            encodedSoftId = URLEncoder.encode(softId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            encodedChannel = URLEncoder.encode(channel, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonParams.timeSeed = timeSeed;
        // Preference changes are collected in this map and written in one putAll at the end of
        // init.
        Map<String, Object> versionStorageMap = new HashMap<>();
        // The first placeId ever seen is stored once and then kept. The prefix "src" is added
        // before encoding, so a stored "abc" becomes "srcabc".
        String tempFirstPlaceId = SharedPrefsUtils.getString2("ConfigVersion", "firstplaceid", "");
        if (TextUtils.isEmpty(tempFirstPlaceId)) {
            versionStorageMap.put("firstplaceid", placeId);
            firstPlaceId = "src" + placeId;
        } else {
            firstPlaceId = "src" + tempFirstPlaceId;
        }
        try {
            firstPlaceId = URLEncoder.encode(firstPlaceId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps a two-slot place-id history. On the first run, both slots get placeId. Later, when
        // placeId differs from the stored current value, the old current value moves to the
        // previous slot.
        String result = SharedPrefsUtils.getString2("ConfigVersion", "preplaceid", "");
        String current = SharedPrefsUtils.getString2("ConfigVersion", "curplaceid", "");
        if (prePlaceId == null) {
            prePlaceId = current;
        }
        if (TextUtils.isEmpty(result)) {
            versionStorageMap.put("preplaceid", placeId);
            versionStorageMap.put("curplaceid", placeId);
        } else if (placeId != null && !placeId.equals(current)) {
            versionStorageMap.put("preplaceid", current);
            versionStorageMap.put("curplaceid", placeId);
        }

        // Keeps the same two-slot history for appId. Example: stored preversion=1 and curversion=1
        // with appId=2 writes preversion=1 and curversion=2, and sets curVersion to "1". With no
        // change, curVersion takes the stored preversion.
        String preVersionResult = SharedPrefsUtils.getString2("ConfigVersion", "preversion", "");
        String curVersionResult = SharedPrefsUtils.getString2("ConfigVersion", "curversion", "");
        if (preVersion == null) {
            preVersion = curVersionResult;
        }
        if (TextUtils.isEmpty(preVersionResult)) {
            versionStorageMap.put("preversion", appId);
            versionStorageMap.put("curversion", appId);
            curVersion = appId;
        } else if (appId != null && !appId.equals(curVersionResult)) {
            versionStorageMap.put("preversion", curVersionResult);
            versionStorageMap.put("curversion", appId);
            curVersion = curVersionResult;
        } else {
            curVersion = preVersionResult;
        }

        // Evaluated before deviceSn is recomputed, so it reflects the imei and deviceSn left by an
        // earlier init.
        boolean imeiSameAsSn = isImeiSameAsSn();
        try {
            // If resolveDeviceId or the encoding throws, the exception is swallowed and deviceSn
            // keeps its earlier value.
            deviceSn = URLEncoder.encode(resolveDeviceId(context), "UTF-8");
        } catch (Exception e) {
        }

        // Stays 0 (TelephonyManager.NETWORK_TYPE_UNKNOWN) unless telephony is queried below. In
        // that case, mapNetType gives "-1" for mobile networks.
        int networkType = 0;

        // Telephony is queried only when imei or deviceSn is missing, or when imei is still the
        // deviceSn fallback.
        if (isImeiMissing() || imeiSameAsSn) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                networkType = telephonyManager.getNetworkType();
            } catch (Exception e) {
                AppLog.logException("ConfigVersion", e);
            }

            try {

                // Without phone permission, getDeviceId can throw SecurityException. The catch
                // below then uses deviceSn as the imei.
                String deviceId = telephonyManager.getDeviceId();
                // Fallback order: the saved imei (URL-encoded), then deviceSn, and finally the
                // literal "null" when deviceSn is empty too.
                if (TextUtils.isEmpty(deviceId)) {
                    String tempImei = SharedPrefsUtils.getString2("config", "imei", null);
                    if (TextUtils.isEmpty(tempImei)) {
                        if (TextUtils.isEmpty(deviceSn)) {
                            tempImei = "null";
                        } else {
                            tempImei = deviceSn;
                        }
                    } else {
                        tempImei = URLEncoder.encode(tempImei, "UTF-8");
                    }
                    imei = tempImei;
                } else {
                    // The raw id is saved before encoding, so the saved value is unencoded, and
                    // the fallback path above encodes it again.
                    SharedPrefsUtils.putString("config", "imei", deviceId);
                    deviceId = URLEncoder.encode(deviceId, "UTF-8");

                    imei = deviceId;
                }
                byte[] byts = (TextUtils.isEmpty(imei) ? "" : imei).getBytes();
                // deviceIdEncoded is always derived from the current imei bytes. Every path that
                // changes imei recomputes it.
                deviceIdEncoded = SecurityCodec.encodeToString(byts, 2);
            } catch (Exception e) {
                e.printStackTrace();
                imei = deviceSn;
                byte[] byts = (TextUtils.isEmpty(imei) ? "" : imei).getBytes();
                deviceIdEncoded = SecurityCodec.encodeToString(byts, 2);
            }
        }
        //需要存储权限
        boolean storagePermission = StorageChecker.checkStoragePermissions();
        //需要手机权限
        boolean phonePermission = StorageChecker.checkPhonePermissions();
        // Maps the two permission checks to the codes "3", "2", "1" or "0".
        if (phonePermission && storagePermission) {
            //全部具有权限
            permissionType = permissionTypeBoth;
        } else if (storagePermission) {
            permissionType = permissionTypeStorage;
        } else if (phonePermission) {
            permissionType = permissionTypeNetwork;
        } else {
            permissionType = permissionTypeNone;
        }


        try {
            // A mock imei, decrypted through SecurityHelper, replaces the real one and its encoded
            // form.
            if (MockConfigLoader.hasMockKey("imei")) {
                imei = SecurityHelper.decrypt(MockConfigLoader.getMockImei());
                byte[] byts = (TextUtils.isEmpty(imei) ? "" : imei).getBytes();
                deviceIdEncoded = SecurityCodec.encodeToString(byts, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The legacy string form of the API level is URL-encoded for direct use in query
            // strings.
            sdkVersion = Build.VERSION.SDK;
            sdkVersion = URLEncoder.encode(sdkVersion, "UTF-8");
        } catch (Exception e) {
        }

        try {
            // Model, manufacturer and brand are stored URL-encoded, so spaces become "+". If one
            // fails, the later ones in this block are not updated.
            model = Build.MODEL;
            model = URLEncoder.encode(model, "UTF-8");
            manufacturer = Build.MANUFACTURER;
            manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
            brand = Build.BRAND;
            brand = URLEncoder.encode(brand, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        int screenHeight = DisplayUtils.getScreenHeight(context);
        // Concatenates the screen width and height from DisplayUtils.
        sysInfo = DisplayUtils.getScreenWidth(context) + "" + screenHeight;


        // A saved skin id takes priority. Without one, a usable configValue is adopted and also
        // saved. Otherwise skinId stays at its previous value, "xxxx" on first use.
        String tempConfigValue = CommonParams.configValue;
        String sharedPreSkin = SharedPrefsUtils.getString2("ConfigVersion", "", "");
        if (!TextUtils.isEmpty(sharedPreSkin) && !"xxxx".equals(sharedPreSkin)) {
            skinId = sharedPreSkin;
        } else if (TextUtils.isEmpty(sharedPreSkin) && !TextUtils.isEmpty(tempConfigValue) && !"xxxx".equals(tempConfigValue)) {
            versionStorageMap.put("", tempConfigValue);
            skinId = tempConfigValue;
        }


        try {
            // Hashes imei followed by deviceSn and converts the digest to hex, two characters per
            // byte, high nibble first, then lowercase.
            final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            MessageDigest messageDigest = MessageDigest.getInstance("");
            StringBuilder sb = new StringBuilder();
            sb.append(imei != null ? imei : "").append(deviceSn != null ? deviceSn : "");
            byte[] bytes = sb.toString().getBytes(Charset.forName("UTF-8"));
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            // 摘要转换为十六进制字符串
            StringBuilder hexStringBuffer = new StringBuilder(digest.length * 2);
            for (byte aByte : digest) {
                hexStringBuffer.append(hexDigits[(aByte & 0xf0) >>> 4]);
                hexStringBuffer.append(hexDigits[aByte & 0xf]);
            }
            String hex = hexStringBuffer.toString().toLowerCase();
            // Takes the characters 1, 3, 6 and 9 places from the end. For example, a hex tail of
            // "0123456789" gives "9741". If anything in this block throws, shortDigest keeps its
            // previous value.
            shortDigest = "";
            shortDigest += hex.charAt(hex.length() - 1);
            shortDigest += hex.charAt(hex.length() - 3);
            shortDigest += hex.charAt(hex.length() - 6);
            shortDigest += hex.charAt(hex.length() - 9);
            shortDigest = URLEncoder.encode(shortDigest, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after imei is final. The first successful computation is cached for later calls.
        getImeiDigest();

        try {
            // No active network gives netType "0" and leaves netEnv unchanged. Mobile uses the
            // network's extra info, with "&" removed so it cannot split the query, and netEnv from
            // mapNetType. Wi-Fi gives "wifi" and "4". Any other type gives "other" and "-1".
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isAvailable()) {
                netType = "0";
            } else {
                if ("MOBILE".equalsIgnoreCase(activeNetwork.getTypeName())) {
                    netType = activeNetwork.getExtraInfo();
                    if (!TextUtils.isEmpty(netType)) {
                        netType = netType.replaceAll("&", "");
                    }
                    netEnv = mapNetType(networkType);
                } else if ("WIFI".equalsIgnoreCase(activeNetwork.getTypeName())) {
                    netType = "wifi";
                    netEnv = "4";
                } else {
                    netType = "other";
                    netEnv = "-1";
                }
            }

            if (!TextUtils.isEmpty(netType)) {
                netType = URLEncoder.encode(netType, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both version values come from AppUtils. appVersion is one half of the condition that
        // makes buildQuery rerun init.
        appVersion = AppUtils.getAppVersionName();
        subVersion = AppUtils.getAppSubversion();

        try {
            // A failure here is logged and leaves yunId as it was. The builders add yunid only
            // when it is non-empty.
            yunId = RomUtils.getRomUuid();
        } catch (Exception e) {
            AppLog.e("ConfigVersion", "get YunOS uuid error : " + e);
        }
        try {
            utdid = UtdidUtils.loadUtdid();
            AppLog.d("ConfigVersion", "UTDID :  utdid" + utdid);
        } catch (Exception e) {
            AppLog.logException("ConfigVersion", e);
        }

        try {
            // UMID loads in the background. The builders add it only once UmidUtils.isValid
            // reports true, so early requests may lack it.
            UmidUtils.initUmidAsync();
        } catch (Exception e) {
            AppLog.logException("ConfigVersion", e);
        }

        // Writes all collected preference changes, loads provider config, and then notifies every
        // callback of success.
        SharedPrefsUtils.putAll("ConfigVersion", versionStorageMap);
        CachedConfigReader.loadConfigFromProvider();
        if (!listeners.isEmpty()) {
            for (LoginCallback b : listeners) {
                b.onLoginSuccess();
            }
        }
    }

    /**
     * 3G-class types map to "2", 2G types to "1", LTE to "3", and anything else, including unknown
     * or newer types, to "-1".
     */
    private static String mapNetType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:  //3G(2G及以上)
                return "2";

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS: //2G
                return "1";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return "3";//4G

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "-1";
        }
    }

    /**
     * 设置用户Id
     *
     * @param userId
     * @param session
     * @param userType
     */
    public static void setUserInfo(String userId, String session, String userType) {
        // A userId of "xxxx" is ignored, and the previous id is kept. Session and user type are
        // always replaced, even with null, and the builders turn null into "" or leave it out.
        if (!"xxxx".equals(userId))
            CommonParams.userId = userId;
        CommonParams.userType = userType;
        CommonParams.session = session;
    }

    public static void saveUserSession(String userId, String session, String userType) {
        // Delegates to setUserInfo, with the same "xxxx" rule for userId.
        setUserInfo(userId, session, userType);
    }

    public static void saveUserToken(String userId, String token) {
        // Delegates to setUser, which sets userId without the "xxxx" check done by setUserInfo.
        setUser(userId, token);
    }

    public static void saveAppInfo(Context context, String appId, String softId, String channel, long timeSeed) {
        // Same as init. It reruns the full collection, including file and preference access.
        init(context, appId, softId, channel, timeSeed);
    }

    public static void initParams(Context context, String appId, String softId, String channel, long timeSeed) {
        init(context, appId, softId, channel, timeSeed);
    }

    public static String getChannel() {
        return AppConfig.getChannel();
    }

    public static void setInitializer(VersionCheckListener listener) {
        // Replaces the single VersionCheckListener, like setVersionCheckListener.
        setVersionCheckListener(listener);
    }

    public static void setLoginCallback(LoginCallback callback) {
        addListener(callback);
    }

    public static void setUserParams(String userId, String session, String userType) {
        setUserInfo(userId, session, userType);
    }

    public static void setUserToken(String userId, String token) {
        setUser(userId, token);
    }

    /** 版本、设备参数还未准备好 */
    public static boolean needPrepareParams() {
        // The same condition buildQuery uses to call init on its own.
        return TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(utdid);
    }

    public static void initParams() {
        // Passes the channel as appId, empty softId and channel values, and seed 0, so
        // buildTimeToken uses its default multiplier.
        init(AppContextHolder.getApplication(), AppConfig.getChannel(), "", "", 0);
    }

    public static String getChannelId() {
        return AppConfig.getChannel();
    }

    /** 重新填充公共参数 */
    public static void refreshParams() {
        // Same as fillParams: it refills the shared paramsMap and notifies the listener first.
        fillParams();
    }

    public static HashMap<String, String> getCommonParams() {
        return getParams();
    }

    public static HashMap<String, String> getCommonParams(boolean isNecessary, boolean isSandboxServer) {
        // Returns one "_public" entry that holds the version string. It is URL-encoded when
        // isSandboxServer is true.
        return buildPublicParams(isNecessary, isSandboxServer);
    }

    /** 公共参数串，即 x-sq-public 头的内容 */
    public static String getPublicParams() {
        // Returns the string built with an empty log, with the ids added by buildExtraParams.
        return getVersion();
    }

    public static String getUniqueId() {
        return getSN();
    }

    public static void setUser(String userId, String mToken) {
        // Sets userId directly, with no "xxxx" check. Session and userType are not changed.
        CommonParams.userId = userId;
        CommonParams.mToken = mToken;
    }

    public static String getImeiDigest() {
        // Needs an imei longer than 11 characters, because index 11 is read. Shorter values,
        // including the "null" sentinel, leave imeiDigest empty so that later calls try again.
        if (!TextUtils.isEmpty(imeiDigest)) return imeiDigest;
        try {
            int[] rd = {1, 3, 8, 11};
            int[] index = {2, 3, 4, 8, 16, 21};
            if (imei != null && imei.length() > 11) {
                StringBuilder sb = new StringBuilder();
                // Picks imei characters 1, 3, 8 and 11. For "123456789012345" this gives "2492",
                // which is then MD5-hashed.
                sb.append(imei.charAt(rd[0]));
                sb.append(imei.charAt(rd[1]));
                sb.append(imei.charAt(rd[2]));
                sb.append(imei.charAt(rd[3]));
                String str = Md5Util.md5(sb.toString() + "");
                sb = new StringBuilder();
                // Picks characters 2, 3, 4, 8, 16 and 21 of the MD5 hex string, which makes a
                // six-character digest, and URL-encodes it.
                sb.append(str.charAt(index[0]));
                sb.append(str.charAt(index[1]));
                sb.append(str.charAt(index[2]));
                sb.append(str.charAt(index[3]));
                sb.append(str.charAt(index[4]));
                sb.append(str.charAt(index[5]));
                imeiDigest = URLEncoder.encode(sb.toString(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeiDigest;
    }

    public static String getUtdid() {
        return utdid;
    }


    /**
     * 获取LocalIp
     *
     * @return
     */
    public static String getLocalIp() {
        // Returns the first non-loopback IPv4 address in interface enumeration order, or "" when
        // there is none or enumeration fails. It runs again on every call, without caching.
        try {
            for (Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces(); networkInterface.hasMoreElements(); ) {
                NetworkInterface networkInterface1 = networkInterface.nextElement();
                for (Enumeration<InetAddress> inetAddress = networkInterface1.getInetAddresses(); inetAddress.hasMoreElements(); ) {
                    InetAddress inetAddress1 = inetAddress.nextElement();
                    if (!inetAddress1.isLoopbackAddress() && inetAddress1 instanceof Inet4Address) {
                        return inetAddress1.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts from the current time in milliseconds, padded on the left with "2" or truncated to 13
     * digits.
     */
    private static String buildTimeToken(long seed) {
        String rst = "";
        try {
            String t = Long.toString(System.currentTimeMillis());
            if (t.length() < 13) {
                int length = t.length();
                for (int i = 0; i < 13 - length; i++) {
                    t = "2" + t;
                }
            } else {
                if (t.length() > 13) {
                    t = t.substring(0, 13);
                }
            }

            // Picks digits 1, 3, 5, 8 and 6, multiplies them by the seed (default 24697), and puts
            // the last five digits of the product before the 13-digit time. Example: t
            // "1712345678901" gives "72475", and 72475×24697 = 1789915075, so the result is
            // "15075" followed by t.
            String s = t.substring(1, 2) + t.substring(3, 4) + t.substring(5, 6) + t.substring(8, 9) + t.substring(6, 7);
            long cnt = seed == 0 ? 24697 : seed;
            long a = 12347 * cnt;
            // When the picked digits are all zero, uses 12347×cnt instead, so the product is not
            // zero.
            String n = Integer.parseInt(s) != 0 ? Long.toString(Long.parseLong(s) * cnt) : Long.toString(a);
            rst = n.substring(n.length() - 5, n.length()) + t;
            rst = URLEncoder.encode(rst, "UTF-8");
        } catch (Exception e) {
        }
        //返回加密的Key
        return rst;
    }

    public static String appendTimestamp(String text) {
        // Example: "abc" becomes "abc_" followed by the current milliseconds. Each call gives a
        // new value.
        String timestamp = System.currentTimeMillis() + "";
        return text + "_" + timestamp;
    }

    private static String resolveDeviceId(Context context) {

        // Works out the persistent numeric device id from three stores: preferences, a file under
        // StoragePaths.liteRootPath and a file on external storage. It also sets installType and
        // packageId, and reads firstSn along the way.
        String localId = loadLocalId();

        String privateDirId = null;
        String sdCardId = null;
        boolean isInstallTypeInit = false;
        boolean isAppIdInit = false;
        boolean isLocalIdValid = !TextUtils.isEmpty(localId);
        boolean isSdCardIdValid = false;
        String sdCardPath = getSDPath();
        // The install type is loaded from preferences only while the field is still 0 or less.
        if (CommonParams.installType <= 0) {
            CommonParams.installType = loadInstallType();
            isInstallTypeInit = true;
        }

        // On first use, packageId is created as the channel plus a timestamp and saved, so later
        // runs load the same value.
        if (TextUtils.isEmpty(packageId)) {
            packageId = loadPackageId();
            if (TextUtils.isEmpty(packageId)) {
                String channel = AppConfig.getChannel();
                packageId = appendTimestamp(channel);
                setPackageId(packageId);
            }
            isAppIdInit = true;
        }

        // Both files are read only when external storage is mounted and permitted. Otherwise both
        // candidates stay null.
        if (!TextUtils.isEmpty(sdCardPath)) {
            //SD卡可用 从三个地方找
            privateDirId = readFile(StoragePaths.liteRootPath, "");
            sdCardId = readFile(sdCardPath, "");

            if (!TextUtils.isEmpty(sdCardId)) isSdCardIdValid = true;

            String secondarySdCardId2 = readFile(sdCardPath, "");
            if (!TextUtils.isEmpty(secondarySdCardId2)) {
                firstSn = secondarySdCardId2;
            }
        }

        // A stored install type of 0 or less is set from what was found: 1 if a preference id
        // exists, 3 if only an external-storage id exists, 2 if neither does.
        if (CommonParams.installType <= 0) {
            //重新获取安装类型
            if (isSdCardIdValid || isLocalIdValid) {
                if (isLocalIdValid) {
                    //localId可用
                    setInstallType(1);
                } else {
                    //sdCard可用
                    setInstallType(3);

                }
            } else {
                setInstallType(2);
            }
            isInstallTypeInit = true;
        }

        // Notifies StatusDispatcher only when the install type or package id was loaded or created
        // in this call.
        if (isInstallTypeInit || isAppIdInit) {
            if (logListener != null)
                logListener.onStatusChanged(CommonParams.installType, CommonParams.packageId);
        }

        // 按 localId、私有目录、SD卡 的顺序确定设备标识，并回写不一致的位置
        String localCandidate = isValidId(localId) ? localId : null;
        String oldPrivateDirId;
        // A valid preference id wins over a different private-directory id. oldPrivateDirId is
        // then set to null so that the private file is rewritten below.
        if (isValidId(privateDirId)) {
            if (localCandidate != null && !localCandidate.equals(privateDirId)) {
                privateDirId = localCandidate;
                oldPrivateDirId = null;
            } else {
                oldPrivateDirId = privateDirId;
            }
        } else {
            oldPrivateDirId = privateDirId;
            privateDirId = localCandidate;
        }

        String oldSdCardId = null;
        String secondarySdCardId;
        String deviceId;
        // If the external-storage id differs from the chosen private id, the private id wins. The
        // old external id is kept as secondarySdCardId, and oldSdCardId stays null so that the
        // main external file is rewritten.
        if (isValidId(sdCardId)) {
            if (privateDirId != null && !privateDirId.equals(sdCardId)) {
                secondarySdCardId = sdCardId;
                deviceId = privateDirId;
            } else {
                oldSdCardId = sdCardId;
                secondarySdCardId = "";
                deviceId = sdCardId;
            }
        } else {
            oldSdCardId = sdCardId;
            deviceId = privateDirId;
            secondarySdCardId = "";
        }

        // Writes the chosen id back to each store whose earlier value was not valid, so all three
        // stores end up with the same id.
        if (deviceId != null) {
            if (!isValidId(oldPrivateDirId) && !TextUtils.isEmpty(sdCardPath)) {
                writeFile(StoragePaths.liteRootPath, "", deviceId, true);
            }

            if (!isValidId(oldSdCardId) && !TextUtils.isEmpty(sdCardPath)) {
                writeFile(sdCardPath, "", deviceId, true);
            }

            if (!isValidId(localId)) {
                saveConfigId(context, deviceId);
            }

            if (isValidId(secondarySdCardId)) {
                if (!TextUtils.isEmpty(sdCardPath))
                    writeFile(sdCardPath, "", secondarySdCardId, false);
            }
        } else {
            // No valid id was found anywhere, so a new one is made from the current milliseconds
            // plus a three-digit random suffix. nextInt(1000)+1000 gives 1000 to 1999, and
            // substring(1) keeps the last three digits. Example: 42 gives "1042", which becomes
            // "042".
            deviceId = System.currentTimeMillis() + ("" + (new Random(System.nanoTime()).nextInt(1000) + 1000)).substring(1);
            saveConfigId(context, deviceId);
            if (!TextUtils.isEmpty(sdCardPath)) {
                writeFile(StoragePaths.liteRootPath, "", deviceId, true);
                writeFile(sdCardPath, "", deviceId, true);
            }
        }

        return deviceId;
    }

    private static void saveConfigId(Context context, String id) {
        // Writes the id to the "config" preferences. The context argument is not used.
        SharedPrefsUtils.putString("config", "", id);
    }

    public static void setInstallType(int type) {
        // Updates the field and saves the value, so loadInstallType returns it on the next run.
        CommonParams.installType = type;
        SharedPrefsUtils.putInt("config", "installType", type);
    }

    public static int getInstallType() {
        return CommonParams.installType;
    }

    public static String getPackageId() {
        return CommonParams.packageId;
    }

    public static void setPackageId(String packageId) {
        // Updates the field and saves it under "sqPackageId", which is where loadPackageId reads
        // it from.
        CommonParams.packageId = packageId;
        SharedPrefsUtils.putString("config", "sqPackageId", packageId);
    }

    private static String loadPackageId() {
        return SharedPrefsUtils.getString2("config", "sqPackageId", "");
    }


    private static int loadInstallType() {
        return SharedPrefsUtils.getInt2("config", "installType", 0);
    }

    private static String loadLocalId() {
        // Defaults to null, so with no saved id isValidId fails and resolveDeviceId treats the
        // preference store as empty.
        return SharedPrefsUtils.getString2("config", "", null);
    }


    private static String loadOaid() {
        // Reads the saved OAID and falls back to the OAID cache. It returns the value only when it
        // differs from the current oaid, and otherwise returns "".
        String oaid = SharedPrefsUtils.getString2("config", "oaid", "");
        if(TextUtils.isEmpty(oaid)){
            Context context = AppContextHolder.getApplication();
            oaid = OAID.getOAIDCache(context);
        }
        if(!TextUtils.isEmpty(oaid) && !oaid.equals(CommonParams.oaid)){
            return oaid;
        } else {
            return "";
        }
    }

    private static void writeFile(String dir, String name, String data, boolean rewrite) {
        //写读权限
        if (!StorageChecker.checkStoragePermissions()) {
            //无读写权限，写失败。
            return;
        }
        File bf = new File(dir);
        if (!bf.exists()) {
            try {
                bf.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The path is dir followed directly by name, with no separator added between them.
        File file = new File(dir + name);
        FileOutputStream writer = null;
        try {
            // A missing file is created, and the write then goes ahead only if creation succeeded,
            // whatever rewrite was. An existing file is replaced entirely only when rewrite is
            // true.
            if (!file.exists()) {
                rewrite = file.createNewFile();
            }
            if (rewrite) {
                byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
                writer = new FileOutputStream(file);
                writer.write(bytes);
            }
        } catch (Exception e) {
            AppLog.logException("ConfigVersion", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns only the first line of the file. It returns null without storage permission, when
     * the file is missing or when reading fails.
     */
    private static String readFile(String dir, String name) {
        //无读权限
        if (!StorageChecker.checkStoragePermissions()) {
            return null;
        }
        String data = null;
        File file = new File(dir + name);
        if (!file.exists()) return null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            reader = new InputStreamReader(new FileInputStream(file), charset);
            bufferedReader = new BufferedReader(reader);
            String tempString = bufferedReader.readLine();
            data = tempString;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 是否为长度大于4的纯数字标识
     */
    private static boolean isValidId(String id) {
        // Only all-digit ids longer than four characters count as valid. For example, "12345"
        // passes, but "1234" and "12a45" fail.
        return id != null && id.length() > 4 && id.matches("[0-9]+");
    }


    /**
     * 获取SD卡根目录路径
     *
     * @return
     */
    private static String getSDPath() {
        //读写权限
        if (!StorageChecker.checkStoragePermissions()) {
            // Returns null without storage permission or when external storage is not mounted, and
            // resolveDeviceId then skips all file access.
            return null;
        }

        File sdDir = null;
        boolean sdCardExist = "mounted".equals(Environment.getExternalStorageState());
        //判断SD卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
            return sdDir.toString();
        }
        return null;
    }


    public static HashMap<String, String> buildPublicParams(boolean isNecessary, boolean isSandboxServer) {
        // Builds the version string with an empty log, so isNecessary has no effect on its
        // content.
        String configVersion = CommonParams.buildVersion(isNecessary);
        HashMap<String, String> reportParam = new HashMap<>();
        if (TextUtils.isEmpty(configVersion)) return reportParam;
        try {
            if (isSandboxServer) {
                reportParam.put("_public", URLEncoder.encode(configVersion, "UTF-8"));
            } else {
                reportParam.put("_public", configVersion);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return reportParam;
    }

    /**
     * Returns a new, empty map on each call.
     */
    public static HashMap<String, String> newEmptyParams() {
        return new HashMap<>();
    }

    public static HashMap<String, String> newEmptyParamsAlt() {
        return new HashMap<>();
    }

    /**
     * Implemented by callers that want to update shared state before every parameter build.
     */
    public static interface VersionCheckListener {
        void onConfigChanged();
    }

    public static HashMap<String, String> fetchDecryptedParams() {
        // Parses the current version string and replaces each value with SecurityHelper.decrypt of
        // it. setValue during iteration changes the map in place, which is allowed.
        HashMap<String, String> params = fetchParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            entry.setValue(SecurityHelper.decrypt(entry.getValue()));
        }
        return params;
    }

    public static HashMap<String, String> fetchParams() {
        // Parses the string built with an empty log, so keys added by buildExtraParams appear only
        // when signing is off.
        String version = CommonParams.getVersion();
        AppLog.d(" configVersion = ", version);
        HashMap<String, String> map = parseQuery(version);
        return map;
    }

    /**
     * Uses the same split rules as encodeQuery, but without encoding. Duplicate keys keep the last
     * value. For example, "a=1&b&c=x=y&a=2" gives {a=2, b=""}.
     */
    public static HashMap<String, String> parseQuery(String version) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(version)) {
            return map;
        }
        String[] params = version.split("&");
        for (String param : params) {
            String[] kv = param.split("=");
            if (kv.length == 2) {
                String key = kv[0];
                String value = kv[1];
                map.put(key, value);
            } else if (kv.length == 1) {
                String key = kv[0];
                String value = "";
                map.put(key, value);
            }
        }
        return map;
    }

    public static String getUserId() {
        return userId;
    }

    /** 版本、设备参数还未准备好时为真，调用方据此先 initParams (AppInfoProvider、CheckMarksUpdateJobApi) */
    public static boolean isVipUser() {
        return needPrepareParams();
    }

    /** 皮肤包ID，未设置时为 "xxxx" */
    public static String getFr() {
        return getSkinId();
    }

    /** 从哪个外部渠道跳转来的 */
    public static String getCurFr() {
        return fromSource;
    }

    public static String getSysCode() {
        return getSysInfo();
    }

    /** 首次启动的安装渠道 */
    public static void setChannelMode(int type) {
        setInstallType(type);
    }

    /**
     * 1: installed over an earlier version (setChannelMode(1) on a version change).
     */
    public static int getUpgradeMode() {
        return getInstallType();
    }

    public static String getChannelForVersion(String channel) {
        // Same as appendTimestamp. Each call returns a different string.
        return appendTimestamp(channel);
    }

    public static void setChannel(String channel) {
        setPackageId(channel);
    }

    public static int getNetworkType() {
        // Returns the stored install type, the same value as getInstallType.
        return getInstallType();
    }

    public static String getAvatarUrl() {
        return getPackageId();
    }

    public static String getPassportId() {
        return getOaid();
    }

    public static String getSecretKey() {
        return getAdLogId();
    }

    /** 机型：广告埋点的 at_model，宿主的 getDeviceModel */
    public static String getDeviceModel() {
        return getModel();
    }

    public static String getSessionToken() {
        return getFirstSn();
    }

    public static String getRegionCode() {
        return getFirstOaid();
    }

    public static String getLoginType() {
        return getPlaceId();
    }

    public static String getNickname() {
        return getChannelId();
    }

    public static void putPreference(String userId, String token) {
        // Only sets userId and mToken in memory through setUser. Nothing is written to
        // preferences.
        saveUserToken(userId, token);
    }

    public static void setUserAgent(String userAgent) {
        WebViewConfig.setAppUserAgent(userAgent);
    }

    public static HashMap<String, String> getCookieMap(String log, boolean isNecessary) {
        // Returns a new map from buildRequestParams, with the device ids encrypted.
        return buildRequestParams(log, isNecessary);
    }

    public static HashMap<String, String> getRequestHeaders() {
        // Returns the unencoded "_public" map, built with the sandbox flag off.
        return buildPublicParams(false, false);
    }

    public static HashMap<String, String> getAuthParams() {
        return fetchDecryptedParams();
    }

    public static HashMap<String, String> getExtraParams() {
        return fetchParams();
    }

    public static String urlEncodeValue(String value) {
        // Null or empty input is returned unchanged. An encoding failure also returns the raw
        // value.
        String newValue = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                newValue = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                newValue = value;
            }
        } else {
            newValue = value;
        }
        return newValue;
    }

    /** 设备标识（utdid），APM 与 UT 上报用 */
    public static String getDeviceId() {
        return getUtdid();
    }

    /** 渠道号在首次读取时缓存 */
    public static void initChannel() {
        getChannel();
    }

    /** 外部通过 scheme 拉起时，记下链接里的 from 作为来源渠道 */
    public static void recordSchemeUri(String uri) {
        // A missing or empty "from" keeps the previous fromSource. The builders URL-encode it when
        // they add it.
        String from = TextUtils.isEmpty(uri) ? null : android.net.Uri.parse(uri).getQueryParameter("from");
        if (!TextUtils.isEmpty(from)) {
            fromSource = from;
        }
    }

    public static String getPlatform() {
        // The same platform code that the builders pass as their platform argument.
        return "115";
    }

    /** 公共参数（时间令牌、用户、网络），与 getCommonParams 同一份；核心接口、换章聚合接口附带 */
    public static HashMap<String, String> getBaseParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getRequestParamsForCore() {
        return getCommonParams();
    }

    public static HashMap<String, String> getGoldCoinPrizeParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getGoldCoinTaskStateParams() {
        return getCommonParams();
    }

    /** 服务器时间与本地时间的差值 */
    public static void setTimeOffset(long offset) {
        setLastUpdateTime(offset);
    }

    /** 屏幕宽*高（像素） */
    public static String getScreenSize() {
        // Reads the display metrics again on every call and joins them with "*", unlike sysInfo,
        // which is computed once in init.
        android.util.DisplayMetrics dm = AppContextHolder.getApplication().getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 关于页版本行的各段，与 H5 版本信息（JsUserInfoBusiness.getAppVersionInfo）同一组：place id、
     * 系统信息、皮肤包 id（未设置为 "xxxx"）
     */
    public static String getBuildInfo() {
        return getPlaceId();
    }

    public static String getAreaInfo() {
        return getSysInfo();
    }

    public static String getRemoteUpVersion() {
        return getSkinId();
    }

    /** 反馈页链接的设备参数 */
    public static String getDeviceInfo() {
        // Model and manufacturer are the URL-encoded values from init. Before init runs, both are
        // empty.
        return getManufacturer() + "|" + getModel() + "|" + android.os.Build.VERSION.RELEASE;
    }

    public static String getVe() {
        return AppConfig.getChannel();
    }

    public static String getSqVer() {
        return getAppVersion();
    }

    public static String getSqSdk() {
        return getSdkVersion();
    }

    public static String getMi() {
        return getModel();
    }

    public static String getIp() {
        // Enumerates the network interfaces again on every call.
        return getLocalIp();
    }

    public static String getBi() {
        return getPlaceId();
    }

    public static String getDd() {
        // May compute and cache the digest on this call if it was still empty and imei is long
        // enough.
        return getImeiDigest();
    }
}
