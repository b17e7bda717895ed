/*
 * Holds the fields of one loaded ad in a ValueStore keyed by the int KEY_* constants. Values are
 * written through putValue, and typed getters read them back with a fallback default, often "" for
 * text, -1 for numbers and false for boolean flags. Several flags are stored as ints and count as
 * true only when equal to 1, so a missing key reads as false. The AdnInfo given at construction
 * and the object stored under KEY_ADN_INFO supply node type, experiment ids, readiness and bid
 * data, and each of these reads checks for null first. SdkAssets and the ad views read the product
 * through these getters.
 */
package com.elravo.sdk.business.ad;

import android.graphics.Bitmap;

import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.common.glide.ImageLoadOptions;
import com.elravo.sdk.util.ValueStore;
import com.elravo.sdk.util.StringUtils2;

import java.util.List;

import org.json.JSONObject;

/**
 * 定义各类商品的字段，如：标题，广告文案等。
 */
public final class AdnProduct {
    // region 广告选项
    /**
     * Generic enabled flag.
     */
    public static final int VALUE_ENABLED     = 1;
    /**
     * isWebAd compares the int under KEY_APP_OR_WEB_TYPE with this value, and isAppAd compares it
     * with VALUE_APP_AD; an unset key reads as -1 and matches neither.
     */
    public static final int VALUE_WEB_AD      = 2;
    /**
     * BaseBannerAd maps the corner codes 0, 2 and 3 to gravities; code 1 and any other value fall
     * back to the top-right corner.
     */
    public static final int ADCHOICE_TOP_LEFT = 0;
    // endregion

    // region 广告认证选项
    public static final int VALUE_APP_AD         = 1;
    /**
     * Equal to VALUE_WEB_AD, so these codes mean something only under the key they belong to. It
     * is also the location getAdChoiceLocation returns when none is stored.
     */
    public static final int ADCHOICE_BOTTOM_RIGHT = 2;
    public static final int ADCHOICE_BOTTOM_LEFT = 3;
    // endregion

    public static final int STATE_LOADED = 8;
    public static final int STATE_FAILED = 9;

    // region 基本信息
    public static final int KEY_TITLE                     = 100;
    public static final int KEY_DESCRIPTION               = 101;
    public static final int KEY_CALL_TO_ACTION            = 102;
    /**
     * getRating returns this as a boxed Double, 0.0 when unset.
     */
    public static final int KEY_RATING                    = 104;
    /**
     * getPrice falls back to -1.0 when no price is stored; getEcpm and getSortPrice return exactly
     * this value.
     */
    public static final int KEY_PRICE                     = 105;
    /**
     * getAdStyle reads it as an int defaulting to 0; getAdStyleString only formats that int, so an
     * unset style gives "0".
     */
    public static final int KEY_AD_STYLE                  = 106;
    /**
     * 副标题
     */
    public static final int KEY_SUB_TITLE                 = 107;
    /**
     * 货币单位
     */
    public static final int KEY_CURRENCY                  = 108;
    /**
     * 广告标签
     */
    public static final int KEY_AD_TAG                    = 109;
    /**
     * 唯一ID
     */
    public static final int KEY_ASSET_ID                  = 110;
    /**
     * 广告名称标题标签
     */
    public static final int KEY_AD_TITLE_TAG              = 111;
    /**
     * 下载App包名
     */
    public static final int KEY_APP_PACKAGE_NAME          = 112;
    /**
     * 视频，图片
     */
    public static final int KEY_MEDIA_TYPE                = 113;
    /**
     * 竞价方式
     */
    public static final int KEY_BID_TYPE                  = 114;
    /**
     * 广告Id
     */
    public static final int KEY_ADN_PLACEMENT_ID          = 115;
    /**
     * 广告AppId。
     */
    public static final int KEY_ADN_APP_ID                = 116;
    /**
     * Adn mediation id.
     */
    public static final int KEY_ADN_ID                    = 117;

