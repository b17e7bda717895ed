/*
 * Describes the JSON body of an ad request: blocks for device, app, location, page, resource and
 * extra data, plus one AdPosInfo per slot, so that a single request can cover several slots. Each
 * field is bound to its key with @JsonField, and list fields give itemType where the element class
 * must be known. Almost all values are strings, and AdPosInfo's constructors take ints and convert
 * them with Integer.toString, so callers can build a slot from numbers while the fields stay
 * strings.
 */
package com.elravo.adn.huichuan.data;

import com.elravo.adn.huichuan.utils.JsonField;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    // 设备信息
    @JsonField(key = "ad_device_info")
    public DeviceInfo deviceInfo;

    // app信息
    @JsonField(key = "ad_app_info")
    public AppInfo appInfo;

    // 一次请求支持多个广告位请求
    @JsonField(key = "ad_pos_info", itemType = AdPosInfo.class)
    public List<AdPosInfo> posInfos;

    // 位置信息
    @JsonField(key = "ad_gps_info")
    public GpsInfo gpsInfo;

    // 协议版本
    @JsonField(key = "protocol_version")
    public String protocolVersion;

    // 页面信息
    @JsonField(key = "page_info")
    public PageInfo pageInfo;

    // 资源信息
    @JsonField(key = "res_info")
    public ResInfo resInfo;

    @JsonField(key = "ext_info")
    public List<ExtInfo> extInfos;

    /**
     * Nested object under open_screen_request with its own two string keys.
     */
    @JsonField(key = "open_screen_request")
    public OpenScreenRequest openScreenRequest;

    public static class OpenScreenRequest {
        @JsonField(key = "type")
        public String type;
        @JsonField(key = "local_ad_keys")
        public String localAdKeys;
    }

    /**
     * Every device field is a string, screen sizes and the jailbreak flag included, so numbers and
     * flags must be turned into text before they are set.
     */
    public static class DeviceInfo {
        // android id
        @JsonField(key = "android_id")
        public String androidId;

        // 设备id
        @JsonField(key = "devid")
        public String deviceId;

        // imei
        @JsonField(key = "imei")
        public String imei;

        // device udid
        @JsonField(key = "udid")
        public String udid;

        // Openudid
        @JsonField(key = "open_udid")
        public String openUdid;

        // ios idfa
        @JsonField(key = "idfa")
        public String idfa;

        // 设备型号
        @JsonField(key = "device")
        public String deviceModel;

        // 操作系统
        @JsonField(key = "os")
        public String osName;

        // 操作系统版本
        @JsonField(key = "osv")
        public String osVersion;

        // cpu 指令集 arm / x86
        @JsonField(key = "cpu")
        public String cpu;

        // mac地址
        @JsonField(key = "mac")
        public String mac;

        // 屏幕宽度
        @JsonField(key = "sw")
        public String screenWidth;

        // 屏幕高度
        @JsonField(key = "sh")
        public String screenHeight;

        // 是否越狱或root
        @JsonField(key = "is_jb")
        public String isJailbroken;

        // 设备联网类型
        @JsonField(key = "access")
        public String networkAccess;

        // 运营商
        @JsonField(key = "carrier")
        public String carrier;

        @JsonField(key = "cp")
        public String clientPlatform;

        // 广告标识ID
        @JsonField(key = "aid")
        public String advertisingId;

        @JsonField(key = "oaid")
        public String oaid;

        // clientIP
        @JsonField(key = "client_ip")
        public String clientIp;
    }

    // app 信息
    public static class AppInfo {

        @JsonField(key = "fr")
        public String fromType;

        // 设备名称
        @JsonField(key = "dn")
        public String deviceName;

        // sdk 名字
        @JsonField(key = "sn")
        public String sdkName;

        // utdid
        @JsonField(key = "utdid")
        public String utdid;

        // 是否支持https协议
        @JsonField(key = "is_ssl")
        public String isSsl;

        // 包名
        @JsonField(key = "pkg_name")
        public String packageName;

        // app版本
        @JsonField(key = "pkg_ver")
        public String packageVersion;

        // app名称
        @JsonField(key = "app_name")
        public String appName;

        // 浏览器user agent
        @JsonField(key = "ua")
        public String userAgent;

        // app country
        @JsonField(key = "app_country")
        public String appCountry;

        // app 语言
        @JsonField(key = "lang")
        public String language;

        // app 时区
        @JsonField(key = "timezone")
        public String timezone;

    }

    /**
     * One entry of posInfos; it can be filled field by field after the no-argument constructor, or
     * in one step through the int-based constructors.
     */
    public static class AdPosInfo {
        // 广告类型
        @JsonField(key = "slot_type")
        public String slotType;

        // 广告位置ID
        @JsonField(key = "slot_id")
        public String slotId;

        // 广告支持样式，可多选
        @JsonField(key = "ad_style", itemType = String.class)
        public List<String> adStyles;

        // 广告请求条数
        @JsonField(key = "req_cnt")
        public String reqCount;

        // 广告宽度
        @JsonField(key = "aw")
        public String adWidth;

        // 广告高度
        @JsonField(key = "ah")
        public String adHeight;

        // 广告搜索query关键字
        @JsonField(key = "query")
        public String query;

        /**
         * Neither constructor sets this field; it is filled only through setWidth or by direct
         * access.
         */
        @JsonField(key = "wid")
        public String width;

        // 是否支持 furl
        @JsonField(key = "support_furl")
        public String supportFurl;

        // 是否支持 vurl
        @JsonField(key = "support_vurl")
        public String supportVurl;

        // 是否支持 curl
        @JsonField(key = "support_curl")
        public String supportCurl;

        // 广告位请求透传字段
        @JsonField(key = "ad_pos_ext_info", itemType = ExtInfo.class)
        public List<ExtInfo> extInfos;

        /**
         * Leaves every field null, for callers or parsers that set the public fields directly.
         */
        public AdPosInfo() {

        }

        /**
         * Builds a slot without a size, leaving adWidth and adHeight null. For adType 1, adPos
         * 2001, styles {3, 4} and reqCount 1 it sets slotType "1", slotId "2001", adStyles
         * ["3","4"] and reqCount "1".
         */
        public AdPosInfo(int adType, int adPos, int[] adStyleType, int reqCount, String query, List<ExtInfo> extInfos) {
            populate(Integer.toString(adType), Integer.toString(adPos), adStyleType, Integer.toString(reqCount),
                    null, null, query, extInfos);
        }

        /**
         * Same as above but with a size; width 1080 and height 1920 become "1080" and "1920".
         */
        public AdPosInfo(int adType, int adPos, int[] adStyleType, int reqCount, int adWidth, int adHeight, String query, List<ExtInfo> extInfos) {
            populate(Integer.toString(adType), Integer.toString(adPos), adStyleType, Integer.toString(reqCount),
                    Integer.toString(adWidth), Integer.toString(adHeight), query, extInfos);
        }

        /**
         * Shared by both constructors, which have already turned the int slot type, position and
         * count into strings; the style array is converted here.
         */
        private void populate(String slotType, String slotId, int[] adStyles, String reqCount, String adWidth, String adHeight, String query, List<ExtInfo> extInfos) {
            this.slotType = slotType;
            this.slotId = slotId;
            // A null or empty style array leaves adStyles null rather than an empty list.
            if (adStyles != null && adStyles.length > 0) {
                this.adStyles = new ArrayList<String>();
                for (int i = 0; i < adStyles.length; i++) {
                    this.adStyles.add(Integer.toString(adStyles[i]));
                }
            }
            this.reqCount = reqCount;
            this.adWidth = adWidth;
            this.adHeight = adHeight;
            this.query = query;
            // The caller's list is stored by reference, so later changes to it show up in this
            // slot entry.
            this.extInfos = extInfos;
        }

        /**
         * Stores the string as given, with none of the int conversion the constructors apply.
         */
        public void setWidth(String width) {
            this.width = width;
        }
    }

    // 位置信息
    public static class GpsInfo {
        /**
         * Time, longitude and latitude are all kept as strings, so whoever fills them must format
         * the coordinates as text.
         */
        @JsonField(key = "gps_time")
        public String gpsTime;

        @JsonField(key = "lng")
        public String longitude;

        @JsonField(key = "lat")
        public String latitude;

        // 高德地图城市码
        @JsonField(key = "amap_code")
        public String amapCode;
    }

    // 页面信息
    public static class PageInfo {

        @JsonField(key = "page_url")
        public String pageUrl;

        @JsonField(key = "page_title")
        public String pageTitle;

        // 频道信息
        @JsonField(key = "page_refer")
        public String pageRefer;

        @JsonField(key = "meta_kw")
        public String metaKeywords;
    }

    public static class ResInfo {
        @JsonField(key = "res_url")
        public String resUrl;

        @JsonField(key = "src_url")
        public String srcUrl;

        @JsonField(key = "res_title")
        public String resTitle;
    }

    /**
     * key-value pairs
     */
    public static class ExtInfo {
        /**
         * Both sides are free strings; the same class serves the request-level ext_info list and
         * each slot's ad_pos_ext_info list.
         */
        @JsonField(key = "key")
        public String key;

        @JsonField(key = "value")
        public String value;
    }

}