    public static final int KEY_ADN_SLOT_ID               = 118;

    /**
     * 过期时间。
     */
    public static final int KEY_EXPIRED_TIME              = 119;
    public static final int KEY_ADN_SUB_ID                 = 120;
    // endregion

    // region 图片信息
    public static final int KEY_ICON                      = 201;
    // endregion

    // region 图片列表
    /** UNIFORMED IMAGE MAP */
    public static final int KEY_COVERS                    = 301;
    // endregion

    /**
     * 应用或者网页类型
     * {@link #VALUE_APP_AD} or {@link #VALUE_WEB_AD}
     */
    public static final int KEY_APP_OR_WEB_TYPE           = 401;

    // region 认证信息
    public static final int KEY_AD_CHOICES_ICON           = 501;
    /**
     * 备用跳转URL
     */
    public static final int KEY_OPEN_URL                  = 502;
    /**
     * 点击URL
     */
    public static final int KEY_CLICK_URL                 = 503;
    /**
     * 是否内嵌H5,值为1,0
     */
    public static final int KEY_IS_JS_TAG                 = 504;
    /**
     * 素材点击跳转deeplink地址
     */
    public static final int KEY_DEEP_LINK                 = 505;
    /**
     * 素材落地页地址
     */
    public static final int KEY_LANDING_PAGE_URL          = 506;
    // endregion

    public static final int KEY_RESERVED_510              = 510;
    public static final int KEY_RESERVED_511              = 511;

    /**
     * 广告标题
     */
    public static final int KEY_AD_TITLE                  = 512;
    /**
     * 广告角标
     */
    public static final int KEY_AD_LABEL                  = 513;
    /**
     * 素材最大时长
     */
    public static final int KEY_LONG_DURATION             = 516;
    /**
     * 下载App
     */
    public static final int KEY_DOWNLOAD_AD               = 517;

    /**
     * 是否自动播放
     */
    public static final int KEY_AUTO_PLAY                 = 518;
    /**
     * 广告引流文案或者文案标签
     */
    public static final int KEY_AD_FORMAT_TAG             = 519;

    /**
     * 广告源名字
     */
    public static final int KEY_AD_SOURCE_NAME            = 520;
    /**
     * 该广告是否包含视频
     */
    public static final int KEY_AD_VIDEO_TYPE             = 521;
    /**
     * 广告可展示类型
     */
    public static final int KEY_AD_SHOW_TYPE              = 522;

    /**
     * 广告展示地址
     */
    public static final int KEY_IMPRESSION_TRACKERS       = 523;

    /**
     * 单一的点击地址
     */
    public static final int KEY_CLICK_TRACKER_URL         = 524;

    /**
     * 点击地址列表
     */
    public static final int KEY_CLICK_TRACKERS            = 525;

    /**
     * 是否已经提前判断好是否为视频
     */
    public static final int KEY_IS_VIDEO                  = 526;

    /**
     * sdk内部使用。
     */
    public static final int KEY_SOURCE                    = 527;

    public static final int KEY_SLOT_KEY                  = 528;
    /**
     * 广告角标位置，0左上 2右下 3左下 默认右上角
     */
    public static final int KEY_AD_CHOICE_LOCATION        = 529;

    /**
     * SDK端使用的广告类型 banner、interstitial、native、content
     */
    public static final int KEY_AD_SLOT_TYPE              = 508;

    /**
     * 当前广告的平台
     */
    public static final int KEY_PLATFORM_ID               = 509;

    /**
     * 大于1000的key从这里开始是广告集成过程中使用到的和展示控制相关的值
     */
    public static final int KEY_IS_CLICKABLE              = 1002;
    /**
     * Width and height default to -1 when unset; they are stored apart from the sizes carried in
     * each SdkAssets.Image of the cover list.
     */
    public static final int KEY_COVER_WIDTH               = 1003;
    public static final int KEY_COVER_HEIGHT              = 1004;
    /**
     * getVideoDuration falls back to -1 when no duration is stored.
     */
    public static final int KEY_VIDEO_DURATION            = 1005;
    public static final int KEY_VIDEO_MUTED               = 1006;
    public static final int KEY_AD_TYPE                   = 1007;
    public static final int KEY_FULL_SCREEN               = 1008;
    /**
     * Holds the adn-side object behind isReady, getBidPrice and getIdeaId; when it is absent those
     * return false, -1 and "".
     */
    public static final int KEY_ADN_INFO                  = 1009;
    public static final int KEY_CREATE_TYPE               = 1010;
    /**
     * Both JSON keys are read by a plain cast, so they return null when unset.
     */
    public static final int KEY_EXTRA_JSON                = 1011;
    public static final int KEY_AD_LOGO                   = 1012;
    public static final int KEY_SKIP_ENABLED              = 1013;
    public static final int KEY_POLICY_AD                 = 1014;
    public static final int KEY_ADN_TYPE                  = 1015;
    /**
     * BaseBannerAd treats width and height as dp and converts them to pixels when it sizes the
     * banner.
     */
    public static final int KEY_ADN_WIDTH                 = 1016;
    public static final int KEY_ADN_HEIGHT                = 1017;
    /**
     * isReplacePolicy is true only for a stored 1, while isFromPreload is true only for a stored 0
     * because its default is 1; an unset key makes both false.
     */
    public static final int KEY_REPLACE_POLICY            = 1018;
    public static final int KEY_ADN_EXTRA_TAG             = 1019;
    /**
     * isAdnEnabled is true only when the stored int equals VALUE_ENABLED.
     */
    public static final int KEY_ADN_ENABLED               = 1020;
    public static final int KEY_EXTRA_JSON_ORIGIN         = 1021;
    public static final int KEY_EXTRA_INFO                = 1022;
    public static final int KEY_PREVIEW_TYPE              = 1023;
    public static final int KEY_ORIGIN_CALL_TO_ACTION     = 1024;
    public static final int KEY_DOWNLOAD_LISTENER         = 1025;
    /**
     * isInteractAd reads this with a default of -1 and is true only for a stored 1.
     */
    public static final int KEY_INTERACT_AD               = 1026;
    /**
     * 广告是否显示关闭按钮
     */
    public static final int KEY_SHOW_CLOSE_BUTTON         = 1027;
    /**
     * 广告自动关闭时长
     */
    public static final int KEY_AUTO_CLOSE_DELAY          = 1028;
    /**
     * 广告是否启用预加载
     */
    public static final int KEY_PRELOAD_ENABLED          = 1029;
    /**
     * 广告预加载数量
     */
    public static final int KEY_PRELOAD_COUNT             = 1030;

    /**
     * Every key shares this one store, so key numbers must stay unique across all regions; 508 and
     * 509 are declared after 529. Getters read with defaults, so no key needs to be written up
     * front.
     */
    private final ValueStore cache = ValueStore.obtain();

    /**
     * May be null; getNodeType, getExpIds and isPriceAndAd check it before use.
     */
    private final AdnInfo serverConfig;

    public AdnProduct(AdnInfo serverConfig) {
        this.serverConfig = serverConfig;
    }

    public AdnInfo getServerConfig() {
        return this.serverConfig;
    }

    /**
     * The default's type fixes T at the call site; for example, getValue(KEY_TITLE, "") yields ""
     * until a title is stored.
     */
    public <T> T getValue(int key, T defValue) {
        return cache.getOrDefault(key, defValue);
    }

    /**
     * Each typed getter reads its key with a default of one type (String, Integer, Long, Double or
     * Boolean), so the value put under that key should have the same type.
     */
    public void putValue(int key, Object v) {
        cache.put(key, v);
    }

    public String getIsJsTagValue() {
        return cache.getOrDefault(KEY_IS_JS_TAG, "");
    }

    public boolean isJsTag() {
        // Only the exact string "1" counts; "0", "true" and an unset key all give false.
        return "1".equals(getIsJsTagValue());
    }

    public String getClickUrl() {
        return cache.getOrDefault(KEY_CLICK_URL, "");
    }

    public String getDeepLink() {
        return cache.getOrDefault(KEY_DEEP_LINK, "");
    }

    public boolean hasDeepLink() {
        // This reads KEY_DEEP_LINK.
        return StringUtils2.isNotEmpty(getDeepLink());
    }

    public int getPlatformId() {
        // The platform id is stored as text and parsed here. An unset key gives "0" and so 0,
        // while non-numeric text makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(cache.getOrDefault(KEY_PLATFORM_ID, "0"));
    }

    public String getLandingPageUrl() {
        return cache.getOrDefault(KEY_LANDING_PAGE_URL, "");
    }

    public String getTitle() {
        return cache.getOrDefault(KEY_TITLE, "");
    }

    public String getSubTitle() {
        return cache.getOrDefault(KEY_SUB_TITLE, "");
    }

    public String getAssetId() {
        return cache.getOrDefault(KEY_ASSET_ID, "");
    }

    public String getAppPackageName() {
        return cache.getOrDefault(KEY_APP_PACKAGE_NAME, "");
    }

    public String getExtraInfo() {
        return cache.getOrDefault(KEY_EXTRA_INFO, "");
    }

    public int getPreviewType() {
        // Defaults to 1, not -1, when no preview type is stored.
        return cache.getOrDefault(KEY_PREVIEW_TYPE, 1);
    }

    public ImageLoadOptions getDownloadListener() {
        // Returns null when nothing is stored under this key.
        return cache.getOrDefault(KEY_DOWNLOAD_LISTENER, null);
    }

    public boolean isInteractAd() {
        int interact = cache.getOrDefault(KEY_INTERACT_AD, -1);
        return interact == 1;
    }

    public String getAdTag() {
        return cache.getOrDefault(KEY_AD_TAG, "");
    }

    public String getAdTitleTag() {
        return cache.getOrDefault(KEY_AD_TITLE_TAG, "");
    }

    public int getAdStyle() {
        return cache.getOrDefault(AdnProduct.KEY_AD_STYLE, 0);
    }

    @Deprecated
    public String getAdStyleString() {
        return String.valueOf(getAdStyle());
    }

    public int getAdSlotType() {
        // Defaults to 4 when no slot type is stored.
        return cache.getOrDefault(AdnProduct.KEY_AD_SLOT_TYPE, 4);
    }

    public String getSlotKey() {
        return cache.getOrDefault(KEY_SLOT_KEY, "");
    }

    public String getDescription() {
        return cache.getOrDefault(KEY_DESCRIPTION, "");
    }

    public String getCallToAction() {
        return cache.getOrDefault(KEY_CALL_TO_ACTION, "");
    }

    public String getOriginCallToAction() {
        return cache.getOrDefault(KEY_ORIGIN_CALL_TO_ACTION, "");
    }

    public Double getRating() {
        return cache.getOrDefault(KEY_RATING, 0.0d);
    }

    public double getPrice() {
        return cache.getOrDefault(KEY_PRICE, -1.0d);
    }

    public SdkAssets.Image getIcon() {
        // The icon getters cast the stored object directly, so they return null when unset and
        // throw ClassCastException if another type was stored.
        return (SdkAssets.Image) cache.get(KEY_ICON);
    }

    public SdkAssets.Image getAdChoicesIcon() {
        return (SdkAssets.Image) cache.get(KEY_AD_CHOICES_ICON);
    }

    public String getOpenUrl() {
        return cache.getOrDefault(KEY_OPEN_URL, "");
    }

    public boolean isAutoPlay() {
        // Boolean flags such as this one fall back to false when unset.
        return cache.getOrDefault(KEY_AUTO_PLAY, false);
    }

    public long getLongDuration() {
        return cache.getOrDefault(KEY_LONG_DURATION, -1L);
    }

    /**
     * 获取视频时长
     */
    public long getVideoDuration() {
        return cache.getOrDefault(KEY_VIDEO_DURATION, -1L);
    }

    public boolean isVideoMuted() {
        return cache.getOrDefault(KEY_VIDEO_MUTED, false);
    }

    public String getAdSourceName() {
        return cache.getOrDefault(AdnProduct.KEY_AD_SOURCE_NAME, "");
    }

    public boolean isDownloadAd() {
        return cache.getOrDefault(KEY_DOWNLOAD_AD, false);
    }

    public boolean isVideo() {
        return cache.getOrDefault(KEY_IS_VIDEO, false);
    }

    public boolean isClickable() {
        // Unlike the other boolean flags, this defaults to true, so an ad is clickable unless
        // false is stored.
        return cache.getOrDefault(KEY_IS_CLICKABLE, true);
    }

    public int getAdVideoType() {
        return cache.getOrDefault(AdnProduct.KEY_AD_VIDEO_TYPE, 0);
    }

    public String getAdShowType() {
        return cache.getOrDefault(KEY_AD_SHOW_TYPE, "");
    }

    @SuppressWarnings("unchecked")
    public List<String> getImpressionTrackers() {
        // Returns the stored list itself, or null when unset; the cast does not check the element
        // type.
        return (List<String>) cache.get(KEY_IMPRESSION_TRACKERS);
    }

    public String getClickTrackerUrl() {
        return cache.getOrDefault(KEY_CLICK_TRACKER_URL, "");
    }

    @SuppressWarnings("unchecked")
    public List<String> getClickTrackers() {
        return (List<String>) cache.get(KEY_CLICK_TRACKERS);
    }

    public String getAdFormatTag() {
        return cache.getOrDefault(KEY_AD_FORMAT_TAG, "");
    }

    public String getAdLabel() {
        return cache.getOrDefault(AdnProduct.KEY_AD_LABEL, "");
    }

    public String getAdTitle() {
        return cache.getOrDefault(AdnProduct.KEY_AD_TITLE, "");
    }

    public String getSource() {
        return cache.getOrDefault(KEY_SOURCE, "");
    }

    public boolean isPolicyAd() {
        // True only for a stored int 1; an unset key reads as -1.
        return cache.getOrDefault(KEY_POLICY_AD, -1) == 1;
    }

    public int getAdnType() {
        return cache.getOrDefault(KEY_ADN_TYPE, -1);
    }

    public boolean isAppAd() {
        return cache.getOrDefault(KEY_APP_OR_WEB_TYPE, -1) == VALUE_APP_AD;
    }

    public boolean isWebAd() {
        return cache.getOrDefault(KEY_APP_OR_WEB_TYPE, -1) == VALUE_WEB_AD;
    }

    public boolean isFullScreen() {
        return cache.getOrDefault(KEY_FULL_SCREEN, false);
    }

    public com.elravo.sdk.business.adn.AdnProduct getAdnInfo() {
        return (com.elravo.sdk.business.adn.AdnProduct) cache.get(KEY_ADN_INFO);
    }

    public int getCreateType() {
        return cache.getOrDefault(KEY_CREATE_TYPE, -1);
    }

    public JSONObject getExtraJson() {
        return (JSONObject) cache.get(KEY_EXTRA_JSON);
    }

    public JSONObject getExtraJsonOrigin() {
        return (JSONObject) cache.get(KEY_EXTRA_JSON_ORIGIN);
    }

    public Bitmap getAdLogo() {
        return (Bitmap) cache.get(KEY_AD_LOGO);
    }

    public int getAdChoiceLocation() {
        // With nothing stored, this gives 2, ADCHOICE_BOTTOM_RIGHT.
        return cache.getOrDefault(AdnProduct.KEY_AD_CHOICE_LOCATION, 2);
    }

    public boolean isSkipEnabled() {
        // Stored as an int, so only 1 enables skipping; an unset key reads as -1 and gives false.
        return cache.getOrDefault(KEY_SKIP_ENABLED, -1) == 1;
    }

    public SdkAssets.Image getCover() {
        // The first cover doubles as the main cover, and null when no list is stored. An empty
        // list also gives null.
        List<SdkAssets.Image> covers = getCovers();
        if (covers == null || covers.isEmpty()) {
            return null;
        } else {
            return covers.get(0);
        }
    }

    public int getCoverWidth() {
        return cache.getOrDefault(KEY_COVER_WIDTH, -1);
    }

    public int getCoverHeight() {
        return cache.getOrDefault(KEY_COVER_HEIGHT, -1);
    }

    @SuppressWarnings("unchecked")
    public List<SdkAssets.Image> getCovers() {
        return (List<SdkAssets.Image>) cache.get(KEY_COVERS);
    }

    @SuppressWarnings("unchecked")
    public String getCoversString() {
        // Joins each cover's toString with a trailing ";", so two covers give "first;second;". A
        // null or empty list gives "".
        StringBuilder sb = new StringBuilder();
        List<SdkAssets.Image> covers = (List<SdkAssets.Image>) cache.get(KEY_COVERS);
        if (covers != null) {
            for (int i = 0; i < covers.size(); i++) {
                sb.append(covers.get(i) + ";");
            }
        }
        return sb.toString();
    }


    public int getMediaType() {
        Object mediaTypeValue = cache.get(KEY_MEDIA_TYPE);
        // The instanceof check means a missing value, or one stored as Long or String, gives -1
        // instead of throwing; getAdType below follows the same rule.
        if (mediaTypeValue instanceof Integer) {
            return (int) mediaTypeValue;
        }
        return -1;
    }

    public int getAdType() {
        Object adTypeValue = cache.get(KEY_AD_TYPE);
        if (adTypeValue instanceof Integer) {
            return (int) adTypeValue;
        }
        return -1;
    }

    public int getBidType() {
        return cache.getOrDefault(KEY_BID_TYPE, -1);
    }

    public String getAdnPlacementId() {
        return cache.getOrDefault(KEY_ADN_PLACEMENT_ID, "");
    }

    public String getAdnSubId() {
        return cache.getOrDefault(KEY_ADN_SUB_ID, "");
    }

    public String getAdnAppId() {
        return cache.getOrDefault(KEY_ADN_APP_ID, "");
    }

    public String getCurrency() {
        // Falls back to "RMB" when no currency is stored.
        return cache.getOrDefault(KEY_CURRENCY, "RMB");
    }

    public int getAdnId() {
        return cache.getOrDefault(KEY_ADN_ID, -1);
    }

    public int getAdnSlotId() {
        return cache.getOrDefault(KEY_ADN_SLOT_ID, -1);
    }

    public String getAdnExtraTag() {
        return cache.getOrDefault(KEY_ADN_EXTRA_TAG, "");
    }

    public boolean isAdnEnabled() {
        return cache.getOrDefault(KEY_ADN_ENABLED, -1) == VALUE_ENABLED;
    }

    public long getExpiredTime() {
        // Returns -1 when unset; this getter only returns the stored value and does not compare it
        // with the current time.
        return cache.getOrDefault(KEY_EXPIRED_TIME, -1L);
    }

    public boolean isReplacePolicy() {
        return cache.getOrDefault(KEY_REPLACE_POLICY, -1) == VALUE_ENABLED;
    }

    public int getAdnWidth() {
        return cache.getOrDefault(KEY_ADN_WIDTH, -1);
    }

    public int getAdnHeight() {
        return cache.getOrDefault(KEY_ADN_HEIGHT, -1);
    }

    public boolean isShowCloseButton() {
        return cache.getOrDefault(KEY_SHOW_CLOSE_BUTTON, false);
    }

    public long getAutoCloseDelay() {
        // Falls back to 5000 when no delay is stored.
        return cache.getOrDefault(KEY_AUTO_CLOSE_DELAY, 5000L);
    }

    /**
     * 获取广告是否启用预加载
     * @return 是否启用预加载
     */
    public boolean isPreloadEnabled() {
        return cache.getOrDefault(KEY_PRELOAD_ENABLED, false);
    }

    /**
     * 获取广告预加载数量
     * @return 预加载数量
     */
    public int getPreloadCount() {
        return cache.getOrDefault(KEY_PRELOAD_COUNT, 0);
    }

    // region 请求信息（由 BaseAdn.createBaseAdnProduct 写入）
    public String getAdId() {
        return cache.getOrDefault(KEY_ASSET_ID, "");
    }

    public String getSessionId() {
        return cache.getOrDefault(KEY_ADN_APP_ID, "");
    }

    /**
     * The request that loaded the ad; an ad keeps the session of the request that fetched it.
     */
    public String getPreSessionId() {
        return getSessionId();
    }

    public String getPlacementId() {
        return cache.getOrDefault(KEY_ADN_PLACEMENT_ID, "");
    }

    public String getAppKey() {
        return cache.getOrDefault(KEY_ADN_SUB_ID, "");
    }

    public int getPriority() {
        return cache.getOrDefault(KEY_ADN_SLOT_ID, 0);
    }

    public String getSearchId() {
        return cache.getOrDefault(KEY_EXTRA_INFO, "");
    }

    public String getAdnSearchId() {
        return getSearchId();
    }

    public boolean isFromPreload() {
        return cache.getOrDefault(KEY_REPLACE_POLICY, 1) == 0;
    }

    public long getAssetReceiveTimestamp() {
        return cache.getOrDefault(KEY_VIDEO_DURATION, 0L);
    }

    public int getNodeType() {
        // Returns -1 when constructed without a server config; getAdnNodeType returns the same
        // value.
        return serverConfig == null ? -1 : serverConfig.getNodeType();
    }

    public int getAdnNodeType() {
        return getNodeType();
    }

    public String getExpIds() {
        return serverConfig == null ? "" : serverConfig.getExpIds();
    }

    public boolean isPriceAndAd() {
        // False when no server config was given.
        return serverConfig != null && serverConfig.isPriceAndAd();
    }

    public int getCreativeType() {
        return getCreateType();
    }

    public String getCoverUrl() {
        SdkAssets.Image cover = getCover();
        // Empty string when there is no cover, which includes an empty cover list.
        return cover == null ? "" : cover.getUrl();
    }

    public boolean isReady() {
        // Ready only when the adn object is stored and reports that it is ready for show.
        return getAdnInfo() != null && getAdnInfo().isReadyForShow();
    }

    public double getEcpm() {
        return getPrice();
    }

    public double getSortPrice() {
        return getPrice();
    }

    private com.elravo.sdk.business.adn.PriceInfo priceInfo() {
        // Null when either the adn object or its price info is missing; getBidPrice and getIdeaId
        // turn that into -1 and "".
        return getAdnInfo() == null ? null : getAdnInfo().getPriceInfo();
    }

    /**
     * The source's bid, -1 when it has none.
     */
    public int getBidPrice() {
        com.elravo.sdk.business.adn.PriceInfo info = priceInfo();
        // The cast narrows the bid to an int.
        return info == null ? -1 : (int) info.getBidPrice();
    }

    public String getIdeaId() {
        com.elravo.sdk.business.adn.PriceInfo info = priceInfo();
        return info == null ? "" : info.getIdeaId();
    }
    // endregion

    @Override
    public String toString() {
        // Prints only the JS-tag flag, deep link, title and description.
        StringBuilder builder = new StringBuilder("AdnProduct:");
        builder.append("getIsJsTagValue:");
        builder.append(getIsJsTagValue());
        builder.append(" getDeepLink:");
        builder.append(this.getDeepLink());
        builder.append(" getTitle:");
        builder.append(this.getTitle());
        builder.append(" getDescription:");
        builder.append(this.getDescription());
        return builder.toString();
    }
}
